/*
 * Lets the user pick a car and an overspeed alarm speed, then posts a SetDevAlarmSpeed request and
 * polls the server until the device reports the result. Both the send and the poll go through
 * doJsonObjectRequest to the same URL, and both answers come back to onResponse, which tells them
 * apart by the "func" field of the reply. A send acknowledgement stores cmd_index and starts
 * cmd_index_runnable, which re-posts itself every 2 seconds and calls query_operator_result.
 * Polling stops on a result of 2 or 3, on a non-zero status, on timeout through Update_Handler, or
 * in onDestroy. The chosen speed is written to config key "devLimitSpeedValue" only after a
 * success result, and initViews reads it back.
 */
package com.app.obd.generations;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.adapter.DistanceAdapter;
import com.app.obd.app.TjbApp;
import com.app.obd.model.CarItem;
import com.app.obd.model.CommonMethordItem;
import com.app.obd.model.DistanceResponseModel;
import com.app.obd.model.OperationResponse;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.LogUtil;
import com.app.obd.utils.MSG;
import com.app.obd.utils.StringUtil;
import com.app.obd.utils.UIUtil;
import com.app.obd.view.SingleSelectionDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超速警报
 * 
 */
public class OverspeedAlarmActivity extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener, View.OnClickListener {

	/**
	 * Filled in uiCall by parsing the message text with gson as a list of CommonMethordItem.
	 */
	private ArrayList<CommonMethordItem> ccList;

