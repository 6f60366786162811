/*
 * Collects a maintenance reminder (mileage, interval, start date and an on/off status) for a
 * chosen car, sends it to the server as a SetDevMaintain POST, then polls for the command's
 * result. The input fields are prefilled from ConfigTools keys, and saveValue writes them back
 * only when a poll reports success. checkData must succeed before sendInfo, because it fills the
 * Bymiles, intervaltime and starttime fields that the request and saveValue read. Both request
 * kinds share one Volley listener pair, so onResponse branches on the echoed func. A
 * self-rescheduling runnable on query_handler drives the polling until a result, an error status,
 * a timeout message or onDestroy removes it.
 */
package com.app.obd.generations;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.model.CarItem;
import com.app.obd.model.OperationResponse;
import com.app.obd.scrollerpicker.SelectBirthday;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.LogUtil;
import com.app.obd.utils.StringUtil;
import com.app.obd.view.SingleSelectionDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Volley success and error listener, click listener and selection listener, and
 * all of these read and write the fields below.
 */
public class MainTenanceActivity extends BaseActivity implements Response.Listener<JSONObject>,
        Response.ErrorListener, View.OnClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = MainTenanceActivity.class.getSimpleName();

    private EditText etMaintenanceDistance;
    private Button btnSend;
    private TextView spCarList;
    /**
     * Stays null until a car is picked, and sendInfo then falls back to Constants.CAR_ID.
     */
    private String selectCarId;
    private String selectCarName;
    private EditText etStartDate;
    private EditText etMaintenanceCycle;
    private Receiver mReceiver;
    private SelectBirthday birth;
    public TjbApp app;
    public RequestQueue mQueue;
    private ProgressDialog progressDialog;
    /**
     * Raw text of the inputs as captured by checkData; sent unparsed as strings and persisted by
     * saveValue.
     */
    private String Bymiles;
    private String intervaltime;
    private String starttime;
    private String[] carCodeArray;
    private String[] carNameArray;
    private ArrayAdapter<String> adapter;
    private SingleSelectionDialog dialogCarSelect;
    public Update_Handler Update_Handler;
    private String status = "1";   // 维护提醒状态  0：关闭  1：开启
    private ImageView rdOpen;
    /**
     * Tracks status: true while status is "1", and flipped together with the switch image in
     * onClick.
     */
    public boolean isSwitch = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_maintenance_activity);
        // Runs before initViews, which reads stored values through ConfigTools.getConfigValue.
        ConfigTools.getSharedPreferences(MainTenanceActivity.this);
        mReceiver = new Receiver();
        // Receiver fills the start date on the "AGE" action; onDestroy unregisters it, so
        // registration and removal must stay paired.
        registerReceiver(mReceiver, new IntentFilter("AGE"));
        app = (TjbApp) this.getApplicationContext();
        mQueue = TjbApp.requestQueue;
        initViews();
        // Builds the index-aligned name and id arrays the car dialog reads; a null list leaves
        // them unset, which showCarSelectDialog guards against by checking the list first.
        setSPData(app.getList());
        // Created before any click can start polling, because cmd_index_runnable posts its timeout
        // message to this handler.
        Update_Handler = new Update_Handler(this);
    }


    public void initViews() {
        btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
        btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
        btnTitleLeft.setVisibility(View.VISIBLE);
        btnTitleLeft.setText("");
        btnTitleLeft.setOnClickListener(this);
        btnTitleRight.setVisibility(View.INVISIBLE);
        tvTitleText = (TextView) findViewById(R.id.tvTitleText);
        tvTitleText.setText(getResources().getString(R.string.method_maintenance));
        btnSend = (Button) findViewById(R.id.btnSend);
        spCarList = (TextView) findViewById(R.id.spCarList);
        spCarList.setOnClickListener(this);
        etStartDate = (EditText) findViewById(R.id.etStartDate);
        etMaintenanceDistance = (EditText) findViewById(R.id.etMaintenanceDistance);
        etMaintenanceCycle = (EditText) findViewById(R.id.etMaintenanceCycle);
        etStartDate.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        rdOpen = (ImageView) findViewById(R.id.rd_switch);
        rdOpen.setOnClickListener(this);
        // Prefills from the same keys saveValue writes, so the screen shows the last values the
        // device confirmed; an empty string is shown when nothing is stored.
        etStartDate.setText(ConfigTools.getConfigValue("devStrMaintainStartDateTime", ""));
        etMaintenanceDistance.setText(ConfigTools.getConfigValue("devMaintainIntervalMilage", ""));
        etMaintenanceCycle.setText(ConfigTools.getConfigValue("devMaintainInterval", ""));
    }


    @SuppressWarnings("deprecation")
    public void showCarSelectDialog() {
        // With no cars there are no arrays to choose from, so only a toast is shown.
        if ((app.getList() == null) || (app.getList().size() == 0)) {
            DialogUtil.toast(MainTenanceActivity.this, getResources().getString(R.string.car_list_null));
        } else {
            dialogCarSelect = new SingleSelectionDialog.Builder(MainTenanceActivity.this)
                    .setTitle(getResources().getString(R.string.select_car1))
                    .setSingleChoiceItems(carNameArray, 0, new DialogInterface.OnClickListener() {
                        // which indexes both arrays, so the chosen name and device id always come
                        // from the same car.
                        public void onClick(DialogInterface dialog, int which) {
                            selectCarId = carCodeArray[which];
                            selectCarName = carNameArray[which];
                            spCarList.setText(selectCarName);
                            dialogCarSelect.dismiss();
                        }
                    }).create();
            dialogCarSelect.show();
        }
    }

    public void setSPData(List<CarItem> list) {
        if (list != null) {
            int num = list.size();
            carNameArray = new String[num];
            carCodeArray = new String[num];
            if (num > 0) {
                carNameArray[0] = getResources().getString(R.string.select_car);
            }
            // Name and id are stored at the same index i, which the dialog relies on to map a
            // picked name to its device id.
            for (int i = 0; i < num; i++) {
                carNameArray[i] = list.get(i).getDev_car_number();
                carCodeArray[i] = list.get(i).getDev_id();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                // Validation fills the captured fields first; sendInfo is never reached with stale
                // or empty values from a failed check.
                if (checkData()) {
                    sendInfo();
                    LogUtil.logD(TAG, "send Maintenance infomation to servier");
                }
                break;
            case R.id.etStartDate:
                // The picker is anchored to the bottom of the root layout; the date field itself
                // is only filled when Receiver gets an "AGE" broadcast.
                birth = new SelectBirthday(this);
                birth.showAtLocation(findViewById(R.id.main_setmaintence),
                        Gravity.BOTTOM, 0, 0);
                break;
            case R.id.btnTitleLeft:
                finish();
                break;
            /*
             * 维护提醒
			 */
            case R.id.rd_switch:
                // Each tap flips between "0" and "1"; only the value current when send is pressed
                // goes into the request.
                if (isSwitch) {
                    isSwitch = false;
                    status = "0";
                    rdOpen.setImageResource(R.drawable.checkbox_off);
                } else {
                    status = "1";
                    rdOpen.setImageResource(R.drawable.checkbox_on);
                    isSwitch = true;
                }
                break;
            case R.id.spCarList:
                showCarSelectDialog();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Position 0 clears the selection, so a later send falls back to Constants.CAR_ID.
        if (position != 0) {
            selectCarId = carCodeArray[position - 1];
            selectCarName = carNameArray[position];
        } else {
            selectCarId = null;
            selectCarName = null;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * 验证字符串等信息
     */
    private boolean checkData() {
        // This local boolean hides the reminder field of the same name; this.status is used where
        // the reminder flag is meant.
        boolean status = false;
        Bymiles = etMaintenanceDistance.getText().toString();
        // Fields are checked in order (mileage, interval, start date, reminder flag), and the
        // first failure shows its toast and returns false.
        if (StringUtil.isEmpty(Bymiles)) {
            DialogUtil.toast(MainTenanceActivity.this, getResources()
                    .getString(R.string.the_maintenance_mileage));
            return status;
        } else if (parseIntOr(Bymiles, 0) < 1) {
            DialogUtil.toast(MainTenanceActivity.this, getResources()
                    .getString(R.string.the_maintenance_mileage1));
            return status;
        }
        intervaltime = etMaintenanceCycle.getText().toString();
        if (StringUtil.isEmpty(intervaltime)) {
            DialogUtil.toast(MainTenanceActivity.this, getResources()
                    .getString(R.string.fill_in_time_interval));
            return status;
        } else if (parseIntOr(intervaltime, 0) < 1 | parseIntOr(intervaltime, 0) > 65534) {
            DialogUtil.toast(MainTenanceActivity.this, getResources()
                    .getString(R.string.fill_in_time_interval1));
            return status;
        }
        starttime = etStartDate.getText().toString();
        if (StringUtil.isEmpty(starttime)) {
            DialogUtil.toast(MainTenanceActivity.this, getResources()
                    .getString(R.string.enter_starting_time));
            return status;
        }
        starttime = starttime;
        // Checks the reminder flag field, not the local result.
        if (StringUtil.isEmpty(this.status)) {
            DialogUtil.toast(MainTenanceActivity.this, getResources()
                    .getString(R.string.Maintenance_alert_state));
            return status;
        }
        status = true;
        return status;
    }

    /**
     * Returns fallback for any text Integer.parseInt rejects, including values beyond int range
     * such as "9999999999".
     */
    private int parseIntOr(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Sends the values captured by the last checkData to the picked car, or Constants.CAR_ID if none
     * was picked. Nothing is sent while that id is empty; the user is asked to select a car.
     */
    private void sendInfo() {
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("func", "SetDevMaintain");
        req.put("token", ConfigTools.getConfigValue("token", "0"));
        // selectCarId is set by the car dialog or onItemSelected; when neither has set it, the
        // default device id is used.
        String devId = selectCarId != null ? selectCarId : Constants.CAR_ID;
        req.put("dev_id", devId);
        // The values go out exactly as typed, for example "5000" rather than a number, because
        // only the check parsed them.
        req.put("miles", Bymiles);
        req.put("intervaltime", intervaltime);
        req.put("start_time", starttime);
        req.put("status", status);
        if (!devId.equals("")) {
            JSONObject json = new JSONObject(req);
            doJsonObjectRequest(Constants.NEW_SERVER_URI2, json);
            // The request body carries the session token, so only the target is logged
            Log.e(TAG, "发送:" + Constants.NEW_SERVER_URI2);
        } else {
            DialogUtil.toast(this, getResources().getString(R.string.select_car1));
        }
    }

    private void doJsonObjectRequest(String url, JSONObject json) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, json, this, this);
        // Waits 20000 ms with zero retries, so a timed-out POST is reported once through
        // onErrorResponse and never re-sent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets onDestroy cancel every pending request from this screen with one cancelAll
        // call.
        jsonObjectRequest.setTag(TAG);
        mQueue.add(jsonObjectRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Also covers failed poll requests; polling is not stopped here, so it carries on until a
        // result or the timeout.
        DialogUtil.toast(MainTenanceActivity.this,
                getResources().getString(R.string.response_send_fail));
    }

    @Override
    public void onResponse(JSONObject response) {
        // The response echoes the session token, so only func and status are logged
        Log.e(TAG, "onResponse:" + response.optString("func") + " " + response.optString("status_code"));
        try {
            // String.valueOf makes a numeric 0 and a string "0" compare alike; a missing key
            // throws JSONException and lands in the catch below.
            String status_code = String.valueOf(response.get("status_code"));
            String fun_str = String.valueOf(response.get("func"));
            if (status_code.equals("0")) {
                if (fun_str.equals("SetDevMaintain")) {
                    cmd_index = String.valueOf(response.get("cmd_index"));
                    // Any earlier poll and dialog are cleared first, so a second send restarts the
                    // count instead of running two pollers.
                    closeProgressDialog();
                    query_handler.removeCallbacks(cmd_index_runnable);
                    query_count = 0;
                    progressDialog = ProgressDialog.show(
                            MainTenanceActivity.this, getResources()
                                    .getString(R.string.wating_text),
                            getResources().getString(R.string.Send_data), false);
                    progressDialog.setCancelable(true);
                    // Posting starts the first poll at once; the runnable then repeats every 2000
                    // ms.
                    query_handler.post(cmd_index_runnable);
                    DialogUtil.toast(
                            MainTenanceActivity.this,
                            getResources().getString(
                                    R.string.method_maintenance_str)
                                    + getResources().getString(
                                    R.string.response_send_success));
                } else if (fun_str.equals("query_operator_result")) {
                    String liststr = response.getString("data");
                    Type type = new TypeToken<ArrayList<OperationResponse>>() {
                    }.getType();
                    ArrayList<OperationResponse> result = gson.fromJson(
                            liststr, type);
                    // An empty result list leaves polling running, so the next poll asks again.
                    if (result.isEmpty()) {
                        return;
                    }
                    OperationResponse res = result.get(0);
                    // A cmd_result of "1", or any value other than "2" and "3", also keeps
                    // polling; only "2" and "3" end it.
                    if (!res.getCmd_result().equals("1")) {
                        if (res.getCmd_result().equals("2")) {
                            query_count = 0;
                            query_handler.removeCallbacks(cmd_index_runnable);
                            closeProgressDialog();
                            DialogUtil.toast(
                                    MainTenanceActivity.this,
                                    getResources().getString(
                                            R.string.method_maintenance_str)
                                            + getResources().getString(
                                            R.string.suc_str));
                            // Values are persisted only on this success path, so the prefilled
                            // fields never show settings the device did not accept.
                            saveValue();
                        } else if (res.getCmd_result().equals("3")) {
                            query_count = 0;
                            query_handler.removeCallbacks(cmd_index_runnable);
                            closeProgressDialog();
                            DialogUtil.toast(
                                    MainTenanceActivity.this,
                                    getResources().getString(
                                            R.string.method_maintenance_str)
                                            + getResources().getString(
                                            R.string.fail_str));
                        }
                    }
                }
            } else if (fun_str.equals("query_operator_result")) {
                query_count = 0;
                query_handler.removeCallbacks(cmd_index_runnable);
                closeProgressDialog();
                DialogUtil.toast(
                        MainTenanceActivity.this,
                        getResources().getString(
                                R.string.method_maintenance_str)
                                + getResources().getString(R.string.fail_str));
            } else {
                DialogUtil.toast(MainTenanceActivity.this,
                        getResources().getString(R.string.response_send_fail));
            }
        } catch (JSONException e) {
            // Only printed, so a malformed response leaves the dialog and any polling as they
            // were.
            e.printStackTrace();
        }
    }

    /**
     * Writes the captured strings under the keys initViews reads on the next visit.
     */
    public void saveValue(){
        ConfigTools.setConfigValue("devStrMaintainStartDateTime",starttime);
        ConfigTools.setConfigValue("devMaintainIntervalMilage",Bymiles);
        ConfigTools.setConfigValue("devMaintainInterval",intervaltime);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the queued poll stops the runnable from rescheduling itself, and cancelAll
        // drops any request still in flight.
        query_handler.removeCallbacks(cmd_index_runnable);
        mQueue.cancelAll(TAG);
        unregisterReceiver(mReceiver);
        closeProgressDialog();
    }

    class Receiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Expects the chosen date as the "AGE" string extra and puts it into the start date
            // field.
            if ("AGE".equals(action)) {
                String age = intent.getStringExtra("AGE");
                etStartDate.setText(age);
            }
        }
    }


    public Handler query_handler = new Handler();
    public int query_count = 0;
    public String cmd_index = "";
    /**
     * Repeats every 2000 ms while cmd_index holds the index from the send response, and stops only
     * through removeCallbacks in onResponse, Update_Handler or onDestroy.
     */
    Runnable cmd_index_runnable = new Runnable() {
        @Override
        public void run() {
            // The next run is queued before the query, so polling continues even when a query
            // request fails.
            query_handler.postDelayed(cmd_index_runnable, 2000);
            query_count++;
            query_operator_result(cmd_index);
            // The count goes up once per run, so the timeout message is first sent on the run
            // after Constants.QURY_TIME runs have passed.
            if (query_count > Constants.QURY_TIME) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("Fail_Message", 1);
                msg.setData(bundle);
                Update_Handler.sendMessage(msg);
            }
        }
    };

    /**
     * The reply comes back through onResponse with func "query_operator_result".
     */
    private void query_operator_result(String cmd_index) {
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("func", "query_operator_result");
        req.put("token", ConfigTools.getConfigValue("token", "0"));
        req.put("cmd_index", cmd_index);
        JSONObject json = new JSONObject(req);
        doJsonObjectRequest(Constants.NEW_SERVER_URI2, json);

    }


    /**
     * Only the one-argument constructor is used here; after the no-argument one, context stays
     * null and the toast would get no context.
     */
    class Update_Handler extends Handler {
        private Activity context;

        public Update_Handler() {
            super();
        }

        public Update_Handler(Activity context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            /** fail **/
            if (msg.getData().getInt("Fail_Message") == 1) {
                // Resetting the count and removing the queued poll makes the first timeout message
                // final, so later runs do not repeat it.
                query_count = 0;
                closeProgressDialog();
                query_handler.removeCallbacks(cmd_index_runnable);
                DialogUtil.toast(
                        context,
                        getResources().getString(R.string.method_maintenance_str)
                                + getResources().getString(R.string.time_out_str));
            }
        }
    }

    /**
     * Safe to call before any dialog exists, as onDestroy and the result branches do.
     */
    public void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


}
