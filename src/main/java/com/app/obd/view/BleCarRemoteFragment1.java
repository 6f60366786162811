/*
 * Shows a car dashboard inside StartUpMain, turning state arrays and numbered messages from the
 * host activity into door, window, lock, engine, alarm and connection indicators. It also offers
 * remote command buttons and Bluetooth and GPS toggles. The host receives this fragment's Handler
 * in onAttach and posts messages to it; case 0 redraws from the activity's CAR_fragment1_State
 * array via update_car_ui. Alarm broadcasts arrive through a receiver registered between onStart
 * and onStop, which tags and blinks the alarm icon; tapping the icon posts a deal_alarminfo
 * request through the shared Volley queue. Switch state lives in static Constants fields that
 * onResume and the handlers read back, and views found in onCreateView must exist before
 * onActivityCreated wires listeners.
 */
package com.app.obd.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.bleutil.AutomaticBleService;
import com.app.obd.bleutil.BluetoothController;
import com.app.obd.generations.QueryAlarmResultActivity;
import com.app.obd.generations.R;
import com.app.obd.generations.StartUpMain;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as its own Volley listener and error listener, so requests built in doJsonObjectRequest
 * report back to onResponse and onErrorResponse at the end of the class.
 */
public class BleCarRemoteFragment1 extends Fragment implements Response.Listener<JSONObject>, Response.ErrorListener{
	private View view;
	public ImageView gps_image,state_image ,fault_image,gps_fd_image,ble_fd_image,baojing_image,ani_image1,belstate_image;
	private ImageView lock_state_image,light_image,red_light_image;
	private ImageView front_left_door,front_right_door,back_left_door,back_right_door;
	public ImageView left_front_window_image,left_back_window_image,right_front_window_image,right_back_window_image ;
	private TextView power_text,kongqizhiliangzt;
	private StartUpMain mActivity;
	private ImageView engine_image,trunk_image;// 发动机的
	public ImageView obd_baojing_image;
	/**
	 * Holds the running-vehicle frame animation taken from ani_image1; non-null means it has been
	 * started, which keeps handler case 8 from restarting it on every update, and it is set back
	 * to null whenever it is stopped.
	 */
	public AnimationDrawable M_animaition = null;
	/**
	 * Same pattern for the engine_image frame animation, driven by the ACC entry in update_car_ui.
	 */
	private AnimationDrawable _animaition = null;
	public Context mContext ;
	public boolean mStype = false ;
	/**
	 * Blink animations fading between 10% and full opacity: the first flashes the lock light
	 * briefly, the second blinks the alarm icon and the third the OBD alarm icon.
	 */
	private AlphaAnimation alphaAnimation1,alphaAnimation2,alphaAnimation3;
	public String str,alerm ,alermInfo;
	public static boolean changeText = true;
	public RequestQueue mQueue;
	public ImageView mBleCarEngineStart ;
	public Button btnLookCar, btnOpenTrunk, btn_Unlock, img_lock;
	ImageView Ceseimage;
	public MyBroadcastReceiver mBroadcastReceiver ;
	
	
	/**
	 * Static so the 13-second timer and the Bluetooth dialogs reach whichever connection dialog is
	 * current; souBle replaces it on each call.
	 */
	public static ProgressDialog progressDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("==========", "BleCarRemoteFragment1 onCreateView");
		view = inflater.inflate(R.layout.activity_main_ble_car1, null);
		initValues();
		findViews();
		setValues();
		return view;
	}
	
	public void setText(String str)    {    
		this.str = str;
	} 
	private void initValues() {
		// Uses the application-wide request queue; dealAlarm depends on this being set before any
		// alarm is dealt with.
		mQueue = TjbApp.requestQueue;
	}
	private void findViews() {
		Log.e("BleCarRemoteFragment1","findViews====================================");
		trunk_image= (ImageView)view.findViewById(R.id.trunk_image);
		obd_baojing_image = (ImageView)view.findViewById(R.id.obd_baojing_image);
		
		
		
		online_image= (ImageView)view.findViewById(R.id.online_image);
		gps_image = (ImageView)view.findViewById(R.id.gps_image);
		state_image = (ImageView)view.findViewById(R.id.state_image);
		fault_image= (ImageView)view.findViewById(R.id.fault_image);//fault_bg
		gps_fd_image= (ImageView)view.findViewById(R.id.gps_fd_image);//checkbox_off、checkbox_on
		ble_fd_image= (ImageView)view.findViewById(R.id.ble_fd_image);//checkbox_off、checkbox_on
		baojing_image= (ImageView)view.findViewById(R.id.baojing_image);
		
		lock_state_image= (ImageView)view.findViewById(R.id.lock_bg_image);//lock_bg或unlock_bg
		red_light_image= (ImageView)view.findViewById(R.id.red_light_bg);//闪光的灯
		light_image= (ImageView)view.findViewById(R.id.light_image);//门灯
		belstate_image= (ImageView)view.findViewById(R.id.belstate_image);//安全带
		
		front_left_door= (ImageView)view.findViewById(R.id.front_left_door);//主驾门
		front_right_door= (ImageView)view.findViewById(R.id.front_right_door);//副驾门
		back_left_door= (ImageView)view.findViewById(R.id.back_left_door);
		back_right_door= (ImageView)view.findViewById(R.id.back_right_door);
		left_front_window_image= (ImageView)view.findViewById(R.id.left_front_window);
		left_back_window_image= (ImageView)view.findViewById(R.id.left_back_window);
		right_front_window_image= (ImageView)view.findViewById(R.id.right_front_window);
		right_back_window_image= (ImageView)view.findViewById(R.id.right_back_window);
		
		power_text = (TextView)view.findViewById(R.id.power_text);//蓄电池电压
		kongqizhiliangzt = (TextView)view.findViewById(R.id.kongqizhiliangzt);//空气质量
		engine_image = (ImageView)view.findViewById(R.id.engine_image);//发动机
		// Giving the view an animation-list resource here is what lets update_car_ui cast
		// getDrawable() to AnimationDrawable later; the view stays hidden until ACC is reported
		// on.
		engine_image.setImageResource(R.anim.anim_progress);
		engine_image.setVisibility(View.GONE);
		
		ani_image1= (ImageView)view.findViewById(R.id.ani_1);
		// Likewise prepares the frame animation that handler case 8 starts while the vehicle is
		// moving.
		ani_image1.setImageResource(R.anim.anim_malu);
		ani_image1.setVisibility(ImageView.GONE);
		
		
		// With a 300 ms duration, repeat count 2 and REVERSE mode this runs three passes, 0.1 to
		// 1.0 to 0.1 to 1.0, about 900 ms in all.
		alphaAnimation1  = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation1.setDuration(300);
		alphaAnimation1.setRepeatCount(2);
		alphaAnimation1.setRepeatMode(Animation.REVERSE);
		
		
		alphaAnimation2  = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation2.setDuration(300);
		// A repeat count of 100000 at 300 ms per pass gives about 30,000 seconds, roughly 8.3
		// hours, so in practice it blinks until cancelled or cleared.
		alphaAnimation2.setRepeatCount(100000);
		alphaAnimation2.setRepeatMode(Animation.REVERSE);
		
		
		alphaAnimation3  = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation3.setDuration(300);
		alphaAnimation3.setRepeatCount(100000);
		alphaAnimation3.setRepeatMode(Animation.REVERSE);
		
		//点击进行主动测试
		Ceseimage = (ImageView)view.findViewById(R.id.Ceseimage);
		// Tapping this image sets mStype and opens the popup listing the collected Bluetooth
		// strings.
		Ceseimage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View k) {
				mStype = true ;
				showBleTestDialog(k);
			}
		});
		
		
		// Starts with the state icon showing offline in no-network Bluetooth mode; handler case 13
		// repeats this override on every update.
		if(Constants.mNoNetworkBluetooth){
			state_image.setBackgroundResource(R.drawable.main_car_notonline);
		}
	}
	/**
	 * Set in findViews and switched between online and offline by handler case 12.
	 */
	public ImageView online_image;
	private void setValues() {
	}
	
	//13秒没连接上，之后就会取消进度框
	public void bletTimer(){
		// A one-shot Timer: its task runs on the timer's background thread and cancels the timer
		// first, so the thread ends after this single run.
		final Timer time = new Timer();
		time.schedule(new TimerTask() {
			@Override
			public void run() {
				time.cancel();
				// Only when no device connection has been flagged by then is the dialog dismissed
				// and message 35 posted to StartUpMain's handler; a connection within 13 s leaves
				// the dialog alone.
				if (Constants.mConnectedToTheDeviceStype == false) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						if (StartUpMain.mHandler != null) {
							Message message = StartUpMain.mHandler
									.obtainMessage();
							message.what = 35;
							StartUpMain.mHandler.sendMessage(message);
						}
					}
				}
			}
		}, 13000);
	}
	
	
