/*
 * Application subclass that holds process-wide state. It creates a static Volley request queue in
 * onCreate and keeps the user's car list with plate-name and device-code arrays derived from it.
 * It also keeps a static context that the query callbacks cast to StartUpMain and forward to, and
 * a list of activities that exit() finishes before killing the process. Callers must pass a
 * StartUpMain to setmContext and a car list to setList before using the query and selection
 * methods, because those read both without checks.
 */
package com.app.obd.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.obd.MethodQueune.MethodModel;
import com.app.obd.generations.CarBrand;
import com.app.obd.generations.StartUpMain;
import com.app.obd.mode.UserEntrySet;
import com.app.obd.model.CarItem;
import com.app.obd.model.TaiYaModel;
import com.app.obd.util.MultiLanguageUtil;
import com.app.obd.utils.AppCommonTools;
import com.app.obd.utils.VolleyTool;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TjbApp extends Application implements Thread.UncaughtExceptionHandler {
    public static String downUrl;
    public static String downTitle;
    public static String downSaveFileName;

    private String bindCarnum;// 绑定车牌
    private ArrayList<CarBrand> mCarBrandList;
    private List<CarItem> list;

    private String carCodesStr;
    private String[] carNameArray;
    private String[] carCodeArray;
    public static  UserEntrySet userEntry;
    private final String TAG = TjbApp.class.getSimpleName();

    public static boolean isofflinelogin=false;
    /**
     * Built once at class load from the external storage root; createfile makes this directory.
     */
    public static final String savePath=Environment.getExternalStorageDirectory()+"/SuLianWangg";
    private boolean isDownload;
    private ArrayList<Integer> alist= new ArrayList<Integer>();



    private final List<Activity> activityList = new LinkedList<Activity>();
    /**
     * One shared LayoutParams object: getMywmParams returns it by reference, so every caller edits
     * the same floating-window settings.
     */
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    // "泰雅项目"-数据
    public static TaiYaModel taiyaModel = new TaiYaModel();

    /**
     * Static, so it is shared by every TjbApp object. queryResult, queryResultAgain and
     * getCarState cast it to StartUpMain, and uncaughtException starts the restart intent through
     * it.
     */
    private static Context mContext;
    public String controlTarget;

    public static RequestQueue requestQueue;
    private List <Activity> mList = new LinkedList<>();
    public static TjbApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // The queue is static and created once per process here; other classes reach it through
        // TjbApp.requestQueue.
        requestQueue= Volley.newRequestQueue(this);
        // Stores the framework-created object so getInstance returns it instead of constructing a
        // new one.
        instance=this;

    }
    /**
     * 获取手机屏幕参数
     *0是宽，1是高
     * @param context
     * @return
     */
    public ArrayList<Integer> getWindowDisplay(Activity context) {

        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        int height = metric.heightPixels;   // 屏幕高度（像素）
        // The same list object is cleared and refilled on each call, so a list returned earlier
        // changes too. For a 1080x1920 screen the result is [1080, 1920].
        alist.clear();
        alist.add(width);
        alist.add(height);
        return alist;

    }
    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the chosen locale before the framework uses it, so resources
        // resolve in the app language from the start.
        super.attachBaseContext(MultiLanguageUtil.setLocal(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the saved locale after a configuration change such as a rotation or a system
        // language switch.
        MultiLanguageUtil.setLocal(getApplicationContext());
    }

    /**
     * 获取希望用户长按标题移动的时候悬浮框的参数设置对象
     *
     * @return wmParams
     */
    public WindowManager.LayoutParams getMywmParams() {

        return wmParams;
    }
    public void createfile(){
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdir();
        }
    }
    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }
    public String getBindCarnum() {
        return bindCarnum;
    }

    public void setBindCarnum(String bindCarnum) {
        this.bindCarnum = bindCarnum;
    }

    public String getCarCodesStr() {
        return carCodesStr;
    }

    public void setCarCodesStr(String carCodesStr) {
        this.carCodesStr = carCodesStr;
    }

    public String[] getCarNameArray() {
        return carNameArray;
    }

    public void setCarNameArray(String[] carNameArray) {
        this.carNameArray = carNameArray;
    }

    public String[] getCarCodeArray() {
        return carCodeArray;
    }

    public void setCarCodeArray(String[] carCodeArray) {
        this.carCodeArray = carCodeArray;
    }
    public String getControlTarget() {
        return controlTarget;
    }

    public void setControlTarget(String controlTarget) {
        this.controlTarget = controlTarget;
    }

    public List<CarItem> getList() {
        return list;
    }

    public void setList(List<CarItem> list) {
        this.list = list;
        // For a null or empty list, the arrays and the codes string keep their previous values.
        // With two cars, both arrays get length 2 and index i holds the plate and device id of the
        // same car. getSelectedCarName and getSelectedCarCode rely on that pairing.
        if (list != null && list.size() > 0) {
            carNameArray = new String[list.size()];
            carCodeArray = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                carNameArray[i] = list.get(i).getDev_car_number();
                carCodeArray[i] = list.get(i).getDev_id();
            }
            setCarCodesStr(AppCommonTools.getSelectedCarCodes(list));
        }
    }

    public ArrayList<CarBrand> getCarBrandList() {
        return mCarBrandList;
    }

    public void setCarBrandList(ArrayList<CarBrand> carBrandList) {
        mCarBrandList = carBrandList;
    }

    public String getSelectedCarCode(int witch) {
        // The index must be below the length set by the last non-empty setList; before any such
        // call the array is null.
        return carCodeArray[witch];
    }

    public String getSelectedCarName(int witch) {
        return carNameArray[witch];
    }
    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        TjbApp.mContext = mContext;
    }

    public void queryResult(String result, String requestMsg, String CarCode) {
        StartUpMain main = (StartUpMain) mContext;
        String carName = "";
        // Linear scan in which a later match overwrites an earlier one. If no car has this device
        // id, an empty name is passed on.
        for (CarItem carItem : list) {
            if (carItem.getDev_id().equals(CarCode)) {
                carName = carItem.getDev_car_number();
            }
        }
        main.queryResult(result, requestMsg, carName, CarCode);
    }

    public void queryResultAgain(MethodModel requestMsg) {
        StartUpMain main = (StartUpMain) mContext;
        main.queryResultAgain(requestMsg);
    }

    /**
     * 获取车辆状态信息
     *
     * @param stateData
     */
    public void getCarState(String stateData, String resultMsg) {
        StartUpMain main = (StartUpMain) mContext;
        main.Start_getState_runnable();
    }


    /**
     * Normally returns the object stored in onCreate; only when called before that does it
     * construct one with new.
     */
    public static TjbApp getInstance() {
        if (null == instance) {
            instance = new TjbApp();
        }
        return instance;
    }
    /**
     * 添加Activity
     */
    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    public void exit() {
        try {
            // Each registered non-null activity is finished. The finally block then kills the
            // process and exits the VM even if finishing throws.
            for (Activity activity : mList) {
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override

    public void onTerminate() {

        VolleyTool.getInstance(this).release();
        super.onTerminate();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // Builds the app's own launch intent. FLAG_ACTIVITY_CLEAR_TOP clears the activities above
        // the launch activity when it is already in the task.
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(i);

        TjbApp.getInstance().exit();
        android.os.Process.killProcess(android.os.Process.myPid());
        ActivityManager apm = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        apm.killBackgroundProcesses("com.app.obd");

    }

}
