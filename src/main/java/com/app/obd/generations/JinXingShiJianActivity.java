/*
 * An Android screen where the user picks a vehicle, enters a start and end time, toggles an on/off
 * status and sends a SetDevForbiddingAlarm request to the server through Volley. One Volley
 * listener handles both that request and the follow-up polls. After a successful send it stores
 * cmd_index, shows a progress dialog and starts cmd_index_runnable, which sends
 * query_operator_result every 2 seconds. A cmd_result of "2" or "3" stops polling, and a count
 * above Constants.QURY_TIME ends it through Update_Handler with a timeout message. Only a "2"
 * result saves the times to config, and initViews loads them back into the fields on the next
 * launch.
 */
package com.app.obd.generations;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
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
import com.app.obd.utils.StringUtil;
import com.app.obd.view.MyDialogFragment;
import com.app.obd.view.SingleSelectionDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 禁行时间
 * 
 */
public class JinXingShiJianActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener, View.OnClickListener,
		MyDialogFragment.TimeInputListener {
	/**
	 * Set as the tag of every Volley request so onDestroy can cancel all pending ones with
	 * cancelAll(TAG).
	 */
	private static final String TAG = JinXingShiJianActivity.class
			.getSimpleName();
	public RequestQueue mQueue;

	/** 车辆ID **/
	private String selectCarId;
	/** 车牌号的NAME **/
	private String[] carNameArray;
	/** 车牌号的CODE **/
	private String[] carCodeArray;
	/** 用于选择车牌号的对话框 **/
	private SingleSelectionDialog dialogCarSelect;

	private EditText etEndDate;
	private EditText etStartDate;
	private Button btnSend;

	/** 车牌号选择 **/
	private TextView spCarList;

	private DatePickerDialog startDateDialog;
	private DatePickerDialog endDateDialog;

	private String endTime;
	private String startTime;

	private ArrayAdapter<String> adapter;

	/**
	 * Filled by getWeek from a GMT+8 calendar; being static, these are shared by every instance
	 * and overwritten on each call.
	 */
	private static String mYear;
	private static String mMonth;
	private static String mDay;
	private static String mWay;
	/**
	 * Sent as the request's status: "1" while the switch is on and "0" when off, starting at "1"
	 * to match isSwitch = true.
	 */
	private String status = "1";

	SelectBirthday birth;
	/** 开关 */
	public boolean isSwitch = true;
	private ImageView rd_switch;
	/** 展示输入时间对话框的 */
	public MyDialogFragment newDialog;
	public TjbApp app;

	/**
	 * Registered for the "AGE" action in onCreate and unregistered in onDestroy.
	 */
	private Receiver receive = new Receiver();
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jin_xing_shi_jian);
		// Runs before initViews, which reads the stored start and end times through ConfigTools.
		ConfigTools.getSharedPreferences(JinXingShiJianActivity.this);

		getWeek();
		this.registerReceiver(receive, new IntentFilter("AGE"));

		app = (TjbApp) this.getApplicationContext();
		mQueue = TjbApp.requestQueue;
		initViews();
		// Fills the name and code arrays that showCarSelectDialog later reads by index.
		setSPData(app.getList());
		// The runnable's timeout path sends to this handler, so it must exist before any poll
		// starts.
		Update_Handler=new Update_Handler(this);

	}

	/**
	 * 数据的显示
	 * 
	 * @param list
	 */
	public void setSPData(List<CarItem> list) {
		// With a null list both arrays stay null; otherwise they run in parallel, so index i of
		// the names matches the device id at index i, e.g. two cars give two names and two ids.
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
	 * Shows the car names with item 0 preselected; a null or empty app list only shows a toast.
	 */
	public void showCarSelectDialog() {

		if (app.getList() == null || app.getList().size() == 0) {
			DialogUtil.toast(this,
					getResources().getString(R.string.car_list_null));
		} else {

			dialogCarSelect = new SingleSelectionDialog.Builder(this)
					.setTitle(getResources().getString(R.string.select_car1))
					.setSingleChoiceItems(carNameArray, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {

									// sendInfo uses this id; until a car is picked it falls back
									// to Constants.CAR_ID.
									selectCarId = carCodeArray[which];
									spCarList.setText(carNameArray[which]);
									dialogCarSelect.dismiss();
								}
							}).create();
			dialogCarSelect.show();
		}
	}

	@SuppressWarnings("deprecation")
	public void initViews() {

		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);

		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setVisibility(View.INVISIBLE);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(getString(R.string.Forbidden_line_time_setting));
		btnSend = (Button) findViewById(R.id.btnSend);

		spCarList = (TextView) findViewById(R.id.spCarList);

		rd_switch = (ImageView) findViewById(R.id.rd_switch);
		etStartDate = (EditText) findViewById(R.id.etStartDate);
		etStartDate.setOnClickListener(this);
		etEndDate = (EditText) findViewById(R.id.etEndDate);

		rd_switch.setOnClickListener(this);
		etEndDate.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		spCarList.setOnClickListener(this);

		// Restores the times written by saveValue after a confirmed success; when none are stored
		// the fields are empty.
		String star_time = ConfigTools.getConfigValue(
				"devStrForbiddingStartDateTime", "");
		String end_time = ConfigTools.getConfigValue(
				"devStrForbiddingEndDateTime", "");
		etStartDate.setText(star_time);
		etEndDate.setText(end_time);
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK (1 = Sunday to 7 = Saturday) to a Chinese day character, e.g. 3
	 * becomes "二" and the result is "星期二".
	 */
	public static String getWeek() {
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		mYear = String.valueOf(c.get(Calendar.YEAR));
		// Calendar.MONTH counts from zero, so January's 0 becomes "1".
		mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
		mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(mWay)) {
			mWay = "天";
		} else if ("2".equals(mWay)) {
			mWay = "一";
		} else if ("3".equals(mWay)) {
			mWay = "二";
		} else if ("4".equals(mWay)) {
			mWay = "三";
		} else if ("5".equals(mWay)) {
			mWay = "四";
		} else if ("6".equals(mWay)) {
			mWay = "五";
		} else if ("7".equals(mWay)) {
			mWay = "六";
		}
		return "星期" + mWay;
	}

	/**
	 * Reads startTime and endTime, which only checkData fills, so it must run after checkData
	 * returns true.
	 */
	private void sendInfo() {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "SetDevForbiddingAlarm");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		String devId = selectCarId != null ? selectCarId : Constants.CAR_ID;
		req.put("dev_id", devId);
		req.put("end_time", endTime);
		req.put("start_time", startTime);
		req.put("status", status);

		// With an empty car id nothing is sent and the user is asked to select a car.
		if (!devId.equals("")) {
			JSONObject json1 = new JSONObject(req);
			doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
			Log.e("JinXingShiJianActivity", "JSONObject:" + json1.toString());
		} else {
			DialogUtil.toast(this, getResources().getString(R.string.select_car1));
		}
	}

	private void doJsonObjectRequest(String url, JSONObject json) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				com.android.volley.Request.Method.POST, url, json, this, this);
		// 20-second timeout with zero retries, so a failed request is not sent again; while
		// polling, the runnable still sends a fresh query every 2 seconds.
		jsonObjectRequest
				.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));

		jsonObjectRequest.setTag(TAG);
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * Start time is checked first, so with both fields empty only the start-time toast appears.
	 * Returns true only when both fields are non-empty, and it does not compare the two times.
	 */
	private boolean checkData() {
		boolean flag = false;
		startTime = etStartDate.getText().toString();

		if (StringUtil.isEmpty(startTime)) {
			DialogUtil.toast(this,
					getString(R.string.enter_starting_time));
		} else {
			endTime = etEndDate.getText().toString();
			if (StringUtil.isEmpty(endTime)) {
				DialogUtil.toast(this,
						getString(R.string.enter_end_time));
			} else {
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.spCarList:
			showCarSelectDialog();
			break;

		case R.id.btnSend:
			// 发送数据
			boolean flag = checkData();
			if (flag) {
				sendInfo();
			}
			break;

		case R.id.rd_switch:
			// Flips the switch, keeping status and the checkbox image in step with isSwitch.
			if (isSwitch) {
				isSwitch = false;
				status = "0";
				rd_switch.setImageResource(R.drawable.checkbox_off);
			} else {
				status = "1";
				rd_switch.setImageResource(R.drawable.checkbox_on);
				isSwitch = true;
			}

			break;

		case R.id.btnTitleLeft:
			finish();
			break;
		case R.id.etStartDate:
			// Opened with 1 for the start field and 2 for the end field, the same values
			// onTimeInput switches on.
			newDialog = MyDialogFragment.newInstance(3, 1);
			newDialog.show(getFragmentManager(), "StartDate");
			break;
		case R.id.etEndDate:
			newDialog = MyDialogFragment.newInstance(3, 2);
			newDialog.show(getFragmentManager(), "EndDate");
			break;
		default:
			break;
		}
	}

	@Override
	public void onTimeInput(String time, int tag) {
		Log.e("TIME", time + tag);
		switch (tag) {
		case 1:
			etStartDate.setText(time);
			break;

		case 2:
			etEndDate.setText(time);
			break;
		default:
			break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtil.toast(this, getResources().getString(
				R.string.response_send_fail));
	}

	@Override
	public void onResponse(JSONObject response) {
		Log.e("JinXingShiJianActivity", "JSONObject:" + response.toString());
		try {
			// String.valueOf lets a numeric or a string status compare with "0"; a missing key
			// throws JSONException, which the catch below logs.
			String status_code = String.valueOf(response.get("status_code"));
			String fun_str = String.valueOf(response.get("func"));
			if (status_code.equals("0")) {
				if (fun_str.equals("SetDevForbiddingAlarm")) {

					// Identifies the command sent to the device; each poll sends it back to ask
					// for its result.
					cmd_index = String.valueOf(response.get("cmd_index"));

					// Clears any earlier dialog and pending poll first, so a second send does not
					// start a second loop or leave a dialog behind.
					closeProgressDialog();
					query_handler.removeCallbacks(cmd_index_runnable);
					query_count = 0;
					progressDialog = ProgressDialog.show(
							JinXingShiJianActivity.this,
							getResources().getString(R.string.wating_text),
							getResources().getString(R.string.Send_data), false);
					progressDialog.setCancelable(true);

					// Runs the first query at once; later ones follow every 2 seconds.
					query_handler.post(cmd_index_runnable);

					DialogUtil.toast(
							this,
							getString(R.string.mVehicle) + "-"
									+ getString(R.string.method_jinxing_str)
									+ "\t"
									+ getString(R.string.response_send_success));
				} else if (fun_str.equals("query_operator_result")) {
					String liststr = response.getString("data");
					Type type = new TypeToken<ArrayList<OperationResponse>>() {
					}.getType();
					ArrayList<OperationResponse> dataList = gson.fromJson(
							liststr, type);
					// Only the first entry is read. A cmd_result other than "2" or "3" leaves
					// polling running.
					OperationResponse item = dataList.get(0);

					if (!item.getCmd_result().equals("1")) {
						if (item.getCmd_result().equals("2")) {// 执行成功
							query_count = 0;
							query_handler.removeCallbacks(cmd_index_runnable);
							closeProgressDialog();

							DialogUtil
									.toast(this,
											getResources()
													.getString(
															R.string.method_jinxing_str)
													+ getResources()
															.getString(
																	R.string.suc_str));
							// The times are stored only after a "2" result.
							saveValue();
						} else if (item.getCmd_result().equals("3")) {// 执行失败
							query_count = 0;
							query_handler.removeCallbacks(cmd_index_runnable);
							closeProgressDialog();

							DialogUtil
									.toast(this,
											getResources()
													.getString(
															R.string.method_jinxing_str)
													+ getResources()
															.getString(
																	R.string.fail_str));
						}
					}
				}
			} else if (fun_str.equals("query_operator_result")) {
				// A non-zero status on a poll stops polling and reports failure; for any other
				// func a non-zero status just shows the send-failed toast.
				query_count = 0;
				query_handler.removeCallbacks(cmd_index_runnable);
				closeProgressDialog();

				DialogUtil.toast(
						this,
						getResources().getString(R.string.method_jinxing_str)
								+ getResources().getString(R.string.fail_str));
			} else {
				DialogUtil.toast(this, getResources().getString(
						R.string.response_send_fail));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes the times last read by checkData under the keys initViews reads.
	 */
	public void saveValue() {
		ConfigTools.setConfigValue("devStrForbiddingStartDateTime", startTime);
		ConfigTools.setConfigValue("devStrForbiddingEndDateTime", endTime);
	}
	@Override
	protected void onDestroy() {
		// Stops polling, cancels this screen's requests, closes the dialog and unregisters the
		// receiver, so no callback touches the views after destruction.
		super.onDestroy();
		query_handler.removeCallbacks(cmd_index_runnable);
		mQueue.cancelAll(TAG);
		closeProgressDialog();
		unregisterReceiver(receive);
	}

	/**
	 * Mode 1 sets the start field and mode 2 the end field from the "AGE" string extra; other
	 * modes are ignored.
	 */
	class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("AGE".equals(intent.getAction())) {
				if (intent.getIntExtra("mode", 0) == 1) {
					String age = intent.getStringExtra("AGE");
					etStartDate.setText(age);
				} else if (intent.getIntExtra("mode", 0) == 2) {
					String age = intent.getStringExtra("AGE");
					etEndDate.setText(age);
				}
			}
		}

	}

	/**
	 * Polls with the same token and endpoint as the send; the reply arrives in onResponse with
	 * func "query_operator_result".
	 */
	private void query_operator_result(String cmd_index) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_operator_result");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("cmd_index", cmd_index);

		JSONObject json1 = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
	}

	public Update_Handler Update_Handler;
	/**
	 * Bound to the looper of the thread that builds the activity, so the runnable runs on that
	 * thread.
	 */
	public Handler query_handler = new Handler();
	/**
	 * Shared by the runnable, onResponse and Update_Handler, and reset to 0 whenever polling
	 * stops.
	 */
	public int query_count = 0;
	public String cmd_index = "";

	/**
	 * Schedules its next run before querying, so it repeats every 2 seconds until removeCallbacks
	 * is called. The timeout message goes out on the run where query_count first exceeds
	 * Constants.QURY_TIME, e.g. with a limit of 10 the 11th run, about 20 seconds after the first.
	 */
	Runnable cmd_index_runnable = new Runnable() {
		@Override
		public void run() {
			query_handler.postDelayed(cmd_index_runnable, 2 * 1000);
			query_count++;
			query_operator_result(cmd_index);

			if (query_count > Constants.QURY_TIME) {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("Fail_Message", 1);
				msg.setData(b);
				Update_Handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Does nothing if no dialog has been shown yet.
	 */
	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * On Fail_Message 1 it stops polling, closes the dialog and shows a timeout toast, using the
	 * activity passed in as the toast context.
	 */
	class Update_Handler extends Handler {

		private Activity context;

		public Update_Handler() {
		}

		public Update_Handler(Activity context) {
			this.context = context;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int Fail = msg.getData().getInt("Fail_Message");
			if (Fail == 1) {
				query_count = 0;
				closeProgressDialog();
				query_handler.removeCallbacks(cmd_index_runnable);

				DialogUtil.toast(
						context,
						getResources().getString(R.string.method_jinxing_str)
								+ getResources().getString(R.string.time_out_str));

			}

		}

	}
}
