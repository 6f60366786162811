/*
 * Shows a settings screen whose radio groups are filled from a hex bit mask and whose changes go
 * out as UDP commands or, for sensitivity, a JSON POST. pars_data2 splits Constants.data2_bm into
 * one message per bit, and Update_Handler turns those into setChecked calls on the main thread. A
 * user press records the option and state. SendCarState then starts a Client thread that sends one
 * datagram, waits for a reply and reports back through the handler, which may revert the radio.
 * Leaving the screen sends two commands in turn, chained by isFirst, isSecond and a timer message.
 */
package com.app.obd.generations;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.utils.AppUtil;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.view.MyToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Car_Fuction_Setting_Activity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, Response.Listener<JSONObject>, Response.ErrorListener, View.OnClickListener
{
	private final static String TAG = Car_Fuction_Setting_Activity.class
			.getSimpleName();

	private ImageView function_image_back;
	private TextView title_name_text;
	/**
	 * Root layout; onCheckedChanged looks the checked radio up through it to test whether the user
	 * pressed it.
	 */
	private LinearLayout parent;
	private RadioGroup radiogroup_starttime_switch, radiogroup_lock, radiogroup_setting_GPS, radiogroup_setting_automatic_wave,
					   radiogroup_bus_horn,radiogroup_bus_lift_window,radiogroup_separate_lock,radiogroup_driving_latch,radiogroup_flame_lock,
					   radiogroup_unlock_horn,radiogroup_lock_horn,radiogroup_linmindu,radiogroup_trunk;
	private RadioButton radio_open, radio_close, radio_GPS_open, radio_GPS_close, radio_manual_wave,radio_automatic_wave,
						radio_bus_horn_open,radio_bus_horn_close,radio_lift_window_open,radio_lift_window_close,radio_lock_up_window,
						radio_separate_lock, radio_driving_latch_open,radio_driving_latch_close,radio_flame_lock_open,radio_flame_lock_close,
						radio_call_1,radio_no_call_1,radio_call_2,radio_no_call,radio_starttime_open,radio_starttime_close,
						radio_trunk_yes,radio_trunk_not,radio_high,radio_middle,radio_low,radio_close_linmindu;
	
	/**
	 * Wait dialog for the command being sent. SendCarState replaces it, and the handler dismisses
	 * it on a reply, an exception or a timeout.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Shown by exitefunction while the exit commands go out. It is dismissed on a send exception
	 * and otherwise only in onDestroy.
	 */
	private ProgressDialog exite_progressDialog;


	/**
	 * Main-thread handler created in initValues. The Client thread, pars_data2 and the exit timer
	 * reach the views only through it.
	 */
	public Update_Handler Update_Handler_2;
	/**
	 * Wi-Fi multicast lock, held only while Client waits in receive and released in its finally
	 * block if still held.
	 */
	public WifiManager.MulticastLock lock;
	/**
	 * Command codes sent as the third datagram field when the automatic lock radios are pressed.
	 */
	public String auto_lock_open="E1020003";
	public String auto_lock_close="E1020001";
	/**
	 * Loop flag for Client: set by SendCarState and cleared at the end of the first pass, so each
	 * thread sends once.
	 */
	public boolean Thread_start = false;
	public Thread uThread;//发送udp的线程
	/**
	 * Second and third datagram fields. SendCarState writes them just before starting the thread,
	 * which reads them only after its 500 ms sleep, so a later call overwrites them for a thread
	 * that has not yet built its packet.
	 */
	public String udp_data0="0000000000",udp_code_str = "";
	/**
	 * Shared Volley queue taken from TjbApp in onCreate and used for the sensitivity POST.
	 */
	public RequestQueue mQueue;
	/**
	 * Holds six zero bytes until pars_data2 replaces it with the bytes parsed from data2_bm.
	 */
	private byte [] b ;
	/**
	 * Level string last posted for sensitivity: "0", "3", "5" or "7".
	 */
	private String setnum = "0";
	/**
	 * Last requested option (1 to 7, or 0 before any) and requested state (1 or 2).
	 * setBackToTimeOutTrue uses them to undo a failed change.
	 */
	private int isNowSetOption = 0,isNowState = 1;
	/**
	 * Exit-sequence flags: isFirst is true while the first exit command is pending, and isSecond
	 * while the second is. While either is true, the handler skips device replies and timeouts.
	 */
	private boolean isFirst = false,isSecond=false;
	public MyToast mytoast;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_setting_activity_layout);

		WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
	    // The lock must exist before any Client thread runs, because Client acquires it around
	    // receive.
	    lock = wifiManager.createMulticastLock("test wifi");

	    mQueue = TjbApp.requestQueue;
	    mytoast = new MyToast(this);
	    
		// initView must come first, because initValues sets text on a view that initView looks up.
		initView();
		initValues();
	}

	public void initView()
	{
		function_image_back = (ImageView) findViewById(R.id.function_image_back);
		title_name_text = (TextView) findViewById(R.id.title_name_text);
		parent = (LinearLayout) findViewById(R.id.parent);
		
		radiogroup_starttime_switch = (RadioGroup) findViewById(R.id.radiogroup_starttime_switch);
		radiogroup_lock = (RadioGroup) findViewById(R.id.radiogroup_lock);
		radiogroup_setting_GPS = (RadioGroup) findViewById(R.id.radiogroup_setting_GPS);
		radiogroup_linmindu = (RadioGroup) findViewById(R.id.radiogroup_linmindu);
		radiogroup_setting_automatic_wave = (RadioGroup) findViewById(R.id.radiogroup_setting_automatic_wave);
		radiogroup_bus_horn = (RadioGroup) findViewById(R.id.radiogroup_bus_horn);
		radiogroup_bus_lift_window = (RadioGroup) findViewById(R.id.radiogroup_bus_lift_window);
		radiogroup_separate_lock = (RadioGroup) findViewById(R.id.radiogroup_separate_lock);
		radiogroup_driving_latch = (RadioGroup) findViewById(R.id.radiogroup_driving_latch);
		radiogroup_flame_lock = (RadioGroup) findViewById(R.id.radiogroup_flame_lock);
		radiogroup_unlock_horn = (RadioGroup) findViewById(R.id.radiogroup_unlock_horn);
		radiogroup_lock_horn = (RadioGroup) findViewById(R.id.radiogroup_lock_horn);
		radiogroup_trunk = (RadioGroup) findViewById(R.id.radiogroup_trunk);
		
		radio_open = (RadioButton) findViewById(R.id.radio_open);
		radio_close = (RadioButton) findViewById(R.id.radio_close);
		radio_high = (RadioButton) findViewById(R.id.radio_high);
		radio_middle = (RadioButton) findViewById(R.id.radio_middle);
		radio_low = (RadioButton) findViewById(R.id.radio_low);
		radio_close_linmindu = (RadioButton) findViewById(R.id.radio_close_linmindu);
		radio_starttime_open = (RadioButton) findViewById(R.id.radio_starttime_open);
		radio_starttime_close = (RadioButton) findViewById(R.id.radio_starttime_close);
		radio_GPS_open = (RadioButton) findViewById(R.id.radio_GPS_open);
		radio_GPS_close = (RadioButton) findViewById(R.id.radio_GPS_close);
		radio_manual_wave = (RadioButton) findViewById(R.id.radio_manual_wave);
		radio_automatic_wave = (RadioButton) findViewById(R.id.radio_automatic_wave);
		radio_bus_horn_open = (RadioButton) findViewById(R.id.radio_bus_horn_open);
		radio_bus_horn_close = (RadioButton) findViewById(R.id.radio_bus_horn_close);
		radio_lift_window_open = (RadioButton) findViewById(R.id.radio_lift_window_open);
		radio_lift_window_close = (RadioButton) findViewById(R.id.radio_lift_window_close);
		radio_lock_up_window = (RadioButton) findViewById(R.id.radio_lock_up_window);
		radio_separate_lock = (RadioButton) findViewById(R.id.radio_separate_lock);
		radio_driving_latch_open = (RadioButton) findViewById(R.id.radio_driving_latch_open);
		radio_driving_latch_close = (RadioButton) findViewById(R.id.radio_driving_latch_close);
		radio_flame_lock_open = (RadioButton) findViewById(R.id.radio_flame_lock_open);
		radio_flame_lock_close = (RadioButton) findViewById(R.id.radio_flame_lock_close);
		radio_no_call = (RadioButton) findViewById(R.id.radio_no_call);
		radio_call_2 = (RadioButton) findViewById(R.id.radio_call_2);
		radio_no_call_1 = (RadioButton) findViewById(R.id.radio_no_call_1);
		radio_call_1 = (RadioButton) findViewById(R.id.radio_call_1);
		radio_trunk_yes = (RadioButton) findViewById(R.id.radio_trunk_yes);
		radio_trunk_not = (RadioButton) findViewById(R.id.radio_trunk_not);

		// Only the back image gets a click listener; every other control reacts through
		// onCheckedChanged.
		function_image_back.setOnClickListener(this);
		
		// All groups share this activity as their listener, and onCheckedChanged tells them apart
		// by the checked button's id, not by group.
		radiogroup_lock.setOnCheckedChangeListener(this);
		radiogroup_linmindu.setOnCheckedChangeListener(this);
		radiogroup_starttime_switch.setOnCheckedChangeListener(this);
		radiogroup_setting_GPS.setOnCheckedChangeListener(this);
		radiogroup_setting_automatic_wave.setOnCheckedChangeListener(this);
		radiogroup_bus_horn.setOnCheckedChangeListener(this);
		radiogroup_bus_lift_window.setOnCheckedChangeListener(this);
		radiogroup_separate_lock.setOnCheckedChangeListener(this);
		radiogroup_driving_latch.setOnCheckedChangeListener(this);
		radiogroup_flame_lock.setOnCheckedChangeListener(this);
		radiogroup_unlock_horn.setOnCheckedChangeListener(this);
		radiogroup_lock_horn.setOnCheckedChangeListener(this);
		radiogroup_trunk.setOnCheckedChangeListener(this);
	}

	public void initValues()
	{
		ConfigTools.getSharedPreferences(this);
		title_name_text.setText(getString(R.string.fuction_setting_str));
				
		Update_Handler_2 = new Update_Handler(this);//小助手 刷新界面 发送udp
		
		//获通断值
		b = new byte[6];
		// Fills the radios from any mask already in Constants.data2_bm. The radios change only
		// once the queued messages are handled, after onCreate returns.
		pars_data2(); 
		
	}
	/***
	 * 解析通断值
	 */
	public void pars_data2() {
        // An empty mask changes no radio and leaves b as it was.
        if (!Constants.data2_bm.equals("")) {
            Log.e(TAG,"ata2_bm:"+Constants.data2_bm);
            b = AppUtil.hexStringToBytes(Constants.data2_bm);
            
            // Each byte is read most significant bit first, with j running from 7 down to 0. For
            // byte 1 holding 0x12, bits 4 and 1 are 1 and check horn open and manual. Bits 5 and 7
            // are 0 and check lift window open and separate lock.
            for (int i = 0; i < b.length; i++) {
                for (int j = 7; j >= 0; j--) {

                    int num = (b[i] >> j) & 0x01;
                    // The values go as strings under Index, BitIndex and Bit. The bundle has no
                    // UDP_Message, so getInt returns 0 for it and the handler reaches its Index
                    // branch.
                    Message msgx = new Message();
                    Bundle bx = new Bundle();
                    bx.putString("Index", String.valueOf(i));
                    bx.putString("BitIndex", String.valueOf(j));
                    bx.putString("Bit", String.valueOf(num));
                    msgx.setData(bx);
                    Update_Handler_2.sendMessage(msgx);
                }
            }
        }
    }
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.function_image_back:
				// finish does not wait for the exit commands; Update_Handler_2 still handles their
				// results.
				exitefunction();
				finish();
				break;
		}
	}
	public void exitefunction()
	{
		// isFirst must be set before sending, so that the handler treats the coming "sent" message
		// as the first exit step and schedules the second command.
		isFirst = true;
		// Sent without the per-command dialog; the exit dialog below is shown instead.
		SendCarState(getDate(),
				Constants.data1_dial_switch3_4,false);
		
		exite_progressDialog = ProgressDialog.show(this, getResources().getString(R.string.wating_text), getResources().getString(R.string.Save_data), false);	
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Start time and trunk are re-read from preferences. Auto lock and sensitivity come
		// straight from Constants as they were left in memory.
		Constants.start_time_state = ConfigTools.getConfigValue("start_time_state",false);
		Constants.auto_trunk_state = ConfigTools.getConfigValue("auto_trunk_state",false);
		
		// These setChecked calls are not presses, so onCheckedChanged ignores them and nothing is
		// sent.
		radio_open.setChecked(Constants.auto_lock_state);
		radio_starttime_open.setChecked(Constants.start_time_state);
		radio_trunk_yes.setChecked(Constants.auto_trunk_state);
		// Stored level 0 to 3 maps to close, low, middle and high; any other value leaves the
		// group unchanged.
		switch (Constants.sensitivity_setting_state) 
		{
		case 0:
			radio_close_linmindu.setChecked(true);
			break;
		case 1:
			radio_low.setChecked(true);
			break;
		case 2:
			radio_middle.setChecked(true);
			break;
		case 3:
			radio_high.setChecked(true);
			break;
		default:
			break;
		}
		
		
	}
	@Override
	protected void onPause()
	{
		// Writes the in-memory settings to preferences on every pause, including start time and
		// trunk, which never send a command.
		ConfigTools.setConfigValue("auto_lock_state",  Constants.auto_lock_state);
		ConfigTools.setConfigValue("sensitivity_setting_state",  Constants.sensitivity_setting_state);
		
		ConfigTools.setConfigValue("start_time_state",  Constants.start_time_state);
		ConfigTools.setConfigValue("auto_trunk_state",  Constants.auto_trunk_state);
		
		super.onPause();
		// Cancels any device reply toast still showing once the screen is left.
		mytoast.cancel();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (exite_progressDialog != null)
			exite_progressDialog.dismiss();	
	}
	@Override
	public void onCheckedChanged(RadioGroup group,int checkedId)
	{
		// Programmatic setChecked calls from onResume, Data1, Data3, Data4 and
		// setBackToTimeOutTrue also arrive here. The press test below keeps them from sending
		// commands again.
		View checkView = parent.findViewById(checkedId);
		// 只处理用户点击引起的变化
		if (!checkView.isPressed()) 
		{
			return;
		}
		// Each case re-checks its own radio and updates state; most cases also send, and the UDP
		// sends show the wait dialog.
		switch (checkedId) 
		{

		// Sensitivity goes by HTTP, not UDP. UI state 0, 1, 2 and 3 maps to level "0", "3", "5"
		// and "7", so pressing middle stores 2 and posts level "5".
		case R.id.radio_close_linmindu:
			radio_close_linmindu.setChecked(true);
			Constants.sensitivity_setting_state = 0;
			setnum = "0";
			sendInfo(setnum);
			break;
		case R.id.radio_high:
			radio_high.setChecked(true);
			Constants.sensitivity_setting_state = 3;
			setnum = "7";
			sendInfo(setnum);
			break;
		case R.id.radio_middle:
			radio_middle.setChecked(true);
			Constants.sensitivity_setting_state = 2;
			setnum = "5";
			sendInfo(setnum);
			break;
		case R.id.radio_low:
			radio_low.setChecked(true);
			Constants.sensitivity_setting_state = 1;
			setnum = "3";
			sendInfo(setnum);
			break;
		// Start time and trunk only change the in-memory flag. Nothing is sent, and onPause saves
		// the flag.
		case R.id.radio_starttime_open:
			radio_starttime_open.setChecked(true);
			Constants.start_time_state = true;
			break;
		case R.id.radio_starttime_close:
			radio_starttime_close.setChecked(true);
			Constants.start_time_state = false;
			break;
		case R.id.radio_trunk_yes:
			radio_trunk_yes.setChecked(true);
			Constants.auto_trunk_state = true;
			break;
		case R.id.radio_trunk_not:
			radio_trunk_not.setChecked(true);
			Constants.auto_trunk_state = false;
			break;
		// A command goes out only when the state actually flips, so pressing open while already
		// open sends nothing.
		case R.id.radio_open:
			radio_open.setChecked(true);
			if (!Constants.auto_lock_state)
			{
				SendCarState(getDate(),
					auto_lock_open,true);
			}
			
			Constants.auto_lock_state = true;
			break;
		case R.id.radio_close:
			radio_close.setChecked(true);
			if (Constants.auto_lock_state)
			{
				SendCarState(getDate(),
					auto_lock_close,true);
			}
			Constants.auto_lock_state = false;
			break;
		// The GPS radios change no state and send nothing.
		case R.id.radio_GPS_open:
			radio_GPS_open.setChecked(true);
			break;
		case R.id.radio_GPS_close:
			radio_GPS_close.setChecked(true);
			break;
		// Unlike the cases below, these two send without setting isNowSetOption or isNowState.
		case R.id.radio_manual_wave:
			SendCarState(getDate(),
					Constants.data1_manual,true);
			radio_manual_wave.setChecked(true);
			break;
		case R.id.radio_automatic_wave:
			SendCarState(getDate(),
					Constants.data1_automatic,true);
			radio_automatic_wave.setChecked(true);
			break;
		// Each pair from here on records an option number (1 to 7) and a state (1 for the first
		// radio, 2 for the second) before sending, so a failure can check the other radio of the
		// pair.
		case R.id.radio_bus_horn_open:
			isNowSetOption = 1;
			isNowState = 1;
			SendCarState(getDate(),
					Constants.data1_horn_on,true);
			radio_bus_horn_open.setChecked(true);
			break;
		case R.id.radio_bus_horn_close:
			isNowSetOption = 1;
			isNowState = 2;
			SendCarState(getDate(),
					Constants.data1_horn_off,true);
			radio_bus_horn_close.setChecked(true);
			break;
		case R.id.radio_lift_window_open:
			isNowSetOption = 2;
			isNowState = 1;
			SendCarState(getDate(),
					Constants.data1_lift_window_on,true);
			radio_lift_window_open.setChecked(true);
			break;
		case R.id.radio_lift_window_close:
			isNowSetOption = 2;
			isNowState = 2;
			SendCarState(getDate(),
					Constants.data1_lift_window_off,true);
			radio_lift_window_close.setChecked(true);
			break;
		case R.id.radio_lock_up_window:
			isNowSetOption = 3;
			isNowState = 1;
			SendCarState(getDate(),
					Constants.data1_lock_up_window,true);
			radio_lock_up_window.setChecked(true);
			break;
		case R.id.radio_separate_lock:
			isNowSetOption = 3;
			isNowState = 2;
			SendCarState(getDate(),
					Constants.data1_separate_lock,true);
			radio_separate_lock.setChecked(true);
			break;
		case R.id.radio_driving_latch_open:
			isNowSetOption = 4;
			isNowState = 1;
			SendCarState(getDate(),
					Constants.data1_driving_latch_on,true);
			radio_driving_latch_open.setChecked(true);
			break;
		case R.id.radio_driving_latch_close:
			isNowSetOption = 4;
			isNowState = 2;
			SendCarState(getDate(),
					Constants.data1_driving_latch_off,true);
			radio_driving_latch_close.setChecked(true);
			break;
		case R.id.radio_flame_lock_open:
			isNowSetOption = 5;
			isNowState = 1;
			SendCarState(getDate(),
					Constants.data1_flame_lock_on,true);
			radio_flame_lock_open.setChecked(true);
			break;
		case R.id.radio_flame_lock_close:
			isNowSetOption = 5;
			isNowState = 2;
			SendCarState(getDate(),
					Constants.data1_flame_lock_off,true);
			radio_flame_lock_close.setChecked(true);
			break;
		// For options 6 and 7, state 1 is the no-call radio, so setBackToTimeOutTrue then checks
		// the call radio.
		case R.id.radio_no_call:
			isNowSetOption = 6;
			isNowState = 1;
			SendCarState(getDate(),
					Constants.data1_unlock_horn_off,true);
			radio_no_call.setChecked(true);
			break;
		case R.id.radio_call_2:
			isNowSetOption = 6;
			isNowState = 2;
			SendCarState(getDate(),
					Constants.data1_unlock_horn_on,true);
			radio_call_2.setChecked(true);
			break;
		case R.id.radio_no_call_1:
			isNowSetOption = 7;
			isNowState = 1;
			SendCarState(getDate(),
					Constants.data1_lock_horn_off,true);
			radio_no_call_1.setChecked(true);
			break;
		case R.id.radio_call_1:
			isNowSetOption = 7;
			isNowState = 2;
			SendCarState(getDate(),
					Constants.data1_lock_horn_on,true);
			radio_call_1.setChecked(true);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 手机系统返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key takes the same exit path as the title bar's back image. Returning true
		// keeps the system from handling the key as well.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exitefunction();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * UDP状态显示
	 * 
	 * @param UDP_Message
	 * @param UDP_BACK_STR
	 */
	public void updatetrack(int UDP_Message, String UDP_BACK_STR)
	{
		// Update_Handler acts on code 1 after a datagram is sent, 3 on any other exception, 4 with
		// a reply that has no comma, and 5 on a receive timeout. Code 2, sent just before the
		// send, matches none of its branches.
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt("UDP_Message", UDP_Message);
		b.putString("UDP_BACK_STR", UDP_BACK_STR);
		msg.setData(b);
		Update_Handler_2.sendMessage(msg);
	}   

	/**
	 * 发送指令
	 * 
	 * @param data0
	 * @param data1
	 * @param showprogress
	 */
	public void SendCarState(String data0, String data1, boolean showprogress)
	{
		udp_data0 = data0;
		udp_code_str = data1;

		if (showprogress)
		{
			// Any previous wait dialog is dismissed first so only one is on screen. The new one
			// cannot be cancelled by the user.
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = ProgressDialog.show(Car_Fuction_Setting_Activity.this,
					getResources().getString(R.string.wating_text), getResources().getString(R.string.Send_data),
					false, false, null);
		}

		// Each call starts a new thread, and earlier threads keep running.
		Thread_start = true;
		uThread = new Thread(new Client());
		uThread.start();
	}

	/**
	 * udp发送指令
	 * 
	 * @ClassName: Client
	 */
	public class Client implements Runnable
	{
		@Override
		public void run()
		{
			// 发送一次后关闭子线程
			while (Thread_start)
			{
				try
				{
					// The 500 ms pause runs before every send, including the first.
					Thread.sleep(500);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				DatagramSocket socket = null;
				try
				{
					// The host name is resolved on this background thread. A lookup failure lands
					// in the outer catch and is reported as code 3.
					InetAddress serverAddr = InetAddress.getByName(Constants.SERVER_HOST);// 服务端 IP 地址
					socket = new DatagramSocket();// 获取socket
					// receive gives up after 5000 ms with SocketTimeoutException, which is
					// reported as code 5.
					socket.setSoTimeout(5000);
					// The payload is "@@", the device serial, udp_data0 and the command, joined by
					// commas and encoded with the platform default charset. For example, serial
					// "A1", data0 "123" and code "C" give "@@A1,123,C".
					byte[] buf = ("@@" + Constants.Dev_SN + ","
							+ udp_data0 + "," + udp_code_str).getBytes();
					
					Log.e(TAG, "@@" + Constants.Dev_SN + ","
							+ udp_data0 + "," + udp_code_str );
					
					Log.e("OBD数据", "发送指令： @@" + Constants.Dev_SN + ","
									+ udp_data0 + "," + udp_code_str);
					DatagramPacket mPacket = new DatagramPacket(buf,
							buf.length, serverAddr, 8160);
					updatetrack(2, "");
					socket.send(mPacket);
					updatetrack(1, "");

					try
					{
						// A datagram longer than 4000 bytes is cut to this size.
						byte[] inBuf = new byte[4000];
						DatagramPacket mInPacket = new DatagramPacket(inBuf,
								inBuf.length);
						// The lock is held only for the receive. The finally block releases it if
						// an exception skipped the release below.
						lock.acquire();
						socket.receive(mInPacket);// 接收数据
						// The whole 4000-byte buffer becomes the string, so trim is what drops the
						// zero bytes left after a shorter reply.
						String mStrMsg = new String(mInPacket.getData()).trim();
						Log.e(TAG, "OBD_receive:" + mStrMsg);
						Log.e("OBD数据","OBD_receive:" + mStrMsg);
						lock.release();
						
						if (mStrMsg.contains(","))
						{
							// A reply containing a comma carries the switch state. Characters 6 to
							// 17 of its second field, 12 hex digits, become data2_bm, the 6 bytes
							// that pars_data2 decodes into the radios, and the wait dialog closes.
							// Any other reply goes to the handler as message 4.
							Constants.data2_bm = mStrMsg.split(",")[1].substring(6, 18);
							// pars_data2 runs on this thread but only posts messages, so the
							// radios still change on the main thread.
							pars_data2();
							// Posted rather than called directly so the dismissal runs on the main
							// thread, after the bit messages queued just above.
							Update_Handler_2.post(new Runnable() {
								@Override
								public void run() {
									if (progressDialog != null)
										progressDialog.dismiss();
								}
							});
						} else {
							updatetrack(4, mStrMsg);
						}
					} catch (SocketTimeoutException e)
					{
						// Timeouts during the exit sequence are not reported.
						if(!isFirst && !isSecond)
							updatetrack(5, "");
					} finally
					{
						if (lock.isHeld())
							lock.release();
					}
				} catch (Exception e)
				{
					// Any other failure is reported as code 3, including a reply whose second
					// field is missing or too short for substring(6, 18).
					updatetrack(3, "");
				} finally
				{
					if (socket != null)
						socket.close();
				}

				// Clearing the flag ends the loop after one pass, whatever the outcome.
				Thread_start = false;
			}
		}
	}

	/**
	 * 根据设备不同服务端返回刷新页面
	 * 
	 * @ClassName: Update_Handler
	 */
	class Update_Handler extends Handler
	{
		private Activity context;

		public Update_Handler()
		{
		}

		public Update_Handler(Activity context)
		{
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// Branches are tried in order: UDP_Message codes first, then bit messages that carry
			// an Index key, then msg.what 5000. getInt returns 0 when the key is absent, so bit
			// and timer messages fall through the code tests.
			Bundle b = msg.getData();

			if (b.getInt("UDP_Message") == 1)
			{
				// First exit command sent: a Timer task runs at once on the timer's thread and
				// posts what=5000, which sends the second exit command.
				if(isFirst)
				{
					isFirst = false;
					Timer mTimer = new Timer(); 
					
					TimerTask mTimerTask = new TimerTask(){
						@Override
						public void run() {
							Message message = new Message(); 
							message.what = 5000; 
							Update_Handler_2.sendMessage(message);
						}
						
					};
					mTimer.schedule(mTimerTask, 0);
				}else if(!isSecond)
				{
					if(progressDialog!=null)
					{
						progressDialog.setMessage(getResources().getString(R.string.response_send_success)+"\n"+getResources().getString(R.string.settingnow));
					}
				}
				// Second exit command sent: the flag clears and the activity finishes.
				if(isSecond)
				{
					isSecond = false;
					finish();
				}
			} else if (b.getInt("UDP_Message") == 3)
			{
				// On a send exception during the first exit step, the activity finishes and
				// isFirst clears. Unless the second step is pending, the wait dialog also closes,
				// a failure toast shows and the change is reverted.
				if(isFirst){
					finish();
				}
				isFirst = false;
				if (exite_progressDialog != null)
					exite_progressDialog.dismiss();	
				if(!isFirst && !isSecond)
				{
				if (progressDialog != null)
					progressDialog.dismiss();
				DialogUtil.toast(Car_Fuction_Setting_Activity.this, getResources()
						.getString(R.string.response_send_fail));
				setBackToTimeOutTrue();
				}

			} else if (b.getInt("UDP_Message") == 4)
			{
				if(!isFirst && !isSecond)
				{
				if (progressDialog != null)
				progressDialog.dismiss();
					
				// The last character of the reply picks the result: 1 means success, while 2
				// (failure) and 4 (busy) also revert the change. The reply must end in a digit for
				// parseInt; any other digit only closes the dialog.
				String backData =b.getString("UDP_BACK_STR").substring(b.getString("UDP_BACK_STR").length()-1);
				
				switch (Integer.parseInt(backData)) 
				{
				case 1:
					mytoast.show(getResources().getString(R.string.response_device_success),700);
					break;
				case 2:
					mytoast.show(getResources().getString(R.string.response_device_fail),700);
					setBackToTimeOutTrue();
					break;
				case 4:
					mytoast.show(getResources().getString(R.string.response_device_mang),700);
					setBackToTimeOutTrue();
					break;

				default:
					break;
				}
			}
			} else if (b.getInt("UDP_Message") == 5)
			{
				// A receive timeout closes the dialog, shows the timeout toast and reverts the
				// change.
				if(!isFirst && !isSecond)
				{
					if (progressDialog != null)
						progressDialog.dismiss();
					mytoast.show(getResources().getString(R.string.response_device_timeout),700);
					setBackToTimeOutTrue();
				}
			} else if (b.getString("Index") != null)
			{
				// Bit message from pars_data2: bytes 0, 1, 3 and 4 are dispatched, and any other
				// byte index is ignored.
				int Index = Integer.parseInt(b.getString("Index"));
				int BitIndex = Integer.parseInt(b.getString("BitIndex"));
				int Bit = Integer.parseInt(b.getString("Bit"));

				switch (Index)
				{
				case 0: // 车的通断锁状态
					Data0(BitIndex, Bit);
					break;
				case 1: // 车的通断锁状态
					Data1(BitIndex, Bit);
					break;
				case 3: // 车的通断锁状态
					Data3(BitIndex, Bit);
					break;
				case 4: // 车的通断锁状态
					Data4(BitIndex, Bit);
					break;
				default:
					break;
				}

			} else if (msg.what == 5000)
			{
				// Second exit command, sent from the main thread. isSecond is set as soon as
				// SendCarState returns, well before the new thread's 500 ms sleep ends, so the
				// coming "sent" message finds it true.
				SendCarState(
						getDate(), 
								Constants.data1_dial_switch1_2,false);
				isSecond = true;
			}
		}
	}

	/**
	 * Returns the current time in milliseconds since the epoch as a decimal string; 1000 ms gives
	 * "1000". The Timestamp returns the same millisecond value it was given.
	 */
	public static String getDate()
	{
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		String sn_Date_str = String.valueOf(ts.getTime());
		return sn_Date_str;
	}
	
	/*
	 * Data0 暂无对应的设置项
	 */
	public void Data0(int BitIndex, int Bit)
	{
		switch (BitIndex)
		{
		case 0:
			if(Bit == 0){

			}else{

			}
			break;
		}
	}

	/*
	 * Data1: 第1位 自动/手动拨码, 第4位 号角, 第5位 升窗, 第7位 分开锁/锁车升窗
	 */
	public void Data1(int BitIndex, int Bit)
	{
		// Polarity for byte 1: a set bit 1 checks manual and a clear one automatic, and a set bit
		// 4 checks horn on. Bits 5 and 7 are inverted: a clear bit 5 checks lift window open and a
		// clear bit 7 checks separate lock.
		switch (BitIndex)
		{

		case 1:
			if(Bit == 0){
				radio_automatic_wave.setChecked(true);
			}else{
				radio_manual_wave.setChecked(true);
			}
			break;
		case 4:
			if(Bit == 0){
				radio_bus_horn_close.setChecked(true);
			}else{
				radio_bus_horn_open.setChecked(true);
			}
			break;
		case 5:
			if(Bit == 0){
				radio_lift_window_open.setChecked(true);
			}else{
				radio_lift_window_close.setChecked(true);
			}
			break;
		case 7:
			if(Bit == 0){
				radio_separate_lock.setChecked(true);
			}else{
				radio_lock_up_window.setChecked(true);
			}
			break;
		}
	}

	/*
	 *	Data3: 第0位 行车落锁, 第1位 熄火开锁, 第5位 开锁鸣叫
	 */
	public void Data3(int BitIndex, int Bit)
	{
		// A set bit 0 or bit 1 of byte 3 checks the open radio. Bit 5 is inverted: a clear bit
		// checks radio_call_2 and a set bit checks radio_no_call.
		switch (BitIndex)
		{

		case 0:
			if(Bit == 0){
				radio_driving_latch_close.setChecked(true);
			}else{
				radio_driving_latch_open.setChecked(true);
			}
			break;
		case 1:
			if(Bit == 0){
				radio_flame_lock_close.setChecked(true);
			}else{
				radio_flame_lock_open.setChecked(true);
			}
			break;
		case 5:
			if(Bit == 0){
				radio_call_2.setChecked(true);
			}else{
				radio_no_call.setChecked(true);
			}
			break;
		}		
	}
	/*
	 *	Data4: 第5位 锁车鸣叫
	 */
	public void Data4(int BitIndex, int Bit)
	{
		// Bit 5 of byte 4 is inverted the same way: a clear bit checks radio_call_1 and a set bit
		// checks radio_no_call_1.
		switch (BitIndex)
		{
		case 5:
			if(Bit == 0){
				radio_call_1.setChecked(true);
			}else{
				radio_no_call_1.setChecked(true);
			}
			break;
		}		
	}
	/**
	 * Undoes the last recorded change by checking the other radio of the pair: state 1 checks the
	 * second radio and state 2 the first. For option 2 with state 1, lift window open was
	 * requested, so lift window close is checked. These calls are not presses, so nothing is sent,
	 * and option 0 or any unknown option changes nothing.
	 */
	public void setBackToTimeOutTrue()
	{
		switch (isNowSetOption) {
		case 1:
			if (isNowState == 1) {
				radio_bus_horn_close.setChecked(true);
			}else if(isNowState == 2)
			{
				radio_bus_horn_open.setChecked(true);
			}
			break;
		case 2:
			if (isNowState == 1) {
				radio_lift_window_close.setChecked(true);
			}else if(isNowState == 2)
			{
				radio_lift_window_open.setChecked(true);
			}
			break;
		case 3:
			if (isNowState == 1) {
				radio_separate_lock.setChecked(true);
			}else if(isNowState == 2)
			{
				radio_lock_up_window.setChecked(true);
			}
			break;
		case 4:
			if (isNowState == 1) {
				radio_driving_latch_close.setChecked(true);
			}else if(isNowState == 2)
			{
				radio_driving_latch_open.setChecked(true);
			}
			break;
		case 5:
			if (isNowState == 1) {
				radio_flame_lock_close.setChecked(true);
			}else if(isNowState == 2)
			{
				radio_flame_lock_open.setChecked(true);
			}
			break;
		case 6:
			if (isNowState == 1) {
				radio_call_2.setChecked(true);
			}else if(isNowState == 2)
			{
				radio_no_call.setChecked(true);
			}
			break;
		case 7:
			if (isNowState == 1) {
				radio_call_1.setChecked(true);
			}else if(isNowState == 2)
			{
				radio_no_call_1.setChecked(true);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts the sensitivity level for the current car with the interval and delay fixed at 5 and
	 * 10; the token falls back to "0" when none is stored. Nothing is sent while Constants.CAR_ID
	 * is empty. The result arrives in onResponse or onErrorResponse.
	 */
	private void sendInfo(String num)  
    {  
        HashMap<String, Object> requestMap = new HashMap<String, Object>();  
        requestMap.put("func", "SetDevVibrate");  
        requestMap.put("dev_id", Constants.CAR_ID);  
        requestMap.put("token", ConfigTools.getConfigValue("token", "0"));  
        requestMap.put("level", num);  
        requestMap.put("interval_seconds", "5");  
        requestMap.put("delayinterval_mins", "10");  
        if(!Constants.CAR_ID.equals(""))
        {
            JSONObject jo1 = new JSONObject(requestMap);
            doJsonObjectRequest(Constants.NEW_SERVER_URI2, jo1);  
        }

    }
	private void doJsonObjectRequest(String url, JSONObject jo)  
    {  
        // POST with a 20000 ms timeout, no retries and a backoff multiplier of 1, and this
        // activity handles both response and error. The tag is QueryAlarmLogActivity's simple
        // name, so cancelling by that tag also cancels this request.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jo, this, this);  
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));  
        request.setTag(QueryAlarmLogActivity.class.getSimpleName());  
        mQueue.add(request);  
        
    }  

	@Override
	public void onErrorResponse(VolleyError error) 
	{
		// Any Volley failure, including the single timeout, shows a generic toast. The radio keeps
		// the level the user chose.
		DialogUtil.toast(this, getString(R.string.Submission_failure));
	}

	@Override
	public void onResponse(JSONObject response)
	{
		JSONObject JObject = response; 
		try
		{
			// status_code is compared as text, so an integer 0 and the string "0" both count as
			// success.
			if (String.valueOf(JObject.get("status_code")).equals("0"))
			{
				if (((String) JObject.get("func")).equals("SetDevVibrate")) 
				{
					DialogUtil.toast(this, getResources().getString(R.string.method_alarm_set)+
							getResources().getString(R.string.response_send_success));
					// cmd_index from the reply is passed to app.queryResult together with this
					// setting's label and the car id.
					app.queryResult(String.valueOf(JObject.get("cmd_index")), 
							getResources().getString(R.string.method_alarm_set), 
							Constants.CAR_ID);
				}
			} else 
			{
				DialogUtil.toast(this, getString(R.string.Query_failure));	
			}
		} catch (Exception e) 
		{
			// A missing key or a non-string func throws above and is only printed, so no toast
			// appears.
			e.printStackTrace();
		}
		
	}
	
}
