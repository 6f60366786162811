/*
 * Shows a list of alarm records handed over by the launching screen and lets the user mark them as
 * handled, one at a time or all at once. onCreate reads the records from the intent, collects the
 * ids of untreated ones, splits records that hold several alarm codes into one row per code, turns
 * codes and status into display text, and binds the list. Tapping a row opens a reused detail
 * dialog, and the title button opens a remark dialog whose OK sends a handle-all request. Every
 * request is a Volley POST whose reply reaches onResponse, which dispatches on the echoed func: a
 * query reply rebuilds the list, and a successful handle reply re-queries the same device and
 * sends a broadcast. The device id, date and untreated-id string set while loading are shared by
 * all later requests.
 */
package com.app.obd.generations;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.adapter.AlarmLogAdapter;
import com.app.obd.app.TjbApp;
import com.app.obd.model.AlarmLogResponse;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.EntityFactory;
import com.app.obd.utils.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询的警报器 可以单独处理或全面处理多个警报（和警报日志）
 */
public class QueryAlarmResultActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener,
		AdapterView.OnItemClickListener, View.OnClickListener {//警报器

	private static final String TAG = QueryAlarmResultActivity.class
			.getSimpleName();

	private ListView lvAlarm;
	private Dialog resultDialog;
	/**
	 * Backs the list view. onItemClick uses a row position as an index here, so it must stay the
	 * same list the adapter holds. Each non-empty query reply replaces it.
	 */
	private ArrayList<AlarmLogResponse> allist;
	private EditText view;
	/** 警报类型名称 */
	public static String AlarmType[];
	private AlarmLogAdapter adapter;
	private AlertDialog adialog;
	private AlertDialog alldialog;
	private String alarmcarcodes;
	private String alarmtime;
	/**
	 * Ids of untreated records, each followed by a comma. For example, untreated ids 5 and 9 give
	 * "5,9,". It is sent as-is by the handle-all request.
	 */
	public String alarmid_arr = "";
	public RequestQueue mQueue;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_list);
		mQueue = TjbApp.requestQueue;
		// Order matters: resolveAlarmMessage uses the alarm code as an index, so code 0 maps to
		// the first string and 12 to the last. Being static, the array is rebuilt on every
		// onCreate.
		AlarmType = new String[] {
				getResources().getString(R.string.Poweroffalarm),
				getResources().getString(R.string.Parkingalarm),
				getResources().getString(R.string.Illegal_into),
				getResources().getString(R.string.Displacement_alarm),
				getResources().getString(R.string.Burglar_alarm),
				getResources().getString(R.string.Prohibition_entering_the_fence),
				getResources().getString(R.string.No_exit_fence_alarm),
				getResources().getString(R.string.Emergency_alarm),
				getResources().getString(R.string.Overspeedalarm), 
				getResources().getString(R.string.Vibration_alarm), 
				getResources().getString(R.string.Into_line_alarm),
				getResources().getString(R.string.Alarm_circuit),
				getResources().getString(R.string.Alarm_remove) };
		initViews();
		// 获取页面传递过来的警报列表
		Intent intent = getIntent();
		allist = (ArrayList<AlarmLogResponse>) intent
				.getSerializableExtra("alarm_result");
		if (allist != null && allist.size() > 0) {
			// Must run before resolveAlarmMessage, which overwrites the raw status "0" that this
			// method tests for. Running before the split also lists each id once, not once per
			// code.
			getAlarmid_list(allist);
			alarmcarcodes = allist.get(0).getDev_id();
			// alarmtime keeps only the text before the first space of the first record's time,
			// which is the date part. Opened from the notification, sendInfo later queries that whole day.
			String str[] = allist.get(0).getAlarm_strdatetime().split(" ");
			alarmtime = str[0];
			// The same list instance comes back, split in place.
			allist = splitAlarmMessage(allist);
			resolveAlarmMessage(allist);
			adapter = new AlarmLogAdapter(this, allist);
			lvAlarm.setAdapter(adapter);
			lvAlarm.setOnItemClickListener(this);
		}
		ConfigTools.getSharedPreferences(this);

	}

	// 初始化控制界面
	private void initViews() {
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleLeft.setOnClickListener(this);

		btnTitleRight.setBackgroundResource(R.drawable.btn_s);
		ViewGroup.LayoutParams para;
		para = btnTitleRight.getLayoutParams();
		// Layout params are in pixels, so the button stays 250 by 85 pixels whatever the screen
		// density.
		para.height = 85;
		para.width = 250;
		btnTitleRight.setLayoutParams(para);
		btnTitleRight.setText(getResources().getString(
				R.string.Deal_with_all));
		btnTitleRight.setVisibility(View.VISIBLE);
		btnTitleRight.setOnClickListener(this);

		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(getResources().getString(R.string.Alarm_record_list));
		lvAlarm = (ListView) findViewById(R.id.lvMethod);
	}

	// 将包含多个警报值的记录拆分为多条记录
	private ArrayList<AlarmLogResponse> splitAlarmMessage(
			ArrayList<AlarmLogResponse> list) {
		for (int i = 0; i < list.size(); i++) {
			AlarmLogResponse scp = list.get(i);
			String num = scp.getAlarms_values();
			// 判断是否为空或分裂有逗号
			if (!StringUtil.isEmpty(num)// 12,13,14,25,
					&& (num.split(",").length > 1)) {
				// 删除当前记录
				if (num.split(",").length > 1) {
					// The original leaves the list, but the same object still serves as the
					// template for the copies built below.
					list.remove(scp);
				}
				// Trace for "12,13,14": after the removal, each copy is inserted at position i, so
				// the rows end as 14, 13, 12. The loop then reaches these single-code rows and
				// leaves them, because their values hold no comma. A value such as "12," splits
				// into one part and is not treated here.
				String[] valueArr = num.split(",");				
				for (int j = 0; valueArr.length > 1 && j < valueArr.length; j++) {
					// The template's value is set before each copy, so every new record carries
					// exactly one code.
					scp.setAlarms_values(valueArr[j]);
					AlarmLogResponse scpone = new AlarmLogResponse(scp);
					list.add(i, scpone);
				}
			}
		}
		return list;
	}

	// 解析警报信息
	private void resolveAlarmMessage(List<AlarmLogResponse> list) {
		if (list != null && list.size() > 0) {
			for (AlarmLogResponse amlg : list) {
				String alarmval = amlg.getAlarms_values();
				// 跳过一个空现值判断是否是一个整数值
				if (!StringUtil.isEmpty(alarmval)) {
					try {
						// The code is used directly as an index into AlarmType, so only values 0
						// to 12 get a description. A non-numeric value leaves the description
						// unset.
						int alarmvals = Integer.valueOf(alarmval);
						amlg.setAlarm_introduce(AlarmType[alarmvals]);
					}catch(NumberFormatException nfe){
						
					}catch (NullPointerException npe) {
					}catch (ArrayIndexOutOfBoundsException aioobe) {
					}
				}
				// Any status other than "0" counts as processed. The raw status is replaced by
				// display text, which is why CheckAlarmStatus compares against the Untreated
				// string rather than "0".
				if (amlg.getAlarm_status().equals("0")) {
					amlg.setAlarm_status(getResources().getString(
							R.string.Untreated));
				} else {
					amlg.setAlarm_status(getResources().getString(
							R.string.Has_been_processed));
				}

			}
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnTitleLeft:
			this.finish();
			break;
		// 处理全部按钮
		case R.id.btnTitleRight:
			// 存在未处理的警报时显示处理全部对话框
			if (!CheckAlarmStatus()) {
				// A false result means at least one row is still untreated.
				showDealAllDialog();
			} else {
				// 告警列表没有未处理
				DialogUtil.toast(this, getResources().getString(R.string.no_need_to_deal));
			}

			break;
		}
	}

	// 检查是否有必要处理 可以在警报状态判断
	// 如果状态都处理，返回true，否则返回false
	public boolean CheckAlarmStatus() {
		// Returns true for an empty list as well, so nothing is offered for handling then.
		for (AlarmLogResponse amlg : allist) {
			if (amlg.getAlarm_status().equals(
					getResources().getString(R.string.Untreated))) {
				return false;
			}
		}
		return true;
	}

	// alarmid设置数组字符串
	public void getAlarmid_list(List<AlarmLogResponse> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getAlarm_status().equals("0")) {
				// Only the raw status "0" counts, so this must see the list before
				// resolveAlarmMessage rewrites the statuses.
				alarmid_arr = alarmid_arr + list.get(i).getAlarm_id() + ",";

			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		showResultDialog(allist.get(position));// 每一个项被点击时弹出对话框
	}

	// 显示警报详情对话框
	private void showResultDialog(Object obj) {
		// The dialog is built once. Later taps find the inflated layout inside it and refill the
		// same fields with the tapped record.
		if (resultDialog == null) {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.alarm_log_dialog,
					(ViewGroup) this.findViewById(R.id.result_dialog));
			resultDialog = new AlertDialog.Builder(this).setView(layout)
					.create();
			EntityFactory.setObject2UI((ViewGroup) layout, obj, this);
		} else {
			View layout = resultDialog.findViewById(R.id.result_dialog);
			EntityFactory.setObject2UI((ViewGroup) layout, obj, this);
		}
		resultDialog.show();
	}

	// 警报处理对话框
	public void showDealDialog(Object obj) {
		AlarmLogResponse amlg = (AlarmLogResponse) obj;
		// The id lets DealAlarmListener find this field again through adialog when OK is pressed.
		view = new EditText(this);
		view.setId(R.id.etPsw);
		adialog = new AlertDialog.Builder(this)
				.setTitle(amlg.getDev_car_number())
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(view)
				.setPositiveButton(
						getResources().getString(R.string.ok),
						new DealAlarmListener(amlg.getAlarm_id()))
				.setNegativeButton(
						getResources().getString(R.string.cancel),
						null).show();
	}

	// 显示处理全部警报
	public void showDealAllDialog() {
		view = new EditText(this);
		// A different id from the single-alarm dialog. DealAllAlarmListener looks the field up
		// under etGap.
		view.setId(R.id.etGap);
		alldialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.Deal_with_all_alarm))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(view)
				.setPositiveButton(
						getResources().getString(R.string.ok),
						new DealAllAlarmListener())
				.setNegativeButton(
						getResources().getString(R.string.cancel),
						null).show();
	}

	// 发布请求
	private void doJsonObjectRequest(String url, JSONObject json) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, json, this, this);
		// A 20-second timeout with zero retries, so each request is sent once.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
				20000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Tagging by class name lets the shared queue cancel all of this screen's requests in one
		// call.
		jsonObjectRequest.setTag(QueryAlarmResultActivity.class.getSimpleName());
		mQueue.add(jsonObjectRequest);
	}

	// 查询设备在指定日期当天的警报信息（从警报日志打开时查询其日期范围）
	private void sendInfo(String carcode, String time) {
		// Without the "PushAndAdver" extra, the screen is taken to be opened from the alarm log,
		// and that screen's static start and end times are reused instead of the single day.
		boolean fromLog = !getIntent().hasExtra("PushAndAdver");
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_dev_alarminfo");
		// The trailing comma matches the comma-terminated id list format used for alarm ids.
		req.put("dev_id_arr", carcode + ",");
		// Falls back to "0" when no token is stored.
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("startime", fromLog ? QueryAlarmLogActivity.startTime : time + " " + "00:00:00");
		req.put("endtime", fromLog ? QueryAlarmLogActivity.endTime : time + " " + "23:59:59");
		JSONObject json = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI, json);// 调用发布的要求
	}

	// 处理警报
	public void dealAlarm(String alarmID, String mark) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "deal_alarminfo");
		req.put("alarm_id", alarmID);
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("alarm_remark", mark);
		JSONObject json = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI, json);
	}

	// 处理所有警报
	public void dealAllAlarm(String alarmID_arr, String alarmMark) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "deal_all_alarminfo");
		req.put("alarm_id_arr", alarmID_arr);// 警报ID列表
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("alarm_remark", alarmMark);// 警报备注
		JSONObject json = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI, json);
		Log.e(TAG, "dealAllAlarm:" + json.toString());
	}

	/**
	 * Failures and timeouts show nothing, and the list stays as it was.
	 */
	public void onErrorResponse(VolleyError error) {
	}

	// 服务器返回的json数据分析
	public void onResponse(JSONObject response) {
		try {
			JSONObject responsejson = response;
			// The server echoes the func of the request, which is the only way a reply is matched
			// to its request here.
			String func = (String) responsejson.get("func");
			if (func.equals("query_dev_alarminfo")) {
				// String.valueOf makes a numeric 0 and the string "0" both count as success.
				if (String.valueOf(responsejson.get("status_code")).equals("0")) {
					String liststr = responsejson.getString("data");
					Type type = new TypeToken<ArrayList<AlarmLogResponse>>() {}.getType();
					ArrayList<AlarmLogResponse> ccList = gson.fromJson(liststr, type);
					if (ccList != null && ccList.size() > 0) {
						allist = ccList;
						// Cleared first, or ids from the previous list would be appended to the
						// new ones.
						alarmid_arr = "";
						getAlarmid_list(ccList);
						// The return value is ignored because the split changes ccList in place,
						// which is also the list stored in allist.
						splitAlarmMessage(ccList);
						resolveAlarmMessage(ccList);
						adapter = new AlarmLogAdapter(this, ccList);
						lvAlarm.setAdapter(adapter);
						lvAlarm.setOnItemClickListener(this);
					} else {
						// On an empty reply the previous list and ids are kept.
						DialogUtil.toast(this, getResources().getString(R.string.Did_not_information));
					}
				} else {
					DialogUtil.toast(this, getString(R.string.Query_failure));
				}
			} else if (func.equals("deal_alarminfo")) {
				if (String.valueOf(responsejson.get("status_code")).equals("0")) {
					Log.e(TAG, "alarmcarcodes:" + alarmcarcodes);
					DialogUtil.toast(this, getResources().getString(R.string.Deal_with_success));
					// After a successful update, the same device and range are re-queried to refresh
					// the list. The broadcast lets other screens update too.
					sendInfo(alarmcarcodes, alarmtime);// 传递数据以刷新警报内容
					Intent intent = new Intent();// 发送广播以更新
					intent.setAction("deal_alarm_car_action");
					sendBroadcast(intent);
				} else {
					DialogUtil.toast(this, getResources().getString(R.string.Dealing_with_failure));
				}
			} else if (func.equals("deal_all_alarminfo")) {
				if (String.valueOf(responsejson.get("status_code")).equals("0")) {
					DialogUtil.toast(this, getResources().getString(R.string.Deal_with_success));
					// The same refresh as for a single alarm: re-query the device for the stored
					// range, then notify listeners of the broadcast.
					sendInfo(alarmcarcodes, alarmtime);// 传递数据以刷新警报内容
					// 发送广播以更新
					Intent intent = new Intent();
					intent.setAction("deal_alarm_car_action");
					sendBroadcast(intent);

				} else {
					DialogUtil.toast(this, getResources().getString(R.string.Dealing_with_failure));
				}
			}
		} catch (JSONException e) {
			// A reply missing func, status_code or data ends here and leaves the screen unchanged.
			e.printStackTrace();
		}
	}

	// 安排警报对话框
	private class DealAlarmListener implements DialogInterface.OnClickListener {
		/**
		 * The id is fixed when the dialog is built, so OK always handles the record the dialog was
		 * opened for.
		 */
		private String alarmId;

		DealAlarmListener(String alarmID) {
			this.alarmId = alarmID;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Reads the field created in showDealDialog. adialog holds the most recent dialog,
			// which is the one showing.
			EditText etmark = (EditText) adialog.findViewById(R.id.etPsw);
			String mark = etmark.getText().toString();// 内容
			Log.e(TAG, "mark:" + mark);
			dealAlarm(alarmId, mark);
		}
	}

	// 安排所有警报处理对话框
	private class DealAllAlarmListener implements DialogInterface.OnClickListener {

		DealAllAlarmListener() {
		}

		public void onClick(DialogInterface dialog, int which) {
			// Sends alarmid_arr as built at the last load, so only records that were untreated at
			// that moment are included.
			EditText etmark = (EditText) alldialog.findViewById(R.id.etGap);
			String mark = etmark.getText().toString();// 主要的内容
			dealAllAlarm(alarmid_arr, mark);
		}
	}

}
