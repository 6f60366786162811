/*
 * Main screen after login: three remote-control pages in a ViewPager and a right-hand drawer menu.
 * onCreate restores the user and car from preferences. It then asks the server for the car list,
 * chooses the current car and starts the background services. A broadcast receiver turns
 * car-state, Bluetooth-link and tyre broadcasts into messages for the Handlers that pages register
 * through setHandler1/2/3. Commands go over Bluetooth when the link is up and otherwise as a
 * "bluetooth_control" broadcast. Each command is also logged in OrderTable, and sounds come from
 * one SoundPool.
 */
package com.app.obd.generations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.MethodQueune.MethodManager;
import com.app.obd.MethodQueune.MethodModel;
import com.app.obd.app.TjbApp;
import com.app.obd.bleutil.AutomaticBleService;
import com.app.obd.bleutil.BluetoothController;
import com.app.obd.control.DatabaseSQL;
import com.app.obd.fragment.TaiYaFragment2;
import com.app.obd.mode.OrderMode;
import com.app.obd.model.CarItem;
import com.app.obd.model.CarLocationItem;
import com.app.obd.model.TaiYaModel;
import com.app.obd.model.OperationResponse;
import com.app.obd.service.BlueToothControlService;
import com.app.obd.service.TJBService;
import com.app.obd.util.MultiLanguageUtil;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.view.BleCarRemoteFragment1;
import com.app.obd.view.CarRemoteFragment2;
import com.app.obd.view.CarRemoteFragment3;
import com.app.obd.view.MenuRightFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Main screen after login: the remote-control pages and the right-hand menu.
 */
public class StartUpMain extends FragmentActivity implements Response.Listener<JSONObject>, Response.ErrorListener {

	private static final String TAG = StartUpMain.class.getSimpleName();
	/**
	 * Replaced on each onCreate and set to null in onDestroy; it handles only message 35, which
	 * shows the Bluetooth-connect-failure toast.
	 */
	public static Handler mHandler;
	public static List<String> bleStringList = new ArrayList<String>();
	public static int mNoConnectionDev;
	public static int mBleSaoMiaoCount;
	public static int whatIllegalOpening;
	/**
	 * "1" means online; updateCar overwrites it with each "online" extra.
	 */
	public static String Online_state = "1";

