/*
 * Runs as a background Android service that polls a web server for the car device's state and GPS
 * position and sends car commands as UDP datagrams. Commands arrive as a "bluetooth_control"
 * broadcast: the receiver shortens the poll interval, a command method checks Online_state and
 * calls getCarState, and getCarState starts a Client thread. State strings from the HTTP poll
 * (onResponse, then updataCarStates) or from a UDP reply (Update_Backstage_Handler, code 4) go
 * through dataParsing. dataParsing posts one message per bit back to the handler, which passes
 * each bit to Data0, Data1, Data6 or Data7. Those update static flags in Constants, show toasts,
 * play sounds and reset the poll interval, and a final broadcast tells the screen to refresh.
 */
package com.app.obd.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.adapter.CustomInfoWindowAdapter;
import com.app.obd.app.TjbApp;
import com.app.obd.generations.R;
import com.app.obd.generations.UiCallBack;
import com.app.obd.model.CarLocationItem;
import com.app.obd.model.CommonMethordItem;
import com.app.obd.utils.AppUtil;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.MSG;
import com.app.obd.utils.VolleyErrorHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class BlueToothControlService extends Service implements UiCallBack, Response.Listener<JSONObject>, Response.ErrorListener {
	private final static String TAG = BlueToothControlService.class.getSimpleName();
	/**
	 * Poll interval in milliseconds for getState_runnable; the receiver drops it to 1000 after a
	 * command, and synthetizeInSilence puts it back to 30000.
	 */
	public long threed_time = 30000; //30秒获取
	public String Control_State = "";
	public boolean ACC_State = false;
	public String OBD_DATA = "";
	public String Control_State_front = "";
	public String Statusinfo = "";
	public String Statusinfo_front = "";
	public String Control_ID = "";
	/**
	 * "2" means offline, and every command method except XC_fuction refuses to send while it holds
	 * "2"; CarOnline and update_ui switch it between "1" and "2".
	 */
	private String Online_state = "2"; //是否在线
	/**
	 * Passed as data0 on every state poll; the poll branch of getCarState does not send it.
	 */
	private String data0= "0000000000";
	public Context context;// 上下文

	public WifiManager.MulticastLock lock;
	private SoundPool sp;
	HashMap<Integer, Integer> spMap;

	/**
	 * Bits 1 and 2 of state byte 1, stored by Data1 as the bit messages arrive.
	 */
	public int bit1,bit2;
	public String LoginID = "";
	public String statu_front = "";// 上次获取的在线状态
	public String data2 = "";//车辆当前状态
	public RequestQueue mQueue; // 网络请求队列
	public BackSatesReceiver mBroadcastReceiver;
	public String voice_string = "";
	public String B_continuity = "";
	/**
	 * Bytes of the last accepted state string, filled by dataParsing.
	 */
	public byte[] b;
	public Timer timer;
	/**
	 * Loop flag for Client.run; getCarState sets it before starting a thread, and the thread
	 * clears it after one send/receive pass.
	 */
	public boolean Thread_start = false;
	/**
	 * Two-character pieces of the last state string, filled by String_SZ.
	 */
	public String[] Ascii;//odb返回来的16进制字符串数据
	public String[] OBD_CODE = new String[] { "1", "2","3","4","5","6","7","8"};
	public String[] OBD_STR = new String[] {
			"82020010","82020010","82020800","82024000","82020080"
	};

	/**
	 * Static formatter giving 12 digits (two-digit year down to seconds) for command timestamps
	 * from getDate.
	 */
	private static SimpleDateFormat format;
	public String udp_code_str = ""; //upd命令code
	public String udp_data0 = "0000000000";//upd命令data0
	public String web_date = "";
	/**
	 * Timestamp of the last accepted state string; dataParsing drops any string whose timestamp is
	 * older.
	 */
	public long obdtime = 0; //OBD 判断时间
	public String location_String = "";
	public String[] UDP_back_data; //UDP返回的msg进行字符分隔
	public Update_Backstage_Handler Update_Backstage_Handler;

	private String ODB_result = "";
	protected Gson gson = new Gson();// json 转换
	/**
	 * Static, so the last parsed GPS list is visible outside this service; it is rewritten on each
	 * location reply.
	 */
	public static ArrayList<CarLocationItem> locationList;

	public TjbApp app;
    private ArrayList<CommonMethordItem> ccList;

	@Override
	public void onCreate() {
		super.onCreate();
		// The multicast lock is acquired only around socket.receive in Client.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        lock = wifiManager.createMulticastLock("test wifi"); //允许广播数据包
        ConfigTools.getSharedPreferences(this); // 初始化全局变量
		format = new SimpleDateFormat("yyMMddHHmmss");
		mQueue = TjbApp.requestQueue;
		// Created on the main thread, so the handler posts to the main looper, and all Data*
		// callbacks, toasts and broadcasts run there.
		Update_Backstage_Handler = new Update_Backstage_Handler(this);

		mBroadcastReceiver = new BackSatesReceiver();
		initSoundPool();

		// Registered with Constants.CONTROL_PERMISSION, so only senders holding that permission
		// can deliver commands.
		registerReceiver(mBroadcastReceiver, new IntentFilter("bluetooth_control"), Constants.CONTROL_PERMISSION, null);
		Constants.getConfigValue();//读取配置
		Log.e(TAG, "后台线程onCreate........");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "后台线程启动....................");
		app = (TjbApp) getApplication();
		context = this;
		//车辆
		Constants.username = ConfigTools.getConfigValue("username", "");
		// The car id is loaded from preferences only while still empty, using the username as the
		// key.
		if (Constants.CAR_ID.equals("")) {
			Constants.CAR_ID = ConfigTools.getConfigValue(Constants.username, "");
		}
		if (Constants.CAR_NUM.equals("")) {
			Constants.CAR_NUM = ConfigTools.getConfigValue(Constants.car_number, "");
		}
		Constants.Dev_SN = ConfigTools.getConfigValue("DEV_SN", "");
		LoginID = ConfigTools.getConfigValue("loginusinid", "0");
		Log.e("*****************", "Constants.CAR_ID:"+ Constants.CAR_ID);
		Log.e("*****************", "LoginID:"+ LoginID);
		Log.e("*****************", "Constants.CAR_NUM:"+ Constants.CAR_NUM);

		// Without a car id neither polling chain starts here, so no state or location is fetched
		// until onStartCommand runs again with an id.
		if (Constants.CAR_ID.equals("")) { // 车辆未初始化
			DialogUtil.toast(this, context.getString(R.string.toast_1));
		} else {
			// Each runnable re-posts itself before working, so a single post starts a chain that
			// repeats until onDestroy removes it.
			handler1.post(getState_runnable);
			handler1.post(getLocation_runnable);
		}

		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "后台线程停止....................");
		Constants.saveConfigValue();
		// Cancels pending HTTP requests by the tag that doJsonObjectRequest puts on every request.
		mQueue.cancelAll(BlueToothControlService.class.getSimpleName());
		unregisterReceiver(mBroadcastReceiver);
		handler1.removeCallbacks(getLocation_runnable);
		handler1.removeCallbacks(getState_runnable);
		sp.release();
	}

	/**
	 * Asks for the GPS record of the current car; dev_id_arr carries a trailing comma, e.g. CAR_ID
	 * "123" gives "123,". onResponse handles the reply in its query_dev_gpsdata branch.
	 */
	public void getLoction() {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_dev_gpsdata");
		req.put("dev_id_arr", "" + Constants.CAR_ID + ",");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		JSONObject json1 = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
	}

	/**
	 * Keys 1 to 7 are the sound numbers that playSound callers pass; SoundPool loads the samples
	 * asynchronously.
	 */
	public void initSoundPool() {
		sp = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
		spMap = new HashMap<Integer, Integer>();
		spMap.put(1, sp.load(this, R.raw.e_start, 1));
		spMap.put(2, sp.load(this, R.raw.lock, 1));
		spMap.put(3, sp.load(this, R.raw.baoj, 1));
		spMap.put(4, sp.load(this, R.raw.baojing_xc, 1));
		spMap.put(5, sp.load(this, R.raw.baojing2, 1));
		spMap.put(6, sp.load(this, R.raw.houbx, 1));
		spMap.put(7, sp.load(this, R.raw.xihuo, 1));
	}

	/**
	 * Plays at the music stream's current volume as a fraction of its maximum, e.g. 5 of 15 gives
	 * 0.33. number is the SoundPool loop count, so 3 plays the sample four times. Does nothing
	 * while Constants.sound_switch is off.
	 */
	public void playSound(int sound, int number) {
		if (Constants.sound_switch) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 返回当前AudioManager对象的最大音量值
		float audioMaxVolumn = am
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 返回当前AudioManager对象的音量值
		float audioCurrentVolumn = am
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float volumnRatio = audioCurrentVolumn / audioMaxVolumn;
		sp.play(spMap.get(sound), volumnRatio, volumnRatio, 1, number, 1);
		}
	}

	/**
	 * Does nothing while Constants.Dev_SN is empty. A data1 of "0" sends an HTTP query_OBD poll;
	 * any other data1 is a command code sent by UDP together with data0.
	 */
	public void getCarState(String data0, String data1) {
		if (!Constants.Dev_SN.equals("")) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		if (data1.equals("0")) { // 更新当前状态
			req.put("func", "query_OBD");
			req.put("token", ConfigTools.getConfigValue("token", "0"));
			req.put("dev_id", Constants.CAR_ID);
			JSONObject json1 = new JSONObject(req);
			doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
		} else {
			udp_data0 = data0; // only a command's own time goes out with it, not the state poll's
			udp_code_str = data1;
			Thread_start = true;
			// Each command gets its own thread; Client copies udp_data0 and udp_code_str when it
			// is constructed.
			new Thread(new Client()).start();
		  }
	   }
	}

	public Handler handler1 = new Handler();
	/**
	 * threed_time is read at each re-post, so a new interval only takes effect once the queued
	 * callback is removed and the runnable posted again, as synthetizeInSilence and the receiver
	 * do.
	 */
	Runnable getState_runnable = new Runnable() {
		@Override
		public void run() {
			handler1.postDelayed(getState_runnable, threed_time);
			getCarState(data0, "0");
		}
	};

	Runnable getLocation_runnable = new Runnable() {
		@Override
		public void run() {
			handler1.postDelayed(getLocation_runnable, 30000);
			getLoction();
		}
	};

	@Override
	public void uiCall(Object... params) {
		// Acts only on a successful MSG (code 1) whose payload is not "0". For route codes other
		// than 110011 it parses a CommonMethordItem list, takes the first item, and toasts a
		// success text for routes 201 to 205.
		if (params[0] != null) {
			MSG obj = (MSG) params[0];
			if (obj.getCode() == 1 && !obj.getMsg().equals("0")) {
				String liststr = obj.getMsg();
				switch (obj.getRouteCode()) {// 判断响应方法
				case 110011:// 个人签到
					break;
				default:
					Type type = new TypeToken<ArrayList<CommonMethordItem>>() {
					}.getType();
					ccList = gson.fromJson(liststr, type);
					CommonMethordItem item = ccList.get(0);
					String successStr = getResources().getString(R.string.response_send_success);
				 if (obj.getRouteCode() == 201) { // 设防
					DialogUtil.toast(context, getResources().getString(R.string.method_defense)+ successStr);
				} else if (obj.getRouteCode() == 202) { // 撤防
					DialogUtil.toast(context, getResources().getString(R.string.method_undefense)+ successStr);
				} else if (obj.getRouteCode() == 204) { // 断油
					DialogUtil.toast(context, getResources().getString(R.string.method_cutoil)+ successStr);
				} else if (obj.getRouteCode() == 203) { // 通油
					DialogUtil.toast(context, getResources().getString(R.string.method_connectoil)+ successStr);
				} else if (obj.getRouteCode() == 205) { // 寻车
					DialogUtil.toast(context, getResources().getString(R.string.method_findcar)+ successStr);
				}
				}
			}
		}
	}

	/*
	 * 更新车辆当前状态
	 */
	public void updataCarStates(String data) {

		// data is "timestamp,data1" as built by onResponse, e.g. "0,null" when the server sent
		// both fields empty, which leaves Control_State empty.
		String[] obd_string = data.split(",");
		Control_State = obd_string[1]; // data1字段
		if (Control_State.equals("null"))
			Control_State = "";

		// While offline, the stored reduction string replaces whatever the server returned.
		if (Online_state.equals("2")) { // 不在线时使用还原状态
			Control_State = Constants.ReductionStr;
		}

		// Parsing runs only when the state differs from the last one kept in
		// Constants.Control_State_front and is not empty, so repeated identical polls leave the
		// flags untouched.
		if (!Constants.Control_State_front.equals(Control_State)
				&& !Control_State.equals("")) {
			// The timestamp must be numeric; Long.parseLong throws NumberFormatException on
			// anything else.
			dataParsing(Long.parseLong(obd_string[0]), Control_State);
		}
		 Constants.Control_State_front = Control_State;
	}

	/*
	 * 判断车辆是否在线
	 */
	public void CarOnline(String str1) {
		// Uses the first GPS record only. getGps_online decides the status, and "2" marks the car
		// offline. On the first poll that turns offline, statu_front lets dataParsing replay
		// Constants.ReductionStr once rather than on every poll.
		if (!str1.equals("")) {
			Type type1 = new TypeToken<ArrayList<CarLocationItem>>() {}.getType();
			locationList = gson.fromJson(str1, type1);
			if (locationList == null || locationList.isEmpty())
				return;
			CarLocationItem item1 = locationList.get(0);
			Statusinfo = item1.getGps_status();
			String statu = item1.getGps_online(Constants.CAR_ID,item1.getGps_datetime(), item1.getGps_recvdatetime(), item1.getGps_effcetSign());
			// Stores the record's receive time under the key currently held in Constants.User_id.
			ConfigTools.setConfigValue(Constants.User_id, item1.getGps_recvdatetime());
			if (statu.equals("2")) {
				Online_state = "2";
				if (!statu.equals(statu_front))
					dataParsing(obdtime, Constants.ReductionStr);
				statu_front = statu;
			} else {
				Online_state = "1";
				statu_front = statu;
			}
		}
	}

	/*
	 * 更新界面
	 */
	public void update_ui(String Statusinfo) {
		String[] str = new String[4];
		// Left-pads to 8 hex digits, e.g. "1A" becomes "0000001A", which then splits into bytes
		// "00","00","00","1A".
		if (Statusinfo.length() < 8) {
			String str_flion = "00000000" + Statusinfo;
			Statusinfo = str_flion.substring(str_flion.length() - 8);
		}
		for (int i = 0; i < str.length; i++) {
			str[i] = Statusinfo.substring(i * 2, i * 2 + 2);
			// Zero bytes are skipped, so their bits are never examined.
			if (str[i].equals("00"))
				continue;
			char[] cha = AppUtil.hexString2binaryString(str[i]).toCharArray();
			switch (i) {
			case 0: // 判断定位 正常
				Integer.parseInt(String.valueOf(cha[6]));
				break;
			case 3: // 判断在线状态
				// Online state comes from the character at index 5 of byte 3's binary string; a 0
				// there replays the reduction string before marking the car offline.
				int state = Integer.parseInt(String.valueOf(cha[5]));
				if (state == 1) {
					Online_state = "1";
				} else {
					dataParsing(obdtime, Constants.ReductionStr);
					Online_state = "2";
				}
				break;
			default:
				break;
			}
		}
	}

	/*
	 * 解析返回的data1数据
	 */
	public void dataParsing(long date, String ascii) {
		// Accepts the string when nothing has been accepted yet or date is not older than obdtime,
		// e.g. obdtime 100 accepts date 100 or 120 but drops 90.
		if (obdtime == 0 || obdtime - date <= 0) {
		obdtime = date;
		String_SZ(ascii);
		b = new byte[15];
		b = AppUtil.hexStringToBytes(ascii);
			for (int byteIndex = 0; byteIndex < b.length; byteIndex++) {
				// Bits go out from the most significant (7) down to 0, one handler message each,
				// so the handler sees them in that order. In Data1, bit 6 (door lock) is therefore
				// handled before bit 0 updates ACC_State for the same byte.
				for (int i = 7; i >= 0; i--) {
					int bit = (b[byteIndex] >> i) & 1;
					//ui界面更新
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("Index", String.valueOf(byteIndex));
					b.putString("BitIndex", String.valueOf(i));
					b.putString("Bit", String.valueOf(bit));
					msg.setData(b);
					Update_Backstage_Handler.sendMessage(msg);
				}
				if (byteIndex == 1) {
					if (!((bit2 == 0 && bit1 == 0) || (bit2 == 1 && bit1 == 0))) {
						if (bit2 == 1) {
						}
					}
				}
				if (byteIndex == 3) {
					// Java bytes are signed, so this is true only for 0x01 to 0x7F; 0x80 is -128
					// and clears Constants.speed.
					if ((b[byteIndex]) > 0) {
						Constants.speed = true;
					} else {
						Constants.speed = false;
					}
				}
			}
			// Posted after all bit messages on the same handler, so the broadcast runs only after
			// every Data* call has updated the flags.
			Update_Backstage_Handler.post(new Runnable() {
				@Override
				public void run() {
					sendUpdateCar();
				}
			});
		}
	}

	public void String_SZ(String ascii) {
		// Splits into two-character pieces, e.g. "A1B2C" gives "A1","B2"; an odd last character is
		// dropped.
		int lenth = ascii.length() / 2;
		Ascii = new String[lenth];
		for (int i = 0; i < lenth; i++) {
			Ascii[i] = ascii.substring(i * 2, i * 2 + 2);
		}
	}

	/*
	 * 恢复30秒的状态查询间隔
	 */
	public void synthetizeInSilence(String str) {
		// Restores the 30-second poll only while the fast 1-second poll is active and str is not
		// empty. The Data* handlers call this whenever they announce a change, so fast polling
		// lasts until the car reports a change.
		if (!str.equals("")) {
			if (threed_time == 1000) {
				handler1.removeCallbacks(getState_runnable);
				threed_time = 30000;
				handler1.post(getState_runnable);
			}
		}
	}

	/*
	 * 获取系统时间
	 */
	public String getDate() {
		// Local time as 12 digits; the command methods send it as data0.
		Date curDate = new Date(System.currentTimeMillis());
		return format.format(curDate);
	}

	/*
	 * 开锁功能
	 */
	public void KS_fuction() {
		// Each command method follows this pattern: refuse when offline, play a sound, and set
		// voice_string before sending, because the handler adds voice_string to its success or
		// failure toast when the UDP result arrives.
		if (!Online_state.equals("2")) {
			playSound(2, 0);
			voice_string = getResources().getString(R.string.instructions_unlock);
			getCarState(getDate(), Constants.data1_unlock);
			// With Constants.gps_fd_state on, unlocking also sends "F2" over HTTP and locking
			// sends "F1".
			if (Constants.gps_fd_state)
				setDefense("F2");
		} else {
			No_Online();
		}
	}

	/*
	 * 锁车功能
	 */
	public void SS_fuction() {
		if (!Online_state.equals("2")) {
			playSound(2, 0);
			voice_string = getResources().getString(R.string.instructions_lock);
			getCarState(getDate(), Constants.data1_lock);
			if (Constants.gps_fd_state)
				setDefense("F1");
		} else {
			No_Online();
		}
	}

	/*
	 * 尾箱功能
	 */
	public void WX_fuction() {
		if (!Online_state.equals("2")) {
			playSound(6, 0);
			voice_string = getResources().getString(R.string.instructions_open);
			getCarState(getDate(), Constants.data1_open_trunk);
		} else {
			No_Online();
		}
	}

	/*
	 * 点火功能
	 */
	public void DH_fuction() {
		if (!Online_state.equals("2")) {
			voice_string = getResources().getString(R.string.instructions_start);
			playSound(1, 0);
			getCarState(getDate(), Constants.data1_engine_start);
		} else {
			No_Online();
		}
	}

	/*
	 * 熄火功能
	 */
	public void XH_fuction() {
		if (!Online_state.equals("2")) {
			playSound(7, 0);
			voice_string = getResources().getString(R.string.instructions_stop);
			getCarState(getDate(), Constants.data1_engine_stop);
		} else {
			No_Online();
		}
	}

	/*
	 * 点火开锁功能
	 */
	public void START_UNLOCK_fuction() {
		if (!Online_state.equals("2")) {
			playSound(1, 0);
			voice_string = getResources().getString(R.string.DHKS_ZL);
			getCarState(getDate(), Constants.data1_start_unlock);
		} else {
			No_Online();
		}
	}

	public void STOP_LOCK_fuction() {
		if (!Online_state.equals("2")) {
			playSound(7, 0);
			voice_string = getResources().getString(R.string.XHSS_ZL);
			getCarState(getDate(), Constants.data1_stop_lock);
		} else {
			No_Online();
		}
	}

	/*
	 * 寻车功能
	 */
	public void XC_fuction() {
		// Unlike the other commands there is no online check, and the code sent is OBD_CODE[4],
		// i.e. "5".
		voice_string = getResources().getString(R.string.method_findcar);
		playSound(4, 3);
		getCarState(getDate(), OBD_CODE[4]);
	}

	public void DY_fuction() {
	}

	/** Tells the main screen that the car state or its position changed. */
	public void sendUpdateCar() {
		// The "online" extra carries Online_state ("1" or "2").
		Intent intent = new Intent("Update_car_action");
		intent.putExtra("online", Online_state);
		sendBroadcast(intent);
	}
	/*
	 * 未上线
	 */
	public void No_Online() {
		// Passes a non-empty string, so it only restores the 30-second poll that the receiver
		// shortened before the command.
		synthetizeInSilence(getResources().getString(R.string.not_online));
	}

	/**
	 * 设置设防/撤防/断油/通油
	 */
	private void setDefense(String params) {
		// The server's reply reaches onResponse, which only acts on query_OBD and
		// query_dev_gpsdata, so a successful reply to this request changes nothing here.
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "SetDevATAAndOil");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("dev_id", Constants.CAR_ID);
		req.put("params", params);
		JSONObject json1 = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
	}

	/*
	 * 更新车辆点火情况Data0
	 */
	public void Data0(int bitindex, int bit) {
		// Bits of state byte 0. Bit 2 is the engine, and 4 to 7 are the four doors, where 0 sets
		// the door flag true. A toast or a poll reset happens only when a flag actually changes.
		switch (bitindex) {
		case 2:
			if (bit == 0) {
				if (Constants.Engine_state) {
					synthetizeInSilence(getResources().getString(
							R.string.engine_stop));
					DialogUtil.toast(context, getResources().getString(
							R.string.engine_stop));
				}
				Constants.Engine_state = false;
			} else {
				if (!Constants.Engine_state) {
					synthetizeInSilence(getResources().getString(
							R.string.engine_start));
					DialogUtil.toast(context, getResources().getString(
							R.string.engine_start));
				}
				Constants.Engine_state = true;
			}
			break;
		case 4:
			if (bit == 0) {
				if (!Constants.right_b_door)
					synthetizeInSilence(context
							.getString(R.string.OBD_toast_door_1));
				Constants.right_b_door = true;
			} else {
				if (Constants.right_b_door)
					synthetizeInSilence(context
							.getString(R.string.OBD_toast_door_2));
				Constants.right_b_door = false;
			}
			break;
		case 5:
			if (bit == 0) {
				if (!Constants.left_b_door)
					synthetizeInSilence(context
							.getString(R.string.OBD_toast_door_3));
				Constants.left_b_door = true;
			} else {
				if (Constants.left_b_door)
					synthetizeInSilence(context
							.getString(R.string.OBD_toast_door_4));
				Constants.left_b_door = false;
			}
			break;
		case 6:
			if (bit == 0) {
				if (!Constants.right_f_door)
					synthetizeInSilence(context
							.getString(R.string.OBD_toast_door_5));
				Constants.right_f_door = true;
			} else {
				if (Constants.right_f_door)
					synthetizeInSilence(context
							.getString(R.string.OBD_toast_door_6));
				Constants.right_f_door = false;
			}
			break;
		case 7:
			if (bit == 0) {
				if (!Constants.left_f_door)
					synthetizeInSilence(context
							.getString(R.string.OBD_toast_door_7));
				Constants.left_f_door = true;
			} else {
				if (Constants.left_f_door)
					synthetizeInSilence(context
							.getString(R.string.OBD_toast_door_8));
				Constants.left_f_door = false;
			}
			break;
		}
	}

	/*
	 * 更新车辆点火情况Data1
	 */
	public void Data1(int bitindex, int bit) {
		// Bits of state byte 1. Bit 0 is ACC, 5 the trunk, 6 the door lock and 7 the light. Bits 1
		// and 2 are only stored in bit1 and bit2.
		switch (bitindex) {
		case 0:
			if (bit == 0) {
				ACC_State = false;
			} else {
				ACC_State = true;
			}
			break;
		case 1:
			bit1 = bit;
			break;
		case 2:
			bit2 = bit;
			break;
		case 5:
			if (bit == 0) {
				if (Constants.trunk_State) {
					synthetizeInSilence(getResources().getString(
							R.string.trunk_close));
					DialogUtil.toast(context, getResources().getString(
							R.string.trunk_close));
				}
				Constants.trunk_State = false;
			} else {
				if (!Constants.trunk_State) {
					synthetizeInSilence(getResources().getString(
							R.string.trunk_open));
					DialogUtil.toast(context, getResources().getString(
							R.string.trunk_open));
				}
				Constants.trunk_State = true;
			}
			break;
		case 6:
			if (bit == 0) {
				if (Constants.Door_lock) {
					synthetizeInSilence(getResources().getString(
							R.string.door_lock_no));
					DialogUtil.toast(context, getResources().getString(
							R.string.door_lock_no));
					// The defense request goes out only while ACC is off and
					// Constants.gps_fd_state is on: "F2" when the lock clears, "F1" when it sets.
					if (ACC_State == false) { // ACC关闭时，当上锁
						// 状态
						// 发生改变时进行的操作
						// 判断是否进行设防
						if (Constants.gps_fd_state) {
							setDefense("F2");
						}
					}
				}
				Constants.Door_lock = false;
			} else {
				if (!Constants.Door_lock) {
					synthetizeInSilence(getResources().getString(
							R.string.door_lock_yes));
					DialogUtil.toast(context, getResources().getString(
							R.string.door_lock_yes));
					if (!ACC_State) { // ACC关闭时，当上锁
						// 状态
						// 发生改变时进行的操作
						// 判断是否进行设防
						if (Constants.gps_fd_state) {
							setDefense("F1");
						}
					}
				}
				Constants.Door_lock = true;
			}
			break;
		case 7: // 尾灯状态
			if (bit == 0) {
				if (Constants.light_state)
					synthetizeInSilence(getResources().getString(
							R.string.light_close));
				Constants.light_state = false;
			} else {
				if (!Constants.light_state)
					synthetizeInSilence(getResources().getString(
							R.string.light_open));
				Constants.light_state = true;
			}
			break;
		}
	}

	/*
	 * 更新车辆点火情况Data6
	 */
	public void Data6(int bitindex, int bit) {
		// Bits of state byte 6. Bit 0 and bit 1 give alarm toasts, bit 1 also playing sound 3
		// looped twice, and bits 4 to 7 set four Constants flags whose change triggers the
		// OBD_toast_w texts.
		switch (bitindex) {
		case 0:
			if (bit != 0) {
				DialogUtil.toast(context, context.getString(R.string.OBD_toast2));
			}
			break;
		case 1:
			if (bit == 1) {
				DialogUtil.toast(context, "震动报警提醒！");
				playSound(3, 2);
			}
			break;
		case 4:
			if (bit == 0) {
				if (!Constants.left_f_state)
					synthetizeInSilence(context
							.getString(R.string.OBD_toast_w_1));
				Constants.left_f_state = true;
			} else {
				if (Constants.left_f_state)
					synthetizeInSilence(context
							.getString(R.string.OBD_toast_w_2));
				Constants.left_f_state = false;
			}
			break;
		case 5:
			if (bit == 0) {
				if (!Constants.right_f_state)
					synthetizeInSilence(context
							.getString(R.string.OBD_toast_w_3));
				Constants.right_f_state = true;
			} else {
				if (Constants.right_f_state)
					synthetizeInSilence(context
							.getString(R.string.OBD_toast_w_4));
				Constants.right_f_state = false;
			}
			break;
		case 6:
			if (bit == 0) {
				if (!Constants.left_b_state)
					synthetizeInSilence(context
							.getString(R.string.OBD_toast_w_5));
				Constants.left_b_state = true;
			} else {
				if (Constants.left_b_state)
					synthetizeInSilence(context
							.getString(R.string.OBD_toast_w_6));
				Constants.left_b_state = false;
			}
			break;
		case 7:
			if (bit == 0) {
				if (!Constants.right_b_state)
					synthetizeInSilence(context
							.getString(R.string.OBD_toast_w_7));
				Constants.right_b_state = true;
			} else {
				if (Constants.right_b_state)
					synthetizeInSilence(context
							.getString(R.string.OBD_toast_w_8));
				Constants.right_b_state = false;
			}
			break;
		}
	}

	public void Data7(int bitindex, int bit) {
		switch (bitindex) {
		case 3:
			// Bit 3 of byte 7 triggers a snapshot of 13 shared flags into data2, prefixed "$XT,";
			// the bit value itself is not used.
			boolean[] XT_State = new boolean[] { Constants.Engine_state,
					Constants.Door_lock, Constants.light_state,
					Constants.trunk_State, Constants.left_f_door,
					Constants.left_b_door, Constants.right_f_door,
					Constants.right_b_door, Constants.left_f_state,
					Constants.left_b_state, Constants.right_f_state,
					Constants.right_b_state, Constants.speed };
			data2 = "$XT," + AppUtil.return_xt_string(XT_State);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Shows the Volley error text for any failed poll or defense request; context must already
		// be set by onStartCommand.
		Toast.makeText(context, VolleyErrorHelper.getMessage(error, context),
				Toast.LENGTH_LONG).show();
		Log.e(TAG, "Volley:" + error.toString());
	}

	@Override
	public void onResponse(JSONObject response) {
		JSONObject responsejson = response;
		try {
			String fun = (String) response.get("func");
			// status_code "0" means success; any other code shows toast_1.
			if (String.valueOf(responsejson.get("status_code")).equals("0")) { // 返回成功
				if (fun.equals("query_OBD")) {
					String d0 = String.valueOf(response.get("data0"));
					String d1 = (String) response.get("data1");
					// Empty fields become "0" and "null" so that updataCarStates always gets two
					// comma-separated fields.
					if (d0.equals(""))
						d0 = "0";
					if (d1.equals(""))
						d1 = "null";
					updataCarStates(d0 + "," + d1);
				} else if (fun.equals("query_dev_gpsdata")) {
					String locationStr = responsejson.toString();
					location_String = responsejson.getString("data");
					// CarOnline parses the same data first to update Online_state; the list is
					// then parsed again to hand the first record to CustomInfoWindowAdapter and to
					// Constants.User_id.
					CarOnline(location_String);
					Type type1 = new TypeToken<ArrayList<CarLocationItem>>() {
					}.getType();
					if (locationStr != "") {
						locationList = gson
								.fromJson(location_String, type1);
					}
					if (locationList != null && !locationList.isEmpty()) {
						CarLocationItem item1 = locationList.get(0);
						CustomInfoWindowAdapter.item = item1;
						Constants.User_id = item1.getdev_id();
					}
					// The screen is told to refresh after every successful location reply, even
					// when the list is empty.
					sendUpdateCar();
				}
			} else {
				Toast.makeText(context, context.getString(R.string.toast_1),
						1000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void doJsonObjectRequest(String url, JSONObject json) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, json, this, this);
		// 设置超时时间20秒
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
		jsonObjectRequest.setTag(BlueToothControlService.class
				.getSimpleName());
		mQueue.add(jsonObjectRequest);
	}

	/*
	 * UDP发送及接收
	 */
	public class Client implements Runnable {
		private String serverIp = Constants.SERVER_HOST;
		/**
		 * Captured when the Client is built on the caller's thread, so a later command cannot
		 * change the payload of a thread already started.
		 */
		private final String cmd_data0 = udp_data0;
		private final String cmd_code = udp_code_str;
		@Override
		public void run() {
			// Runs one pass: Thread_start is cleared at the end, so the loop exits after a single
			// send/receive.
			while (Thread_start) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
		    	DatagramSocket socket = null;
		    	try {
		    		InetAddress serverAddr = InetAddress.getByName(serverIp);
		    		socket = new DatagramSocket();
		    		socket.setSoTimeout(20000);
		    		// Payload is "@@" plus serial, data0 and code, e.g. Dev_SN "A1", code "5"
		    		// gives "@@A1,<time>,5", sent to port 8160 of Constants.SERVER_HOST.
		    		byte[] buf =("@@"+Constants.Dev_SN+","+cmd_data0+","+cmd_code).getBytes();
					Log.e(TAG, "@@"+Constants.Dev_SN+","+cmd_data0+","+cmd_code);
					DatagramPacket packet = new DatagramPacket(buf, buf.length,
							serverAddr, 8160);
					// Code 2 carries no Index, so the handler treats it as a no-op; code 1
					// triggers the success toast once the datagram has gone out.
					updatetrack(2, "");
					socket.send(packet);
					updatetrack(1, ""); //数据发送成功
					try {
						byte message[] = new byte[4000];
						DatagramPacket datagramPacket = new DatagramPacket(
								message, message.length);
						lock.acquire();
						try {
							// Blocks up to the 20-second socket timeout; a timeout reports code 3.
							socket.receive(datagramPacket);
						} finally {
							// 超时也要释放锁
							lock.release();
						}
						// trim strips the zero bytes left in the 4000-byte buffer after a shorter
						// reply.
						String strMsg = new String(datagramPacket.getData())
								.trim();
						Log.e(TAG, "OBD_receive:" + strMsg);
						updatetrack(4, strMsg);
					} catch (SocketTimeoutException e) {
						updatetrack(3, ""); //设备无应答
					}
				} catch (Exception e) {
					// Any other failure, such as an unknown host, is also reported as code 3, the
					// failure toast.
					updatetrack(3, "");
				} finally {
					if (socket != null)
						socket.close();
				}
		    	Thread_start = false;
			}
		}
	}

	/**
	 * 更新界面
	 */
	public void updatetrack(int udpMessage, String str) {
		// Codes: 1 sent, 2 about to send, 3 failed or no reply, 4 reply in str as
		// "timestamp,data1".
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt("UDP_Message", udpMessage);
		b.putString("UDP_BACK_STR", str);
		msg.setData(b);
		Update_Backstage_Handler.sendMessage(msg);
	}

	class Update_Backstage_Handler extends Handler {
		private Service context;

		public Update_Backstage_Handler() {
		}

		public Update_Backstage_Handler(Service context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			// getInt returns 0 when the key is absent, so the per-bit messages from dataParsing
			// fall through to the final else.
			if (b.getInt("UDP_Message") == 1) { // 指令发送成功
				ODB_result = "123";
				Toast.makeText(context,
						voice_string+getResources().getString(R.string.response_send_success), 1).show();
			} else if (b.getInt("UDP_Message") == 3) {
				DialogUtil.toast(context,
						voice_string+getResources().getString(R.string.response_send_fail));
			} else if (b.getInt("UDP_Message") == 4) { // 数据处理
				UDP_back_data = b.getString("UDP_BACK_STR").split(",");
				// A reply needs at least two fields with a numeric first one; otherwise split or
				// parseLong throws on the main thread.
				dataParsing(Long.parseLong(UDP_back_data[0]),
						UDP_back_data[1]);
			} else {
				if (b.getString("Index") != null) {
					int index = Integer.parseInt(b.getString("Index"));
					int bitindex = Integer.parseInt(b.getString("BitIndex"));
					int bit = Integer.parseInt(b.getString("Bit"));
					// Only bytes 0, 1, 6 and 7 have handlers; bits of the other bytes are dropped.
					switch (index) {
					case 0:
						Data0(bitindex, bit);
						break;
					case 1:
						Data1(bitindex, bit);
						break;
					case 6:
						Data6(bitindex, bit);
						break;
					case 7:
						Data7(bitindex, bit);
						break;
					}
				} else {
					b.getString("ODB_result");
				}
			}
		}
	}

	/*
	 * 蓝牙控制器函数
	 */
	class BackSatesReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("Update_car_action")) {
			} else if(action.equals("connect_action")){
			} else if (action.equals("alarm_car_action")) {
			} else if (action.equals("alarm_id_action")) {
			} else if(action.equals("deal_alarm_car_action")){ //处理报警
			} else if(action.equals("bluetooth_control")){
				String s = intent.getExtras().getString("BLUETOOTH_STRING");
			    // Any command other than kz_Str[5] switches to a 1-second state poll, but only
			    // from the normal 30-second poll and only while online.
			    if(!s.equals(Constants.kz_Str[5]) && threed_time == 30000 && !Online_state.equals("2")) {
			         handler1.removeCallbacks(getState_runnable);
			         threed_time = 1000;
			         handler1.post(getState_runnable); //加快状态查询
			     }
			    // kz_Str[0] to kz_Str[8] map in order to unlock, lock, trunk, start, stop, find
			    // car, the empty DY_fuction, start-and-unlock and stop-and-lock.
			    if(s.equals(Constants.kz_Str[0])){
			    	KS_fuction();
			    } else if(s.equals(Constants.kz_Str[1])){
			    	SS_fuction();
			    } else if(s.equals(Constants.kz_Str[2])){
			    	WX_fuction();
			    } else if(s.equals(Constants.kz_Str[3])){
			    	DH_fuction();
			    } else if(s.equals(Constants.kz_Str[4])){
			    	XH_fuction();
			    } else if(s.equals(Constants.kz_Str[5])){
			    	XC_fuction();
			    } else if(s.equals(Constants.kz_Str[6])){
			    	DY_fuction();
			    } else if(s.equals(Constants.kz_Str[7])){
			    	START_UNLOCK_fuction();
			    } else if(s.equals(Constants.kz_Str[8])){
			    	STOP_LOCK_fuction();
			    }
			}
		}
	}
}
