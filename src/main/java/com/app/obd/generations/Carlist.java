/*
 * Activity that lists the user's bound vehicles and drives device binding, unbinding and detail
 * lookups through one POST endpoint. Every request goes through doJsonObjectRequest with this
 * activity as both success and error listener, so onResponse tells replies apart by the echoed
 * "func" field and then by "status_code". The car list lives in the application object and in
 * three parallel arrays built by setSPData, and the adapter, row clicks and delete callbacks all
 * index them by the same position. Tapping a row chains query_dev_details into query_Additional,
 * keeping the device introduction in mDevInfo between the two replies and opening a screen chosen
 * by mActiontype. A MessageClient registered in onCreate and removed in onDestroy rebinds the
 * adapter when command 104 is posted.
 */
package com.app.obd.generations;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.adapter.CarListAdapter;
import com.app.obd.app.TjbApp;
import com.app.obd.bleutil.BluetoothController;
import com.app.obd.erweima.MipcaActivityCapture;
import com.app.obd.messagequeue.Command;
import com.app.obd.messagequeue.MessageClient;
import com.app.obd.messagequeue.MessageManager;
import com.app.obd.model.CarDetail;
import com.app.obd.model.CarItem;
import com.app.obd.model.DevDetail;
import com.app.obd.setting.Recharge;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.StringUtil;
import com.app.obd.view.CustomDialog_addDevice;
import com.app.obd.view.SlideListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加车辆选择的界面
 */
