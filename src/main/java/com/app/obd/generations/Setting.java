/*
 * Shows the settings screen: a grid of thirteen entries, each opening another activity, while a
 * server round trip refreshes the device's stored settings. onCreate builds the grid, sends
 * SendDevStatu when the online state is not "2", and always sends query_dev_status. onResponse
 * routes every reply by its "func" field. A SendDevStatu reply stores cmd_index, shows a progress
 * dialog and starts cmd_index_runnable, which sends query_operator_result every 2 seconds until
 * the result says stop or Update_Handler reports the QURY_TIME limit. A query_dev_status reply
 * writes the device fields into ConfigTools through UpdataConfig.
 */
package com.app.obd.generations;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.charge.MyFloatView;
import com.app.obd.model.DevStatusItem;
import com.app.obd.model.OperationResponse;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 设置界面
 */
@SuppressLint("NewApi") @TargetApi(5)
public class Setting extends BaseActivity implements Response.Listener<JSONObject>,
		Response.ErrorListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private final static String TAG = Setting.class.getSimpleName();
	private GridView gvSetting;
	private ImageAdapter adapter;
	/**
	 * Grid position treated as selected; -1 matches no position, so getView gives every cell a
	 * transparent background.
	 */
	private int clickTemp = -1;
	private LinearLayout main;
	public TjbApp app;
	/**
	 * Created only when a SendDevStatu reply arrives, so it stays null until then and
	 * closeProgressDialog does nothing.
	 */
	private ProgressDialog progressDialog;
	public RequestQueue mQueue;
	/**
	 * Counts poll ticks of cmd_index_runnable and is compared against Constants.QURY_TIME to
	 * decide when to give up.
	 */
	public int query_count = 0;
	public Update_Handler Update_Handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		// Runs before the request builders below read the token through
		// ConfigTools.getConfigValue.
		ConfigTools.getSharedPreferences(Setting.this); // 获取SharedPreferences
		app = (TjbApp) getApplicationContext();
		mQueue = TjbApp.requestQueue;
		main = (LinearLayout) findViewById(R.id.main_setting);
		// Tapping the screen background closes MyFloatView's popup if it is showing and clears its
		// shared flag.
		main.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (MyFloatView.isShowed) {
					MyFloatView.popWindow.dismiss();
					MyFloatView.isShowed = false;
				}
			}
		});
		initViews();
		// cmd_index_runnable sends its timeout message to this handler, so the handler has to
		// exist before any polling starts.
		Update_Handler = new Update_Handler(this);
		// When the online state is "2" no device command is pushed, but the status query below
		// still runs.
		if (!StartUpMain.Online_state.equals("2")) {
			SendDevStatu();
		}
		query_dev_status();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending poll so no more query_operator_result requests go out, and drops
		// in-flight requests carrying TAG so their callbacks do not reach a finished activity.
		query_handler.removeCallbacks(cmd_index_runnable);
		mQueue.cancelAll(TAG);
		closeProgressDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews() {
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);

		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleLeft.setOnClickListener(this);

		btnTitleRight.setVisibility(View.INVISIBLE);

		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(getString(R.string.menu4));

		gvSetting = (GridView) findViewById(R.id.gvSetting);
		adapter = new ImageAdapter(this);
		adapter.setList(initList());
		gvSetting.setAdapter(adapter);
		gvSetting.setOnItemClickListener(this);
	}

	private void SendDevStatu() {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "SendDevStatu");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("dev_id", Constants.CAR_ID);
		// With an empty CAR_ID no request is sent, so no progress dialog or polling ever starts.
		if(!Constants.CAR_ID.equals("")){
			JSONObject json1 = new JSONObject(req);
			doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
		}
	}

	private void query_operator_result(String cmd_index) {

		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_operator_result");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("cmd_index", cmd_index);
		JSONObject json1 = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);

	}

	private void query_dev_status() {

		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_dev_status");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("dev_id", Constants.CAR_ID);
		if(!Constants.CAR_ID.equals("")){
			JSONObject json1 = new JSONObject(req);
			// Goes to NEW_SERVER_URI, while the command and result queries use NEW_SERVER_URI2.
			doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
		}

	}

	private void doJsonObjectRequest(String url, JSONObject json) {

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				url, json, this, this);
		// 20000 ms timeout, zero retries and backoff multiplier 1 mean a single attempt; a timeout
		// goes straight to onErrorResponse.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
		// The tag lets onDestroy cancel every request this screen made with one cancelAll call.
		jsonObjectRequest.setTag(TAG);
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * The entry order must match settingIcons and the case numbers in onItemClick, since one grid
	 * position indexes all three; position 11, for example, is the fence entry, the weilan_bg icon
	 * and the fence activity.
	 */
	private List<GridInfo> initList() {
		List<GridInfo> list = new ArrayList<GridInfo>();
		list.add(new GridInfo(getResources().getString(
				R.string.method_maintenance))); // 保养设置
		list.add(new GridInfo(
				getResources().getString(R.string.Speed_setting))); // 车速报警
		list.add(new GridInfo(getResources().getString(
				R.string.Mileage_statistics))); // 里程统计
		list.add(new GridInfo(
				getResources().getString(R.string.Alarm_record))); // 报警记录
		list.add(new GridInfo(getResources().getString(
				R.string.Vehicle_security))); // 防盗设置
		list.add(new GridInfo(
				getResources().getString(R.string.SMS_settings))); // 短信提醒
		list.add(new GridInfo(getResources().getString(R.string.Vehicle_ban))); // 禁行设置
		list.add(new GridInfo(getResources().getString(R.string.Vehicle_stop))); // 禁停设置
		list.add(new GridInfo(getResources().getString(R.string.method_credential_check)));// 证件设置
		list.add(new GridInfo(getResources().getString(R.string.method_sos))); // sos设置
		list.add(new GridInfo(getResources().getString(R.string.main_number_str))); // 主号码设置
		list.add(new GridInfo(getResources().getString(R.string.method_fence)));// 围栏设置
		list.add(new GridInfo(getResources().getString(R.string.base_station_set)));// 基站设置
		return list;
	}

	public class GridInfo {
		private String name;

		public GridInfo(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	/**
	 * getView reads this array by grid position, so each entry added to initList needs an icon at
	 * the same index here, or getView throws ArrayIndexOutOfBoundsException.
	 */
	private Integer[] settingIcons = new Integer[] { R.drawable.maintenance,
			R.drawable.awaystatistics, R.drawable.lichengtongji,
			R.drawable.main_alarm, R.drawable.main_car, R.drawable.duanxin,
			R.drawable.no_running, R.drawable.no_stop,
			R.drawable.inspection, R.drawable.sos_setting,R.drawable.main_number_bg,R.drawable.weilan_bg,R.drawable.base_station};

	public class ImageAdapter extends BaseAdapter {
		private List<GridInfo> list;
		private Context context;
		private LayoutInflater mInflater;

		public ImageAdapter(Context c) {
			context = c;
		}

		/**
		 * Also obtains the inflater that getView uses, so this must run before the grid asks for
		 * views; initViews calls it before setAdapter.
		 */
		public void setList(List<GridInfo> list) {
			this.list = list;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setSelection(int position) {
			clickTemp = position;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled convertView when one is given and keeps its child views in a
		 * GridHolder stored as the view's tag, which avoids repeated findViewById calls.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			GridHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_item, null);
				holder = new GridHolder();
				holder.appImage = (ImageView) convertView
						.findViewById(R.id.image_item);
				holder.appName = (TextView) convertView
						.findViewById(R.id.text_item);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}

			GridInfo appInfo = list.get(position);
			if (appInfo != null) {
				holder.appImage.setBackgroundResource(settingIcons[position]);
				holder.appName.setText(appInfo.getName());
			}
			// Only cells other than clickTemp are reset to transparent, so a recycled cell loses
			// any background left over from the position it showed before.
			if (position != clickTemp) {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		private class GridHolder {
			ImageView appImage;
			TextView appName;
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0: // 保养
			Intent intent = new Intent(Setting.this,
					MainTenanceActivity.class);
			startActivity(intent);
			break;
		case 1: // 车速
			Intent intent1 = new Intent(Setting.this,
					OverspeedAlarmActivity.class);
			startActivity(intent1);
			break;
		case 2: // 里程
			Intent intent2 = new Intent(Setting.this,
					QueryDistanceActivity.class);
			startActivity(intent2);
			break;
		case 3: // 报警
			Intent intent3 = new Intent(Setting.this,
					QueryAlarmLogActivity.class);
			startActivity(intent3);
			break;
		case 4: // 防盗
			Intent intent6 = new Intent(Setting.this,
					AlarmSettingActivity.class);
			startActivity(intent6);
			break;
		case 5: // 短信
			Intent intent7 = new Intent(Setting.this,
					DuanXinSetingActivity.class);
			startActivity(intent7);
			break;
		case 6: // 禁行
			Intent intent8 = new Intent(Setting.this,
					JinXingShiJianActivity.class);
			startActivity(intent8);
			break;
		case 7: // 禁停
			Intent intent9 = new Intent(Setting.this,
					JingTingShiJianActivity.class);
			startActivity(intent9);
			break;
		case 8: //证件设置
			Intent intent10 = new Intent(Setting.this,
					CredentialCheckActivity.class);
			startActivity(intent10);
			break;
		case 9: //SOS设置
			Intent intent11 = new Intent(Setting.this,
					SosSettingActivity.class);
			startActivity(intent11);
			break;
		case 10: //主号码设置
			Intent intent12 = new Intent(Setting.this,
					MainNumberSettingActivity.class);
			startActivity(intent12);
			break;	
		case 11: //围栏设置
			// The fence screen is chosen by the stored LOCALE_LANGUAGE, which defaults to
			// Constants.LOCALE_LANGUAGE: "CN" opens WeiLanActivity and any other value opens
			// WeiLanGoogleActivity.
			if(ConfigTools.getConfigValue("LOCALE_LANGUAGE",Constants.LOCALE_LANGUAGE).equals("CN")){
			Intent intent13 = new Intent(Setting.this,
					WeiLanActivity.class);
			startActivity(intent13);
			}
			else{
			Intent intent13 = new Intent(Setting.this,
					WeiLanGoogleActivity.class);
			startActivity(intent13);
			}
			break;
		case 12: //基站设置
			Intent intent14 = new Intent(Setting.this,
					BaseStationSettingActivity.class);
			startActivity(intent14);
			break;			
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTitleLeft:
			finish();
			break;
		}
	}

	/**
	 * Handles network failures for all three requests alike. It closes the dialog if one exists
	 * and does not touch the poll, which keeps running until a reply or the QURY_TIME limit stops
	 * it.
	 */
	public void onErrorResponse(VolleyError error) {
		closeProgressDialog();
		DialogUtil.toast(Setting.this, getResources().getString(
				R.string.Update_fail));
	}

	public void onResponse(JSONObject response) {
		Log.e(TAG, "onResponse:" + response.toString());
		try {
			// Comparing String.valueOf of the value matches both a numeric 0 and the string "0".
			if (String.valueOf(response.get("status_code")).equals("0")) {// 请求成功！
				String fun_str = String.valueOf(response.get("func"));
				if (fun_str.equals("SendDevStatu")) {
					// Saved in a field because cmd_index_runnable reads it on every tick.
					cmd_index = String.valueOf(response.get("cmd_index"));

					progressDialog = ProgressDialog.show(Setting.this,
							getResources().getString(R.string.wating_text),
							getResources().getString(R.string.Update_data),
							false);
					progressDialog.setCancelable(true);
					// post queues the first tick at once; each tick then schedules the next one
					// 2000 ms later.
					query_handler.post(cmd_index_runnable);

				} else if (fun_str.equals("query_operator_result")) {// 开关赴结果查询回复

					String liststr = response.getString("data");
					java.lang.reflect.Type type = new TypeToken<ArrayList<OperationResponse>>() {
					}.getType();
					ArrayList<OperationResponse> mlist = gson.fromJson(liststr,
							type);
					// Only the first element is used. An empty data array makes get(0) throw
					// IndexOutOfBoundsException, which the JSONException catch below does not
					// handle.
					OperationResponse item = mlist.get(0);

					// "2" stops polling and fetches fresh status, and that reply closes the
					// dialog; "3" stops polling with a failure toast. "1" and any other value
					// leave the poll running.
					if (!item.getCmd_result().equals("1")) {
						if (item.getCmd_result().equals("2")) {// 成功
							query_handler.removeCallbacks(cmd_index_runnable);
							query_dev_status();
						} else if (item.getCmd_result().equals("3")) {// 失败
							query_handler.removeCallbacks(cmd_index_runnable);
							closeProgressDialog();
							DialogUtil.toast(
									Setting.this,
									getResources().getString(
											R.string.Update_fail));
						}
					}
				} else if (fun_str.equals("query_dev_status")) {// 查询回复

					String liststr = response.getString("data");
					java.lang.reflect.Type type = new TypeToken<ArrayList<DevStatusItem>>() {
					}.getType();
					ArrayList<DevStatusItem> mlist = gson.fromJson(liststr,
							type);
					DevStatusItem item = mlist.get(0);
					UpdataConfig(item);
					// Also runs for the first status query in onCreate, when normally no dialog
					// exists; the null check in closeProgressDialog covers that case.
					closeProgressDialog();
					DialogUtil.toast(
							Setting.this,
							getResources().getString(R.string.Update_suc));

				}

			} else {
				// On a non-zero status_code the generic toast shows first, then handling depends
				// on func. A failed SendDevStatu needs nothing more, because the dialog and
				// polling start only after it succeeds.
				DialogUtil.toast(Setting.this, getResources().getString(
						R.string.response_send_fail));
				String fun_str = String.valueOf(response.get("func"));
				if (fun_str.equals("SendDevStatu")) {

				} else if (fun_str.equals("query_operator_result")) {// 开关赴结果查询回复
					query_handler.removeCallbacks(cmd_index_runnable);
					closeProgressDialog();
					DialogUtil.toast(Setting.this, getResources().getString(
							R.string.Update_fail));
				} else if (fun_str.equals("query_dev_status")) {//查询回复
					closeProgressDialog();
					DialogUtil.toast(Setting.this, getResources().getString(
								R.string.Update_fail));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The field is not cleared after dismiss, so later calls dismiss the same dialog again.
	 */
	public void closeProgressDialog() {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

	}

	public String cmd_index = "";
	public Handler query_handler = new Handler();
	// 每2秒查询一次指令结果，超过次数后通知失败
	Runnable cmd_index_runnable = new Runnable() {

		// The next tick is scheduled before anything else, so it is already pending when a reply
		// or Update_Handler removes it. If QURY_TIME were 10, the eleventh tick, about 20 s after
		// the first, would still send a query and then post the failure message.
		public void run() {
			query_handler.postDelayed(cmd_index_runnable, 2000);
			query_count++;
			query_operator_result(cmd_index);
			if (query_count > Constants.QURY_TIME) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("Fail_Message", 1);
				msg.setData(bundle);
				// Posting through Update_Handler makes the timeout do the same cleanup as a failed
				// reply: close the dialog, cancel the pending tick, and toast.
				Update_Handler.sendMessage(msg);
			}
		}
	};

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
			// getInt returns 0 when the key is missing, so only messages that explicitly carry
			// Fail_Message 1 cause the failure cleanup.
			int Fail_Messageint = msg.getData().getInt("Fail_Message");
			if (Fail_Messageint == 1) {
				closeProgressDialog();
				query_handler.removeCallbacks(cmd_index_runnable);
				DialogUtil.toast(this.context, getResources().getString(
						R.string.Update_fail));
			}

		}
	}

	/**
	 * Copies each DevStatusItem field into ConfigTools under a key named after that field. Null
	 * fields are stored as empty strings through onValue.
	 */
	public void UpdataConfig(DevStatusItem item) {
		ConfigTools.setConfigValue("devStrMaintainStartDateTime",
				onValue(item.getDevStrMaintainStartDateTime()));
		ConfigTools.setConfigValue("devMaintainIntervalMilage",
				onValue(item.getDevMaintainIntervalMilage()));
		ConfigTools.setConfigValue("devMaintainInterval",
				onValue(item.getDevMaintainInterval()));
		ConfigTools.setConfigValue("devStrDrivingPerieNextCheckDateTime",
				onValue(item.getDevStrDrivingPerieNextCheckDateTime()));
		ConfigTools.setConfigValue("devStrDrivingLiceenseNextCheckDateTime",
				onValue(item.getDevStrDrivingLiceenseNextCheckDateTime()));
		ConfigTools.setConfigValue("devStrInsuranceNextCheckDateTime",
				onValue(item.getDevStrInsuranceNextCheckDateTime()));
		ConfigTools.setConfigValue("devStrDrivingPerieInteralTime",
				onValue(item.getDevStrDrivingPerieInteralTime()));
		ConfigTools.setConfigValue("devStrDrivingLiceenseInteralTime",
				onValue(item.getDevStrDrivingLiceenseInteralTime()));
		ConfigTools.setConfigValue("devStrInsuranceInteralTime",
				onValue(item.getDevStrInsuranceInteralTime()));
		ConfigTools.setConfigValue("devVibrateLevel",
				onValue(item.getDevVibrateLevel()));
		ConfigTools.setConfigValue("devVibrateDelayTime",
				onValue(item.getDevVibrateDelayTime()));
		ConfigTools.setConfigValue("devSMSStatus",
				onValue(item.getDevSMSStatus()));
		ConfigTools.setConfigValue("devStrForbiddingStartDateTime",
				onValue(item.getDevStrForbiddingStartDateTime()));
		ConfigTools.setConfigValue("devStrForbiddingEndDateTime",
				onValue(item.getDevStrForbiddingEndDateTime()));
		ConfigTools.setConfigValue("devStopCarAlarmStatus",
				onValue(item.getDevStopCarAlarmStatus()));
		ConfigTools.setConfigValue("devStopCarAlarmDelayDateTime",
				onValue(item.getDevStopCarAlarmDelayDateTime()));
		ConfigTools.setConfigValue("devLimitSpeedValue",
				onValue(item.getDevLimitSpeedValue()));
		ConfigTools.setConfigValue("devSOSInfo",
				onValue(item.getDevSOSInfo()));
		ConfigTools.setConfigValue("devMasterNumber",
				onValue(item.getDevMasterNumber()));
		ConfigTools.setConfigValue("devBaseStation",
				onValue(item.getDevBaseStation()));
	}

	/**
	 * Maps null to "" and returns any other value unchanged, so stored config values are never
	 * null.
	 */
	public String onValue(String value) {
		String result = value;
		if (result == null) {
			result = "";
		}
		return result;
	}

}