	private EditText speed_edittext;
	/**
	 * Static, but rebuilt from string resources in every onCreate; its entries line up one-to-one
	 * with speed_values by the index the speed dialog returns.
	 */
	private static String[] speed_types;
	/**
	 * Parallel to speed_types: choice 3 sends "60", for example. Index 1 is never read here,
	 * because choice 1 switches to typed entry in speed_edittext instead.
	 */
	private static String[] speed_values = { "0", "XXX", "40", "60", "80", "100", "120", "140", "160" };
	public TjbApp app;
	private String selectCarId;
	/**
	 * Overwritten in initViews by the stored speed, so it holds the last confirmed value until the
	 * user picks another.
	 */
	private String selectSpeed = "";
	private Button btnSend;
	private Button refrens_button;
	private TextView spCarList;
	private TextView speedList;
	private String[] carNameArray;
	private String[] carCodeArray;
	private ArrayAdapter<String> adapter;
	private ProgressDialog progressDialog;
	private ArrayAdapter<String> speedAdapter;
	private List<DistanceResponseModel> resultList;
	private DistanceAdapter resultAdapter;
	private ListView lvDistanceResult;
	private TableRow trTotalMile;
	private TextView tvTotalMile;
	private SingleSelectionDialog dialogCarSelect;
	private String selectCarName;
	private Dialog resultDialog;
	private static final String TAG = OverspeedAlarmActivity.class.getSimpleName();
	/**
	 * Created at the end of onCreate; cmd_index_runnable sends its timeout message here.
	 */
	public Update_Handler Update_Handler;
	/** 访问网络的请求队列 */
	public RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overspeed_alarm_layout);
		// 取得SharedPreferences对象

		ConfigTools.getSharedPreferences(OverspeedAlarmActivity.this);
		speed_types = new String[] { this.getResources().getString(R.string.speed_types1), this.getResources().getString(R.string.speed_types),
				this.getResources().getString(R.string.speed_types2), this.getResources().getString(R.string.speed_types3), this.getResources().getString(R.string.speed_types4),
				this.getResources().getString(R.string.speed_types5), this.getResources().getString(R.string.speed_types6), this.getResources().getString(R.string.speed_types7),
				this.getResources().getString(R.string.speed_types8), };

		// 获取TjbApp对象
		app = (TjbApp) getApplicationContext();
		// The application-wide Volley queue; every request from this screen is added to it.
		mQueue = TjbApp.requestQueue;

		initViews();
		// Fills carNameArray and carCodeArray, which the car dialog reads, from the app's car
		// list.
		setSPData(app.getList());
		Update_Handler = new Update_Handler(this);

	}

	private void initViews() {
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		speed_edittext = (EditText) findViewById(R.id.speed_text);

		speed_edittext.setVisibility(View.GONE);

		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setVisibility(View.INVISIBLE);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(getResources().getString(R.string.Speed_setting));
		btnSend = (Button) findViewById(R.id.btnSend);
		refrens_button = (Button) findViewById(R.id.refrens_button);
		spCarList = (TextView) findViewById(R.id.spCarList);
		speedList = (TextView) findViewById(R.id.speedList);
		btnSend.setOnClickListener(this);
		spCarList.setOnClickListener(this);
		speedList.setOnClickListener(this);

		refrens_button.setOnClickListener(this);

		// Defaults to "0" when nothing is stored; "0" matches speed_values[0], so the label shows
		// the first speed_types entry instead of a km/h value.
		selectSpeed = ConfigTools.getConfigValue("devLimitSpeedValue", "0").toString();

		if (selectSpeed.equals("0"))
			speedList.setText(getResources().getString(R.string.speed_types1));
		else
			speedList.setText(getResources().getString(R.string.Speed_limit_string) + selectSpeed + "km/h");
	}

	/**
	 * Shows the first entry with a non-empty mileage as the total, then removes it from the list.
	 * The break right after remove ends the for-each loop before it can step on the changed list.
	 */
	private void setResult(List<DistanceResponseModel> distanceList) {
		resultList = distanceList;
		for (DistanceResponseModel model : resultList) {
			if (!StringUtil.isEmpty(model.getMileage())) {
				tvTotalMile.setText(model.getMileage());
				trTotalMile.setVisibility(View.VISIBLE);
				resultList.remove(model);
				break;
			}
		}
		resultAdapter = new DistanceAdapter(OverspeedAlarmActivity.this, distanceList);
		lvDistanceResult.setAdapter(resultAdapter);
		UIUtil.setListViewHeight(lvDistanceResult);
	}

	/**
	 * 填充车选择数据
	 */

	public void setSPData(List<CarItem> list) {

		// A null list leaves both arrays as they were. The arrays are parallel by position, so
		// carCodeArray[which] is the device id of the name shown at carNameArray[which].
		if (list != null) {
			int num = list.size();
			carNameArray = new String[num];
			carCodeArray = new String[num];
			if (num > 0) {
				carNameArray[0] = getResources().getString(R.string.select_car);
			}
			for (int i = 0; i < num; i++) {
				carNameArray[i] = list.get(i).getDev_car_number();
				carCodeArray[i] = list.get(i).getDev_id();
			}
		}
	}

	/**
	 * 显示车辆选择对话框
	 * 
	 */
	public void showCarSelectDialog() {
		// With no cars loaded there is nothing to choose, so a toast is shown and no dialog opens.
		if(app.getList()==null || app.getList().size()==0){
			DialogUtil.toast(this, getResources().getString(R.string.car_list_null));
			return;
		}else{
			dialogCarSelect = new SingleSelectionDialog.Builder(
					OverspeedAlarmActivity.this)
					.setTitle(
							getResources().getString(
									R.string.select_car1))
					.setSingleChoiceItems(carNameArray, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {

									// Used by sendInfo as the device id; while it is empty,
									// sendInfo falls back to Constants.CAR_ID.
									selectCarId = carCodeArray[which];
									spCarList
											.setText(carNameArray[which]);
									dialogCarSelect.dismiss();
								}
							}).create();
			dialogCarSelect.show();
		}
		

	}
	/**
	 * 显示速度选择对话框
	 * 
	 */
	public void showSpeedSelectDialog() {
		// The speed dialog is also blocked while the car list is empty.
		if(app.getList()==null || app.getList().size()==0){
			DialogUtil.toast(this, getResources().getString(R.string.car_list_null));
			return;
		}else{
			// Reuses the dialogCarSelect field, so the dismiss in the callback closes this dialog.
			dialogCarSelect = new SingleSelectionDialog.Builder(OverspeedAlarmActivity.this).setTitle(getResources().getString(R.string.select_speed)).setSingleChoiceItems(speed_types, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Choice 1 hides the speed label and shows the edit box for a typed speed;
					// refrens_button brings the label back. Any other choice sets selectSpeed from
					// speed_values and puts its text on the label.
					if (which != 1) {
						selectSpeed = speed_values[which];
						speed_edittext.setVisibility(View.GONE);
						speedList.setText(speed_types[which]);
					} else {
						speed_edittext.setVisibility(View.VISIBLE);
						speedList.setVisibility(View.GONE);
					}
					dialogCarSelect.dismiss();
				}
			}).create();
			dialogCarSelect.show();
		
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSend:
			if (checkData()) {
				// While the edit box is visible, its text replaces the picked speed. An empty
				// entry gives selectSpeed "", which leads to the toast below instead of a send.
				if (speed_edittext.getVisibility() == View.VISIBLE) {
					selectSpeed = speed_edittext.getText().toString().toString();

				}
				if (!selectSpeed.equals("")) {
					sendInfo();
					LogUtil.logD(TAG, "send Maintenance infomation to servier");
				} else {
					DialogUtil.toast(this, getResources().getString(R.string.Enter_speed_value));
				}
			}
			break;
		case R.id.spCarList:
			showCarSelectDialog();
			break;
		case R.id.btnTitleLeft:
			finish();
			break;
		case R.id.speedList:
			showSpeedSelectDialog();
			break;
		case R.id.refrens_button:
			speed_edittext.setVisibility(View.GONE);
			speedList.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * 发送超速报警速度设置
	 */
	private void sendInfo() {

		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "SetDevAlarmSpeed");
		req.put("token", ConfigTools.getConfigValue(
				"token", "0"));
		// An empty devId after the fallback stops the request and asks the user to pick a car.
		String devId = StringUtil.isEmpty(selectCarId) ? Constants.CAR_ID : selectCarId;
		req.put("dev_id", devId);
		req.put("alarm_speed", selectSpeed);

		if (!devId.equals("")) {
			JSONObject json1 = new JSONObject(req);
			doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
			Log.e(TAG, "JSONObject:" + json1.toString());
		} else {
			DialogUtil.toast(this, getResources().getString(R.string.select_car1));
		}
	}
	private void doJsonObjectRequest(String url, JSONObject json) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Method.POST, url, json, this, this);
		// Volley's (timeoutMs, maxRetries, backoff) form: a 20 s timeout with zero retries, so a
		// slow reply goes straight to onErrorResponse.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
				0,
				1.0f));
		jsonObjectRequest.setTag(TAG);
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * 检测数据
	 */
	private boolean checkData() {

		return true;
	}

	@Override
	public void uiCall(Object... params) {
		// The message reaches this branch only for route code 0 and code 1. Message text "0" means
		// failure and "1" means no data; any other text is parsed as a JSON list. The list must
		// have at least one item, whose result and senduserid go to app.queryResult.
		if (params[0] != null) {
			MSG obj = (MSG) params[0];
			if (obj.getRouteCode() == 0) {
				if (obj.getCode() == 1) {
					if (obj.getMsg().equals("0")) {
						DialogUtil.toast(OverspeedAlarmActivity.this, getResources().getString(R.string.Set_alarm_failure));
						return;
					} else if (obj.getMsg().equals("1")) {
						DialogUtil.toast(OverspeedAlarmActivity.this, getResources().getString(R.string.No_data));
						return;
					} else {
						Log.e(TAG, obj.getMsg());

						String liststr = obj.getMsg();
						Type type = new TypeToken<ArrayList<CommonMethordItem>>() {
						}.getType();
						ccList = gson.fromJson(liststr, type);
						CommonMethordItem item = ccList.get(0);
						
						String successStr=getResources().getString(R.string.response_send_success);
						ArrayList list = gson.fromJson(liststr, type);
						DialogUtil.toast(OverspeedAlarmActivity.this, getResources().getString(R.string.method_overspeed) + successStr + "!");
						app.queryResult(item.getResult(), getResources().getString(R.string.method_overspeed), item.getSenduserid());
					}
				} else {
					DialogUtil.toast(OverspeedAlarmActivity.this, obj.getMsg());
				}
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtil.toast(OverspeedAlarmActivity.this, getResources().getString(R.string.Set_alarm_failure));

	}

	@Override
	public void onResponse(JSONObject response) {
		Log.e(TAG, "JSONObject:" + response.toString());
		try {
			// A reply without "status_code" or "func" throws JSONException, which is only printed,
			// so the user sees no message.
			String status_code = String.valueOf(response.get("status_code"));
			String fun_str = String.valueOf(response.get("func"));
			if (status_code.equals("0")) {
				if (fun_str.equals("SetDevAlarmSpeed")) {
					// Clears any earlier poll and its dialog before starting a new one, so two
					// runnables never run at once. The poll starts right away instead of after 2
					// s.
					cmd_index = String.valueOf(response.get("cmd_index"));
					closeProgressDialog();
					query_handler.removeCallbacks(cmd_index_runnable);
					query_count = 0;
					progressDialog = ProgressDialog.show(OverspeedAlarmActivity.this,
							getResources().getString(R.string.wating_text),
							getResources().getString(R.string.Send_data),
							false);
					progressDialog.setCancelable(true);
					query_handler.post(cmd_index_runnable);
					DialogUtil.toast(OverspeedAlarmActivity.this, getResources().getString(R.string.method_overspeed) + getString(R.string.response_send_success) + "!");
				} else if (fun_str.equals("query_operator_result")) {
					String liststr = (String) response.getString("data");
					Type type2 = new TypeToken<ArrayList<OperationResponse>>() {
					}.getType();
					ArrayList<OperationResponse> list2 = gson.fromJson(liststr, type2);
					OperationResponse item = list2.get(0);
					// Result "1" means the device has not answered yet. Nothing is done, and the
					// runnable that is already scheduled sends the next query.
					if (item.getCmd_result().equals("1")) {
						// 尚无结果，继续轮询
					} else if (item.getCmd_result().equals("2")) {// 操作成功
						query_count = 0;
						query_handler.removeCallbacks(cmd_index_runnable);
						closeProgressDialog();
						DialogUtil.toast(OverspeedAlarmActivity.this, getResources().getString(R.string.method_overspeed) + getResources().getString(R.string.suc_str));
						// Stores the speed only after the device confirms it, so initViews shows
						// the confirmed value next time.
						saveValue();

					} else if (item.getCmd_result().equals("3")) {// 操作失败
						query_count = 0;
						query_handler.removeCallbacks(cmd_index_runnable);
						closeProgressDialog();
						DialogUtil.toast(OverspeedAlarmActivity.this, getResources().getString(R.string.method_overspeed) + getResources().getString(R.string.fail_str));

					}
				}

			} else {

				// A non-zero status on a poll reply ends polling as a failure; on a send reply it
				// only reports that sending failed.
				if (fun_str.equals("query_operator_result")) {
					query_count = 0;
					query_handler.removeCallbacks(cmd_index_runnable);
					closeProgressDialog();
					DialogUtil.toast(OverspeedAlarmActivity.this, getResources().getString(R.string.method_overspeed) + getResources().getString(R.string.fail_str));

				} else {
					DialogUtil.toast(OverspeedAlarmActivity.this, getResources().getString(R.string.response_send_fail));
				}

			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	public void saveValue() {
		ConfigTools.setConfigValue("devLimitSpeedValue", selectSpeed);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending runnable, which would otherwise keep re-posting itself and sending
		// queries after the screen is gone.
		query_handler.removeCallbacks(cmd_index_runnable);
		closeProgressDialog();

	}

	public Handler query_handler = new Handler();
	public int query_count = 0;
	public String cmd_index = "";
	/**
	 * Schedules its next run first, then sends a query. After n runs, query_count is n and about
	 * 2n seconds have passed; the timeout message is sent on run Constants.QURY_TIME + 1, and
	 * handling it removes the callback.
	 */
	Runnable cmd_index_runnable = new Runnable() {
		public void run() {

			query_handler.postDelayed(cmd_index_runnable, 1000 * 2);
			query_count++;
			query_operator_result(cmd_index);
			if (query_count > Constants.QURY_TIME) {
				// The bundle carries Fail_Message = 1, the one value Update_Handler acts on.
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("Fail_Message", 1);
				msg.setData(b);
				Update_Handler.sendMessage(msg);
			}
		}
	};

	/**
	 * The reply comes back through onResponse with func "query_operator_result" and is matched by
	 * cmd_index.
	 */
	private void query_operator_result(String cmd_index) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_operator_result");
		req.put("token", ConfigTools.getConfigValue(
				"token", "0"));
		req.put("cmd_index", cmd_index);
		JSONObject json1 = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);

	}

	public void closeProgressDialog() {
		// progressDialog stays null until the first send acknowledgement, so it can be closed
		// before any dialog exists.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * An inner class, so it can reset query_count and stop the runnable of the enclosing activity.
	 * It is built in onCreate on the main thread, so handleMessage runs there too. The no-argument
	 * constructor leaves context null.
	 */
	class Update_Handler extends Handler {

		private Activity context;

		public Update_Handler() {

		}

		public Update_Handler(Activity context) {
			super();
			this.context = context;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// getInt returns 0 when the key is missing, so such messages match no case and are
			// ignored.
			switch (msg.getData().getInt("Fail_Message")) {
			case 1:
				query_count = 0;
				closeProgressDialog();
				query_handler.removeCallbacks(cmd_index_runnable);
				DialogUtil.toast(context, getResources().getString(R.string.method_overspeed)
						+ getResources().getString(
								R.string.time_out_str));
				break;

			}
		}
	}
}
