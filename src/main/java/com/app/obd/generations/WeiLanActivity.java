/*
 * Lets the user draw a circular geofence for the current car on an AMap map, then send it to the
 * server or close it. On create it requests the car's last GPS fix and any stored fence. Volley
 * replies reach onResponse, which hands location and fence data through mHandler to initLatLng and
 * getFence. The center (sydney) and radius change through map taps, marker taps, the seek bar and
 * the +/- buttons; they are shown in GCJ-02 and converted to WGS-84 when sent. After the server
 * accepts a set or close command, cmd_index_runnable polls the command result every 2 seconds
 * until success, failure or timeout, and isSetOrDelete blocks a second command meanwhile.
 */
package com.app.obd.generations;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.model.CarLocationItem;
import com.app.obd.model.FenceModel;
import com.app.obd.model.OperationResponse;
import com.app.obd.utils.AppUtil;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.GPSUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/** 电子围栏 wei_lan **/
public class WeiLanActivity extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener,
		Response.Listener<JSONObject>, Response.ErrorListener {

	private static final String TAG =  WeiLanActivity.class.getSimpleName();
	private Gson gson;
	private View btn_people_location;
	private MapView mMapView;
	private AMap aMap;
	private UiSettings uiSettings;

	private Button mBtnConfirm, mBtnClose;
	private TextView mTxtCurrWei;
	private ImageView mImgWeiJia, mImgWeiJian, mRdSwitchOut, mRdSwitchIn;
	private SeekBar mSeekWeilan;
	/**
	 * The seek bar spans maxRadius - minRadius = 1800 steps, so progress 0 is radius 200 and
	 * progress 1800 is radius 2000.
	 */
	private int maxRadius = 2000;// 半径最大值
	private int minRadius = 200;// 半径最小值
	/**
	 * Each +/- tap changes the radius by this amount, clamped to the bounds above.
	 */
	private int number = 100;// 加减单位
	/**
	 * Sum of the banned flags below: 0 none, 1 out only, 2 in only, 3 both. The checkbox taps add
	 * or subtract a flag.
	 */
	private int modeltype = 0;// 禁出、禁入
	/**
	 * 0 无操作 1设置围栏 2关闭围栏
	 */
	private int isSetOrDelete = 0;
	/**
	 * These are the cwType values sent to the server. isSetOrDelete stores SET_CIRCLE for a set
	 * but the literal 2 for a close, so CLEAN_FENCE itself never lands in it.
	 */
	private final int CLEAN_FENCE = 0;// 关闭围栏
	private final int SET_CIRCLE = 1;// 设置围栏
	private List<FenceModel> fenceList;
	private Circle circle;
	private Marker marker;
	/**
	 * Current fence center in map (GCJ-02) coordinates. While null, radius edits and sending are
	 * refused.
	 */
	private LatLng sydney;
	/**
	 * Kept in [minRadius, maxRadius] by the buttons and onProgressChanged; this is the value sent
	 * with the command.
	 */
	private int radius;// 圆半径
	/**
	 * Car position after WGS-84 to GCJ-02 conversion; null until the GPS reply arrives.
	 */
	private LatLng carLatlnt;// 车的位置
	private float FirstLevel = 15;// 最初级别
	private boolean isOut = false;// 是否禁出
	private boolean isIn = false;// 是否禁入
	private int bannedOut = 1;// 禁出
	private int bannedIn = 2;// 禁入
	private ProgressDialog progressDialog;
	
	/**
	 * msg.what codes understood by mHandler.
	 */
	private final int GPS_LOCATION = 1;//gps点
	private final int GET_FENCE = 2;//获取电子围栏
	private final int TIME_OUT=4;//操作超时
	/**
	 * Schedules cmd_index_runnable; onDestroy removes it so polling stops with the screen.
	 */
	public Handler query_handler = new Handler();
	private boolean firstFence = true;

	/**
	 * Views are bound and the map is created before init, because init sets the seek bar range and
	 * fires requests whose replies draw on aMap and the views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weilan);
		initView();
		initMap(savedInstanceState);
		init();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs each lifecycle call forwarded to keep rendering correctly.
		mMapView.onResume();
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Without this the self-reposting poll would keep running after the activity is gone.
		query_handler.removeCallbacks(cmd_index_runnable);
		
		closeProgressDialog();
	}

	private void initView() {
		btn_people_location = findViewById(R.id.btn_people_location);
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(getResources().getString(R.string.method_fence));
		
		mImgWeiJia = (ImageView) findViewById(R.id.img_wei_jia);
		mImgWeiJian = (ImageView) findViewById(R.id.img_wei_jian);
		mRdSwitchOut = (ImageView) findViewById(R.id.rd_switch_out);
		mRdSwitchIn = (ImageView) findViewById(R.id.rd_switch_in);
		mSeekWeilan = (SeekBar) findViewById(R.id.seek_weilan);
		mTxtCurrWei = (TextView) findViewById(R.id.txt_curr_wei);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mBtnClose = (Button) findViewById(R.id.btn_close);
	}

	/** 初始化地图 **/
	private void initMap(Bundle savedInstanceState) {
		mMapView = (MapView) findViewById(R.id.map);
		// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
		mMapView.onCreate(savedInstanceState);
		// Map and marker taps are routed to this activity's onMapClick and onMarkerClick.
		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		uiSettings = aMap.getUiSettings();
		uiSettings.setCompassEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false);
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
	}

	private void init() {
		ConfigTools.getSharedPreferences(this);
		mQueue = TjbApp.requestQueue;
		gson = new GsonBuilder().disableHtmlEscaping().create();// 不要转义html标签
		// Start the radius at the minimum, which matches seek bar progress 0.
		mSeekWeilan.setMax(maxRadius - minRadius);
		radius = minRadius;
		// Both requests go out together, so their replies can arrive in either order; onResponse
		// tells them apart by the returned func.
		getCarLoction();
		getDevCircleFence();
	}

	private void setListener() {
		btnTitleLeft.setOnClickListener(this);
		mImgWeiJia.setOnClickListener(this);
		mImgWeiJian.setOnClickListener(this);
		mRdSwitchOut.setOnClickListener(this);
		mRdSwitchIn.setOnClickListener(this);
		mSeekWeilan.setOnSeekBarChangeListener(this);
		mBtnConfirm.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);
		btn_people_location.setOnClickListener(this);
	}

	/**
	 * Syncs the checkboxes and isOut/isIn with modeltype so later toggles add and subtract the
	 * right flags. For example, a server modeltype of 3 turns both on. Any unknown value is reset
	 * to 0 and both boxes are cleared.
	 */
	private void initBannedUi() {
		if (modeltype == bannedOut + bannedIn) {// 禁入禁出
			mRdSwitchOut.setImageResource(R.drawable.wei_checkbox_on);
			mRdSwitchIn.setImageResource(R.drawable.wei_checkbox_on);
			isOut = true;
			isIn = true;
		} else if (modeltype == bannedIn) {// 允许出禁止入
			mRdSwitchOut.setImageResource(R.drawable.wei_checkbox_off);
			mRdSwitchIn.setImageResource(R.drawable.wei_checkbox_on);
			isOut = false;
			isIn = true;
		} else if (modeltype == bannedOut) {// 禁止出不禁止入
			mRdSwitchOut.setImageResource(R.drawable.wei_checkbox_on);
			mRdSwitchIn.setImageResource(R.drawable.wei_checkbox_off);
			isOut = true;
			isIn = false;
		} else {// 允许进出
			modeltype = 0;
			mRdSwitchOut.setImageResource(R.drawable.wei_checkbox_off);
			mRdSwitchIn.setImageResource(R.drawable.wei_checkbox_off);
			isOut = false;
			isIn = false;
		}
	}
	private List<CarLocationItem> locationList;
	/**
	 * 初始化车的位置
	 */
	private void initLatLng(String str) {
		// Parses a JSON array of locations and uses only the first entry. An empty or null result
		// leaves the map unchanged.
		Type type = new TypeToken<ArrayList<CarLocationItem>>() {}.getType();
		locationList = gson.fromJson(str, type);
		if(locationList!=null&&locationList.size()>0){
			LatLng po = new LatLng(locationList.get(0).getGps_lat(), 
					locationList.get(0).getGps_lng());

			// Server coordinates are WGS-84 and are converted to GCJ-02 before being drawn on the
			// map.
			carLatlnt = AppUtil.transformFromWGSToGCJ(po);
			// Only one car marker is kept: the old one is removed before the new one is added.
			if(marker != null){
			marker.remove();
			marker = null;
			}
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(carLatlnt, FirstLevel));
			MarkerOptions ooOptions = new  MarkerOptions();
			ooOptions.position(carLatlnt);
			String svi = locationList
					.get(0)
					.getGps_online(locationList.get(0).getdev_id(),locationList.get(0).getGps_datetime(),
							locationList.get(0).getGps_recvdatetime(),
							locationList.get(0).getGps_effcetSign());
			// The marker icon follows the status string from getGps_online: "0", "1", or any other
			// value, each with its own drawable.
			if("0".equals(svi)){
				ooOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_mark_on));
			}else if("1".equals(svi)){
				ooOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_mark_unlocation));
			}else{
				ooOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_mark_off));
			}
			marker = aMap.addMarker(ooOptions);
		}
		
	}

	/**
	 * Reads only the first fence from the JSON array. Its lat, lng, modeltype and radius are text
	 * fields, and Double.valueOf / Integer.valueOf throw if they are not numeric.
	 */
	private void getFence(String str) {
		// 圆
		Type type = new TypeToken<ArrayList<FenceModel>>() {
		}.getType();
		fenceList = gson.fromJson(str, type);
		if(fenceList!=null&&fenceList.size()>0){
			LatLng mWgsPoint = new LatLng(Double.valueOf(fenceList.get(0).getLat()),Double.valueOf(fenceList.get(0).getLng()));
			sydney = AppUtil.transformFromWGSToGCJ(mWgsPoint);
			// modeltype must be set before initBannedUi so the checkboxes match the stored fence.
			modeltype=Integer.valueOf(fenceList.get(0).getModeltype());
			initBannedUi();
			// initCircle sets the seek bar, and the resulting onProgressChanged copies the fence
			// radius into the radius field. For example, 500 gives progress 300, which gives
			// radius 500.
			initCircle(Integer.valueOf(fenceList.get(0).getRadius()));
		}
	}

	private void initCircle(int radius) {
		initCircle(null, radius);
	}

	/**
	 * The radius parameter shadows the field. A non-null point becomes the new center; otherwise
	 * the existing center is reused. With no center at all nothing is drawn. The camera moves to
	 * the center but keeps its current zoom.
	 */
	private void initCircle(LatLng point, int radius) {
		if (point != null) {
			sydney = point;
		}
		if (sydney != null) {
		mTxtCurrWei.setText(getString(R.string.fan_wei) + radius
				+ getString(R.string.mi));
		// This can fire onProgressChanged, which calls back into initCircle(radius). The second
		// call sets the same progress, so the callback does not repeat.
		mSeekWeilan.setProgress(radius - minRadius);// 初始化seekBar
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, aMap.getCameraPosition().zoom));
			// The circle is created once and then only moved and resized. Fill and stroke use the
			// same color, with a zero-width border.
			if (circle == null) {
				CircleOptions circleOptions = new CircleOptions()
						.center(sydney).radius(radius);// 设置圆心半径
				circleOptions.fillColor(Color.parseColor("#4DC1282D"))// 圆的填充颜色
						.strokeColor(Color.parseColor("#4DC1282D"))// 边颜色
						.strokeWidth(0);// 设置边粗细
				circle = aMap.addCircle(circleOptions);// 添加圆
			} else {
				circle.setCenter(sydney);// 设置圆心
				circle.setRadius(radius);// 设置半径
			}
		}
	}

	/**
	 * Clears the center as well, so a new tap is needed before the radius can be edited or a fence
	 * sent again.
	 */
	private void cleanCircle() {
		if (circle != null) {
			circle.remove();
			circle = null;
			sydney = null;
		}
	}

	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	/**
	 * 获取车的位置
	 */
	public void getCarLoction(){
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_dev_gpsdata");
		req.put("dev_id_arr",Constants.CAR_ID);
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		if(!Constants.CAR_ID.equals(""))
		{
			JSONObject json1 = new JSONObject(req);
			Log.e(TAG, String.valueOf(req.get("func")));
			doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
		}
	}
	/**
	 * 获取电子围栏
	 */
	private void getDevCircleFence(){
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "GetDevCircleFence");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("dev_id", Constants.CAR_ID);
		if(!Constants.CAR_ID.equals(""))
		{
			JSONObject json1 = new JSONObject(req);
			Log.e(TAG, String.valueOf(req.get("func")));
			doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
		}
	}
	/**
	 * 设置电子围栏
	 */
	private void setDevCircleFence(int cwType) {
		if (sydney == null) {
			DialogUtil.toast(this, getString(R.string.fence_center));
			return;
		}else if (isSetOrDelete != 0) {
			if (isSetOrDelete == SET_CIRCLE) {
				DialogUtil.toast(this, getString(R.string.send_wei_wait));
			} else if (isSetOrDelete == 2) {
				DialogUtil.toast(this, getString(R.string.close_wei_wait));
			}
			return;
		}
		if (sydney != null) {
			// Converts the GCJ-02 center back to WGS-84; index 0 is latitude and index 1 is
			// longitude.
			double[] gpsArr=GPSUtil.gcj02_To_Gps84(sydney.latitude, sydney.longitude);
			try{
				HashMap<String, Object> req = new HashMap<String, Object>();
				req.put("func", "SendDevCircleFence");
				req.put("token", ConfigTools.getConfigValue("token", "0"));
				req.put("dev_id", Constants.CAR_ID);
				req.put("modeltype", modeltype);
				req.put("cwType", cwType);
				req.put("radius", radius);
				req.put("lat", gpsArr[0]);
				req.put("lng", gpsArr[1]);
				if(!Constants.CAR_ID.equals(""))
				{
					// The pending kind is recorded before sending, so the reply, polling and
					// timeout messages know whether this was a set or a close. It is not recorded
					// when CAR_ID is empty.
					if (cwType == SET_CIRCLE) {
						isSetOrDelete = SET_CIRCLE;
					}else if (cwType == CLEAN_FENCE) {
						isSetOrDelete = 2;
					}
					JSONObject json1 = new JSONObject(req);
					Log.e(TAG, String.valueOf(req.get("func")));
					doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Command id returned by SendDevCircleFence and polled with query_operator_result; query_count
	 * counts the polls made so far.
	 */
	public String cmd_index="";
	public int query_count=0;
	 /**
	  * No request is made while the command id is empty.
	  */
	 private void getOperatorResult(String cmdIndex) {
		 HashMap<String, Object> req = new HashMap<String, Object>();
			req.put("func", "query_operator_result");
			req.put("token", ConfigTools.getConfigValue("token", "0"));
			req.put("cmd_index", cmdIndex);	
			if(!"".equals(cmdIndex))
			{
				JSONObject json1 = new JSONObject(req);
				Log.e(TAG, String.valueOf(req.get("func")));
				doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
			}
	}
	/**
	 * Reposts itself before polling, so it runs every 2 seconds until removeCallbacks. It is first
	 * posted right away, so poll n happens about 2(n-1) seconds in, and TIME_OUT is sent at poll
	 * QURY_TIME+1, about 2·QURY_TIME seconds after the command was accepted.
	 */
	Runnable cmd_index_runnable = new Runnable() {
		@Override
		public void run() {
			query_handler.postDelayed(cmd_index_runnable, 2000);
			query_count++;
			getOperatorResult(cmd_index);
			if (query_count > Constants.QURY_TIME) {
				mHandler.sendEmptyMessage(TIME_OUT);
			}
		}
	};
	public RequestQueue mQueue;
	/**
	 * POSTs the JSON with a 20-second timeout and no retries. This activity receives both the
	 * success and error callbacks, and onResponse routes replies by their func field.
	 */
	private void doJsonObjectRequest(String serverUri, JSONObject json2) {
		JsonObjectRequest jsonObjectRequest2 = new JsonObjectRequest( Method.POST, 
			serverUri, json2,this, this);
		jsonObjectRequest2.setRetryPolicy(new DefaultRetryPolicy(20000,//20秒timeout
				0,
				1.0f));
		jsonObjectRequest2.setTag(Location.class.getSimpleName());
		mQueue.add(jsonObjectRequest2);
	}
	 /**
	  * Runs on the main thread, so map and view updates from network replies happen here. TIME_OUT
	  * stops polling, closes the dialog and shows a timeout toast for the pending kind.
	  */
	 private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				String value = "";
				if (msg.obj != null) {
					value = msg.obj.toString();
				}
				switch (what) {
				case GET_FENCE:
					if (value == null && "".equals(value)) {
					} else {
						getFence(value);
					}
					break;
				case GPS_LOCATION:
					if (value == null && "".equals(value)) {
					} else {
						initLatLng(value);
					}
					break;
				case TIME_OUT:
					query_count = 0;
					closeProgressDialog();
					query_handler.removeCallbacks(cmd_index_runnable);	
					if (isSetOrDelete == SET_CIRCLE) {
						DialogUtil.toast(WeiLanActivity.this,getResources().getString(R.string.method_fence)+
								getResources().getString(R.string.time_out_str));
					} else if(isSetOrDelete == 2){
						DialogUtil.toast(WeiLanActivity.this,getResources().getString(R.string.method_fence_close)+
								getResources().getString(R.string.time_out_str));
					}
					// Clears the pending state so a new set or close is allowed.
					isSetOrDelete = 0;
					break;
				default:
					break;
				}
			}

		};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_people_location:
			//搜索车
			try {
				// Any exception from the camera update is printed and the tap has no effect.
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(carLatlnt, FirstLevel));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.rd_switch_out:
			// Keeps modeltype in step with the checkbox: for example, turning "out" on from 2
			// gives 3, and turning it off again gives 2.
			isOut = !isOut;
			if (isOut) {
				modeltype += bannedOut;
				mRdSwitchOut.setImageResource(R.drawable.wei_checkbox_on);
			} else {
				modeltype -= bannedOut;
				mRdSwitchOut.setImageResource(R.drawable.wei_checkbox_off);
			}

			break;
		case R.id.rd_switch_in:
			isIn = !isIn;
			if (isIn) {
				modeltype += bannedIn;
				mRdSwitchIn.setImageResource(R.drawable.wei_checkbox_on);
			} else {
				modeltype -= bannedIn;
				mRdSwitchIn.setImageResource(R.drawable.wei_checkbox_off);
			}
			break;
		// Example: 250 minus 100 is 150, which is clamped to 200. The new progress triggers
		// onProgressChanged, which redraws the circle.
		case R.id.img_wei_jian:
			if (sydney == null) {// 当前没有设置中心点
				CanToastNoEdit(R.string.fence_center);
				return;
			}else{
				radius = radius - number;
				if (radius < minRadius) {
					radius = minRadius;
				}
				mSeekWeilan.setProgress(radius - minRadius);
			}
			break;
		case R.id.img_wei_jia:
			if (sydney == null) {// 当前没有设置中心点
				CanToastNoEdit(R.string.fence_center);
				return;
			}else{
				// Example: 1950 plus 100 is 2050, which is clamped to 2000.
				radius = radius + number;
				if (radius > maxRadius) {
					radius = maxRadius;
				}
				mSeekWeilan.setProgress(radius - minRadius);
			}
			break;
		case R.id.btn_confirm:
			// A fence can only be set once at least one direction is banned.
			if (modeltype == 0) {
				CanToastNoEdit(R.string.wei_lan_setjinchu);
				return;
			}
			setDevCircleFence(SET_CIRCLE);
			break;
		case R.id.btn_close:
			setDevCircleFence(CLEAN_FENCE);
			break;
		case R.id.btnTitleLeft:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Progress 300 gives a 500 radius. This also runs on programmatic setProgress calls, so
		// every radius change redraws the circle here.
		radius = minRadius + progress;
		initCircle(radius);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		// A lost fence command (no result polling yet) frees the screen for the next set or close.
		if (query_count == 0) {
			isSetOrDelete = 0;
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		JSONObject responsejson=response;
		Log.d(TAG, "JSONObjectLoction..." + responsejson.toString());
		try {
			// String.valueOf lets a numeric or a string status_code both match "0".
			String status_code = String.valueOf(responsejson.get("status_code"));//状态码
			String fun = (String) responsejson.get("func");//返回的方法
			if ("0".equals(status_code)) {
				if ("query_dev_gpsdata".equals(fun)) {
					Message msg = new Message();
					msg.what = GPS_LOCATION;
					msg.obj = responsejson.getString("data");
					mHandler.sendMessage(msg);
				} else if ("GetDevCircleFence".equals(fun)) {
					Message msg = new Message();
					msg.what = GET_FENCE;
					msg.obj = responsejson.getString("data");
					mHandler.sendMessage(msg);
				} else if ("SendDevCircleFence".equals(fun)) {
					// A newly accepted command replaces any earlier poll: the old dialog and
					// runnable are stopped, the count is reset, and polling restarts at once under
					// a cancelable dialog.
					cmd_index=String.valueOf(response.get("cmd_index"));
					closeProgressDialog();
					query_handler.removeCallbacks(cmd_index_runnable);
					query_count = 0;
					progressDialog = ProgressDialog.show(WeiLanActivity.this, getResources().getString(R.string.wating_text), getResources().getString(R.string.Send_data), false);
					progressDialog.setCancelable(true);
					query_handler.post(cmd_index_runnable);
					if (isSetOrDelete == SET_CIRCLE) {
						DialogUtil.toast(WeiLanActivity.this,getResources().getString(R.string.method_fence)+
								getString(R.string.response_send_success));
					} else if(isSetOrDelete == 2){
						DialogUtil.toast(WeiLanActivity.this,getResources().getString(R.string.method_fence_close)+
								getResources().getString(R.string.response_send_success));
					}
				}else if("query_operator_result".equals(fun)){//查询结果
					String liststr=response.getString("data");
					Type type = new TypeToken<ArrayList<OperationResponse>>() {
	        		}.getType();
	        		ArrayList<OperationResponse> operationResponse=gson.fromJson(liststr, type);
	            	// Only the first result item is checked.
	            	OperationResponse item=operationResponse.get(0);
	            	// Result "1" leaves polling running. Other values besides 2 and 3 are also
	            	// ignored and polling continues.
	            	if(!item.getCmd_result().equals("1")){//2操作成功、3操作失败
	            		if(item.getCmd_result().equals("2")){
	            			query_count=0;
	            			query_handler.removeCallbacks(cmd_index_runnable);	
	            			closeProgressDialog();
	            			if (isSetOrDelete == SET_CIRCLE) {
	            				DialogUtil.toast(WeiLanActivity.this,getResources().getString(R.string.method_fence)+
	            						getResources().getString(R.string.suc_str));
							} else if(isSetOrDelete == 2){
								DialogUtil.toast(WeiLanActivity.this,getResources().getString(R.string.method_fence_close)+
										getResources().getString(R.string.suc_str));
								// Only a confirmed close removes the circle and its center from
								// the map.
								cleanCircle();
							}
	            			isSetOrDelete = 0;
	            		}else if(item.getCmd_result().equals("3")){
	            			query_count=0;
	            			query_handler.removeCallbacks(cmd_index_runnable);	
	            			closeProgressDialog();
	            			if (isSetOrDelete == SET_CIRCLE) {
	            				DialogUtil.toast(WeiLanActivity.this,getResources().getString(R.string.method_fence)+
	            						getResources().getString(R.string.fail_str));
							} else if(isSetOrDelete == 2){
								DialogUtil.toast(WeiLanActivity.this,getResources().getString(R.string.method_fence_close)+
										getResources().getString(R.string.fail_str));
							}
	            			isSetOrDelete = 0;
	            		}
	            	}
				}
			}else{
				// A non-zero status for a result query ends the wait as a failure, just like
				// result "3"; a refused fence command ends it at once.
				if("query_operator_result".equals(fun) || "SendDevCircleFence".equals(fun)){//未找到结果
					query_count=0;
					query_handler.removeCallbacks(cmd_index_runnable);	
					closeProgressDialog();
					if (isSetOrDelete == SET_CIRCLE) {
						DialogUtil.toast(WeiLanActivity.this,getResources().getString(R.string.method_fence)+
								getResources().getString(R.string.fail_str));
					} else if(isSetOrDelete == 2){
						DialogUtil.toast(WeiLanActivity.this,getResources().getString(R.string.method_fence_close)+
								getResources().getString(R.string.fail_str));
					}
					isSetOrDelete = 0;
				}
			}

		} catch (Exception e) {
			// Any parse or type error in a reply is printed, and the pending state is left as it
			// was.
			e.printStackTrace();
		}
	
	}

	@Override
	public void onMapClick(LatLng point) {
		// A map tap moves the center and keeps the current radius.
		initCircle(point, radius);
	}

	@Override
	public boolean onMarkerClick(Marker clickMarker) {
		// A tap on the car marker centers the fence on the car. Returning false lets the map also
		// run its default marker handling.
		if(clickMarker.getId().equals(marker.getId())){
			initCircle(marker.getPosition(), radius);
		}
		return false;
	}
	
	/**
	 * Throttles CanToastNoEdit so its toast shows at most once per 2 seconds.
	 */
	private boolean indisplay = false;
	/** 当前不能编辑提示 */
	private void CanToastNoEdit(int resid) {
		if (!indisplay) {
			Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
			indisplay = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					indisplay = false;
				}
			}, 2000);// 2秒后执行Runnable中的run方法
		}

	}

}