/**
 * Returns true when either the GPS or the network location provider is enabled, false only if both
 * are off; here its result is only logged.
 */
public static boolean isLocServiceEnable(Context context) { 
	         LocationManager locationManager  
	                 = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
	         boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER); 
	         boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER); 
	         if (gps || network) { 
	             return true; 
	         } 
	         return false; 
	    } 
	
	
	/**
	 * Runs from onActivityCreated, after onCreateView has inflated view and findViews has filled
	 * the image fields this method attaches listeners to.
	 */
	private void setListeners() {
		img_lock = (Button) view.findViewById(R.id.img_lockId);
		btn_Unlock = (Button) view.findViewById(R.id.btn_UnlockId);
		btnOpenTrunk = (Button) view.findViewById(R.id.btnOpenTrunkId);
		btnLookCar = (Button) view.findViewById(R.id.btnLookCarId);
		// All four command buttons share mOnClickListener, which switches on the view ID.
		img_lock.setOnClickListener(mOnClickListener);
		btn_Unlock.setOnClickListener(mOnClickListener);
		btnOpenTrunk.setOnClickListener(mOnClickListener);
		btnLookCar.setOnClickListener(mOnClickListener);
		baojing_image.setOnClickListener(baojing_click);
		gps_fd_image.setOnTouchListener(gps_fd_image_click);
		obd_baojing_image.setOnClickListener(obd_baojing_click);
		ble_fd_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Resets StartUpMain's no-connection counter and the onCreate/onResume flag before
				// checking Bluetooth.
				StartUpMain.mNoConnectionDev = 0;
				Constants.onCreateOronResume = false;
				Log.e("isLocServiceEnable", "isLocServiceEnable-------------:"
						+ isLocServiceEnable(TjbApp.getInstance()));
				// getBleStype itself shows a toast or a settings dialog when Bluetooth is
				// unsupported or off, so nothing more happens here in those cases.
				if (getBleStype()) {
					StartUpMain.mBleSaoMiaoCount = 0;
					Log.e("connectedDevice", "=======："+ Constants.BLESTYPE +"...."+ble_fd_image.getVisibility());

					// With a device connected (BLESTYPE), the tap just flips the switch flag, its
					// checkbox and the activity's Bluetooth car view together.
					if (Constants.BLESTYPE) {
						if (Constants.mBleSwitch == false) {
							ble_fd_image.setBackgroundResource(R.drawable.checkbox_on);
							Constants.mBleSwitch = true;
							mActivity.displayBluetoothCarView(true);
						} else {
							ble_fd_image.setBackgroundResource(R.drawable.checkbox_off);
							Constants.mBleSwitch = false;
							mActivity.displayBluetoothCarView(false);
						}
					} else {
						// Without a connection, the adapter is checked again and a dialog offers
						// to start connecting through souBle.
						if (getBleStype()== true) {
							showBleOffOnDialog3();
						}
					}
				}
			}
		});

	}
	/* 连接蓝牙 */
	public void souBle() {
		// Marks the Bluetooth switch as on before the scan result is known; onResume reads this
		// flag to restore the checkbox.
		Constants.ble_fd_state = true;
		progressDialog = ProgressDialog
				.show(getActivity(),
						getResources().getString(R.string.wating_text),
						getResources()
								.getString(R.string.connecting_to_Bluetooth),
						false);
		Log.e("DEVBLEMAC", "Constants.DEVBLEMAC--" + Constants.DEVBLEMAC
				+ "------ :");
		// With a stored device MAC the 13-second timeout is armed before scanning starts; with an
		// empty one the dialog is closed at once and message 35 is posted, the same outcome as a
		// timeout.
		if (!StringUtil.isEmpty(Constants.DEVBLEMAC)) {
			bletTimer();
			AutomaticBleService mAutomaticBleService = new AutomaticBleService();
			mAutomaticBleService.scanningBle();
		} else {
			progressDialog.dismiss();
			if (StartUpMain.mHandler != null) {
				Message message = StartUpMain.mHandler.obtainMessage();
				message.what = 35;
				StartUpMain.mHandler.sendMessage(message);
			}
		}
	}
	/**
	 * Returns true only when the BLE adapter initializes and Bluetooth is on; an unsupported phone
	 * gets a toast and a phone with Bluetooth off gets showBleOffOnDialog2, and both return false.
	 */
	public boolean getBleStype() {
		boolean bletype = false;
		BluetoothController bluetoothUtil = BluetoothController.getInstance();
		// 初始化蓝牙适配器 setBluetoothAdapter
		if (bluetoothUtil.initBLE() == false) {
			Toast.makeText(getActivity(), getResources().getString(R.string.Your_phone_does_not_support_Bluetooth), Toast.LENGTH_SHORT).show();
		}else{
			/**蓝牙开启*/

			if(bluetoothUtil.isBleOpen() == false){
				bletype = false;
				showBleOffOnDialog2();
			}else{
				bletype = true;
			}
		}
		return bletype ;
	}
	/***
	 * 蓝牙没有打开提示
	 */
	protected void showBleOffOnDialog2() {
		CustomDialog_toast.Builder builder = new CustomDialog_toast.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.Bluetooth_is_not_on_please_turn_on_it_in_the_menu));
		builder.setTitle(getResources().getString(R.string.alert_setting_1));
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 打开蓝牙(设置)
						Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);  
						startActivity(intent);
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	protected void showBleOffOnDialog3() {
		CustomDialog_toast.Builder builder = new CustomDialog_toast.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.no_device_is_available_for_connection1));
		builder.setTitle(getResources().getString(R.string.alert_setting_1));
		builder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// OK starts the connection attempt with its progress dialog and timeout.
						souBle();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Created when the fragment is constructed, so it uses that thread's Looper; onAttach hands it
	 * to StartUpMain, which posts the numbered messages handled below.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 车辆状态
				update_car_ui(mActivity.CAR_fragment1_State);
				// The Bluetooth checkbox shows on only when a device is connected and the switch
				// flag is set; if either is false it shows off.
				ble_fd_image.setBackgroundResource(Constants.mConnectedToTheDeviceStype && Constants.mBleSwitch ? R.drawable.checkbox_on : R.drawable.checkbox_off);
				break;
			case 1:// 蓄电池电压
				// Shows the value as sent with a volt suffix, e.g. obj 12.6 becomes "12.6 V".
				power_text.setText(String.valueOf(msg.obj)+" V");
				break;
				
			case 2:// 空气质量
				kongqizhiliangzt.setText(String.valueOf(msg.obj));
				break;
				
			case 8:// 车辆是否在移动状态 8
				// msg.obj must parse as a number; any positive value such as "0.5" shows the
				// moving animation, while 0 or a negative value hides and stops it.
				if(Double.parseDouble(msg.obj.toString())>0){
					ani_image1.setVisibility(ImageView.VISIBLE);
					Constants.mVehicleDrivingStype = true;
					if (M_animaition == null) {
						M_animaition = (AnimationDrawable) ani_image1.getDrawable();
						M_animaition.setOneShot(false);
						M_animaition.start();
					}
				} else {
					ani_image1.setVisibility(ImageView.GONE);
					Constants.mVehicleDrivingStype = false;
					if (M_animaition != null) {
						M_animaition.stop();
						M_animaition = null;
					}
				}
				break;
				
			case 10:// 车辆是否锁车 闪光动画效果
				red_light_image.setVisibility(View.VISIBLE);
				red_light_image.setAnimation(alphaAnimation1);
				alphaAnimation1.start();
				red_light_image.setVisibility(View.INVISIBLE);//隐藏
				break;
				
			case 12:// 车辆是否在线
				// The two online cases use opposite tests: case 12 treats "2" as offline and
				// anything else as online, while case 13 treats only "1" as online.
				if (String.valueOf(msg.obj).equals("2")) {
					online_image.setBackgroundResource(R.drawable.main_car_notonline);
				} else {
					online_image.setBackgroundResource(R.drawable.main_car_online);
				}
				break;
			case 13: // 车辆是否在线
				if (String.valueOf(msg.obj).equals("1")) {
					state_image.setBackgroundResource(R.drawable.main_car_online);
				} else {
					state_image.setBackgroundResource(R.drawable.main_car_notonline);
				}
				// No-network Bluetooth mode forces the offline icon, overriding the value just
				// applied.
				if(Constants.mNoNetworkBluetooth){
					state_image.setBackgroundResource(R.drawable.main_car_notonline);
				}
				break;
			case 14: // OBD报警 0点火、1-熄火、2低电压报警
				// Values 0 and 1 both stop and hide the OBD alarm icon; 2 shows it with sound only
				// if it is not already visible, so a repeated 2 does not replay the sound; any
				// other value changes nothing.
				if(Integer.parseInt(msg.obj.toString()) == 0){
					alphaAnimation3.cancel();
					obd_baojing_image.clearAnimation();
					obd_baojing_image.setVisibility(ImageView.INVISIBLE);
				}else if(Integer.parseInt(msg.obj.toString()) == 1){
					
					alphaAnimation3.cancel();
					obd_baojing_image.clearAnimation();
					obd_baojing_image.setVisibility(ImageView.INVISIBLE);
					
				}else if(Integer.parseInt(msg.obj.toString()) == 2 && obd_baojing_image.getVisibility() != View.VISIBLE ){
					mActivity.playSound(5, 3);
					alphaAnimation3.cancel();
					obd_baojing_image.setVisibility(ImageView.VISIBLE);
					obd_baojing_image.setAnimation(alphaAnimation3);
					alphaAnimation3.start();
				}
				break;
			case 16:// OBD报警
					
					// Here 1 raises the OBD alarm the same way as case 14's value 2, and any other
					// value clears it.
					if(Integer.parseInt(msg.obj.toString()) == 1){
						if (obd_baojing_image.getVisibility() != View.VISIBLE ){
							mActivity.playSound(5, 3);
							alphaAnimation3.cancel();
							obd_baojing_image.setVisibility(ImageView.VISIBLE);
							obd_baojing_image.setAnimation(alphaAnimation3);
							alphaAnimation3.start();
						}
					}else{
						alphaAnimation3.cancel();
						obd_baojing_image.clearAnimation();
						obd_baojing_image.setVisibility(ImageView.INVISIBLE);
					}
			default:
				break;
			}
		}

	};

	View.OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each command first sets mEngineStartStype on the activity, then runs the matching
			// StartUpMain command only if checkBle_Car returns true.
			switch (v.getId()) {
			case R.id.img_lockId:
				mActivity.mEngineStartStype = true;
				if (mActivity.checkBle_Car()) {
					mActivity.SS_fuction();
				}
				break;
			case R.id.btn_UnlockId:
				mActivity.mEngineStartStype = true;
				if (mActivity.checkBle_Car()) {
					mActivity.KS_fuction();
				}
				break;
			case R.id.btnOpenTrunkId:
				mActivity.mEngineStartStype = true;
				if (mActivity.checkBle_Car()) {
					mActivity.getOpenTrunkTouch();
				}
				break;
			case R.id.btnLookCarId:
				mActivity.mEngineStartStype = true;
				if (mActivity.checkBle_Car()) {
					mActivity.XC_fuction();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be StartUpMain or this cast throws ClassCastException; registering the
		// handler here lets the activity update the dashboard from now on.
		mActivity = (StartUpMain) activity;
		mActivity.setHandler1(handler);
		Log.e("==========", "BleCarRemoteFragment1 onAttach");
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mContext is first set here, so the receiver registration in onStart and showInfoDialog
		// need this to have run.
		mContext = getActivity();
		setListeners();
		Log.e("==========", "BleCarRemoteFragment1 onActivityCreated");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("==========", "BleCarRemoteFragment1 onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("==========", "BleCarRemoteFragment1 onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("==========", "BleCarRemoteFragment1 onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.e("==========", "BleCarRemoteFragment1 onDetach");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("==========", "BleCarRemoteFragment1 onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores both switches from the static flags each time the fragment comes back, because
		// they can change while it is paused.
		if (Constants.gps_fd_state) {
			gps_fd_image.setBackgroundResource(R.drawable.checkbox_on);
		} else {
			gps_fd_image.setBackgroundResource(R.drawable.checkbox_off);
		}
		// The Bluetooth switch is only re-synced while a device connection is flagged; otherwise
		// the checkbox keeps whatever it last showed.
		if (Constants.BLESTYPE ) {
			if (Constants.ble_fd_state) {
				ble_fd_image.setBackgroundResource(R.drawable.checkbox_on);
				Constants.mBleSwitch = true;
				mActivity.displayBluetoothCarView(true);
			} else if (!Constants.ble_fd_state) {
				ble_fd_image.setBackgroundResource(R.drawable.checkbox_off);
				Constants.mBleSwitch = false;
				mActivity.displayBluetoothCarView(false);
			}
		}
		Log.e("==========", "BleCarRemoteFragment1 onResume");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A new receiver object is registered for four actions on each start; the single
		// unregisterReceiver call in onStop removes all four filters, because Android unregisters
		// a receiver as a whole.
		mBroadcastReceiver = new MyBroadcastReceiver();
		mContext.registerReceiver(mBroadcastReceiver, new IntentFilter("connect_action"));
		mContext.registerReceiver(mBroadcastReceiver, new IntentFilter("alarm_car_action"));
		mContext.registerReceiver(mBroadcastReceiver, new IntentFilter("alarm_id_action"));
		mContext.registerReceiver(mBroadcastReceiver, new IntentFilter("deal_alarm_car_action"));
		
		Log.e("==========", "BleCarRemoteFragment1 onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		mContext.unregisterReceiver(mBroadcastReceiver);
		
		Log.e("==========", "BleCarRemoteFragment1 onStop");
	}
	
	private OnClickListener baojing_click = new OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// alerm stays null until an alarm_car_action broadcast has arrived, and until then
			// only a toast is shown.
			if (alerm == null) {
				DialogUtil.toast(mContext,getResources().getString(R.string.Network_data_transmission));
			} else {
				// Any exception inside, for example from a view that has no tag yet, is caught and
				// ignored, so the remaining steps are skipped.
				try {
					alphaAnimation2.cancel();	
					baojing_image.clearAnimation();
					baojing_image.setVisibility(ImageView.INVISIBLE);
					// The tag holds the alarm ID set by the receiver; dealing it posts the server
					// request with remark "1".
					if(!TextUtils.isEmpty(baojing_image.getTag().toString())){
						dealAlarm(baojing_image.getTag().toString(),"1");
					}
					if(!TextUtils.isEmpty(alermInfo)){
						showInfoDialog(alermInfo);
					}
				} catch (Exception e) {

				}
			}
		}
	};
	//处理消息id
	public void dealAlarm(final String alarmID,final String mark){
		// A null or empty ID sends nothing. Otherwise the body is
		// {"func":"deal_alarminfo","alarm_id":ID,"token":stored token,"alarm_remark":mark}, with
		// "0" passed to ConfigTools as the token fallback.
		if(!TextUtils.isEmpty(alarmID)){
			final HashMap<String, Object> req1 = new HashMap<String, Object>();
			req1.put("func", "deal_alarminfo");
			req1.put("alarm_id", alarmID);
			req1.put("token", ConfigTools.getConfigValue("token", "0"));
			req1.put("alarm_remark", mark);
			JSONObject json1 = new JSONObject(req1);
			Log.e("dealAlarm", "json1:" + json1.toString());
			doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
		}
	}
	private void doJsonObjectRequest(String Url, JSONObject jsonRequest) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST,
				Url, jsonRequest, this, this);
		// 20 000 ms timeout with zero retries, so a slow server produces one error after 20 s
		// rather than a repeated POST.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Tagging with QueryAlarmResultActivity's simple name means a RequestQueue.cancelAll with
		// that tag also cancels this request.
		jsonObjectRequest.setTag(QueryAlarmResultActivity.class.getSimpleName());
		mQueue.add(jsonObjectRequest);
	}
	
	private OnTouchListener gps_fd_image_click = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_UP toggles, so one tap flips the flag once; returning true for every
			// event consumes the gesture, so no click listener would fire on this view.
			switch (event.getAction()) {
		
			case MotionEvent.ACTION_UP:
				if (Constants.gps_fd_state) {
					Constants.gps_fd_state = false;
					gps_fd_image.setBackgroundResource(R.drawable.checkbox_off);
				} else {
					gps_fd_image.setBackgroundResource(R.drawable.checkbox_on);
					Constants.gps_fd_state= true;
				}
				// Persists the new state so it survives restarts, and onResume shows it again from
				// Constants.
				ConfigTools.setConfigValue("gps_fd_state", Constants.gps_fd_state);
				break;
			default:
				break;
			}
			return true;
		}
	};
	
	private OnClickListener obd_baojing_click = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			
			// Tapping the OBD alarm hides it and explains it in a dialog; unlike the main alarm
			// icon, no server request is sent.
			obd_baojing_image.clearAnimation();
			obd_baojing_image.setVisibility(ImageView.INVISIBLE);
			showInfoDialog(getResources().getString(R.string.obd_baojing));
		}
	};
	
	private void showInfoDialog(String str){
		CustomDialog_toast.Builder builder = new CustomDialog_toast.Builder(mContext);
		builder.setMessage(str);
		builder.setTitle(getResources().getString(R.string.pedo_prompt_title));
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming the dialog also resets StartUpMain.whatIllegalOpening to 0.
						StartUpMain.whatIllegalOpening = 0;
						dialog.dismiss();
					}
				});
		builder.create().show();
		
		
	}
	
	
	/**
	 * Walks the array by index, so position decides meaning; a shorter array updates only its
	 * leading entries and indices past 13 are ignored.
	 */
	public void update_car_ui(boolean[] carstate_arry){

		// Order matters: door entries 4 to 7 set window visibility, then window entries 8 to 11
		// overwrite it from the Constants door flags, and entry 13 overwrites the gps_image
		// background set by entry 0. For example, true at 4 shows the left front window, but with
		// Constants.left_f_door false entry 8 hides it again.
		for (int i = 0; i < carstate_arry.length; i++) {
			
			switch (i) {
			case 0://acc状态 启动
				if (carstate_arry[i]) {
					gps_image.setBackgroundResource(R.drawable.main_car_online);
					if (_animaition == null) {
						_animaition = (AnimationDrawable) engine_image.getDrawable();
						_animaition.setOneShot(false);
						_animaition.start();
					}
					engine_image.setVisibility(View.VISIBLE);
					
				} else {
					gps_image.setBackgroundResource(R.drawable.main_car_notonline);
					if (_animaition != null) {
						_animaition.stop();
						_animaition = null;
					}
					engine_image.setVisibility(View.GONE);
					// ACC off also hides and stops the moving animation, so a stopped engine never
					// shows the car driving.
					ani_image1.setVisibility(ImageView.GONE);
					if (M_animaition != null) {
						M_animaition.stop();
						M_animaition = null;
					}
				}
				break;
			case 1://车锁
				if (carstate_arry[i]) {
					lock_state_image.setBackgroundResource(R.drawable.lock_bg);//lock_bg
				}else {
					lock_state_image.setBackgroundResource(R.drawable.unlock_bg);//unlock_bg
				}
				break;
			case 2://动力状态
				if (carstate_arry[i]) {
					light_image.setVisibility(View.VISIBLE);
				}else {
					light_image.setVisibility(View.INVISIBLE);
				}
				break;
			case 3://尾箱
				if (carstate_arry[i]) {
					trunk_image.setBackgroundResource(R.drawable.trunk_open);
				}else {
					trunk_image.setBackgroundResource(R.drawable.trunk_close);
				}
				break;
			case 4://左前车门
				if (carstate_arry[i]) {
					left_front_window_image.setVisibility(ImageView.VISIBLE);//左前车窗
					front_left_door.setBackgroundResource(R.drawable.front_left_close);//左前车门
				}else {
					left_front_window_image.setVisibility(ImageView.INVISIBLE);
					front_left_door.setBackgroundResource(R.drawable.front_left_open);
				}
				break;
			case 5://左后车门
				if (carstate_arry[i]) {//left_back_window
					left_back_window_image.setVisibility(ImageView.VISIBLE);//左后车窗
					back_left_door.setBackgroundResource(R.drawable.back_left_close);//左后车门
				}else {
					left_back_window_image.setVisibility(ImageView.INVISIBLE);
					back_left_door.setBackgroundResource(R.drawable.back_left_open);
				}
				break;
			case 6://右前车门状态#key
				if (carstate_arry[i]) {
					right_front_window_image.setVisibility(ImageView.VISIBLE);
					front_right_door.setBackgroundResource(R.drawable.front_right_close);
				}else {
					right_front_window_image.setVisibility(ImageView.INVISIBLE);
					front_right_door.setBackgroundResource(R.drawable.front_right_open);
				}
				break;
			case 7://右后车门#key
				if (carstate_arry[i]) {
					right_back_window_image.setVisibility(ImageView.VISIBLE);
					back_right_door.setBackgroundResource(R.drawable.back_right_close);
				}else {
					right_back_window_image.setVisibility(ImageView.INVISIBLE);
					back_right_door.setBackgroundResource(R.drawable.back_right_open);
				}
				break;
			case 8://左前车窗#key
				if (carstate_arry[i]) {
					// True selects the plain window drawable and false the "_k" variant; either
					// way the window shows only while Constants.left_f_door is set, and cases 9 to
					// 11 follow the same rule with their own flags.
					if(Constants.left_f_door){
						left_front_window_image.setVisibility(ImageView.VISIBLE);
						left_front_window_image.setBackgroundResource(R.drawable.left_front_window);
					}else{
						left_front_window_image.setVisibility(ImageView.INVISIBLE);	
				}}else {
					if(Constants.left_f_door){
						left_front_window_image.setVisibility(ImageView.VISIBLE);
						left_front_window_image.setBackgroundResource(R.drawable.left_front_window_k);
					}else{
						left_front_window_image.setVisibility(ImageView.INVISIBLE);	
				}}
				break;
			case 9://左后车窗#key
				if (carstate_arry[i]) {
					if(Constants.left_b_door){
						left_back_window_image.setVisibility(ImageView.VISIBLE);
						left_back_window_image.setBackgroundResource(R.drawable.left_back_window);
					}else{
						left_back_window_image.setVisibility(ImageView.INVISIBLE);	
				}}else {
					if(Constants.left_b_door){
						left_back_window_image.setVisibility(ImageView.VISIBLE);
						left_back_window_image.setBackgroundResource(R.drawable.left_back_window_k);
					}else{
						left_back_window_image.setVisibility(ImageView.INVISIBLE);	
				}}
				break;
				
				
			case 10://右前车窗状态#key
				if (carstate_arry[i]) {
					if(Constants.right_f_door){
						right_front_window_image.setVisibility(ImageView.VISIBLE);
						right_front_window_image.setBackgroundResource(R.drawable.right_front_window);
					}else{
						right_front_window_image.setVisibility(ImageView.INVISIBLE);	
				}}else {
					if(Constants.right_f_door){
						right_front_window_image.setVisibility(ImageView.VISIBLE);
						right_front_window_image.setBackgroundResource(R.drawable.right_front_window_k);
					}else{
						right_front_window_image.setVisibility(ImageView.INVISIBLE);	
					}
				}
				break;
			case 11://右后车窗状态#key
				if (carstate_arry[i]) {
					if(Constants.right_b_door){
						right_back_window_image.setVisibility(ImageView.VISIBLE);
						right_back_window_image.setBackgroundResource(R.drawable.right_back_window);
					}else{
						right_back_window_image.setVisibility(ImageView.INVISIBLE);	
					}
				}else {
					if(Constants.right_b_door){
						right_back_window_image.setVisibility(ImageView.VISIBLE);
						right_back_window_image.setBackgroundResource(R.drawable.right_back_window_k);
					}else{
						right_back_window_image.setVisibility(ImageView.INVISIBLE);	
					}
				}
				break;
			case 12:
				if (carstate_arry[i]) {
					gps_fd_image.setBackgroundResource(R.drawable.checkbox_on);
				}else {
					gps_fd_image.setBackgroundResource(R.drawable.checkbox_off);
				}
				
				
				break;
				
			case 13:
				if (carstate_arry[i]) {
					gps_image.setBackgroundResource(R.drawable.main_car_online);
				}else {
					gps_image.setBackgroundResource(R.drawable.main_car_notonline);
				}
				break;
			default:
				break;
			}
		}
	}
	public void showBleTestDialog(View v) {
		View rootiew = getActivity().getLayoutInflater().inflate(R.layout.ble_cestest, null) ;
		TextView tvValueId = (TextView) rootiew.findViewById(R.id.tvValueId);
		Button btnButId = (Button)rootiew.findViewById(R.id.btnButId);
		LinearLayout layout = (LinearLayout) rootiew.findViewById(R.id.llBleLayoutid); 
		ScrollView view = (ScrollView)rootiew.findViewById(R.id.ScrolayotId); 
        // 创建PopupWindow对象
       
		final PopupWindow popupWindowText = new PopupWindow(rootiew, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// A background drawable is set so that the outside-touch and focus settings below can
		// dismiss the popup.
		popupWindowText.setBackgroundDrawable(new BitmapDrawable());
	
		btnButId.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing replaces StartUpMain's shared list with a fresh empty one, so the next
				// popup starts with no entries; tapping the text only closes the popup.
				StartUpMain.bleStringList = new ArrayList<String>();
				popupWindowText.dismiss();
			}
		});
		tvValueId.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindowText.dismiss();
			}
		});
		String name = "";
		// Joins the entries with a newline after each, e.g. ["a","b"] gives "a\nb\n"; an empty
		// list leaves the text empty.
		for(int j=0 ;  j<StartUpMain.bleStringList.size();j++){
			name += StartUpMain.bleStringList.get(j) + "\n";
		}
		tvValueId.setText(name);
		WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int xpos = manager.getDefaultDisplay().getWidth() / 2 - popupWindowText.getWidth() / 2;
		// 需要设置一下此参数，点击外边可消失
		popupWindowText.setOutsideTouchable(true);
		// 设置点击窗口外边窗口消失
		popupWindowText.setFocusable(true);
		// Centred on screen, then shifted 10 px right and down by the offsets.
		popupWindowText.showAtLocation(rootiew, Gravity.CENTER, 10, 10);
	}
	/**
	 * Handles the alarm broadcasts registered in onStart; it runs on the main thread, so it can
	 * update views directly.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction() ;
			if(action.equals("alarm_car_action")){
				Bundle bundle = intent.getExtras() ;
				// Stores the alarm text; its only use here is the null check in baojing_click.
				alerm = bundle.getString("ALARM_STRING");
			}else if(action.equals("alarm_id_action")){//警报消息
				StringBuffer cString = new StringBuffer();
				Bundle bundle = intent.getExtras() ;
				int alarmState = bundle.getInt("ALARM_STATE");
				String alarmId = bundle.getString("ALARM_ID");
				// The ID is tagged before the state check, so even a negative state replaces the
				// ID used when the alarm is dealt.
				baojing_image.setTag(alarmId);//警报的图标，设置警报消息ID值
				// States 0 to 12 each choose an icon and message; a state above 12 keeps the
				// previous icon and leaves the message empty, yet still goes through the
				// visibility step below.
				if(alarmState >= 0){
					switch (alarmState) {
					case 0:
						baojing_image.setImageResource(R.drawable.baojing_diaodian);
						cString.append(getResources().getString(R.string.Poweroffalarm));
						break;
					case 1:
						baojing_image.setImageResource(R.drawable.baojing_tingche);
						cString.append(getResources().getString(R.string.Parkingalarm));
						break;
					case 2:
						baojing_image.setImageResource(R.drawable.baojing_feifashiru);
						cString.append(getResources().getString(R.string.Illegal_into));
						break;
					case 3:
						baojing_image.setImageResource(R.drawable.baojing_weiyi);
						cString.append(getResources().getString(R.string.Displacement_alarm));	
						break;
					case 4:
						baojing_image.setImageResource(R.drawable.baojing_fangdaoqi);
						cString.append(getResources().getString(R.string.Burglar_alarm));	
						break;
					case 5:
						baojing_image.setImageResource(R.drawable.baojing_shiruwl);
						cString.append(getResources().getString(R.string.Prohibition_entering_the_fence));	
						break;
					case 6:
						baojing_image.setImageResource(R.drawable.baojing_shichuwl);
						cString.append(getResources().getString(R.string.No_exit_fence_alarm));	
						break;
					case 7:
						baojing_image.setImageResource(R.drawable.baojing_jinji);
						cString.append(getResources().getString(R.string.Emergency_alarm));	
						break;
					case 8:
						baojing_image.setImageResource(R.drawable.baojing_chaosu);
						cString.append(getResources().getString(R.string.Overspeedalarm));	
						break;
					case 9:
						baojing_image.setImageResource(R.drawable.baojing_zd);
						cString.append(getResources().getString(R.string.Vibration_alarm));	
						break;
					case 10:
						baojing_image.setImageResource(R.drawable.baojing_jinxianlu);
						cString.append(getResources().getString(R.string.Into_line_alarm));	
						break;
					case 11:
						baojing_image.setImageResource(R.drawable.baojing_chuxianlu);
						cString.append(getResources().getString(R.string.Alarm_circuit));	
						break;
					case 12:
						baojing_image.setImageResource(R.drawable.baojing_fc);
						cString.append(getResources().getString(R.string.Alarm_remove));	
						break;
					default:
						
						break;
					}
					// Sound, blinking and the history record happen only when the icon is not
					// already showing, so alarms arriving while it blinks update the tag and text
					// but are not recorded again.
					if(baojing_image.getVisibility() != View.VISIBLE ){
						alphaAnimation2.cancel();
						mActivity.playSound(3, 2);
						baojing_image.setVisibility(ImageView.VISIBLE);
						baojing_image.setAnimation(alphaAnimation2);
						alphaAnimation2.start();
						mActivity.InsertContent(Constants.CAR_ID,mActivity.getString(R.string.alarm_str), cString.toString(),StartUpMain.getDate_self());
					}
					// Kept for baojing_click, which shows it in a dialog when the user taps the
					// icon.
					alermInfo =  cString.toString(); 
				}
			}else if(action.equals("deal_alarm_car_action")){
				// Stops the blink and hides the icon without sending any request.
				alphaAnimation2.cancel();
				baojing_image.clearAnimation();
				baojing_image.setVisibility(ImageView.INVISIBLE);
			}
		}
	}

	
	@Override
	public void onErrorResponse(VolleyError VolleyError) {

	}

	@Override
	public void onResponse(JSONObject response) {
		// The response is only logged; nothing in the dashboard depends on it.
		Log.e("response", "response:" + response);
	}
	
}
