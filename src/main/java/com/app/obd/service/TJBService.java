/*
 * Polls a server every 30 seconds for the real-time alarms of a set of devices, turns the newest
 * one into notification text, then fetches that device's alarm list for the day before showing a
 * notification. onStartCommand stores the device ids and posts getAlarm_runnable on handler1,
 * which reschedules itself and sends the query through doJsonObjectRequest. onResponse routes each
 * reply by its "func" value: real-time data goes to myHandler, which builds the text, and the
 * day's list sets alarmList and triggers sendNotifation. State passed between these callbacks
 * lives in instance fields (sdmsg, showNotifacation, alarmcarcodes, alarmtime, resultStr_send),
 * and every 60 token-bearing ticks a login request refreshes the saved token.
 */
package com.app.obd.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.control.DatabaseSQL;
import com.app.obd.generations.QueryAlarmResultActivity;
import com.app.obd.generations.R;
import com.app.obd.generations.UiCallBack;
import com.app.obd.mode.OrderMode;
import com.app.obd.model.AlarmLastTime;
import com.app.obd.model.AlarmLogResponse;
import com.app.obd.model.CarItem;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.LogUtil;
import com.app.obd.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Volley success and error listener, so every request sent through
 * doJsonObjectRequest reports back to onResponse or onErrorResponse.
 */
public class TJBService extends Service implements Response.Listener<JSONObject>, Response.ErrorListener, UiCallBack{
	private static final String TAG = TJBService.class.getSimpleName();

	private boolean isThreadOn = false;
	/**
	 * Set once myHandler has built alarm text; the next non-empty day-list reply consumes it,
	 * shows the notification and clears it.
	 */
	private boolean showNotifacation = false;
	/**
	 * Pending notification text, kept until a day-list reply arrives.
	 */
	private String sdmsg = "";
	private Thread alarmThread;
	/**
	 * Comma-joined device ids from the start intent; each request appends a trailing comma, so
	 * "5,9" is sent as "5,9,".
	 */
	private String carcodes;
	private String loginusinid;
	private String alarmtime;// 记录报警时间（年月日）
	private String alarmcarcodes;// 出发报警的车id号码
	private String resultStr_send;//转发广播报警字符串
	/**
	 * Last parsed real-time records; only element 0 is used.
	 */
	public static ArrayList<AlarmLastTime> list;
	AlarmLastTime alarmLastTime;
	private OrderMode ordermode;

	/**
	 * Last non-empty day list; an empty reply leaves the previous list in place.
	 */
	public static ArrayList<AlarmLogResponse> alarmList;

	public RequestQueue mQueue;
	private NotificationManager mNotificationManager;
	public PendingIntent contentIntent;

	public MyBroadcastReceiver mBroadcastReceiver;

