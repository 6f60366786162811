/*
 * Lets the user pick a vehicle and a date range, posts a mileage query with Volley, and shows the
 * returned rows in a list with a one-decimal total. getWeek must run before initViews, because the
 * static date fields it fills become the default text of both date fields. The date fields are
 * filled by Receiver, which handles "AGE" broadcasts and is registered in onCreate and
 * unregistered in onDestroy. checkData copies the field text into startDate and endDate, so it
 * must run before sendInfo. The reply comes back through onResponse or onErrorResponse, since the
 * activity is the listener for both.
 */
package com.app.obd.generations;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.adapter.DistanceAdapter;
import com.app.obd.app.TjbApp;
import com.app.obd.control.LoginControl;
import com.app.obd.model.CarItem;
import com.app.obd.model.DistanceResponseModel;
import com.app.obd.scrollerpicker.SelectBirthday;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.EntityFactory;
import com.app.obd.utils.LogUtil;
import com.app.obd.utils.StringUtil;
import com.app.obd.utils.UIUtil;
import com.app.obd.view.SingleSelectionDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryDistanceActivity extends BaseActivity implements Response.Listener<JSONObject>,
		Response.ErrorListener, View.OnClickListener, AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = QueryDistanceActivity.class
			.getSimpleName();

	private EditText etStartDate, etEndDate;
	private TableRow trTotalMile;
	private TextView spCarList, tvTotalMile;
	private Button btnSend;
	private String startDate, endDate;
	/**
	 * Created with the activity, so the same instance is registered in onCreate and unregistered
	 * in onDestroy.
	 */
	private Receiver receiver = new Receiver();

	private ListView lvDistanceResult;
	private Dialog resultDialog;

	/**
	 * Holds the list from the latest reply, or null after a failed status, and backs
	 * resultAdapter.
	 */
	private List<DistanceResponseModel> resultList;
	private DistanceAdapter resultAdapter;

	/**
	 * Parallel to carCodeArray: index i of each array comes from the same CarItem.
	 */
	private String[] carNameArray; // 车牌号码
	private String[] carCodeArray; // 设备ID
	/**
	 * Null means no car was picked, and sendInfo then falls back to Constants.CAR_ID.
	 */
	private String selectCarId; // 选定车辆ID
	private String selectCarName;
	private SingleSelectionDialog dialogCarSelect;
	private ArrayAdapter<String> adapter;

	public RequestQueue mQueue;
	public TjbApp app;
	/**
	 * Static and shared by every instance; only getWeek writes these fields.
	 */
	private static String mYear, mMonth, mDay, mWay;

	SelectBirthday birth;

	public static String getWeek() {// 获得系统的星期、年、月、日
		// The calendar is set to GMT+8 before reading fields, so the date follows that zone
		// whatever the device zone is.
		final Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		mYear = String.valueOf(c.get(Calendar.YEAR));
		// Calendar months start at 0, so 1 is added; March gives 2 + 1 = 3, which the next check
		// pads to "03".
		mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
		if (Integer.parseInt(mMonth) < 10) {
			mMonth = "0" + mMonth;
		}
		// Padded the same way, so day 5 becomes "05" and a default date reads like
		// "2024-03-05"-style yyyy-MM-dd text.
		mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
		if (Integer.parseInt(mDay) < 10) {
			mDay = "0" + mDay;
		}
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which the chain below
		// maps to Chinese day names.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_distance_layout);
		ConfigTools.getSharedPreferences(this);
		// Called for its side effect of filling mYear, mMonth and mDay, which initViews reads
		// next; the returned day name is not used here.
		getWeek();
		registerReceiver(this.receiver, new IntentFilter("AGE"));
		app = (TjbApp) getApplicationContext();
		mQueue = TjbApp.requestQueue;
		initViews();
		setSPData(app.getList());
	}

	private void initViews() {
		// btnTitleLeft, btnTitleRight and tvTitleText are not declared in this class and are
		// assigned from the layout here.
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setVisibility(View.INVISIBLE);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(getResources().getString(R.string.Mileage_statistics));
		btnSend = (Button) findViewById(R.id.btnSend);
		spCarList = (TextView) findViewById(R.id.spCarList);
		etStartDate = (EditText) findViewById(R.id.etStartDate);
		etEndDate = (EditText) findViewById(R.id.etEndDate);

		// Both fields start at today's date, so an immediate send queries a single day.
		etStartDate.setText(mYear + "-" + mMonth + "-" + mDay);
		etEndDate.setText(mYear + "-" + mMonth + "-" + mDay);

		etStartDate.setOnClickListener(this);
		etEndDate.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		spCarList.setOnClickListener(this);

		lvDistanceResult = (ListView) findViewById(R.id.lvDistanceResult);
		lvDistanceResult.setOnItemClickListener(this);
		tvTotalMile = (TextView) findViewById(R.id.tvTotalMile);
		trTotalMile = (TableRow) findViewById(R.id.trTotalMile);
	}

	/**
	 * A null list clears the adapter but leaves the total row as it was, so the caller must hide
	 * that row itself.
	 */
	private void setResult(List<DistanceResponseModel> distanceList, String totalmile) {
		resultList = distanceList;
		if (resultList != null) {
			// The total follows the reply whatever the number of rows; an empty totalmile hides it.
			if (StringUtil.isEmpty(totalmile)) {
				trTotalMile.setVisibility(View.GONE);
			} else {
				// DecimalFormat的构造参数String pattern代表格式
				// "0.0"中"."代表小数点，一个"0"代表一位数字
				DecimalFormat df = new DecimalFormat("0.0");
				String str = totalmile;// "3"
				try {
					// Rounds to one decimal: "3" becomes "3.0" and "12.345" becomes "12.3"; text
					// that is not a number throws, is caught, and is shown unchanged.
					str = df.format(Double.valueOf(totalmile));// str=3.0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				tvTotalMile.setText(str);
				trTotalMile.setVisibility(View.VISIBLE);
			}
			resultAdapter = new DistanceAdapter(this, distanceList);
			lvDistanceResult.setAdapter(resultAdapter);
			// 关键代码，设置啦listview显示（适配）新界面
			UIUtil.setListViewHeight(lvDistanceResult);
		} else {
			lvDistanceResult.setAdapter(null);
		}

	}

	/**
	 * A null list leaves both arrays as they were, which is null if no earlier call set them.
	 */
	public void setSPData(List<CarItem> list) {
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

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.spCarList) {
			// Position 0 clears the selection, so a send then uses the default car id.
			if (position != 0) {
				selectCarId = carCodeArray[position - 1];
				selectCarName = carNameArray[position];
				tvTitleText.setText(selectCarName);
			} else {
				selectCarId = null;
				selectCarName = null;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSend:
			// checkData must succeed first, because it is the step that stores the dates sendInfo
			// puts in the request.
			if (this.checkData()) {
				this.sendInfo();
				LogUtil.logD(TAG, "send Maintenance infomation to servier");
			}
			break;
		case R.id.etStartDate:
			// A new picker is made on each tap; the mode passed to it (1 for start, 2 for end)
			// matches the mode values Receiver checks to choose which field to fill.
			birth = new SelectBirthday(QueryDistanceActivity.this);
			birth.showAtLocation(findViewById(R.id.root3), Gravity.BOTTOM, 0, 0);
			birth.setMode(1);
			break;
		case R.id.etEndDate:

			birth = new SelectBirthday(QueryDistanceActivity.this);
			birth.showAtLocation(findViewById(R.id.root3), Gravity.BOTTOM, 0, 0);
			birth.setMode(2);
			break;
		case R.id.btnTitleLeft:
			finish();
			break;
		case R.id.spCarList:
			showCarSelectDialog();
			break;
		default:
			break;
		}
	}

	public void showCarSelectDialog() {
		// Checks the application's car list rather than the arrays, so the dialog only opens when
		// setSPData had cars to copy.
		if (app.getList() != null && app.getList().size() != 0) {
			dialogCarSelect = new SingleSelectionDialog.Builder(
					QueryDistanceActivity.this)
					.setTitle(
							getResources().getString(R.string.select_car1))
					.setSingleChoiceItems(carNameArray, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The chosen index addresses both arrays, keeping name and id
									// from the same car.
									selectCarId = carCodeArray[which];
									selectCarName = carNameArray[which];
									spCarList.setText(selectCarName);
									dialogCarSelect.dismiss();
								}
							}).create();
			dialogCarSelect.show();
		} else {
			DialogUtil.toast(this, getResources().getString(R.string.car_list_null));
		}

	}

	private void sendInfo() {
		HashMap<String, Object> req = new HashMap<>();
		req.put("func", "query_dev_mileage");
		// Falls back to "0" when no token is stored.
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		String devId = selectCarId != null ? selectCarId : Constants.CAR_ID;
		req.put("dev_id", devId);
		req.put("startime", startDate);
		req.put("endtime", endDate);
		// 检查车辆ID值是否为空
		if (!devId.equals("")) {
			JSONObject json1 = new JSONObject(req);
			doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
			Log.e(TAG, "json1" + json1.toString());
		} else {
			DialogUtil.toast(this, getResources().getString(R.string.select_car1));
		}
	}

	private void doJsonObjectRequest(String url, JSONObject json) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, json, this, this);
		// Sets a 20000 ms timeout with 0 retries and a backoff multiplier of 1.0, so a slow server
		// causes a single failure after 20 s.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
				20000, 0, 1.0f));
		// 为请求设置一个TAG.
		jsonObjectRequest.setTag(LoginControl.class.getSimpleName());
		mQueue.add(jsonObjectRequest);
	}

	// 限制输入
	private boolean checkData() {
		// 判断起止日期是否输入

		startDate = etStartDate.getText().toString();
		// An empty start date stops the send before the end date is read.
		if (StringUtil.isEmpty(startDate)) {
			DialogUtil.toast(this, getResources().getString(R.string.fill_next_time));
			return false;
		} else {
			startDate = startDate + "";
		}
		endDate = etEndDate.getText().toString();
		if (StringUtil.isEmpty(endDate)) {
			DialogUtil.toast(this, getResources().getString(R.string.fill_next_time));
			return false;
		} else {
			endDate = endDate + "";

		}
		// A negative result from StringUtil.compare_date(start, end) is taken as an invalid range
		// and blocks the request.
		if (!StringUtil.isEmpty(endDate) && !StringUtil.isEmpty(startDate)
				&& StringUtil.compare_date(startDate, endDate) < 0) {
			DialogUtil.toast(this, getResources().getString(R.string.error_time));
			return false;
		}
		return true;
	}

	private void showResultDialog(Object obj) {
		if (resultDialog == null) {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.query_distance_result_dialog,
					(ViewGroup) findViewById(R.id.result_dialog));
			resultDialog = new AlertDialog.Builder(this).setView(layout)
					.create();
			EntityFactory.setObject2UI((ViewGroup) layout, obj, this);
		}
		resultDialog.show();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(this.receiver);
	}

	/**
	 * Receives the date picked in the date dialog and fills the start or end date field.
	 */
	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("AGE".equals(intent.getAction())) {
				String age = "";
				// Broadcasts with a missing or unknown mode fall back to 0 and change neither
				// field.
				if (intent.getIntExtra("mode", 0) == 1) {
					age = intent.getStringExtra("AGE");
					etStartDate.setText(age);
				} else if (intent.getIntExtra("mode", 0) == 2) {
					age = intent.getStringExtra("AGE");
					etEndDate.setText(age);
				}
			}
		}
	}

	/**
	 * Any Volley failure, including the 20 s timeout, only shows a toast; the list and total keep
	 * their previous contents.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		// 请求后台错误！
		DialogUtil.toast(this, getResources().getString(R.string.Query_failure));
	}

	@Override
	public void onResponse(JSONObject response) {
		// 请求后台成功！
		Log.e(TAG, "onResponse:" + response.toString());
		try {
			// Compared as text, so a numeric 0 and the string "0" both count as success.
			if (String.valueOf(response.get("status_code")).equals("0")) {

				// A successful reply for any other func is ignored, and nothing on screen changes.
				if (String.valueOf(response.get("func")).equals(
						"query_dev_mileage")) {

					// 提示请求成功
					DialogUtil.toast(
							this,
							getResources().getString(R.string.str_searching)
									+ getResources().getString(R.string.success));
					// The anonymous TypeToken subclass keeps the generic element type, so Gson
					// builds DistanceResponseModel objects rather than untyped maps; gson is not
					// declared in this class.
					Type type = new TypeToken<ArrayList<DistanceResponseModel>>() {
					}.getType();
					ArrayList<DistanceResponseModel> ccList = gson.fromJson(
							String.valueOf(response.get("data")), type);

					// get throws JSONException when "total_mileage" or "data" is missing; the
					// catch below only logs it, so the screen is left unchanged.
					setResult(ccList,String.valueOf(response.get("total_mileage")));
				}
			} else {
				// A non-zero status clears the list and hides the total row; the total value is
				// not shown in this path, and a reply without it still gets the toast.
				setResult(null,String.valueOf(response.opt("total_mileage")));
				trTotalMile.setVisibility(View.GONE);
				DialogUtil.toast(QueryDistanceActivity.this,
						getString(R.string.No_data));

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
