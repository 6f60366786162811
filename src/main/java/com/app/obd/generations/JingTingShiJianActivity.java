/*
 * Lets the user set a parked-vehicle vibration alarm for a chosen device: a delay of 1 to 600 and
 * an on/off switch. Pressing send validates the delay and posts a SetDevStopCarAlarm JSON request.
 * When the server accepts it, the cmd_index it returns is polled every two seconds with
 * query_operator_result until the result is success or failure, or the poll count runs out. Every
 * Volley response comes back to this activity and is routed by the echoed func field, so both
 * request kinds share onResponse. The settings are written to ConfigTools only on confirmed
 * success and are read back when the screen opens.
 */
package com.app.obd.generations;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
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
 * The activity is its own Volley success and error listener, so every request it sends, setting or
 * polling, ends in onResponse or onErrorResponse.
 */
public class JingTingShiJianActivity extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener,
		View.OnClickListener{
	private static final String TAG = JingTingShiJianActivity.class
			.getSimpleName();
	public TjbApp app;
	public RequestQueue mQueue;

	private EditText etGap;
	private TextView spCarList;
	private ImageView rd_switch;
	
	private  ArrayAdapter<String> adapter;
	private  ArrayAdapter<String> SensitivityAdapter;

	private Button btnSend;

	private String setnum = "0";
	
	private String delaytime;
	private String status = "1";//状态为0表示停车震动报警关闭，状态为1表示停车震动报警开启
	private String[] carNameArray;
	private String[] carCodeArray;
	private SingleSelectionDialog dialogCarSelect;
	private ProgressDialog progressDialog;
	private String selectCarId;
	private String[] SensitivityNameArray;
	private String[] SensitivityCodeArray;
	public boolean isSwitch = true;//停车报警开关是否开启
	public Update_Handler Update_Handler;
	public Handler query_handler = new Handler();
	/**
	 * Counts polling runs for the current cmd_index; it is reset to zero whenever polling starts
	 * or stops.
	 */
	public int query_count = 0;
	/**
	 * Command id returned by the server for the last accepted SetDevStopCarAlarm request; each
	 * poll sends it.
	 */
	public String cmd_index = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jin_ting_shi_jian);
		ConfigTools.getSharedPreferences(this);
		app = (TjbApp) getApplicationContext();
		// Uses the application-wide request queue, so requests are queued with those from other
		// screens.
		mQueue = TjbApp.requestQueue;
		initViews();
		
		
		// Builds the car name and id arrays once, here, from the app's car list; the selection
		// dialog later reads only these arrays.
		setSPData(app.getList());
		
		// Created after initViews so the poller's timeout message has a handler to go to.
		Update_Handler = new Update_Handler(this);

	}

	private void initViews() {
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setVisibility(View.INVISIBLE);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(getString(R.string.Stop_time_setting));

		btnSend = (Button) findViewById(R.id.btnSend);


		etGap = (EditText) findViewById(R.id.etGap);

		spCarList = (TextView) findViewById(R.id.spCarList);
		rd_switch=(ImageView) findViewById(R.id.rd_switch);
		rd_switch.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		spCarList.setOnClickListener(this);
		SensitivityNameArray = getResources().getStringArray(R.array.spSensitivity);
		SensitivityCodeArray= getResources().getStringArray(R.array.spSensitivityValue);
		// With no stored status the default "0" applies, so a first visit shows the alarm as off.
		// Any stored value other than "0" shows it as on.
		if(ConfigTools.getConfigValue("devStopCarAlarmStatus", "0").toString().equals("0")){
			isSwitch = false;
			status = "0";
			rd_switch.setImageResource(R.drawable.checkbox_off);
		}else{
			status = "1";
			rd_switch.setImageResource(R.drawable.checkbox_on);
			isSwitch = true;
		}
		// Restores the delay last confirmed by the device, or leaves the field empty.
		etGap.setText(ConfigTools.getConfigValue("devStopCarAlarmDelayDateTime", ""));
	}

	/**
	 * Returns true only for a delay of at most three characters whose value lies in 1..600. For
	 * example, "45" passes, "0" and "601" fail the range check, and "1000" fails the length check.
	 * The accepted text is kept in delaytime for sendInfo and saveValue.
	 */
	private boolean checkData() {
		boolean b = false;
		delaytime = etGap.getText().toString();
		if (StringUtil.isEmpty(delaytime)) {
			DialogUtil.toast(this, getString(R.string.Fill_interval));
		} else if (delaytime.length() > 3 || Integer.parseInt(delaytime) > 600 | Integer.parseInt(delaytime)<1) {
			DialogUtil.toast(this, getString(R.string.Fill_interval1));
		}else {
			b = true;	
		}

		return b;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnSend) {
			if (checkData())
				sendInfo();
		} else if (id == R.id.btnTitleLeft) {
			finish();
		} else if (id == R.id.spCarList) {
			showCarSelectDialog();
		} else if (id == R.id.rd_switch) {
			// Toggling changes only local state; nothing is sent or saved until the user presses
			// send and the device confirms.
			if(isSwitch){
				isSwitch = false;
				status = "0";
				rd_switch.setImageResource(R.drawable.checkbox_off);
			}else{
				status = "1";
				rd_switch.setImageResource(R.drawable.checkbox_on);
				isSwitch = true;
			}
		}
	}
	
	/**
	 * Item indexes map straight into carCodeArray, so the choice stores the device id that matches
	 * the shown name.
	 */
	public void showCarSelectDialog(){
		if(app.getList() == null||app.getList().size() == 0){
			DialogUtil.toast(this, this.getResources().getString(R.string.car_list_null));
		}else{
			dialogCarSelect = new SingleSelectionDialog.Builder(this)
			.setTitle(this.getResources().getString(R.string.select_car1))
			.setSingleChoiceItems(carNameArray, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						selectCarId = carCodeArray[which];
						spCarList.setText(carNameArray[which]);
						dialogCarSelect.dismiss();						
					}
				}).create();
			dialogCarSelect.show();
		}
		
	}

	private void sendInfo() {

		HashMap<String, Object> req = new HashMap<String, Object>();
		
		req.put("func", "SetDevStopCarAlarm");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		String devId = selectCarId != null ? selectCarId : Constants.CAR_ID;
		req.put("dev_id", devId);
		req.put("time", delaytime);
		req.put("status", status);
		// The request goes out only when the chosen device id (the selected car, else
		// Constants.CAR_ID) is non-empty. Otherwise the user is asked to select a car.
		if(!devId.equals("")){
			JSONObject json = new JSONObject(req);
			doJsonObjectRequest(Constants.NEW_SERVER_URI2,json);
			Log.e("JingTingShiJianActivity", "JSONObject:"+json.toString());
		} else {
			DialogUtil.toast(this, getResources().getString(R.string.select_car1));
		}
	}
	
	/**
	 * Fills two parallel arrays where index i holds the car number and device id of the same list
	 * entry. A null list leaves both arrays unset.
	 */
	public void setSPData(List<CarItem> list){
		if(list != null){
			int num = list.size();
			carNameArray = new String[num];
			carCodeArray = new String[num];
			if(num > 0){
				carNameArray[0] = this.getResources().getString(R.string.select_car);
			}
			for(int i = 0;i<num;i++){				
				carNameArray[i] = list.get(i).getDev_car_number();
				carCodeArray[i] = list.get(i).getDev_id();
			}
		}
	}
	
	/**
	 * All requests go to the same URI as a POST. The tag lets Volley's cancelAll(TAG) target
	 * requests from this screen.
	 */
	private void doJsonObjectRequest(String url, JSONObject json) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, json, this, this);
		// 设置20秒超时，不重连
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
				1.0f));
		jsonObjectRequest.setTag(TAG);
		mQueue.add(jsonObjectRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Handles transport failures for both the setting request and polling requests with the
		// same send-failure toast.
		DialogUtil.toast(this, this.getResources().getString(R.string.response_send_fail));

	}

	@Override
	public void onResponse(JSONObject response) {
		Log.e("JingTingShiJianActivity", "JSONObject:"+response.toString());
		try {
			String status_code = String.valueOf(response.get("status_code"));
			String fun_str = String.valueOf(response.get("func"));
			// A status_code of "0" means the server accepted the call. The branch taken then
			// depends on which func the response echoes.
			if (status_code.equals("0")) {		
				if(fun_str.equals("SetDevStopCarAlarm")){
					// Any earlier dialog and poller are cleared before a new one starts, so a
					// second send restarts polling for the new cmd_index.
					cmd_index = String.valueOf(response.get("cmd_index"));
				    closeProgressDialog();
				    query_handler.removeCallbacks(cmd_index_runnable);
				    query_count = 0;
				    progressDialog = ProgressDialog.show(this,
							getResources().getString(R.string.wating_text), getResources()
									.getString(R.string.Send_data), false);
					progressDialog.setCancelable(true);
					query_handler.post(cmd_index_runnable);
					DialogUtil.toast(this, getString(R.string.Stop_time_setting)
							+ getString(R.string.response_send_success));
				}else if(fun_str.equals("query_operator_result")){
					String liststr = response.getString("data");
					Type type = new TypeToken<ArrayList<OperationResponse>>(){}.getType();
					List<OperationResponse> list = gson.fromJson(liststr, type);
					// Only the first result entry is read. cmd_result "1" changes nothing, so
					// polling goes on. "2" means success and saves the settings, and "3" means
					// failure. Both stop the poller.
					OperationResponse item = list.get(0);
					if(!item.getCmd_result().equals("1")){
						if(item.getCmd_result().equals("2")){
							query_count = 0;
							query_handler.removeCallbacks(this.cmd_index_runnable);
							closeProgressDialog();
							DialogUtil.toast(this, this.getResources().getString(R.string.Stop_time_setting) + this.getResources().getString(R.string.suc_str));
							saveValue();
						}else if(item.getCmd_result().equals("3")){
							query_count = 0;
							query_handler.removeCallbacks(cmd_index_runnable);
							closeProgressDialog();
							DialogUtil.toast(this, this.getResources().getString(R.string.Stop_time_setting) + this.getResources().getString(R.string.fail_str));
						}
					}
				}
			}else{
				// A rejected poll ends polling as a failure. A rejected setting request only
				// reports the send failure.
				if(fun_str.equals("query_operator_result")){
					query_count = 0;
					query_handler.removeCallbacks(cmd_index_runnable);
					closeProgressDialog();
					DialogUtil.toast(this, this.getResources().getString(R.string.Stop_time_setting) + this.getResources().getString(R.string.fail_str));
				}else{
					DialogUtil.toast(this, this.getResources().getString(R.string.response_send_fail));
				}
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Called only after cmd_result "2", so the stored values that initViews restores are those the
	 * device confirmed.
	 */
	public void saveValue(){
		ConfigTools.setConfigValue("devStopCarAlarmStatus", status);
		ConfigTools.setConfigValue("devStopCarAlarmDelayDateTime", delaytime);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callback stops the self-rescheduling poller, which would otherwise keep
		// posting after the activity is gone.
		query_handler.removeCallbacks(cmd_index_runnable);
		closeProgressDialog();
	}
	// 每2秒查询一次指令执行结果，超过次数后通知超时
	Runnable cmd_index_runnable = new Runnable() {
		
		@Override
		public void run() {
			// Reschedules itself before querying, so it repeats every 2000 ms until someone calls
			// removeCallbacks. Once the run count exceeds Constants.QURY_TIME, the timeout message
			// is sent; for a limit N this happens on run N+1.
			query_handler.postDelayed(cmd_index_runnable, 2000);
			query_count ++;
			query_operator_result(cmd_index);
			if(query_count>Constants.QURY_TIME){
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("Fail_Message", 1);
				msg.setData(b);
				Update_Handler.sendMessage(msg);
			}
		}
	};
	/**
	 * Sends the same token and endpoint as the setting request; the reply comes back through
	 * onResponse with func "query_operator_result".
	 */
	private void query_operator_result(String cmd_index) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_operator_result");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("cmd_index", cmd_index);
		JSONObject json = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI2,json);
	}
	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	/**
	 * Receives the poller's timeout message and stops polling with a time-out toast, using the
	 * context passed in from onCreate.
	 */
	class Update_Handler extends Handler {
		private Activity context;
		public Update_Handler() {
			
		}

		public Update_Handler(Activity context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only messages whose Bundle holds Fail_Message equal to 1 are acted on; any other
			// message is ignored.
			if (msg.getData().getInt("Fail_Message") == 1) {
				query_count = 0;
				closeProgressDialog();
				query_handler.removeCallbacks(cmd_index_runnable);
				DialogUtil.toast(context, getResources().getString(R.string.Stop_time_setting) + getResources().getString(R.string.time_out_str));
			}
		}

	}
}
