/*
 * Runs the splash screen: it gets runtime permissions, picks Chinese or English server settings
 * from the locale, and logs in with the stored user name and password. The login posts JSON
 * through Volley, and onResponse or onErrorResponse sends a START_ACTIVIRY message to mHandler.
 * The handler stores the outcome in type and runs goToMainActivity once at least SHOW_TIME_MIN ms
 * have passed since init started, opening Main on success and LoginActivity otherwise. A
 * MessageClient can also drive the same handler, or show a dialog offering logout, Bluetooth mode
 * or the login screen.
 */
package com.app.obd.generations;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.control.LoginControl;
import com.app.obd.messagequeue.Command;
import com.app.obd.messagequeue.MessageClient;
import com.app.obd.messagequeue.MessageManager;
import com.app.obd.mode.UserEntrySet;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.PermissionUtils;
import com.app.obd.utils.ToastUtils;
import com.app.obd.utils.Utils;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener{

    public String TAG = "SplashActivity";

    public TjbApp app;
    private AlertDialog mDialog;
    private RequestQueue mQueue;
    /**
     * Credentials and uid read from config in init; LoginMessageClient writes username and
     * password back to config after a command 10000 success.
     */
    private String username = "";
    private String password = "";
    private String uid = "";
    private String otherName = "";
    /**
     * Registered with MessageManager in init and removed in onDestroy.
     */
    private MessageClient client = new MessageClient(0);

    private final int START_ACTIVIRY = 1;
    private final String LOGIN_SUCCESS = "LOGIN_SUCCESS";
    private final String LOGIN_ERROR = "LOGIN_ERROR";
    private Locale curLocale;

    /**
     * Shortest time, in milliseconds, the splash stays up, counted from mStartTime.
     */
    private static final int SHOW_TIME_MIN = 3000;
    private long mStartTime;
    /**
     * Last login outcome from a handler message: LOGIN_SUCCESS, LOGIN_ERROR or null;
     * goToMainActivity branches on it.
     */
    private String type = "";
    private Dialog dialog;
    private Dialog loadDialog;
    View dialogView;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        // API 23 and above need runtime permissions before init; older versions go straight to
        // init.
        if (Build.VERSION.SDK_INT >= 23){
            myRequetPermission();
        }else{
            init();
        }

        Log.e(TAG,"------------1------------");
    }

    private void myRequetPermission(){
        // Set if any one permission in the list is not yet granted; then the whole list is
        // requested with code 1, which onRequestPermissionsResult matches.
        boolean stype = false;
        for (int i = 0; i < PermissionUtils.requestPermissions.length; i++) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this,PermissionUtils.requestPermissions[i])){
                stype = true;
            }
        }
        if (stype){
            ActivityCompat.requestPermissions(SplashActivity.this, PermissionUtils.requestPermissions, 1);

        }else{
            init();
        }
    }


    protected void onDestroy() {
        super.onDestroy();
        MessageManager.removeClient(client);
        // Drops pending handler work, including a delayed goToMainActivity, so no screen is
        // started after this activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);

        if(loadDialog!= null){
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    protected void onResume() {
        super.onResume();
        Log.e(TAG,"------------2------------");
        // Closes the loading dialog that getInitViae shows, once the user comes back from Main.
        if(loadDialog!= null){
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    /**
     * Sends the user to the home screen, then ends this app's own process.
     */
    private void KillApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void init() {
        // Start of the minimum-display window; the handler measures the delay before leaving the
        // splash from here.
        mStartTime =  System.currentTimeMillis();
        // initLocale runs before the login request is built, so the language and server entries
        // are set first.
        initLocale();
        app = (TjbApp)this.getApplicationContext();
        mQueue = TjbApp.requestQueue;
        MessageManager.registerClient(client);
        ConfigTools.getSharedPreferences(this);
        username = ConfigTools.getConfigValue("username", "");
        password = ConfigTools.getConfigValue("password", "");
        uid = ConfigTools.getConfigValue("uid","");
        Log.e(TAG, "=====username=======" + username);
        // With no saved user name or password, no request is sent and type stays empty, so the
        // delayed goToMainActivity opens LoginActivity after the rest of the 3000 ms.
        if("".equals(username)|| "".equals(password)){
            long loadingTime = System.currentTimeMillis() - mStartTime;
            if (loadingTime < SHOW_TIME_MIN) {
                mHandler.postDelayed(goToMainActivity,(SHOW_TIME_MIN - loadingTime));
            }
        }else{
            login(username,password);
        }

        /*------------------加载框----------------*/
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_load,null);
        TextView mTxtDialog = (TextView) dialogView.findViewById(R.id.txt_dialog);
        mTxtDialog.setText(getString(R.string.startapp_load));
        /*------------------加载框----------------*/
    }

    private void initLocale() {//语言
        curLocale = getResources().getConfiguration().locale;
        // Chinese is chosen only when the resource locale's language is zh and the default locale
        // is not zh_HK, zh_TW or zh_MO; for example zh_CN gives CN, zh_TW gives EN, and fr_FR
        // gives EN.
        if("zh".equals(curLocale.getLanguage()) && (!"zh_HK".equals(Locale.getDefault().toString() ) && !"zh_TW".equals(Locale.getDefault().toString() ) && !"zh_MO".equals(Locale.getDefault().toString()))){//中文
            Constants.LOCALE_LANGUAGE = "CN";
            ConfigTools.setConfigValue("NEW_SERVER_URI",Constants.CN_SERVER_URI);
            ConfigTools.setConfigValue("NEW_SERVER_URI2",Constants.CN_SERVER_URI2);
        }else{//其他
            Constants.LOCALE_LANGUAGE = "EN";
            ConfigTools.setConfigValue("NEW_SERVER_URI",Constants.EN_SERVER_URI);
            ConfigTools.setConfigValue("NEW_SERVER_URI2",Constants.EN_SERVER_URI2);
        }

        Constants.InitURL();
    }

    /**
     * Posts a user_login request with the stored credentials and the value from Utils.getMac as
     * un_code; the result arrives in onResponse or onErrorResponse.
     */
    private void login(String username, String password) {
        LoginControl loginControl = new LoginControl(this);
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("func", "user_login");
        req.put("user_name", username);
        req.put("password", password);
        req.put("un_code", Utils.getMac(TjbApp.instance));
        Log.e("deviceId","deviceId: " + ConfigTools.getConfigValue("deviceId", ""));
        JSONObject json1 = new JSONObject(req);
        doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
    }

    /**
     * Sends an other_login request only when both arguments are non-null; the device id is taken
     * from config, or else from Utils.getMac and then cached in config.
     */
    private void otherLogin(String appId,String nickName) {
        if(appId != null && nickName != null){
            String deviceId = ConfigTools.getConfigValue("deviceId", "");
            if("".equals(deviceId)){
                deviceId = Utils.getMac(TjbApp.instance);
                ConfigTools.setConfigValue("deviceId",deviceId);
            }
            HashMap<String, Object> req = new HashMap<String, Object>();
            req.put("func", "other_login");
            req.put("appid", appId);
            req.put("nick_name", nickName);
            req.put("un_code", deviceId);
            JSONObject json1 = new JSONObject(req);
            doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
        }
    }

    /**
     * 通过Volley进行数据异步加载
     *
     * @param url
     * @param request
     */
    private void doJsonObjectRequest(String url, JSONObject request) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url,request,this,this
        );
        // Timeout of 20 seconds, no retries and a backoff multiplier of 1.0, so a slow server
        // leads to a single onErrorResponse call.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
        jsonObjectRequest.setTag(LoginControl.class.getSimpleName());
        mQueue.add(jsonObjectRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any network or server failure counts as LOGIN_ERROR, which ends on LoginActivity once
        // the minimum splash time has passed.
        Message msg = new Message();
        msg.what = START_ACTIVIRY;
        msg.obj = LOGIN_ERROR;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            Log.e(TAG, "response=============" + response.toString());
            Message msg = new Message();
            msg.what = START_ACTIVIRY;
            // status_code "0" on a user_login reply means success; the token and id are cached in
            // Constants and config, and a UserEntrySet is built for TjbApp.
            String status_code = String.valueOf(response.get("status_code"));

            // For any func other than user_login, msg.obj stays null and the message is still
            // sent; goToMainActivity then treats the null type as a failure.
            if(String.valueOf(response.get("func")).equals("user_login")){
                if(status_code.equals("0")){
                    ConfigTools.setConfigValue("uid",uid);
                    Constants.token_string = String.valueOf(response.get("token"));
                    ConfigTools.setConfigValue("token",Constants.token_string);
                    Constants.usernameId = String.valueOf(response.get("id"));
                    ConfigTools.setConfigValue("loginusinid",Constants.usernameId);
                    UserEntrySet userEntry = new UserEntrySet();
                    userEntry.setId(response.getInt("id"));
                    userEntry.setFullname(response.getString("fullname"));
                    userEntry.setSex(response.getInt("sex"));
                    userEntry.setEmail(response.getString("email"));
                    userEntry.setPhone(response.getString("phone"));
                    TjbApp.userEntry = userEntry;
                    msg.obj = LOGIN_SUCCESS;
                }else{
                    msg.obj = LOGIN_ERROR;
                }
            }

            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows a three-choice prompt with message name: the negative button, labelled title, retries
     * login through autoLogin unless stype is true; the positive button opens Bluetooth mode; the
     * neutral button opens LoginActivity and closes the splash.
     */
    public void showDialog(String name, String title, final boolean stype) {
       // Uses dialogView, which init inflates, so this should run only after init.
       loadDialog = DialogUtil.showDialog(this,dialogView);
        mDialog = new AlertDialog.Builder(this).setTitle(R.string.Prompt_text).setMessage(name)
            .setNegativeButton(title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!stype)
                    autoLogin();
                }
            })
            .setPositiveButton(R.string.bluetooth_controlled_car,new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("蓝牙","蓝牙");
                    mStype = true;
                    getInitViae();//蓝牙
                }
            })
            .setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).create();
        mDialog.show();
    }

    /**
     * Opens Main in Bluetooth mode, passing the marker extra bleStype and the stored user name, or
     * an empty one. The splash is not finished here, so onResume later closes the loading dialog.
     */
    public void getInitViae(){
        if(loadDialog!= null) {
            loadDialog.show();
        }
        String loginUserName = "";
        if(!TextUtils.isEmpty(ConfigTools.getConfigValue("username",""))){
            loginUserName = ConfigTools.getConfigValue("username","");
        }
        Intent intent = new Intent(SplashActivity.this,Main.class);
        Bundle bundle = new Bundle();
        bundle.putString("bleStype","bleStype");
        bundle.putString("loginUserName",loginUserName);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Returns true after handing stored credentials to LoginControl.Login. With either one empty,
     * it opens LoginActivity, finishes, and returns false.
     */
    private boolean autoLogin(){
        String userName = ConfigTools.getConfigValue("username", "");
        String psw = ConfigTools.getConfigValue("password", "");
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(psw)) {
            LoginControl loginControl = new LoginControl(this);
            loginControl.Login(userName, psw);
            return true;
        }else{
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
            finish();
            return false;
        }
    }

    /**
     * Turns login command results from the message queue into splash actions, and returns 1 when a
     * command id is handled and 0 otherwise.
     */
    class LoginMessageClient extends MessageClient {
        public LoginMessageClient(int type) {
            super(type);
        }

        @Override
        public int postMessage(Command cmd) {
            boolean result = false;
            Message msg = new Message();
            msg.what = START_ACTIVIRY;

            int commandID = cmd.getCommandId();
            Object commandData = cmd.getCommandData();
            String status_code = cmd.getStatusCode();

            switch(commandID) {
                case 10000:
                    // Command 10000 saves the fields' user name and password as the config
                    // credentials before reporting success to the handler.
                    ConfigTools.setConfigValue("username",username);
                    ConfigTools.setConfigValue("password",password);
                    msg.obj = LOGIN_SUCCESS;
                    mHandler.sendMessage(msg);
                    result = true;
                    break;

                case 10001:
                    // Status codes 1, 8 and 2 show commandData as a toast and restart at
                    // LoginActivity in a cleared task; any other status offers the retry dialog
                    // with the weak-signal message.
                    if(status_code.equals("1")||status_code.equals("8")||status_code.equals("2")){
                        ToastUtils.showToast(SplashActivity.this,commandData.toString());
                        Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }else{
                        showDialog(getString(R.string.network_signal_is_not_strong),SplashActivity.this.getResources().getString(R.string.menu_name_logout),false);
                    }
                    result = true;
                    break;

            }

            return result ? 1 : 0;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the permission request from myRequetPermission; init runs whether or
        // not the permissions were granted.
        if (requestCode == 1) {
            init();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult","requestCode:"+requestCode);
        switch (requestCode) {
            // When a screen started with code NOT_NOTICE returns, the permissions are checked
            // again.
            case NOT_NOTICE : {
                myRequetPermission();
        }
        }
    }

    private static final int NOT_NOTICE = 2;
    public SplashActivity() {
    }

    private boolean mStype = false;
    /**
     * Created while the activity is built, so messages and posted runnables run on that thread's
     * looper, and mStartTime and type are read there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case START_ACTIVIRY:
                    type = (String) msg.obj;
                    Log.e("SplashActivity","===========type==========" + type);
                    // Delays the jump by whatever is left of the 3000 ms; for example, a reply
                    // after 1200 ms waits 1800 ms more, and one after 4000 ms is posted at once.
                    long loadingTime = System.currentTimeMillis() - mStartTime;
                    if (loadingTime < SHOW_TIME_MIN) {
                        mHandler.postDelayed(goToMainActivity,(SHOW_TIME_MIN - loadingTime));
                    } else {
                        mHandler.post(goToMainActivity);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the next screen from type and closes the splash; both targets clear the task, so back
     * does not return here.
     */
    Runnable goToMainActivity= new Runnable() {
        @Override
        public void run() {
            Log.e("SplashActivity","=====www=====type==========" + type);
            //根据登录结果跳转到Main或LoginActivity
            Intent intent;
            if(LOGIN_SUCCESS.equals(type)) {
                intent = new Intent(SplashActivity.this, Main.class);
                Bundle bundle = new Bundle();
                String loginUserName="";
                String uid="";
                if(!TextUtils.isEmpty(ConfigTools.getConfigValue("username",""))){
                    loginUserName = ConfigTools.getConfigValue("username","");
                }
                if(!TextUtils.isEmpty(ConfigTools.getConfigValue("uid",""))){
                    uid = ConfigTools.getConfigValue("uid","");
                }
                // The token falls back to "0" when none is stored; the user name and uid fall back
                // to empty strings.
                String token = ConfigTools.getConfigValue("token","0");
                bundle.putString("token",token);
                bundle.putString("loginUserName",loginUserName);
                bundle.putString("uid",uid);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }else{
                intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
            finish();
        }
    };
}
