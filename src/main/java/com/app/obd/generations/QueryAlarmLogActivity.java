/*
 * Lets the user pick a vehicle and a date range, query the server for that vehicle's alarm
 * records, and open QueryAlarmResultActivity with the records it returns. onCreate fills today's
 * date into both date fields, loads the vehicle list, and registers a receiver that writes dates
 * chosen in the SelectBirthday picker back into the fields. Pressing send runs checkData, which
 * turns the fields into start and end timestamps, then sendInfo posts the query through Volley.
 * onResponse or uiCall parses the reply. The static fields selectCarId, startTime and endTime
 * carry the chosen car and range between these steps.
 */
package com.app.obd.generations;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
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
import com.app.obd.model.AlarmLogResponse;
import com.app.obd.model.CarItem;
import com.app.obd.scrollerpicker.SelectBirthday;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.LogUtil;
import com.app.obd.utils.MSG;
import com.app.obd.utils.StringUtil;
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

public class QueryAlarmLogActivity extends BaseActivity implements Response.Listener<JSONObject>,
		Response.ErrorListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

	private static final String TAG = QueryAlarmLogActivity.class
			.getSimpleName();

	public RequestQueue mQueue;

	private EditText etStartDate, etEndDate;
	private Button btnSend;

	private ArrayAdapter<String> adapter;

	private String[] carNameArray;
	private String[] carCodeArray;

	/**
	 * Filled by getWeek and read by initViews to prefill both date fields, so getWeek must run
	 * first.
	 */
	private static String mYear;
	private static String mMonth;
	private static String mDay;
	private static String mWay;

	SelectBirthday birth;

	private DatePickerDialog startDateDialog, endDateDialog;

	/**
	 * Two-second countdown that keeps the send button disabled after each press.
	 */
	private TimeCount timecount;

	private TextView spCarList;

	/**
	 * Static, so the selected car and range stay set across instances of this activity until
	 * overwritten.
	 */
	public static String selectCarId, startTime, endTime;

	public TjbApp app;

	/**
	 * Reads the current date in GMT+8 and zero-pads month and day to two digits, for example month
	 * 3 becomes "03". It maps Calendar.DAY_OF_WEEK, where 1 is Sunday, to a weekday character and
	 * returns it after the week prefix.
	 */
	public static String getWeek() {
		// 求当前日期，星期x
		final Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
		mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
		if (Integer.parseInt(mMonth) < 10) {
			mMonth = "0" + mMonth;
		}
		mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
		mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		if (Integer.parseInt(mDay) < 10) {
			mDay = "0" + mDay;
		}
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
		return new StringBuilder().append("星期").append(mWay).toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_alarm_log_layout);
		mQueue = TjbApp.requestQueue;

		app = (TjbApp) getApplicationContext();
		ConfigTools.getSharedPreferences(this);
		// Run only for its side effect of setting mYear, mMonth and mDay before initViews uses
		// them; the returned label is ignored.
		getWeek();
		// Registered here and unregistered in onDestroy; date picks from SelectBirthday arrive on
		// the "AGE" action.
		registerReceiver(receive, new IntentFilter("AGE"));
		initViews();
		// A 2000 ms total with 1000 ms ticks, so the button is disabled on ticks and re-enabled in
		// onFinish.
		timecount = new TimeCount(2000, 1000);// 构造CountDownTimer对象
		setSPData(app.getList());
	}

	public void initViews() {
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setVisibility(View.INVISIBLE);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(this.getResources().getString(R.string.Alarm_record)
				);

		btnSend = (Button) findViewById(R.id.btnSend);
		spCarList = (TextView) findViewById(R.id.spCarList);

		etStartDate = (EditText) findViewById(R.id.etStartDate);
		// Both fields start as today's date in year-month-day form; checkData later appends the
		// time of day.
		etStartDate.setText(new StringBuilder().append(mYear).append("-")
				.append(mMonth).append("-").append(mDay));
		etStartDate.setOnClickListener(this);

		etEndDate = (EditText) findViewById(R.id.etEndDate);
		etEndDate.setText(new StringBuilder().append(mYear).append("-")
				.append(mMonth).append("-").append(mDay));
		etEndDate.setOnClickListener(this);

		btnSend.setOnClickListener(this);
		spCarList.setOnClickListener(this);

	}

	/**
	 * Builds two parallel arrays from the car list: carNameArray holds plate numbers for display
	 * and carCodeArray holds device ids at the same indexes, so a dialog index maps straight to an
	 * id. A null list leaves both arrays unchanged.
	 */
	public void setSPData(List<CarItem> list) {
		if (list != null) {
			int num = list.size();
			carNameArray = new String[num];
			carCodeArray = new String[num];
			if (num > 0) {
				carNameArray[0] = this.getResources().getString(R.string.select_car);
			}
			for (int i = 0; i < num; i++) {
				carNameArray[i] = list.get(i).getDev_car_number();
				carCodeArray[i] = list.get(i).getDev_id();
			}
		}
	}

	private void sendInfo() {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("func", "query_dev_alarminfo");
		// If no car has been chosen, the id falls back to Constants.CAR_ID.
		String devId = selectCarId != null ? selectCarId : Constants.CAR_ID;
		// The server field takes a comma-separated id list, so a single id "A" is sent as "A,".
		m.put("dev_id_arr", new StringBuilder().append(devId).append(",")
				.toString());
		// Falls back to "0" when no token is stored.
		m.put("token", ConfigTools.getConfigValue("token", "0"));
		m.put("startime", startTime);
		m.put("endtime", endTime);
		// With an empty car id nothing is sent and the user is asked to select a car.
		if (!devId.equals("")) {
			JSONObject json = new JSONObject(m);
			doJsonObjectRequest(Constants.NEW_SERVER_URI, json);
			// the request carries the session token, so only the time range is logged
			Log.e(TAG, "query_dev_alarminfo " + startTime + " - " + endTime);
		} else {
			DialogUtil.toast(this, getResources().getString(R.string.select_car1));
		}

	}

	/**
	 * Posts the JSON body and routes the reply to this activity's onResponse or onErrorResponse.
	 */
	private void doJsonObjectRequest(String url, JSONObject json) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				url, json, this, this);
		// 20-second timeout with zero retries, so a slow server yields one error callback rather
		// than repeated posts.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The class-name tag lets requests from this screen be cancelled as a group through the
		// queue.
		jsonObjectRequest.setTag(QueryAlarmLogActivity.class.getSimpleName());
		mQueue.add(jsonObjectRequest);

	}

	/**
	 * Reads both date fields into the static startTime and endTime. It widens the range to whole
	 * days by appending 00:00:00 to the start and 23:59:00 to the end. It stops with a toast on an
	 * empty field, equal timestamps, or when StringUtil.compare_date(start, end) returns below 0.
	 */
	private boolean checkData() {
		startTime = etStartDate.getText().toString();
		if (StringUtil.isEmpty(startTime)) {
			DialogUtil.toast(QueryAlarmLogActivity.this,
					this.getResources().getString(R.string.enter_starting_time));
			return false;
		} else {
			startTime = new StringBuilder().append(startTime)
					.append(" 00:00:00").toString();
		}

		endTime = etEndDate.getText().toString();
		if (StringUtil.isEmpty(endTime)) {
			DialogUtil.toast(QueryAlarmLogActivity.this,
					this.getResources().getString(R.string.enter_end_time));
			return false;
		} else {
			endTime = new StringBuilder().append(endTime).append(" 23:59:00")
					.toString();
		}

		if (!StringUtil.isEmpty(endTime) && !StringUtil.isEmpty(startTime)) {
			if (endTime.equals(startTime)) {
				DialogUtil.toast(QueryAlarmLogActivity.this,
						this.getResources().getString(R.string.same_time));
				return false;
			} else if (!(StringUtil.compare_date(startTime, endTime) > -1)) {
				DialogUtil.toast(QueryAlarmLogActivity.this,
						this.getResources().getString(R.string.error_time));
				return false;
			}
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTitleLeft:
			finish();
			break;
		case R.id.spCarList:
			showCarSelectDialog();
			break;
		case R.id.etStartDate:
			// Modes 1 and 2 match the mode values the Receiver checks, so the picked date goes to
			// the start or end field.
			birth = new SelectBirthday(this);
			birth.showAtLocation(findViewById(R.id.root2), Gravity.BOTTOM, 0, 0);
			birth.setMode(1);
			break;
		case R.id.etEndDate:
			birth = new SelectBirthday(this);
			birth.showAtLocation(findViewById(R.id.root2), Gravity.BOTTOM, 0, 0);
			birth.setMode(2);
			break;
		case R.id.btnSend:
			// The countdown starts even when validation fails, so the button is disabled for two
			// seconds either way.
			if (checkData()) {
				sendInfo();
			}
			timecount.start();
			break;
		}
	}

	private SingleSelectionDialog dialogCarSelect;

	public void showCarSelectDialog() {
		if (app.getList() != null && app.getList().size() != 0) {
			dialogCarSelect = new SingleSelectionDialog.Builder(this)
					.setTitle(this.getResources().getString(R.string.select_car1))
					.setSingleChoiceItems(carNameArray, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									selectCarId = carCodeArray[which];
									spCarList.setText(carNameArray[which]);
									dialogCarSelect.dismiss();
								}
							}).create();
			dialogCarSelect.show();
		} else {
			DialogUtil.toast(QueryAlarmLogActivity.this,this.getResources().getString(R.string.car_list_null));
		}
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Treats position 0 as "no car" and shifts later positions down by one to index
		// carCodeArray.
		if (position != 0) {
			selectCarId = carCodeArray[position - 1];
		} else {
			selectCarId = null;
		}

	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void uiCall(Object... params) {
		if (params[0] != null) {
			MSG obj = (MSG) params[0];
			if (obj.getRouteCode() == 0) {
				if (obj.getCode() == 1) {
					if (obj.getMsg().equals("0")) {
						DialogUtil
								.toast(QueryAlarmLogActivity.this,
										getString(R.string.Submission_failure));
					} else if (obj.getMsg().equals("1")) {
						DialogUtil.toast(QueryAlarmLogActivity.this, this.getResources()
								.getString(R.string.Did_not_information));
					} else {
						LogUtil.log(TAG, obj.getMsg());
						String liststr = obj.getMsg();
						// The TypeToken keeps the ArrayList element type so Gson builds
						// AlarmLogResponse objects instead of generic maps.
						Type type = new TypeToken<ArrayList<AlarmLogResponse>>() {
						}.getType();
						ArrayList<AlarmLogResponse> ccList = gson.fromJson(
								liststr, type);
						if (ccList != null && ccList.size() > 0) {
							Intent intent = new Intent(
									QueryAlarmLogActivity.this,
									QueryAlarmResultActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("selectCarId", selectCarId);
							intent.putExtras(bundle);
							intent.putExtra("alarm_result", ccList);
							startActivity(intent);
						} else {
							DialogUtil.toast(QueryAlarmLogActivity.this, this.getResources()
									.getString(R.string.Did_not_information));
						}
					}
				} else {
					DialogUtil.toast(QueryAlarmLogActivity.this, obj.getMsg());
				}
			}
		}
	}

	/**
	 * Receives dates picked in SelectBirthday. The "mode" extra, defaulting to 0, chooses the
	 * target: 1 sets the start field, 2 the end field, and any other value is ignored.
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

	private Receiver receive = new Receiver();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receive);
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {

			btnSend.setEnabled(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Runs every second during the two-second countdown, keeping the button disabled until
			// onFinish.
			btnSend.setEnabled(false);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(JSONObject response) {
		// Logs the whole reply body at error level.
		Log.e(TAG, response.toString());
		String fun;
		try {
			fun = (String) response.get("func");
			// status_code is converted with String.valueOf, so a numeric 0 and a string "0" both
			// count as success.
			if (String.valueOf(response.get("status_code")).equals("0")) {
				if (fun.equals("query_dev_alarminfo")) {
					// The "data" field holds the alarm list as a JSON string, which Gson parses
					// into AlarmLogResponse objects.
					String liststr = response.getString("data");
					Type type = new TypeToken<ArrayList<AlarmLogResponse>>() {
					}.getType();
					ArrayList<AlarmLogResponse> ccList = gson.fromJson(liststr,
							type);
					if (ccList != null && ccList.size() > 0) {
						Intent intent = new Intent(QueryAlarmLogActivity.this,QueryAlarmResultActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("selectCarId", selectCarId);
						intent.putExtras(bundle);
						// The list travels as a Serializable extra together with selectCarId, so
						// the result screen receives both.
						intent.putExtra("alarm_result", ccList);
						startActivity(intent);
					} else {
						DialogUtil.toast(QueryAlarmLogActivity.this, this.getResources().getString(R.string.Did_not_information));
					}

				}
			} else {
				DialogUtil.toast(QueryAlarmLogActivity.this,
						getString(R.string.Query_failure));
			}

		} catch (JSONException e1) {
			// A missing "func" or "status_code" field ends here after a stack trace, with no toast
			// shown.
			e1.printStackTrace();
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {

		// Network failures and timeouts show the same query-failure toast as a non-zero status
		// code.
		DialogUtil.toast(QueryAlarmLogActivity.this,
				getString(R.string.Query_failure));
	}
}