	public boolean mEngineStartStype;
	/**
	 * Filled by updateCar in a fixed order: 13 flags from Constants, then the online flag at index
	 * 13.
	 */
	public boolean[] CAR_fragment1_State = new boolean[14];
	/**
	 * Registered by the pages; they stay null until set, and every sender checks for null first.
	 */
	private Handler handler1, handler2, handler3;
	private ViewPager mViewPager;
	private DrawerLayout mDrawerLayout;
	private TextView car_tvTitleText;
	private SoundPool sp;
	/**
	 * Maps sound numbers 1 to 7 to the SoundPool ids of the seven raw clips.
	 */
	private HashMap<Integer, Integer> spMap;
	private TjbApp app;
	private Gson gson = new Gson();

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped with the chosen locale before the activity uses it.
		super.attachBaseContext(MultiLanguageUtil.setLocal(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must run before any getConfigValue/setConfigValue call below.
		ConfigTools.getSharedPreferences(this);
		app = (TjbApp) getApplication();
		app.setmContext(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("loginUserName") != null) {
			ConfigTools.setConfigValue("LoginUsername", extras.getString("loginUserName"));
		}
		Constants.username = ConfigTools.getConfigValue("username", "");
		// A car already chosen in memory is kept; otherwise the stored id is read from a
		// preference keyed by the user name.
		if (Constants.CAR_ID.equals("")) {
			Constants.CAR_ID = ConfigTools.getConfigValue(Constants.username, "");
		}
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 35) {
					DialogUtil.toast(StartUpMain.this, getString(R.string.ble_connect_fail));
				}
			}
		};
		initSoundPool();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		car_tvTitleText = (TextView) findViewById(R.id.car_tvTitleText);
		car_tvTitleText.setText(Constants.CAR_NUM);
		((Button) findViewById(R.id.car_btnTitleRight)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(GravityCompat.END);
			}
		});
		// The pages are created once, and the adapter hands back these same instances for each
		// position.
		final Fragment[] pages = { new BleCarRemoteFragment1(), new CarRemoteFragment2(), new CarRemoteFragment3() };
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		getSupportFragmentManager().beginTransaction().replace(R.id.id_right_menu_frame, new MenuRightFragment()).commit();

		IntentFilter filter = new IntentFilter("Update_car_action");
		for (String action : new String[] { "action.complete.connect", "action.connected.one.device", "action.receive.message", "action.stop.connect" }) {
			filter.addAction(action);
		}
		registerReceiver(carReceiver, filter);
		// The request is asynchronous; the car is chosen and the services are started in
		// onResponse, or the fallback runs in onErrorResponse.
		queryCarList();
		startService(new Intent(this, AutomaticBleService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Constants.mMainInterface = true;
		car_tvTitleText.setText(Constants.CAR_NUM);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Constants.mMainInterface = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Volley does not deliver responses for requests cancelled by tag, so neither callback
		// runs on a destroyed activity.
		TjbApp.requestQueue.cancelAll(TAG);
		stopService(new Intent(this, TJBService.class));
		stopService(new Intent(this, BlueToothControlService.class));
		stopService(new Intent(this, AutomaticBleService.class));
		mHandler = null;
		unregisterReceiver(carReceiver);
		sp.release();
	}

	/** Loads the account's cars into TjbApp; TJBService then watches them for alarms. */
	public void queryCarList() {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_car_list");
		// Without a stored token the request is sent with "0".
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.NEW_SERVER_URI, new JSONObject(req), this, this);
		// 20-second timeout, no retries, backoff multiplier 1.0.
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		request.setTag(TAG);
		TjbApp.requestQueue.add(request);
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			// status_code is compared as a string, so a numeric 0 and the text "0" both pass; any
			// other func or status is ignored.
			if ("query_car_list".equals(response.optString("func")) && "0".equals(String.valueOf(response.get("status_code")))) {
				Type type = new TypeToken<ArrayList<CarItem>>() {}.getType();
				List<CarItem> list = gson.fromJson(String.valueOf(response.get("data")), type);
				// A JSON null "data" becomes the text "null", for which Gson returns null.
				if (list == null) { // "data" null: no cars
					list = new ArrayList<CarItem>();
				}
				// Only devices whose type equals carNumber1 or carNumber3 are kept, as in Carlist.
				for (int i = list.size() - 1; i >= 0; i--) {
					// A non-numeric carNumber1 or carNumber3 throws here, and the outer catch only
					// logs it.
					if (list.get(i).getDev_type() != Integer.parseInt(Constants.carNumber1) && list.get(i).getDev_type() != Integer.parseInt(Constants.carNumber3)) {
						list.remove(i);
					}
				}
				app.setList(list);
				ConfigTools.saveCarList(this, list); // AutomaticBleService reads the cars' MACs from it
				if (list.size() > 0) {
					// The current car is kept when it is still among the account's cars; otherwise
					// the first car becomes current and is persisted.
					if (!isHave(app.getCarCodeArray(), Constants.CAR_ID)) {
						CarItem item = list.get(0);
						Constants.CAR_ID = item.getDev_id();
						Constants.CAR_NUM = item.getDev_car_number();
						Constants.Dev_SN = item.getDev_SN();
						ConfigTools.setConfigValue(Constants.username, Constants.CAR_ID);
						ConfigTools.setConfigValue(Constants.car_number, Constants.CAR_NUM);
						ConfigTools.setConfigValue("DEV_SN", Constants.Dev_SN);
					}
					// Each car whose id equals CAR_ID writes its MAC, user id and default-device
					// setting.
					for (CarItem item : list) { // the current car's Bluetooth module, as EquipmentSelectionActivity sets it
						if (item.getDev_id().equals(Constants.CAR_ID)) {
							Constants.DEVBLEMAC = item.getMac();
							Constants.UserBleId = item.getUser_id();
							ConfigTools.setConfigValue(Constants.Ble_default_Dev, item.getDev_id());
						}
					}
					Intent intent = new Intent(this, TJBService.class);
					intent.putExtra("carcodestr", app.getCarCodesStr());
					intent.putExtra("loginusinid", ConfigTools.getConfigValue("loginusinid", "0"));
					startService(intent);
					startService(new Intent(this, BlueToothControlService.class));
				} else {
					Constants.CAR_ID = "";
					Constants.CAR_NUM = "";
					Constants.Dev_SN = "";
					ConfigTools.setConfigValue(Constants.username, Constants.CAR_ID);
					ConfigTools.setConfigValue(Constants.car_number, Constants.CAR_NUM);
					ConfigTools.setConfigValue("DEV_SN", Constants.Dev_SN);
				}
				car_tvTitleText.setText(Constants.CAR_NUM);
			}
		} catch (Exception e) {
			Log.e(TAG, "query_car_list", e);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtil.toast(this, getString(R.string.response_send_fail));
		// Started even when the car list fails to load.
		startService(new Intent(this, BlueToothControlService.class)); // polls the stored car
	}

	public void setHandler1(Handler handler) {
		handler1 = handler;
	}

	public void setHandler2(Handler handler) {
		handler2 = handler;
	}

	public void setHandler3(Handler handler) {
		handler3 = handler;
	}

	public void changeTab(int index) {
		mViewPager.setCurrentItem(index);
	}

	/** True when a car is bound or chosen; otherwise asks the user to add one. */
	public boolean check_add_Car() {
		// Either an id already chosen or a loaded non-empty list counts; only the false case shows
		// the toast.
		if (!Constants.CAR_ID.equals("") || (app.getList() != null && app.getList().size() > 0)) {
			return true;
		}
		DialogUtil.toast(this, getString(R.string.toast_1));
		return false;
	}

	/** True when a command can reach the car: over the Bluetooth link, or through the server for a chosen car. */
	public boolean checkBle_Car() {
		// When the Bluetooth link is on, check_add_Car is not called, so no toast appears.
		return (Constants.BLESTYPE && Constants.mBleSwitch) || check_add_Car();
	}

	public void SS_fuction() {
		// The first argument indexes both kz_Str and the sound choice: lock 1, unlock 0, trunk 2,
		// find-car 5.
		control(1, Constants.data1_lock, R.string.instructions_lock);
	}

	public void KS_fuction() {
		control(0, Constants.data1_unlock, R.string.instructions_unlock);
	}

	public void getOpenTrunkTouch() {
		control(2, Constants.data1_open_trunk, R.string.instructions_open);
	}

	public void XC_fuction() {
		// Find-car has no Bluetooth code, so it always goes out as the broadcast.
		control(5, null, R.string.method_findcar);
	}

	/** Over the Bluetooth link when it is up, else BlueToothControlService sends it through the device port; noted in OrderTable. */
	private void control(int index, String bleCode, int textId) {
		// Logged before sending, whether or not the command gets through.
		InsertContent(Constants.CAR_ID, getString(R.string.control_str), getString(textId), getDate_self());
		// If write() returns false, execution falls through to the broadcast path.
		if (bleCode != null && Constants.BLESTYPE && Constants.mBleSwitch && BluetoothController.getInstance().write(bleCode)) {
			// The trunk plays sound 6 (raws[5], houbx) and the other commands play sound 2
			// (raws[1], lock).
			playSound(index == 2 ? 6 : 2, 0);
			return;
		}
		Intent intent = new Intent("bluetooth_control");
		intent.putExtra("BLUETOOTH_STRING", Constants.kz_Str[index]);
		sendBroadcast(intent);
	}

	/** The car state from BlueToothControlService and the Bluetooth link's broadcasts from AutomaticBleService. */
	private BroadcastReceiver carReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("Update_car_action")) {
				updateCar(intent.getStringExtra("online"));
			} else if (action.equals("action.complete.connect")) {
				// Connects to the first device in the list, if any.
				if (AutomaticBleService.bleList.size() > 0) {
					BluetoothController.getInstance().connect(AutomaticBleService.bleList.get(0));
				}
			} else if (action.equals("action.connected.one.device")) {
				Constants.mConnectedToTheDeviceStype = true;
				if (BleCarRemoteFragment1.progressDialog != null) {
					BleCarRemoteFragment1.progressDialog.dismiss();
				}
				displayBluetoothCarView(true);
			} else if (action.equals("action.stop.connect")) {
				Constants.mConnectedToTheDeviceStype = false;
				Constants.BLESTYPE = false;
				displayBluetoothCarView(false);
			} else if (action.equals("action.receive.message")) {
				// Only single spaces separate tokens, so a double space yields an empty token that
				// fails the hex parse.
				readTyres(intent.getStringExtra("message").trim().split(" "));
			}
		}
	};

	/** Shows the state flags that BlueToothControlService decoded, the online state and the last position's figures. */
	private void updateCar(String online) {
		// This order is the index contract for CAR_fragment1_State readers, e.g. index 0 is
		// Engine_state and index 13 is online.
		boolean[] state = { Constants.Engine_state, Constants.Door_lock, Constants.light_state, Constants.trunk_State, Constants.left_f_door,
				Constants.left_b_door, Constants.right_f_door, Constants.right_b_door, Constants.left_f_state, Constants.left_b_state,
				Constants.right_f_state, Constants.right_b_state, Constants.gps_fd_state, "1".equals(online) };
		// Copied into the existing array rather than replacing it, so references held elsewhere
		// see the new values.
		System.arraycopy(state, 0, CAR_fragment1_State, 0, state.length);
		Online_state = online;
		List<CarLocationItem> locations = BlueToothControlService.locationList;
		// Only the first location is shown; a null or empty list skips every figure message.
		CarLocationItem item = locations == null || locations.isEmpty() ? null : locations.get(0);
		if (handler1 != null) {
			handler1.sendEmptyMessage(0);
			// Messages 12 and 13 both carry the online string as obj.
			handler1.obtainMessage(12, online).sendToTarget();
			handler1.obtainMessage(13, online).sendToTarget();
			if (item != null) {
				handler1.obtainMessage(1, item.getGps_power()).sendToTarget();
				handler1.obtainMessage(8, item.getGps_speed()).sendToTarget();
			}
		}
		if (handler3 != null && item != null) {
			handler3.obtainMessage(4, item.getGps_mileage()).sendToTarget();
			handler3.obtainMessage(8, item.getGps_speed()).sendToTarget();
			handler3.obtainMessage(9, item.getGps_oil()).sendToTarget();
		}
	}

	/** A tyre frame from the car's module: "C1 01", then pressure (kPa/3.144) and temperature (°C+55) of FL, FR, BL, BR in hex. */
	private void readTyres(String[] b) {
		// Needs the two header tokens plus eight values; extra tokens are ignored.
		if (b.length < 10 || !b[0].equals("C1") || !b[1].equals("01")) {
			return;
		}
		double[] v = new double[8];
		for (int i = 0; i < 8; i++) {
			int x = Integer.parseInt(b[i + 2], 16);
			// Even slots hold pressure and odd slots temperature. For example hex 40 = 64 gives
			// round(201.216)/100 = 2.01, and hex 5A = 90 gives 90 - 55 = 35.
			v[i] = i % 2 == 0 ? Math.round(x * 3.144) / 100.0 : x - 55;
		}
		// The values land in the shared TjbApp model, and message 15 tells handler2 to read it.
		TaiYaModel m = TjbApp.taiyaModel;
		m.setFrontLeftPressure(v[0]);
		m.setFrontLeftTemperature(v[1]);
		m.setFrontRightPressure(v[2]);
		m.setFrontRightTemperature(v[3]);
		m.setBackLeftPressure(v[4]);
		m.setBackLeftTemperature(v[5]);
		m.setBackRightPressure(v[6]);
		m.setBackRightTemperature(v[7]);
		if (handler2 != null) {
			handler2.sendEmptyMessage(15);
		}
	}

	public void displayBluetoothCarView(boolean show) {
		// The flag is set before handler1 is told to redraw, so the page reads the new value.
		Constants.mBleSwitch = show;
		if (handler1 != null) {
			handler1.sendEmptyMessage(0);
		}
	}

	private void initSoundPool() {
		// Up to 7 clips can play at once.
		sp = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
		spMap = new HashMap<Integer, Integer>();
		int[] raws = { R.raw.e_start, R.raw.lock, R.raw.baoj, R.raw.baojing_xc, R.raw.baojing2, R.raw.houbx, R.raw.xihuo };
		for (int i = 0; i < raws.length; i++) {
			// Keys start at 1, so sound n plays raws[n - 1].
			spMap.put(i + 1, sp.load(this, raws[i], 1));
		}
	}

	public void playSound(int sound, int loop) {
		// Silent when sound is off or the number has no loaded clip.
		if (Constants.sound_switch && spMap.get(sound) != null) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Plays at the music stream's current level, e.g. 6 of 15 gives 0.4.
			float volumnRatio = am.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			sp.play(spMap.get(sound), volumnRatio, volumnRatio, 1, loop, 1);
		}
	}

	/** Writes a control or alarm note into OrderTable, which GridActivity lists. */
	public void InsertContent(String carId, String state, String content, String date) {
		OrderMode ordermode = new OrderMode();
		ordermode.setCar_ID(carId);
		ordermode.setState(state);
		ordermode.setContent(content);
		ordermode.setDate(date);
		// Called after every setter and before the insert.
		ordermode.UpdateAttribute();
		new DatabaseSQL("content://com.app.obd.generations.database/OrderTable", this).insert(ordermode);
	}

	/** A command sent by a settings screen: followed in MethodManager until its result. */
	public void queryResult(String result, String requestMsg, String carName, String carCode) {
		final MethodModel model = new MethodModel(result, requestMsg, System.currentTimeMillis());
		model.setCarName(carName);
		model.setCarCode(carCode);
		MethodManager.getInstance(app).registerClient(model);
		// Polls on the main thread, calling postMethod every 2 s until the model is in the
		// completed list or postMethod returns false.
		final Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!MethodManager.getCompletedList().contains(model) && MethodManager.postMethod(model)) {
					handler.postDelayed(this, 2000);
				}
			}
		});
	}

	/** Asks once for the command's result; a final one completes the model. */
	public void queryResultAgain(final MethodModel model) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_operator_result");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		// The server identifies the command by the model's operation id.
		req.put("cmd_index", model.getOprId());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.NEW_SERVER_URI2, new JSONObject(req),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if ("0".equals(String.valueOf(response.get("status_code")))) {
								Type type = new TypeToken<ArrayList<OperationResponse>>() {}.getType();
								// An empty data list throws on get(0), which is only logged.
								List<OperationResponse> list = gson.fromJson(response.getString("data"), type);
								String r = list.get(0).getCmd_result();
								// "2" counts as success and "3" as failure; any other result
								// leaves the model registered, so polling goes on.
								if (r.equals("2") || r.equals("3")) {
									model.setMethodResult(getString(r.equals("2") ? R.string.suc_str : R.string.fail_str));
									model.setDeviceBack(true);
									MethodManager.removeClient(model);
								}
							}
						} catch (Exception e) {
							Log.e(TAG, "query_operator_result", e);
						}
					}
				}, this);
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		request.setTag(TAG);
		TjbApp.requestQueue.add(request);
	}

	/** Refreshes the car state now. */
	public void Start_getState_runnable() {
		startService(new Intent(this, BlueToothControlService.class));
	}

	public static String getDate_self() {
		// Uses the same date format as the tyre page.
		return TaiYaFragment2.getDate_self();
	}

	/**
	 * A null array or a null s gives false, and null entries are skipped.
	 */
	public static boolean isHave(String[] arr, String s) {
		if (arr == null) {
			return false;
		}
		for (String item : arr) {
			if (item != null && item.equals(s)) {
				return true;
			}
		}
		return false;
	}

	/** The Bluetooth link dropped. */
	public static void setMhoyr() {
		Constants.mBleSwitch = false;
	}

	/** No car MAC to scan for: the Bluetooth view stays off. */
	public static void setMhoyrFlse() {
		Constants.ble_fd_state = false;
	}
}