public class Carlist extends BaseActivity implements UiCallBack, Response.Listener<JSONObject>, Response.ErrorListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = Carlist.class.getSimpleName();
	private TextView main_image_add_dv;
	private ImageView main_image_back;
	private TextView key_text;
	private TextView car_text;
	private ImageView key_image;
	private ImageView car_image;
	private RelativeLayout car_layout;
	private RelativeLayout key_layout;
	private SlideListView lvCarList;
	/**
	 * Shared Volley queue taken from the application object; every request from this screen is
	 * tagged with the class's simple name.
	 */
	public RequestQueue mQueue;
	/**
	 * Last list parsed from a query_car_list reply after filtering by device type; the same list
	 * is handed to the application object and to Recharge.list.
	 */
	public List<CarItem> list;
	/**
	 * Wait dialog created only by AddDevice; any response or error dismisses it.
	 */
	private Dialog loadDialog;
	private Dialog addDialog;
	/**
	 * Kept so that an earlier out-of-range message is closed before a new one is shown, leaving at
	 * most one open.
	 */
	private Dialog messageDialog;
	private CarListAdapter adapter;
	// 车辆数组
	private String[] carNameArray;
	// 车辆ID
	private String[] carCodeArray;
	// 车辆DEV_SN
	private String[] carSNArray;
	public TjbApp app;
	/**
	 * When true at onResume the car list is queried again; every resume clears it, so one set
	 * causes one refresh.
	 */
	public static boolean isCarinof = false;
	/**
	 * Bluetooth controller singleton, used to drop the current link when the user picks a vehicle
	 * with a different MAC.
	 */
	BluetoothController CArcontroller = BluetoothController.getInstance();
	private CarListClient messageClient;
	/**
	 * Held as a field so onActivityResult can write the scanned text into the dialog that launched
	 * the scan.
	 */
	private CustomDialog_addDevice.Builder builder = null;
	// 二维码扫码
	private final static int SCANNIN_GREQUEST_CODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: preferences are loaded before any token read, the queue is set before any
		// request, views exist before setLvData uses lvCarList, and setSPData fills the arrays
		// from the cached list so delete callbacks have serial numbers before a fresh list
		// arrives.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_select);
		ConfigTools.getSharedPreferences(this);
		app = (TjbApp) getApplicationContext();
		mQueue = app.requestQueue;
		this.initViews();
		this.setLvData();
		this.setSPData(app.getList());
		this.query_car_brand();
		messageClient = new CarListClient(0);
		MessageManager.registerClient(messageClient);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy so that later posts of command 104 no longer touch this
		// activity's views.
		MessageManager.removeClient(messageClient);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isCarinof) {
			this.queryCarList();
		}
		isCarinof = false;
	}

	private void initViews() {
		main_image_add_dv = (TextView) this.findViewById(R.id.main_image_add_dv);
		main_image_back = (ImageView) this.findViewById(R.id.main_image_back);
		key_text = (TextView) findViewById(R.id.key_text);
		car_text = (TextView) findViewById(R.id.car_text);
		key_image = (ImageView) findViewById(R.id.key_image);
		car_image = (ImageView) findViewById(R.id.car_image);
		car_layout = (RelativeLayout) findViewById(R.id.car_layout);
		key_layout = (RelativeLayout) findViewById(R.id.key_layout);

		main_image_add_dv.setOnClickListener(this);
		main_image_back.setOnClickListener(this);
		car_layout.setOnClickListener(this);
		key_layout.setOnClickListener(this);
		lvCarList = (SlideListView) this.findViewById(R.id.lvCarList);
		lvCarList.setOnItemClickListener(this);
	}

	/**
	 * 获取车辆列表
	 */
	public void queryCarList() {
		// The token falls back to "0" when none is saved; the reply replaces the application list,
		// the arrays and the current selection in onResponse.
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_car_list");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		final JSONObject json = new JSONObject(req);
		this.doJsonObjectRequest(Constants.NEW_SERVER_URI, json);
	}

	/**
	 * Builds a new adapter over the application list each time; the delete callback maps a row
	 * position to carSNArray, which works because setSPData fills that array from the same list in
	 * the same order.
	 */
	private void setLvData() {
		if (app.getList() != null) {
			adapter = new CarListAdapter(this);
			adapter.setList(app.getList());
			lvCarList.setAdapter(adapter);
			adapter.setOnClickListenerEditOrDelete(new CarListAdapter.OnClickListenerEditOrDelete() {
				@Override
				public void OnClickListenerDelete(int position) {
					Carlist.this.DeleteDev(carSNArray[position]);
				}
			});
		} else {
			lvCarList.setAdapter(null);
		}
	}

	private void doJsonObjectRequest(String url, JSONObject json) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, json, this, this);
		// 20000 ms timeout, 0 retries and a 1.0 backoff multiplier, so each request is sent once
		// and fails to onErrorResponse after 20 seconds.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		jsonObjectRequest.setTag(Carlist.class.getSimpleName());
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * Does nothing unless this activity is hosted inside StartUpMain; otherwise it switches to tab
	 * 0 and starts locating the given cars.
	 */
	public void locationCar(List<CarItem> SelectedCars) {
		if (this.getParent() instanceof StartUpMain) {
			((StartUpMain) this.getParent()).changeTab(0);
			new Location().startLocationCar(SelectedCars);
		}
	}

	public void trackCar(List<CarItem> SelectedCars) {
		if (this.getParent() instanceof StartUpMain) {
			((StartUpMain) this.getParent()).changeTab(0);
			new Location().startTrackCar(SelectedCars);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_image_add_dv:
			showAddDeviceDialog();
			break;
		case R.id.main_image_back:
			finish();
			break;
		// The car and key tabs swap red and white styling, and the vehicle list is visible only
		// while the car tab is selected.
		case R.id.car_layout:
			key_layout.setBackgroundResource(R.drawable.dv_white_bg);
			key_image.setBackgroundResource(R.drawable.key_black_bg);
			key_text.setTextColor(getResources().getColor(R.color.black));
			car_layout.setBackgroundResource(R.drawable.dv_red_bg);
			car_image.setBackgroundResource(R.drawable.dv_car_white_bg);
			car_text.setTextColor(getResources().getColor(R.color.white));
			lvCarList.setVisibility(View.VISIBLE);

			break;
		case R.id.key_layout:
			key_layout.setBackgroundResource(R.drawable.dv_red_bg);
			key_image.setBackgroundResource(R.drawable.key_white_bg);
			key_text.setTextColor(getResources().getColor(R.color.white));
			car_layout.setBackgroundResource(R.drawable.dv_white_bg);
			car_image.setBackgroundResource(R.drawable.dv_car_black_bg);
			car_text.setTextColor(getResources().getColor(R.color.black));
			lvCarList.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * A new builder replaces the field on each call, so a scan result always goes to the most
	 * recently opened dialog.
	 */
	protected void showAddDeviceDialog() {
		builder = new CustomDialog_addDevice.Builder(this);
		builder.setErweimaButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getApplicationContext(), MipcaActivityCapture.class);
				// The scanner's result comes back through onActivityResult under request code 1.
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});
		builder.setTitle(getResources().getString(R.string.car_start_time));

		builder.setNegativeButton(getResources().getString(R.string.add_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.e(TAG, "Imei:" + builder.getText());
				// The typed or scanned text is sent as the IMEI with an empty city code.
				AddDevice(builder.getText(), "");

			}

		});

		addDialog = builder.create();
		addDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// Only a RESULT_OK return writes the "result" extra into the dialog; a cancelled scan
			// leaves the text unchanged.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// 显示扫描到的内容
				builder.setText(bundle.getString("result"));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are handled only when the sliding list reports it can accept a click.
		if (lvCarList.canClick()) {
			CarItem item = app.getList().get(position);
			// If a BLE MAC is already set and differs from the tapped car's, the new MAC and user
			// id are stored and the current link is disconnected; the same MAC keeps the link, and
			// an empty MAC is set without a disconnect.
			if (!StringUtil.isEmpty(Constants.DEVBLEMAC)) {
				if (!Constants.DEVBLEMAC.equals(item.getMac())) {
					Constants.DEVBLEMAC = item.getMac();
					Constants.UserBleId = item.getUser_id();
					CArcontroller.bleDisconnect();
				}
			} else {
				Constants.DEVBLEMAC = item.getMac();
				Constants.UserBleId = item.getUser_id();
			}

			// The device detail reply continues the chain by calling queryCarDetail for the
			// matching device id.
			String imei = item.getDev_SN();
			this.queryDevDetail(imei, item.getDev_id());
		}
	}

	/**
	 * An empty device id sends nothing; otherwise both detail screens get the id through their
	 * static select_id before the request goes out.
	 */
	private CarDetail queryCarDetail(String carCodes) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_Additional");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("dev_id", carCodes);
		if (!carCodes.equals("")) {
			CarDetailActivity.select_id = carCodes;
			CarInfoActivity.select_id = carCodes;
			final JSONObject json = new JSONObject(req);
			this.doJsonObjectRequest(Constants.NEW_SERVER_URI, json);
			Log.e(TAG, "json1" + req.get("func"));
		}
		return null;
	}

	/**
	 * An empty IMEI sends no request, so no detail screen opens.
	 */
	private void queryDevDetail(String imei, String dev_id) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_dev_details");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("dev_id", dev_id);
		req.put("IMEI", imei);
		if (!imei.equals("")) {
			final JSONObject json = new JSONObject(req);
			this.doJsonObjectRequest(Constants.NEW_SERVER_URI, json);
			Log.e(TAG, "json1" + req.get("func"));
		}
	}

	/**
	 * On a status 0 reply onResponse shows a success toast and queries the list again, so the
	 * deleted row disappears.
	 */
	private void DeleteDev(String imei) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "unBinding_device");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("IMEI", imei);
		if (!imei.equals("")) {
			final JSONObject json = new JSONObject(req);
			this.doJsonObjectRequest(Constants.NEW_SERVER_URI, json);
			Log.e(TAG, "json1" + req.get("func"));
		}
	}

	private void queryAllCarType() {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_all_car_type");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		final JSONObject json = new JSONObject(req);
		this.doJsonObjectRequest(Constants.NEW_SERVER_URI, json);
		Log.e(TAG, "json1" + req.get("func"));
	}

	/**
	 * The reply's data is parsed into CarBrand objects and stored on the application object.
	 */
	private void query_car_brand() {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_car_brands");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		final JSONObject json = new JSONObject(req);
		this.doJsonObjectRequest(Constants.NEW_SERVER_URI, json);
		Log.e(TAG, "json1" + req.get("func"));
	}

	/**
	 * The wait dialog is shown only when a request is actually sent, since an empty IMEI skips
	 * both.
	 */
	public void AddDevice(String imei, String cityCode) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "binding_device");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("IMEI", imei);
		if (!imei.equals("")) {
			loadDialog = DialogUtil.showWaitDialog(Carlist.this, getString(R.string.wait));
			final JSONObject json = new JSONObject(req);
			Log.e(TAG, "binding_device:" + imei);
			this.doJsonObjectRequest(Constants.NEW_SERVER_URI, json);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// One generic toast serves every request, since an error carries no "func" to tell them
		// apart.
		DialogUtil.toast(this, this.getResources().getString(R.string.response_send_fail));

		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		Log.e(TAG, "onResponse===========:" + response.toString());
		// Dismissed on every reply, not just binding replies, because loadDialog is the only wait
		// dialog.
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
		try {
			// String.valueOf lets numeric and string values compare as text; a missing key throws
			// JSONException, which the catch below logs and the rest of the reply is skipped.
			String statusCode = String.valueOf(response.get("status_code"));
			String fun_str = String.valueOf(response.get("func"));
			// Binding replies are handled here, before the general status check; a status 0
			// binding reply matches no branch below.
			if ("binding_device".equals(fun_str)) {
				// 添加设备
				if ("0".equals(statusCode)) {
					if (addDialog != null) {
						addDialog.dismiss();
					}
					String imei = String.valueOf(response.get("imei"));
					String dev_id = String.valueOf(response.get("dev_id"));
					// Marks the flow so that the query_Additional reply that follows opens
					// CarInfoActivity instead of CarDetailActivity.
					mActiontype = CheckCarInfoAction;
					queryDevDetail(imei, dev_id);

				} else if ("18".equals(statusCode)) {// 地区码错误
					// Status 18 shows a message with the server's area_code appended to the
					// out-of-range text.
					String areaCode = String.valueOf(response.get("area_code"));

					if (messageDialog != null && messageDialog.isShowing()) {
						messageDialog.dismiss();
					}
					messageDialog = DialogUtil.ShowMessageDialog(this,
							null, getString(R.string.bind_out_of_range) + areaCode);
				} else {
					DialogUtil.toast(this, getString(R.string.add_fail));
				}
			}

			if (statusCode.equals("0")) {

				if (fun_str.equals("query_car_list")) {
					// A JSON null in data turns into the string "null" through String.valueOf,
					// which is treated like no cars.
					String carlist = String.valueOf(response.get("data"));
					if (!carlist.equals("null")) {
						Type type = new TypeToken<ArrayList<CarItem>>() {
						}.getType();
						this.list = gson.fromJson(carlist, type);
						// Walks backwards so removing an entry does not shift indices still to be
						// visited; with three entries where indices 2 and 0 fail, index 2 goes
						// first, then 0, leaving the original index 1 at position 0.
						for (int i = this.list.size() - 1; i >= 0; i--) {
							if (this.list.get(i).getDev_type() != Integer
									.parseInt(Constants.carNumber1) && this.list.get(i).getDev_type()!= Integer
									.parseInt(Constants.carNumber3) ) {
								this.list.remove(i);
							}
						}
						if (this.list != null && this.list.size() > 0) {
							app.setList(list);
							Recharge.list = this.list;
							this.setLvData();
							// Command 104 also reaches this activity's own CarListClient, which
							// rebinds the adapter to the list just set.
							Command cmd = new Command();
							cmd.setCommandId(104);
							MessageManager.postMessage(cmd);
							// The arrays are rebuilt from the filtered list before index 0 is
							// read, so carCodeArray[0] is the first kept car.
							this.setSPData(app.getList());
							// With no saved car the first car is selected and saved; a saved car
							// still present stays the control target, otherwise selection falls
							// back to the first car.
							if (Constants.CAR_ID.equals("")) {
								Constants.CAR_ID = carCodeArray[0];
								Constants.CAR_NUM = carNameArray[0];
								Constants.Dev_SN = carSNArray[0];
								Constants.ITEM_POSITION = 0;
								ConfigTools.setConfigValue(Constants.username, Constants.CAR_ID);
								ConfigTools.setConfigValue("postion", Constants.ITEM_POSITION);
								ConfigTools.setConfigValue(Constants.car_number, carNameArray[0]);
								ConfigTools.setConfigValue("DEV_SN", carSNArray[0]);
								app.setControlTarget(carCodeArray[0]);
							} else {
								if (StartUpMain.isHave(carCodeArray, Constants.CAR_ID)) {
									app.setControlTarget(Constants.CAR_ID);
								} else {
									Constants.CAR_ID = carCodeArray[0];
									Constants.CAR_NUM = carNameArray[0];
									Constants.Dev_SN = carSNArray[0];
									Constants.ITEM_POSITION = 0;
									ConfigTools.setConfigValue(Constants.username, Constants.CAR_ID);
									ConfigTools.setConfigValue("postion", Constants.ITEM_POSITION);
									ConfigTools.setConfigValue(Constants.car_number, carNameArray[0]);
									ConfigTools.setConfigValue("DEV_SN", carSNArray[0]);
									app.setControlTarget(carCodeArray[0]);
								}
							}
						} else {
							// Every car was filtered out, so the selection and its saved values
							// are cleared and the list is emptied.
							Constants.CAR_ID = "";
							Constants.CAR_NUM = "";
							Constants.Dev_SN = "";
							Constants.ITEM_POSITION = 0;
							ConfigTools.setConfigValue(Constants.username, Constants.CAR_ID);
							ConfigTools.setConfigValue("postion", Constants.ITEM_POSITION);
							ConfigTools.setConfigValue(Constants.car_number, Constants.CAR_NUM);
							ConfigTools.setConfigValue("DEV_SN", Constants.Dev_SN);
							app.setList(null);
							setLvData();
						}
					} else {
						// Same reset as above for a reply whose data is null.
						Constants.CAR_ID = "";
						Constants.CAR_NUM = "";
						Constants.Dev_SN = "";
						Constants.ITEM_POSITION = 0;
						ConfigTools.setConfigValue(Constants.username, Constants.CAR_ID);
						ConfigTools.setConfigValue("postion", Constants.ITEM_POSITION);
						ConfigTools.setConfigValue(Constants.car_number, Constants.CAR_NUM);
						ConfigTools.setConfigValue("DEV_SN", Constants.Dev_SN);
						app.setList(null);
						setLvData();
					}
				} else if (fun_str.equals("query_Additional")) {
					{
						String ss = String.valueOf(response.get("data"));
						Type type = new TypeToken<ArrayList<CarDetail>>() {
						}.getType();
						ArrayList<CarDetail> cars = gson.fromJson(ss, type);
						// An empty or absent result resets the pending action, so a later row tap
						// opens CarDetailActivity.
						if (cars == null || cars.isEmpty()) {
							mActiontype = NoneAction;
							DialogUtil.toast(this, getString(R.string.Query_vehicle_failure));
							return;
						}
						CarDetail item = cars.get(0);
						// After a bind the car opens CarInfoActivity; after a row tap it opens
						// CarDetailActivity, and both carry the introduction saved from the
						// preceding device detail reply.
						if (mActiontype == CheckCarInfoAction) {
							mActiontype = NoneAction;
							item.setDev_info(mDevInfo);
							Intent i = new Intent(this, CarInfoActivity.class);
							i.putExtra("car_detail", item);
							startActivity(i);
						} else {
							item.setDev_info(mDevInfo);
							Intent i = new Intent(this, CarDetailActivity.class);
							i.putExtra("car_detail", item);
							startActivity(i);
						}
					}

				} else if (fun_str.equals("query_dev_details")) {
					String ss = String.valueOf(response.get("data"));
					if (!ss.equals("null")) {
						Type type = new TypeToken<ArrayList<DevDetail>>() {
						}.getType();
						ArrayList<DevDetail> dev = gson.fromJson(ss, type);
						// Only the first device record in the reply is used.
						DevDetail item = dev.get(0);
						Log.e("getDev_type", "getDev_type===========================" + item.getDev_type());
						// Only the two configured device types go on to the vehicle detail
						// request; others end with a toast.
						if (Constants.carNumber1.equals(item.getDev_type()) || Constants.carNumber3.equals(item.getDev_type())) {
							mDevInfo = item.getDev_introduce();
							queryCarDetail(item.getDev_id());
						} else {
							DialogUtil.toast(this, getString(R.string.vehicle_failure));
						}
					} else {
						DialogUtil.toast(this, getString(R.string.device_failure));
					}
				} else if (fun_str.equals("unBinding_device")) {
					DialogUtil.toast(this, getString(R.string.delete_suc));
					queryCarList();
				} else if (fun_str.equals("query_car_brands")) {
					String ss = String.valueOf(response.get("data"));
					Type type = new TypeToken<ArrayList<CarBrand>>() {
					}.getType();
					ArrayList<CarBrand> temp = gson.fromJson(ss, type);
					app.setCarBrandList(gson.fromJson(ss, type));
				}

			} else {
				// Non-zero statuses get a toast per function; binding replies were handled above
				// and query_car_brands fails silently.
				if (fun_str.equals("unBinding_device")) {
					DialogUtil.toast(this, getString(R.string.delete_fail));
				} else if (fun_str.equals("query_car_list")) {
					DialogUtil.toast(this, getString(R.string.Update_vehicle_failure));
				} else if (fun_str.equals("query_Additional")) {
					DialogUtil.toast(this, getString(R.string.Query_vehicle_failure));
				} else if (fun_str.equals("query_dev_details")) {
					DialogUtil.toast(this, getString(R.string.Query_vehicle_failure));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 填充车辆名称、ID 和 DEV_SN 数组
	 */
	public void setSPData(List<CarItem> list) {
		// A null list leaves arrays from an earlier call in place; otherwise index i of each array
		// describes list element i, matching adapter row i.
		if (list != null) {
			int num = list.size();
			carNameArray = new String[num];
			carCodeArray = new String[num];
			carSNArray = new String[num];
			carNameArray[0] = getResources().getString(R.string.select_car);
			for (int i = 0; i < num; i++) {
				carNameArray[i] = list.get(i).getDev_car_number();
				carCodeArray[i] = list.get(i).getDev_id();
				carSNArray[i] = list.get(i).getDev_SN();
			}
		}
	}

	/**
	 * Listener registered with MessageManager under type 0 for the life of the activity.
	 */
	private class CarListClient extends MessageClient {

		public CarListClient(int type) {
			super(type);
		}

		@Override
		public int postMessage(Command cmd) {
			int commandID = cmd.getCommandId();
			cmd.getCommandData();
			switch (commandID) {
			case 104:
				// Reuses the adapter already on the list when there is one, then points it at the
				// current application list and refreshes the rows.
				if (lvCarList.getAdapter() == null) {
					adapter = new CarListAdapter(Carlist.this);
				} else {
					adapter = (CarListAdapter) lvCarList.getAdapter();
				}
				adapter.setList(app.getList());
				lvCarList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

			// Returns 0 for every command, handled or not.
			return 0;
		}

	}

	/**
	 * Chooses which detail screen the query_Additional reply opens; only a successful bind sets
	 * CheckCarInfoAction, and it goes back to NoneAction once used or when the lookup returns
	 * nothing.
	 */
	private int mActiontype;
	private final static int NoneAction = 0;
	private final static int CheckCarInfoAction = 1;
	/**
	 * Device introduction from the last usable query_dev_details reply, copied onto the CarDetail
	 * before a detail screen starts.
	 */
	private String mDevInfo;
}
