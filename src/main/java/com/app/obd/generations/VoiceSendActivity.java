/*
 * Lets the user pick a car, type a text and send it to the car's device as an audio command, then
 * polls the server until the command finishes or times out. Tapping send posts a SendDevAudio
 * request through the shared Volley queue. onResponse handles every reply from this screen and, on
 * success, stores the returned cmd_index and starts cmd_index_runnable on query_handler. That
 * runnable re-posts itself every two seconds, asks for query_operator_result, and once its run
 * count passes Constants.QURY_TIME it signals Update_Handler to stop and report a timeout. Polling
 * stops on a final result code, a failed query reply, that timeout, or onDestroy; the first three
 * also reset query_count and close the progress dialog.
 */
package com.app.obd.generations;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.control.LoginControl;
import com.app.obd.model.CarItem;
import com.app.obd.model.CommonMethordItem;
import com.app.obd.model.OperationResponse;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.LogUtil;
import com.app.obd.utils.MSG;
import com.app.obd.view.SingleSelectionDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音下发
 */
public class VoiceSendActivity extends BaseActivity implements
        Response.Listener<JSONObject>, Response.ErrorListener, View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    private static final String TAG = VoiceSendActivity.class.getSimpleName();

    private Button btnSend;
    private TextView spCarList;
    private EditText etVoiceInfo;
    /**
     * Parallel arrays filled by setSPData: index i of each describes the same car, so one index
     * from the dialog gives both the label and the device id.
     */
    private String[] carNameArray;
    private String[] carCodeArray;
    /**
     * Stays null until a car is chosen; sendInfo then falls back to Constants.CAR_ID.
     */
    private String selectCarId;
    private ArrayAdapter<String> adapter;
    private SingleSelectionDialog dialogCarSelect;
    private ProgressDialog progressDialog;
    /**
     * Created in onCreate; the poll runnable sends its timeout message here, so it must exist
     * before the first send reply arrives.
     */
    public Update_Handler Update_Handler;
    private String unicodeVoice = new String();
    public TjbApp app;
    public RequestQueue mQueue;
    /**
     * Runs cmd_index_runnable. Removing callbacks on this handler is the only thing that stops the
     * polling loop.
     */
    public Handler query_handler = new Handler();
    /**
     * Number of poll runs since the last reset. It is compared with Constants.QURY_TIME to detect
     * the timeout.
     */
    public int query_count = 0;

    /**
     * Command id returned by the SendDevAudio reply and read by each poll run. It stays empty
     * until a send succeeds.
     */
    public String cmd_index = "";

    /**
     * Handles only the timeout signal, a bundle whose Fail_Message int is 1. Bundle.getInt returns
     * 0 for a missing key, so any other message is ignored.
     */
    class Update_Handler extends Handler {
        private Activity context;

        public Update_Handler() {
            super();
        }

        public Update_Handler(Activity context) {
            super();
            this.context = context;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.getData().getInt("Fail_Message") == 1) {
                // By this point the runnable has already queued its next run, so removeCallbacks
                // is what cancels that pending run and ends the loop.
                query_count = 0;
                closeProgressDialog();
                query_handler.removeCallbacks(cmd_index_runnable);// 关闭定时器处理
                DialogUtil.toast(context,
                        getResources().getString(R.string.method_voice_send)
                                + getResources().getString(R.string.time_out_str));
            }
        }

    }

    /**
     * The first run is posted with no delay, so runs start at 0, 2, 4 seconds and so on. Each run
     * fires one query request without waiting for the previous reply.
     */
    Runnable cmd_index_runnable = new Runnable() {

        @Override
        public void run() {
            // Re-posting before doing any work means the next run is always queued, even on the
            // run that sends the timeout message.
            query_handler.postDelayed(cmd_index_runnable, 2000);// 每两秒执行一次runnable.
            query_count++;
            query_operator_result(cmd_index);
            // Example: with a limit of 5, runs 1 to 5 only query. Run 6, at about 10 seconds, also
            // sends the timeout message.
            if (query_count > Constants.QURY_TIME) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("Fail_Message", 1);
                msg.setData(bundle);
                Update_Handler.sendMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_send_activity);
        ConfigTools.getSharedPreferences(this);
        app = (TjbApp) getApplicationContext();
        mQueue = TjbApp.requestQueue;
        initViews();
        // The car arrays are built once, here, from the app-wide list. Later changes to that list
        // are not shown on this screen.
        setSPData(app.getList());
        Update_Handler = new Update_Handler(VoiceSendActivity.this);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
        btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
        tvTitleText = (TextView) findViewById(R.id.tvTitleText);
        btnSend = (Button) findViewById(R.id.btnSend);
        spCarList = (TextView) findViewById(R.id.spCarList);
        etVoiceInfo = (EditText) findViewById(R.id.etVoiceInfo);
        btnSend.setOnClickListener(this);
        spCarList.setOnClickListener(this);
        btnTitleLeft.setOnClickListener(this);
        btnTitleLeft.setText("");
        tvTitleText.setText(getResources().getString(
                R.string.method_voice_send));
        btnTitleLeft.setVisibility(View.VISIBLE);
        btnTitleRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Back finishes the activity, send validates and then posts, and tapping the car field
        // opens the picker.
        int viewId = v.getId();
        switch (viewId) {
        case R.id.btnTitleLeft:
            finish();
            break;
        case R.id.btnSend:
            if (checkVoiceData()) {
                sendInfo();
            }
            break;
        case R.id.spCarList:
            showCarSelectDialog();
            break;
        default:
            break;
        }

    }

    /**
     * 显示车辆选择对话框
     */
    public void showCarSelectDialog() {
        // Checks the app list rather than the arrays; setSPData built the arrays from this same
        // list in onCreate.
        if (app.getList() == null || app.getList().size() == 0) {
            DialogUtil.toast(this, getResources().getString(R.string.car_list_null));

        } else {
            dialogCarSelect = new SingleSelectionDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.select_car1))
                    .setSingleChoiceItems(carNameArray, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectCarId = carCodeArray[which];
                            spCarList.setText(carNameArray[which]);
                            dialogCarSelect.dismiss();
                        }
                    }).create();
            dialogCarSelect.show();
        }
    }

    /**
     * 检查输入的语音数据是否有效.
     * 
     * @return 是否有效布尔值.
     */
    private boolean checkVoiceData() {
        String voiceInfo = etVoiceInfo.getText().toString();
        boolean flag = false;
        // TextUtils.isEmpty only rejects null or zero length, so text made only of spaces still
        // passes and is sent.
        if (TextUtils.isEmpty(voiceInfo)) {
            DialogUtil.toast(this, getResources().getString(R.string.fill_voice_content));
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 发送语音信息.
     */
    private void sendInfo() {
        // The token falls back to "0" when none is stored. The target device is the car picked in
        // the dialog, or Constants.CAR_ID when none was picked.
        String devId = selectCarId != null ? selectCarId : Constants.CAR_ID;
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("func", "SendDevAudio");
        body.put("token", ConfigTools.getConfigValue("token", "0"));
        body.put("dev_id", devId);
        body.put("audioinfo", etVoiceInfo.getText().toString());

        // With no device id nothing is sent and the user is asked to select a car.
        if (!TextUtils.isEmpty(devId)) {
            JSONObject json = new JSONObject(body);
            // Both the send and the poll go to the same endpoint; the func field tells the server
            // which operation is meant.
            doJsonObjectRequest(Constants.NEW_SERVER_URI2, json);
        } else {
            DialogUtil.toast(this, getResources().getString(R.string.select_car1));
        }

    }

    /**
     * 向服务器发送请求
     * 
     * @param url
     * @param jsonRequest
     */
    private void doJsonObjectRequest(final String url, final JSONObject jsonRequest) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, jsonRequest, this, this);
        // 20-second timeout and zero retries. A slow send fails once instead of being posted to
        // the device again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Requests are tagged with the LoginControl class name, so cancelling that tag on the
        // queue also drops these requests.
        jsonObjectRequest.setTag(LoginControl.class.getSimpleName());
        mQueue.add(jsonObjectRequest);
    }

    @Override
    public void uiCall(Object... params) {
        // Only route code 0 is handled. Inside it, code 1 carries a JSON list or the string "0"
        // for failure, and any other code shows the message text as is.
        if (params[0] != null) {
            MSG ms = (MSG) params[0];
            if (ms.getRouteCode() == 0) {
                if (ms.getCode() == 1) {
                    if (ms.getMsg().equals("0")) {
                        DialogUtil.toast(this,
                                getResources().getString(R.string.Submission_failure));
                    } else {
                        LogUtil.log(TAG, ms.getMsg());
                        String liststr = ms.getMsg();
                        Type type = new TypeToken<ArrayList<CommonMethordItem>>() {
                        }.getType();

                        // An empty array is reported as a failed submission.
                        ArrayList<CommonMethordItem> ccList = gson.fromJson(liststr, type);
                        if (ccList == null || ccList.isEmpty()) {
                            DialogUtil.toast(this,
                                    getResources().getString(R.string.Submission_failure));
                            return;
                        }
                        CommonMethordItem item = ccList.get(0);
                        DialogUtil.toast(
                                this,
                                getResources().getString(R.string.method_voice_send)
                                        + getResources().getString(R.string.response_send_success));

                        // The first list entry's result and sender id are handed to the app-wide
                        // result query, labelled with this screen's name.
                        app.queryResult(item.getResult(),
                                getResources().getString(R.string.method_voice_send),
                                item.getSenduserid());
                    }
                } else {
                    DialogUtil.toast(this, ms.getMsg());
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int parentId = parent.getId();
        if (parentId == R.id.spCarList) {
            // Position 0 is treated as a "no car" row, and any later position p maps to
            // carCodeArray[p - 1].
            if (position != 0) {
                selectCarId = carCodeArray[position - 1];
            } else {
                selectCarId = null;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * 设置车辆列表数据.
     * 
     * @param list
     */
    public void setSPData(List<CarItem> list) {
        // With a null list the arrays stay null, and the picker is still guarded by the app-list
        // check.
        if (list != null) {
            int count = list.size();
            carNameArray = new String[count];
            carCodeArray = new String[count];

            if (count > 0) {
                carNameArray[0] = getResources().getString(R.string.select_car);
            }
            // Index i of both arrays comes from list item i, which is what lets the dialog's which
            // index map straight back to a device id.
            for (int i = 0; i < count; i++) {
                carNameArray[i] = list.get(i).getDev_car_number();
                carCodeArray[i] = list.get(i).getDev_id();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Fires for send and poll errors alike. It does not stop polling, so a failed poll is
        // simply tried again on the next run until the timeout.
        DialogUtil.toast(this, getResources().getString(R.string.response_send_fail));
    }

    @Override
    public void onResponse(JSONObject response) {

        Log.e(TAG, "onResponse:" + response.toString());
        String status_code;
        String fun_str;
        try {
            // String.valueOf makes a numeric 0 and a string "0" compare the same. get throws if
            // the key is missing, which lands in the catch below.
            status_code = String.valueOf(response.get("status_code"));
            if (status_code.equals("0")) {
                fun_str = String.valueOf(response.get("func"));
                if (fun_str.equals("SendDevAudio")) {
                    cmd_index = String.valueOf(response.get("cmd_index"));
                    // Stops any earlier poll loop and resets the counter, so a second send starts
                    // a fresh timeout window for its own cmd_index.
                    query_handler.removeCallbacks(cmd_index_runnable);
                    query_count = 0;
                    // The previous progress dialog is closed before the field is overwritten;
                    // otherwise it would stay on screen with nothing left to dismiss it.
                    closeProgressDialog();
                    progressDialog = ProgressDialog.show(this, getResources()
                            .getString(R.string.wating_text), getResources().getString(
                            R.string.Send_data), false);
                    // Back can dismiss the dialog, but that does not remove the runnable, so
                    // polling carries on in the background.
                    progressDialog.setCancelable(true);
                    // Posts the first poll with no delay, so the first query goes out at once.
                    query_handler.post(cmd_index_runnable);// 开始查询
                    DialogUtil.toast(
                            this,
                            getResources().getString(R.string.method_voice_send)
                                    + getResources().getString(R.string.response_send_success));
                } else if (fun_str.equals("query_operator_result")) {
                    String liststr = response.getString("data");
                    Type type = new TypeToken<ArrayList<OperationResponse>>() {
                    }.getType();
                    ArrayList<OperationResponse> ccList = gson.fromJson(liststr, type);
                    // Only the first entry is read. An empty or null "data" array is skipped, and
                    // polling goes on until a result or the timeout.
                    if (ccList == null || ccList.isEmpty()) {
                        return;
                    }
                    OperationResponse item = ccList.get(0);
                    // Result codes: "1" keeps polling, "2" ends with success and "3" ends with
                    // failure. Any other value is ignored, and polling runs on until the timeout.
                    if (item.getCmd_result().equals("1")) {
                        // 仍在执行中，继续查询
                    } else if (item.getCmd_result().equals("2")) {
                        // 停止查询
                        query_count = 0;
                        query_handler.removeCallbacks(cmd_index_runnable);
                        closeProgressDialog();
                        DialogUtil.toast(
                                this,
                                getResources().getString(R.string.method_voice_send)
                                        + getResources().getString(R.string.suc_str));
                    } else if (item.getCmd_result().equals("3")) {
                        query_count = 0;
                        query_handler.removeCallbacks(cmd_index_runnable);
                        closeProgressDialog();
                        DialogUtil.toast(
                                this,
                                getResources().getString(R.string.method_voice_send)
                                        + getResources().getString(R.string.fail_str));
                    }
                }
            } else {
                // A non-zero status ends polling only for query replies. A failed send just shows
                // the generic failure toast.
                fun_str = String.valueOf(response.get("func"));
                if (fun_str.equals("query_operator_result")) {
                    query_count = 0;
                    query_handler.removeCallbacks(cmd_index_runnable);
                    closeProgressDialog();
                    DialogUtil.toast(
                            this,
                            getResources().getString(R.string.method_voice_send)
                                    + getResources().getString(R.string.fail_str));

                } else {
                    DialogUtil.toast(this, getResources()
                            .getString(R.string.response_send_fail));
                }
            }
        } catch (JSONException e) {

            // A reply with a missing key is only logged here. No toast is shown, and the polling
            // state is left as it was.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Without this the self-posting runnable keeps running after the screen is gone. Closing
        // the dialog stops it from outliving its window.
        query_handler.removeCallbacks(cmd_index_runnable);// 关闭定时器处理
        closeProgressDialog();
    }

    /**
     * 查询结果
     * 
     * @param cmd_index ,执行命令的标示
     */
    private void query_operator_result(String cmd_index) {
        // Same token fallback as sendInfo. Every call builds a new request that carries the
        // cmd_index passed in.
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("func", "query_operator_result");
        body.put("token", ConfigTools.getConfigValue("token", "0"));
        body.put("cmd_index", cmd_index);
        JSONObject json = new JSONObject(body);
        doJsonObjectRequest(Constants.NEW_SERVER_URI2, json);

    }

    /**
     * Description: 关闭弹出的dialog框
     * 
     */
    public void closeProgressDialog() {
        // progressDialog is null until the first successful send, and closeProgressDialog is also
        // called from the timeout and onDestroy paths, which can run before that.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