	/**
	 * Alarm id of the record being counted for repeat suppression, together with Alarmid_n.
	 */
	private String firstAlarmid = "";
	private int Alarmid_n = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Handles the "deal_alarm_car_action" broadcast: it clears notification id 0 (the id
	 * sendNotifation uses), asks again for the day list of the last alarmed device and date, and
	 * re-broadcasts the day string with ALARM_STATE -1. That string is the one already held,
	 * because sendInfo replies later.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("deal_alarm_car_action")) {
				// 开始请求车的信息
				mNotificationManager.cancel(0);
				sendInfo(loginusinid, alarmcarcodes, alarmtime);
				Intent intent2 = new Intent();
				intent2.setAction("alarm_car_action");
				intent2.setPackage(getPackageName());
				intent2.putExtra("ALARM_STATE", -1);
				intent2.putExtra("ALARM_STRING", resultStr_send);
				sendBroadcast(intent2);
			}

		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.logW(TAG, "TJBService------onCreate()");

		// The application-wide queue must exist before the first tick, since doJsonObjectRequest
		// adds to it without a check.
		mQueue = TjbApp.requestQueue ;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBroadcastReceiver = new MyBroadcastReceiver();
		// Paired with unregisterReceiver in onDestroy; the filter matches only the action the
		// receiver tests.
		registerReceiver(mBroadcastReceiver, new IntentFilter(
				"deal_alarm_car_action"));

		ConfigTools.getSharedPreferences(TJBService.this);


	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		LogUtil.logW(TAG, "TJBService------onStartCommand()");

		carcodes = intent.getStringExtra("carcodestr");
		loginusinid = intent.getStringExtra("loginusinid");
		// isRunnable becomes true on the runnable's first run, so a later start with the loop
		// already going only updates carcodes and loginusinid.
		if(!StringUtil.isEmpty(carcodes) && !isRunnable){
			handler1.post(getAlarm_runnable);
		}
		// If the process is killed, the system restarts the service and hands back this last
		// intent, so the device ids and login id are restored.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onStart(Intent intent, int startID) {
		super.onStart(intent, startID);
		LogUtil.logW(TAG, "TJBService-------onStart()");
		if(intent == null){
			LogUtil.logE(TAG, "intent is  null !!!!");
		}else{
			carcodes = intent.getStringExtra("carcodestr");
			loginusinid = intent.getStringExtra("loginusinid");}
	}

	@Override
	public void onDestroy() {
		LogUtil.logW(TAG, "TJBService------onDestroy");
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		stopAlarmThread();
	}


	/**
	 * Removes the pending tick and clears the flag so a later onStartCommand can start the loop
	 * again; a request already queued still reaches onResponse.
	 */
	public void stopAlarmThread(){
		handler1.removeCallbacks(getAlarm_runnable);
		isRunnable = false;
	}

	/**
	 * 获取车辆报警信息
	 * @param loginid
	 * @param carcodes
	 * @param time
	 */
	private void sendInfo(String loginid, String carcodes, String time) {

		// Asks for one whole day: with time "D" the range runs from "D 00:00:00" to "D 23:59:59",
		// where D is the date part that myHandler split from the alarm timestamp.
		HashMap<String, Object> req_hashMap_alarm = new HashMap<String, Object>();
		req_hashMap_alarm.put("func", "query_dev_alarminfo");
		req_hashMap_alarm.put("dev_id_arr", carcodes + ",");
		req_hashMap_alarm.put("token",
				ConfigTools.getConfigValue("token", "0"));
		req_hashMap_alarm.put("startime", time + " 00:00:00");
		req_hashMap_alarm.put("endtime", time + " 23:59:59");

		// With no device ids nothing is sent, so no day-list reply arrives and a pending
		// notification stays pending.
		if (carcodes == null || carcodes.equals("")) {

		} else {
			JSONObject json1 = new JSONObject(req_hashMap_alarm);
			doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
		}

	}

	private void handleAlarmResponse(final String resulstStr) {

	}

	/***
	 * 保存数据库
	 */
	public void InsertContent(String carid, String state, String content,String date) {
		// 将此信息写入数据库中
		try {
			Log.w(TAG, carid + "," + state + "," + content + "," + date
					+ "," + "content://com.app.obd.generations.database/OrderTable");

			// Rows go to the OrderTable content URI; any failure here or in the insert is logged
			// and swallowed, so callers get no signal.
			DatabaseSQL mDatabaseSQL = new DatabaseSQL(
					"content://com.app.obd.generations.database/OrderTable", this);

			ordermode = new OrderMode();
			ordermode.setCar_ID(carid);// 车id
			ordermode.setState(state);
			ordermode.setContent(content);
			ordermode.setDate(date);

			ordermode.UpdateAttribute();
			// The row count logged below is the insert's long result cast to int.
			int listCount = (int) mDatabaseSQL.insert(ordermode);

			Log.w("Date", String.valueOf(listCount));
		} catch (Exception e) {
			Log.e(TAG, "InsertContent failed", e);
		}

	}

	/**
	 * 获得时间的方法
	 *
	 * @return
	 */
	public String getDate() {
		// The pattern ends in a space, so results look like "yyyy-MM-dd HH:mm:ss " with a trailing
		// blank, and exact string comparisons must allow for it.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String date = formatter.format(curDate);
		return date;
	}

	/**
	 * 发送报警信息 push
	 */
	@SuppressWarnings("deprecation")
	private void sendNotifation(String smsg) {
		// 所有车辆报警信息，可否最新
		if (alarmList == null) {
			Log.e("iouyy", "-------list ==null");
			showNotifacation = true;
			sdmsg = smsg;
		} else {
			int icon = R.drawable.app;
			CharSequence tickerText = smsg;
			long when = System.currentTimeMillis();

			Log.w("发送通知", "--------------------------------------");
			CharSequence contentTitle = getString(R.string.smart_car)
					.toString();
			CharSequence contentText = smsg;
			Notification.Builder builder = new Notification.Builder(this);
			builder.setContentText(contentText);
			builder.setContentTitle(contentTitle);
			builder.setSmallIcon(icon);
			builder.setTicker(tickerText);
			builder.setWhen(when);
			builder.setAutoCancel(true);// 设置可以清除
			builder.setOngoing(false);// ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
			builder.setWhen(System.currentTimeMillis());
			Intent notificationIntent = new Intent(this,
					QueryAlarmResultActivity.class);
			notificationIntent.putExtra("PushAndAdver", smsg);
			notificationIntent.putExtra("alarm_result", alarmList);
			// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent, so tapping
			// always opens the newest text and list; the list extra goes in as a Serializable
			// ArrayList.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT); // 点击跳转的activity
			builder.setContentIntent(contentIntent);
			Notification notification = builder.build();
			// Assigning rather than OR-ing overwrites whatever flags the builder set, leaving only
			// auto-cancel.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;// 设置震动
			long[] vibrate = { 0, 100, 200, 300 }; // 立即开始震动，震动100ms再停止200ms，再震动300ms
			notification.vibrate = vibrate;
			// Id 0 means each new alarm replaces the previous notification instead of stacking.
			mNotificationManager.notify(0, notification);
		}

	}

	/**
	 * get selected car codes,if a car is contains in selected list,then the car
	 * code will be added.
	 *
	 * @return selected car codes
	 */
	public static String getSelectedCarCodes(List<CarItem> selectedCars) {
		// Joins dev ids with commas and no trailing comma: ids 5 and 9 give "5,9", an empty list
		// gives "".
		StringBuilder temStr = new StringBuilder();
		for (CarItem carItem : selectedCars) {
				if (temStr.length() > 0) {
					temStr.append(",").append(carItem.getDev_id());
				} else {
					temStr.append(carItem.getDev_id());
				}

		}
		LogUtil.logD(TAG, "getSelectedCarCodes` temStr is :" + temStr);
		return temStr.toString();
	}

	protected Gson gson = new Gson();
	/**
	 * 发送网络请求
	 */
	private void doJsonObjectRequest(String url, JSONObject json) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, json, this, this);
		// A 20-second timeout with zero retries and backoff 1.0, so a slow reply becomes one
		// onErrorResponse and the next tick simply tries again.
		jsonObjectRequest
		.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f)); // 不重试
		// The class-name tag lets all of this service's requests be cancelled together through the
		// queue.
		jsonObjectRequest.setTag(TJBService.class.getSimpleName());
		mQueue.add(jsonObjectRequest);
	}

	@Override
	public void uiCall(Object... params) {

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		LogUtil.logW(TAG, "VolleyError：" + error.toString());

	}

	@Override
	public void onResponse(JSONObject response) {
		LogUtil.logW(TAG, response.toString());
		try {
			Message msg = new Message();
			// The status is compared as text, so a numeric 0 and a string "0" both count as
			// success; a missing key throws JSONException and no message is sent.
			if (String.valueOf(response.get("status_code")).equals("0")) {
				String fun = (String) response.get("func");
				if (fun.equals("QueryDevRealtimeAlarmInfo")) {
					msg.what = 1;
					msg.obj = response.getString("data");
				} else if (fun.equals("query_dev_alarminfo")) {
					msg.what = 1;
					// The literal "null" tells myHandler to do nothing, because the day list is
					// handled right here.
					msg.obj = "null";
					resultStr_send = response.getString("data");
					String resulstStr = response.getString("data");
					// Line breaks are removed before Gson parsing, and the cleaned string is also
					// what the broadcasts carry.
					resultStr_send = resulstStr.replaceAll("\r\n", "");
					final Type type = new TypeToken<ArrayList<AlarmLogResponse>>() {
					}.getType();
					ArrayList<AlarmLogResponse> ccList = gson.fromJson(
							resultStr_send, type);
					// An empty list leaves showNotifacation set, so the notification waits for a
					// later reply that has alarms.
					if (ccList == null || ccList.size() == 0) {// 无报警
					} else {
						alarmList = ccList;
						Intent intent = new Intent();
						intent.setAction("alarm_car_action");
						intent.setPackage(getPackageName());
						intent.putExtra("ALARM_STRING", resultStr_send);
						sendBroadcast(intent);
						if (showNotifacation) {
							sendNotifation(sdmsg);
							showNotifacation = false;
						}
					}
				} else if (fun.equals("user_login")) {
					// Stores the fresh token both in the shared constant and in saved config,
					// where the runnable reads it on each tick.
					Constants.token_string = String.valueOf(response.get("token"));
					ConfigTools.setConfigValue("token",Constants.token_string);
				}
			}else{
				// Failed statuses send what 0 with no obj.
				msg.what = 0;
			}
			myHandler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.obj表示收到的数据
			String resultStr = (String) msg.obj;
			if (msg.what == 1) {
				// An identity test that matches because string literals are interned, so only the
				// constant set in onResponse passes; a "null" taken from JSON text would not.
				if (resultStr == "null") {
					LogUtil.logD(TAG, "resultStr is null.");
				} else {
					// Data "1" and "0" are answers without records and are not parsed.
					if ("1".equals(resultStr)) {
						LogUtil.logE(TAG, "Temporarily no alarm message.");
					}else if("0".equals(resultStr)){
					} else {
						Type type = new TypeToken<ArrayList<AlarmLastTime>>() {
						}.getType();
						Gson gson = new Gson();
						list = gson.fromJson(resultStr, type);
						// Only the first record drives the notification, the device id and the
						// date used by sendInfo.
						alarmLastTime = list.get(0);
						alarmcarcodes = alarmLastTime.getDev_id();// 获取第一条记录的车id号
						// The timestamp is split on a space, and the part before it is the day for
						// the follow-up query.
						String[] commands = alarmLastTime.getAlarm_datetime()
								.split(" ");
						alarmtime = commands[0];
						int alarmInt = -1;
						Log.w("报警信息+++++++++++++",
								alarmLastTime.toString());
						StringBuffer sbInform = new StringBuffer(); // 通知栏信息
						StringBuffer sbSpeak = new StringBuffer(); // 语音信息
						sbInform.append(
								TJBService.this
										.getResources()
										.getString(R.string.Prompt_text))
								.append(alarmLastTime.getDev_car_number());
						try {
							// The last comma-separated value is the alarm code: "3,8" gives 8, the
							// over-speed text, and bj_Str[0]; on a parse failure alarmInt stays
							// -1, no case matches, and the text is just the prompt plus the car
							// number.
							String[] alarm_arry = alarmLastTime
									.getAlarms_values().split(",");
							alarmInt = Integer
									.valueOf(alarm_arry[alarm_arry.length - 1]);
						} catch (NumberFormatException e) {
							LogUtil.logD(TAG, "===========NumberFormatException");
							e.printStackTrace();
						}
						// Cases that don't assign bj_str keep whatever value it already had.
						switch (alarmInt) {
							case 8:
								sbInform.append(TJBService.this.getResources().getString(R.string.Overspeedalarm));
								sbSpeak.append(TJBService.this.getResources().getString(R.string.Overspeedalarm));
								bj_str = Constants.bj_Str[0];
								break;
							case 4:
								sbInform.append(TJBService.this.getResources().getString(R.string.Burglar_alarm));
								sbSpeak.append(TJBService.this.getResources().getString(R.string.Burglar_alarm));
								bj_str = Constants.bj_Str[1];
								break;
							case 3:
								sbInform.append(TJBService.this.getResources().getString(R.string.Displacement_alarm));
								sbSpeak.append(TJBService.this.getResources().getString(R.string.Displacement_alarm));
								break;
							case 2:
								sbInform.append(TJBService.this.getResources().getString(R.string.Illegal_into));
								sbSpeak.append(TJBService.this.getResources().getString(R.string.Illegal_into));
								break;
							case 11:
								sbInform.append(TJBService.this.getResources().getString(R.string.Alarm_circuit));
								sbSpeak.append(TJBService.this.getResources().getString(R.string.Alarm_circuit));
								break;
							case 7:
								sbInform.append(TJBService.this.getResources().getString(R.string.Emergency_alarm));
								sbSpeak.append(TJBService.this.getResources().getString(R.string.Emergency_alarm));
								break;
							case 0:
								sbInform.append(TJBService.this.getResources().getString(R.string.Poweroffalarm));
								sbSpeak.append(TJBService.this.getResources().getString(R.string.Poweroffalarm));
								bj_str = Constants.bj_Str[7];
								break;
							case 1:
								sbInform.append(TJBService.this.getResources().getString(R.string.Parkingalarm));
								sbSpeak.append(TJBService.this.getResources().getString(R.string.Parkingalarm));
								break;
							case 10:
								sbInform.append(TJBService.this.getResources().getString(R.string.Into_line_alarm));
								sbSpeak.append(TJBService.this.getResources().getString(R.string.Into_line_alarm));
								break;
							case 12:
								sbInform.append(TJBService.this.getResources().getString(R.string.Alarm_remove));
								sbSpeak.append(TJBService.this.getResources().getString(R.string.Alarm_remove));
								break;
							case 9:
								sbInform.append(TJBService.this.getResources().getString(R.string.Vibration_alarm));
								sbSpeak.append(TJBService.this.getResources().getString(R.string.Vibration_alarm));
								break;
							case 5:
								sbInform.append(TJBService.this.getResources().getString(R.string.Prohibition_entering_the_fence));
								sbSpeak.append(TJBService.this.getResources().getString(R.string.Prohibition_entering_the_fence));
								break;
							case 6:
								sbInform.append(TJBService.this.getResources().getString(R.string.No_exit_fence_alarm));
								sbSpeak.append(TJBService.this.getResources().getString(R.string.No_exit_fence_alarm));
								break;
						}
						Intent intent = new Intent();
						intent.setAction("alarm_id_action");
						intent.putExtra("ALARM_STATE", alarmInt);
						intent.putExtra("ALARM_ID",
								alarmLastTime.getAlarm_id());
						sbSpeak.append(TJBService.this.getResources().getString(R.string.Please_handle_time));
						// Sent before the repeat check, so the day list is requested even for
						// alarms that end up suppressed.
						sendInfo(loginusinid, alarmcarcodes, alarmtime);// 请求当前车辆报警信息
						int len = bj_str.length();
						// Repeat suppression traced: the first id sets the count to 1, and repeats
						// make it 2, then 3, each still notifying; the next repeat reaches 4 and
						// returns before the broadcast. A new id resets it to 0, so that id
						// notifies four times before being cut off. On the first alarm a non-empty
						// bj_str is cleared, dropping the code the switch just set.
						if (firstAlarmid.equals("")) {// 第一次创建
							if (len != 0)
								bj_str = "";
							firstAlarmid = alarmLastTime.getAlarm_id();
							Alarmid_n++;
						} else if (firstAlarmid.equals(alarmLastTime
								.getAlarm_id())) {// 与之前的相等
							Alarmid_n++;
							if (Alarmid_n > 3) { // 相同的报警id 连续超过3次则不再通知
								Alarmid_n = 4;// 防止在报警id 相同情况下 长条连续
								return;
							}
						} else {// 不同 则 把Alarmid_n 置 0
							Alarmid_n = 0;
							firstAlarmid = alarmLastTime.getAlarm_id();
						}
						// Sent only for alarms that pass the repeat check, without setPackage,
						// unlike the other broadcasts here.
						sendBroadcast(intent);
						sbInform.append("\n" + TJBService.this.getResources().getString(R.string.Alarm_time) + alarmLastTime.getAlarm_datetime());
						LogUtil.logW(TAG, "通知栏信息:\n" + sbInform.toString());
						// The notification is built when the reply to sendInfo brings the day's list with this alarm.
						sdmsg = sbInform.toString();// 生成通知信息
						showNotifacation = true;
					}
				}
			} else {
				if (resultStr != null) {
					LogUtil.logD(TAG, "BJThread=======error:\n" + resultStr);
				}
			}
		}
	};

	/**
	 * Set by the over-speed, burglar and power-off cases to entries of Constants.bj_Str.
	 */
	public String bj_str = "";// 报警代号 i[0]=超速 i[1]=防动

	/**
	 * Milliseconds of token-bearing ticks since the last login request.
	 */
	public double token_timer = 0;
	public boolean isRunnable = false;
	/**
	 * Created when the service is constructed, so it posts to that thread's looper, the main
	 * thread for a service.
	 */
	public Handler handler1 = new Handler();

	Runnable getAlarm_runnable = new Runnable() {    // 定义一个Runnable对象
		@Override
		public void run() {

			// Rescheduling comes first, so the loop keeps ticking every 30 seconds even when the
			// early return below is taken.
			handler1.postDelayed(getAlarm_runnable, 30000);
			isRunnable = true;
			// "0" is the default meaning no saved token, so the tick sends nothing and token_timer
			// does not move.
			if (ConfigTools.getConfigValue("token", "0").equalsIgnoreCase("0")) {
				return;
			}
			HashMap<String, Object> req_hashmap_getAlarmLogCar = new HashMap<String, Object>();
			req_hashmap_getAlarmLogCar.put("func", "QueryDevRealtimeAlarmInfo"); // 获取车辆实时报警
			req_hashmap_getAlarmLogCar.put("dev_id_arr", carcodes + ",");
			req_hashmap_getAlarmLogCar.put("token", ConfigTools.getConfigValue("token", "0"));

			if (!carcodes.equals("")) {
				JSONObject json1 = new JSONObject(req_hashmap_getAlarmLogCar);
				doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
				LogUtil.logW(TAG, "json1 dev_id_arr:" + json1.optString("dev_id_arr"));
			}
			// Advances only on ticks that had a token. After 60 such ticks it reaches 1,800,000
			// exactly, since multiples of 30000 stay exact in a double, and the equality test
			// resets it after sending the login again for a fresh token.
			token_timer = token_timer + 30000;
			if (token_timer == 30 * 60 * 1000) {// 每30分钟生成一次重新登录的请求参数
				HashMap<String, Object> req_hashMap_login = new HashMap<String, Object>();
				// Logs in again with the saved user name, password and device id; the onResponse
				// user_login branch stores the returned token.
				req_hashMap_login.put("func", "user_login");
				req_hashMap_login.put("user_name", ConfigTools.getConfigValue("username", ""));
				req_hashMap_login.put("password", ConfigTools.getConfigValue("password", ""));
				req_hashMap_login.put("un_code", ConfigTools.getConfigValue("deviceId", ""));
				JSONObject json2 = new JSONObject(req_hashMap_login);
				LogUtil.logW(TAG, "json2 user_name:" + json2.optString("user_name"));
				doJsonObjectRequest(Constants.NEW_SERVER_URI, json2);
				token_timer = 0;
			}
		}

	};


}
