/*
 * Runs a screen for placing a circular geofence around a device on a Google map, choosing its exit
 * and entry alarms, sending it to a server and waiting for the device to confirm it. At startup
 * two Volley POSTs fetch the car position and any existing fence. Every reply comes back to
 * onResponse, which routes it by its "func" field, and position and fence data go through mHandler
 * to methods that draw the marker and circle. Server coordinates are converted from WGS84 to GCJ02
 * for display and back before sending. A send sets isSetOrDelete, then polling with cmd_index runs
 * every two seconds until a final result, a failed status or a timeout clears it.
 */
package com.app.obd.generations;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WeiLanGoogleActivity extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,
		Response.Listener<JSONObject>, Response.ErrorListener {

	private static final String TAG = WeiLanGoogleActivity.class.getSimpleName();
	/**
	 * sydney is the fence centre in display (GCJ02) coordinates; while it is null, the radius
	 * buttons and both send actions refuse to act. carLatlnt is the car position in the same
	 * system.
	 */
	private LatLng sydney, carLatlnt;
	private GoogleMap googleMap;
	private ImageView mImgWeiJia, mImgWeiJian, mRdSwitchOut, mRdSwitchIn;
	private Button mBtnConfirm, mBtnClose;
	private TextView mTxtCurrWei;
	private SeekBar mSeekWeilan;
	private MapView mMapView;
	private UiSettings uiSettings;
	/**
	 * Radius limits in metres; the seek bar stores radius minus minRadius, so progress 0..1800
	 * maps to 200..2000.
	 */
	private int maxRadius = 2000, minRadius = 200;
	/**
	 * Step in metres for the plus and minus buttons.
	 */
	private int number = 100;
	/**
	 * modeltype is the sum of the enabled flags bannedOut (1) and bannedIn (2), so 0 none, 1 exit,
	 * 2 entry, 3 both; isSetOrDelete is 0 when idle, 1 while a set is pending and 2 while a close
	 * is pending.
	 */
	private int modeltype = 0,isSetOrDelete=0;
	/**
	 * cwType values sent with SendDevCircleFence.
	 */
	private final int CLEAN_FENCE = 0, SET_CIRCLE = 1;
	private float FirstLevel=15;
	private Circle circle;
	private Marker marker;
	private List<CarLocationItem> locationList;
	private Gson gson;
	/**
	 * Scale applied to marker icons, 0.7 giving 70% of the drawable size.
	 */
	private float sx=0.7f,sy=0.7f;
	private boolean isOut = false, isIn = false;
	private List<FenceModel> fenceList;
	/**
	 * radius holds the radius about to be sent; onProgressChanged keeps it in step with the seek
	 * bar.
	 */
	private int bannedOut = 1, bannedIn = 2, radius;

	public RequestQueue mQueue;

	/**
	 * Message codes for mHandler; TIME_OUT is posted by the polling runnable.
	 */
	private final int GPS_LOCATION = 1;

	private final int GET_FENCE = 2;

	private final int TIME_OUT=4;
	
	/**
	 * Command id returned by SendDevCircleFence; getOperatorResult sends nothing while it is
	 * empty.
	 */
	public String cmd_index="";
	/**
	 * Poll ticks since the last command was accepted; onErrorResponse treats zero as meaning no
	 * polling has started.
	 */
	public int query_count=0;
	public Handler query_handler=new Handler();
	private ProgressDialog progressDialog;
	/**
	 * Reposts itself before working, so it keeps ticking every 2 seconds until removeCallbacks is
	 * called. The first tick runs at once from post, so with QURY_TIME equal to N the timeout
	 * message goes out on tick N+1, about 2N seconds after the start.
	 */
	Runnable cmd_index_runnable=new Runnable() {
		@Override
		public void run() {
			query_handler.postDelayed(cmd_index_runnable, 2000);
			query_count=query_count+1;
			getOperatorResult(cmd_index);
			if(query_count>Constants.QURY_TIME){
				mHandler.sendEmptyMessage(TIME_OUT);
			}
		}
	};
	
	/**
	 * Runs on the main thread; onResponse hands it the raw "data" string of a reply as msg.obj.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			int _what = msg.what;
			String mMsg = "";
			if (msg.obj != null) {
				mMsg = msg.obj.toString();
			}
			switch (_what) {
			case GPS_LOCATION:
				if (mMsg == null && "".equals(mMsg))
					return;
				initLatLng(mMsg);
				break;
			case GET_FENCE:
				if (mMsg == null && "".equals(mMsg))
					return;
				getFence(mMsg);
				break;
				
			// The wait ran out: stop polling, hide the dialog, report which operation timed out
			// and unlock new sends.
			case TIME_OUT:
				query_count=0;
				closeProgressDialog();
				query_handler.removeCallbacks(cmd_index_runnable);
				if(isSetOrDelete==1){
					DialogUtil.toast(WeiLanGoogleActivity.this, getResources().getString(R.string.method_fence)+getResources().getString(R.string.time_out_str));
				} else if(isSetOrDelete==2){
					DialogUtil.toast(WeiLanGoogleActivity.this, getResources().getString(R.string.method_fence_close)+getResources().getString(R.string.time_out_str));
				}
				isSetOrDelete=0;
				break;
			}
		}

	};

	/**
	 * initView must come first because init uses the seek bar, and initMap must come before
	 * replies that draw on googleMap. Listeners are attached after init, but the network replies
	 * arrive later, so they still reach the seek bar listener. Without a map the view is hidden
	 * and drawing methods return early.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weilan_google);

		initView();
		initMap(savedInstanceState);
		init();
		setListener();
		if (googleMap == null) {
			mMapView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView!=null) {
			mMapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView!=null) {
			mMapView.onPause();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView!=null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the runnable stops the two-second polling from continuing after the screen is
		// gone.
		super.onDestroy();
		if (mMapView!=null) {
			mMapView.onDestroy();
			query_handler.removeCallbacks(cmd_index_runnable);
			closeProgressDialog();
		}
	}

	private void initView() {
		findViewById(R.id.btn_people_location).setOnClickListener(this);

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

	private void initMap(Bundle savedInstanceState) {
		// MapView needs onCreate forwarded before getMap is used; the other lifecycle methods
		// forward onResume, onPause, onSaveInstanceState and onDestroy the same way.
		mMapView = (MapView) findViewById(R.id.map);
		mMapView.onCreate(savedInstanceState);
		MapsInitializer.initialize(this);
		if (googleMap == null) {
			// getMap can return null, which leaves googleMap null and hides the map in onCreate.
			googleMap = mMapView.getMap();
		}
		if (googleMap != null) {
			uiSettings = googleMap.getUiSettings();
			uiSettings.setCompassEnabled(false);
			uiSettings.setMyLocationButtonEnabled(false);
			googleMap.setOnMapClickListener(this);
			googleMap.setOnMarkerClickListener(this);

		}
	}

	private void init() {
		ConfigTools.getSharedPreferences(WeiLanGoogleActivity.this);
		mQueue = TjbApp.requestQueue;

		gson = new GsonBuilder().disableHtmlEscaping().create();

		// Seek bar range 0..1800, one step per metre above the minimum.
		mSeekWeilan.setMax(maxRadius - minRadius);
		radius = minRadius;
		// Both requests go out at once, and their replies may arrive in either order.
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

	}

	/**
	 * Turns modeltype into the two checkbox images and the isOut/isIn flags, for example 3 turns
	 * both on; any value outside 1..3 is reset to 0 with both off.
	 */
	private void initBannedUi() {
		if (modeltype == bannedOut + bannedIn) { // 进出警开启
			mRdSwitchOut.setImageResource(R.drawable.wei_checkbox_on);
			mRdSwitchIn.setImageResource(R.drawable.wei_checkbox_on);
			isOut = true;
			isIn = true;
		} else if (modeltype == bannedIn) { // 禁止入开启
			mRdSwitchOut.setImageResource(R.drawable.wei_checkbox_off);
			mRdSwitchIn.setImageResource(R.drawable.wei_checkbox_on);
			isOut = false;
			isIn = true;
		} else if (modeltype == bannedOut) { // 禁止出开启
			mRdSwitchOut.setImageResource(R.drawable.wei_checkbox_on);
			mRdSwitchIn.setImageResource(R.drawable.wei_checkbox_off);
			isOut = true;
			isIn = false;
		} else {
			modeltype = 0;
			mRdSwitchOut.setImageResource(R.drawable.wei_checkbox_off);
			mRdSwitchIn.setImageResource(R.drawable.wei_checkbox_off);
			isOut = false;
			isIn = false;
		}
	}

	/**
	 * Only the first item of the JSON array is used: its WGS84 position is converted, the old
	 * marker is replaced and the camera centres on it at zoom 15.
	 */
	private void initLatLng(String mMsg) {
		if (googleMap != null) {
			Type type = new TypeToken<ArrayList<CarLocationItem>>() {
			}.getType();
			locationList = gson.fromJson(mMsg, type);
			if (locationList != null && locationList.size() > 0) {
				LatLng latlng = new LatLng(locationList.get(0).getGps_lat(),
						locationList.get(0).getGps_lng());
				carLatlnt = transformFromWGSToGCJ(latlng.latitude,
						latlng.longitude);

				if (marker != null) {
					marker.remove();
					marker = null;
				}
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						carLatlnt, FirstLevel));

				MarkerOptions option = new MarkerOptions();
				option.position(carLatlnt);
				// Icon depends on the status computed from the item: "0" uses the on icon, "1" the
				// unlocated icon, anything else the off icon.
				String online_status
				= locationList.get(0).getGps_online(locationList.get(0)
						.getdev_id(),
						locationList.get(0).getGps_datetime(), locationList
								.get(0).getGps_recvdatetime(), locationList.get(
								0).getGps_effcetSign());
						if ("0".equals(online_status)) {
							option.icon(updateBitmapSize(
									R.drawable.location_mark_on,
									sx,sy));
						} else if ("1".equals(online_status)) {
							option.icon(updateBitmapSize(
									R.drawable.location_mark_unlocation,
									sx,sy));
						} else {
							option.icon(updateBitmapSize(
									R.drawable.location_mark_off,
									sx,sy));
						}
						marker = googleMap.addMarker(option);

			}
		}

	}

	/**
	 * Only the first fence is used; its numeric strings are parsed, the centre converted to GCJ02
	 * and the switches and circle updated. The radius field is updated through the seek bar:
	 * server radius 500 gives progress 300, and onProgressChanged sets radius back to 500.
	 */
	private void getFence(String mMsg) {
		Type type = new TypeToken<ArrayList<FenceModel>>() {}.getType();
		fenceList = gson.fromJson(mMsg, type);
		if (fenceList != null && fenceList.size() > 0) {
			LatLng latlng = new LatLng(Double.valueOf(fenceList.get(0).getLat()),
					Double.valueOf(fenceList.get(0).getLng()));
			sydney = transformFromWGSToGCJ(latlng.latitude, latlng.longitude);
			modeltype = Integer.valueOf(fenceList.get(0).getModeltype());
			initBannedUi();
			initCircle(Integer.valueOf(fenceList.get(0).getRadius()));
		}
	}

	private void initCircle(int radius) {
		// Keeps the current centre and only changes the radius.
		initCircle(null, radius);
	}

	/**
	 * A non-null latlng becomes the new centre. Setting progress calls onProgressChanged, which
	 * calls this again with the same radius, so the circle ends up in the same state. The camera
	 * keeps its current zoom, and the circle is created once and then moved or resized.
	 */
	private void initCircle(LatLng latlng, int radius) {
		if (latlng != null)
			sydney = latlng;
		if (sydney != null) {
			mTxtCurrWei.setText(getString(R.string.fan_wei) + radius
					+ getString(R.string.mi));
			mSeekWeilan.setProgress(radius - minRadius);
			if (googleMap == null)
				return;
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney,
					googleMap.getCameraPosition().zoom));

			if (circle == null) {
				CircleOptions circleOptions = new CircleOptions().center(sydney)
						.radius(radius);
				circleOptions.fillColor(Color.parseColor("#4DC1282D"))
				.strokeColor(Color.parseColor("#4DC1282D"))
				.strokeWidth(0);
				circle = googleMap.addCircle(circleOptions);
			} else {
				circle.setCenter(sydney);
				circle.setRadius(radius);
			}
		}
	}

	/**
	 * Clearing sydney as well means a new map tap is needed before the radius can change or a
	 * fence be sent.
	 */
	private void cleanCircle() {
		if (circle != null) {
			circle.remove();
			circle = null;
			sydney=null;
		}
	}
	
	
	public void closeProgressDialog(){
		// Null until the first command is accepted.
		if (progressDialog!=null) {
			progressDialog.dismiss();
		}
	}
	
	
	private BitmapDescriptor updateBitmapSize(int drawableId,float x,float y) {
		// Decodes the drawable, scales it by x and y with filtering, and wraps it for use as a
		// marker icon.
		Bitmap oldBmp = BitmapFactory.decodeResource(getResources(), drawableId);
		Matrix matrix = new Matrix();
		matrix.postScale(x, y); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(oldBmp, 0, 0,
				oldBmp.getWidth(), oldBmp.getHeight(), matrix, true);

		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromBitmap(resizeBmp);
		return bitmap;
	}

	// WGS84 坐标转 GCJ02 坐标
	private LatLng transformFromWGSToGCJ(double latitude, double longitude) {
		// AppUtil works on the AMap LatLng type, so the point is wrapped in and out of that type.
		com.amap.api.maps.model.LatLng aLatLng = AppUtil
				.transformFromWGSToGCJ(new com.amap.api.maps.model.LatLng(
						latitude, longitude));
		LatLng bLatLng = new LatLng(aLatLng.latitude, aLatLng.longitude);
		return bLatLng;
	}

	/**
	 * 获取位置信息
	 */
	public void getCarLoction() {
		// The token comes from stored config with "0" as fallback; nothing is sent while CAR_ID is
		// empty.
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_dev_gpsdata");
		req.put("dev_id_arr", Constants.CAR_ID);
		req.put("token", ConfigTools.getConfigValue("token", "0"));

		if (!Constants.CAR_ID.equals("")) {
			JSONObject json = new JSONObject(req);
			Log.e(TAG, String.valueOf(req.get("func")));
			doJsonObjectRequest(Constants.NEW_SERVER_URI, json);
		}
	}

	private void getDevCircleFence() {
		// Fence reads and writes go to NEW_SERVER_URI2, and position queries go to NEW_SERVER_URI.
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("func", "GetDevCircleFence");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("dev_id", Constants.CAR_ID);
		if (!Constants.CAR_ID.equals("")) {
			JSONObject json = new JSONObject(req);
			Log.e(TAG, String.valueOf(req.get("func")));
			doJsonObjectRequest(Constants.NEW_SERVER_URI2, json);
		}
	}

	private void setDevCircleFence(int cwType) {
		// Refuses to send without a centre or while another set or close is pending, showing which
		// one is pending.
		if (sydney == null) {
			DialogUtil.toast(this,getString(R.string.fence_center));
			return;
		}else if (isSetOrDelete!=0) {
			if(isSetOrDelete==1){
				DialogUtil.toast(this,getString(R.string.send_wei_wait));
			}else if(isSetOrDelete==2){
				DialogUtil.toast(this,getString(R.string.close_wei_wait));
			}
			return;
		}
		if (sydney != null) {
			// The centre is turned back into WGS84 before sending; index 0 is latitude and index 1
			// longitude, as used below.
			double[] latLng = GPSUtil.gcj02_To_Gps84(sydney.latitude, sydney.longitude);
			try {
				Map<String, Object> req = new HashMap<String, Object>();
				req.put("func", "SendDevCircleFence");
				req.put("token", ConfigTools.getConfigValue("token", "0"));
				req.put("dev_id", Constants.CAR_ID);
				req.put("modeltype", modeltype);
				req.put("cwType", cwType);
				req.put("radius", radius);
				req.put("lat", latLng[0]);
				req.put("lng", latLng[1]);
				if (!Constants.CAR_ID.equals("")) {
					// The pending state is set before the request goes out, so repeated taps are
					// refused until a result, failure, error or timeout resets it.
					if (cwType==1) {
						isSetOrDelete=1;
					}else if(cwType==0){
						isSetOrDelete=2;
					}
					JSONObject json = new JSONObject(req);
					Log.e(TAG, String.valueOf(req.get("func")));
					doJsonObjectRequest(Constants.NEW_SERVER_URI2, json);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// 获取操作结果

	private void getOperatorResult(String cmdIndex) {
		// Polling request for the result of cmd_index; nothing is sent while the index is empty.
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_operator_result");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("cmd_index", cmdIndex);
		if (!"".equals(cmdIndex)) {
			JSONObject json = new JSONObject(req);
			Log.e(TAG, String.valueOf(req.get("func")));
			doJsonObjectRequest(Constants.NEW_SERVER_URI2, json);
		}
	}

	private void doJsonObjectRequest(String url, JSONObject jsonRequest) {
		// This activity is both listener and error listener, so every reply lands in onResponse or
		// onErrorResponse.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				url, jsonRequest, this, this);
		// A 20-second timeout with zero retries means a timed-out request is not sent again.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		jsonObjectRequest.setTag(Location.class.getSimpleName());
		mQueue.add(jsonObjectRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 定位到车辆位置
		case R.id.btn_people_location:
			try {
				// Before the first position reply carLatlnt is null; the resulting exception is
				// caught and printed.
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						carLatlnt, FirstLevel));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			// 禁止出开关
		case R.id.rd_switch_out:
			// Toggles the flag and adds or removes its value from modeltype, for example 2 plus
			// exit gives 3, then removing entry gives 1.
			isOut = !isOut ? true : false;
			if (isOut) {
				modeltype = modeltype + bannedOut;
				mRdSwitchOut.setImageResource(R.drawable.wei_checkbox_on);

			} else {
				modeltype = modeltype - bannedOut;
				mRdSwitchOut.setImageResource(R.drawable.wei_checkbox_off);
			}
			break;
			// 禁止入开关
		case R.id.rd_switch_in:
			isIn = !isIn ? true : false;
			if (isIn) {
				modeltype = modeltype + bannedIn;
				mRdSwitchIn.setImageResource(R.drawable.wei_checkbox_on);
			} else {
				modeltype = modeltype - bannedIn;
				mRdSwitchIn.setImageResource(R.drawable.wei_checkbox_off);

			}
			break;
			// 减号按钮
		case R.id.img_wei_jian:
			if(sydney==null){
				CanToastNoEdit(R.string.fence_center);
				return;
			}
			// From 300 the button gives 200, and a second press stays at 200 after clamping;
			// setProgress then calls onProgressChanged, which redraws the circle.
			radius = radius - number;
			if (radius < minRadius) {
				radius = minRadius;
			}
			mSeekWeilan.setProgress(radius - minRadius);
			break;
			// 加号按钮
		case R.id.img_wei_jia:
			if(sydney==null){
				CanToastNoEdit(R.string.fence_center);
				return;
			}
			// Same as minus but clamped to 2000, for example 1950 becomes 2000.
			radius = radius + number;
			if (radius > maxRadius) {
				radius = maxRadius;
			}
			mSeekWeilan.setProgress(radius - minRadius);
			break;
			// 设置
		case R.id.btn_confirm:
			// A fence needs at least one alarm type before it can be set.
			if (modeltype==0) {
				CanToastNoEdit(R.string.wei_lan_setjinchu);
				return;
			}
			setDevCircleFence(SET_CIRCLE);
			break;
			// 关闭
		case R.id.btn_close:
			// Closing sends cwType 0 with the current centre, radius and modeltype.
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
		// Also fires for setProgress calls from code; progress 300 gives a radius of 500.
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

		Log.d(TAG, "JSONObjectLoction..." + response.toString());
		try {
			// A reply missing status_code or func throws and is caught below, so it is ignored.
			String status_code = String.valueOf(response.get("status_code"));
			String fun = (String) response.get("func");

			if ("0".equals(status_code)) {
				if ("query_dev_gpsdata".equals(fun)) {
					Message msg = new Message();
					msg.what = GPS_LOCATION;
					msg.obj = response.getString("data");
					mHandler.sendMessage(msg);
				} else if ("GetDevCircleFence".equals(fun)) {
					Message msg = new Message();
					msg.what = GET_FENCE;
					msg.obj = response.getString("data");
					mHandler.sendMessage(msg);
				}else if ("SendDevCircleFence".equals(fun)) {
					// The device accepted the command: any earlier polling and dialog are cleared,
					// a cancelable dialog is shown and polling starts at once with the new
					// cmd_index.
					cmd_index = String.valueOf(response.get("cmd_index"));	
					closeProgressDialog();
					query_handler.removeCallbacks(cmd_index_runnable);
					query_count = 0;
					progressDialog=ProgressDialog.show(this, getResources().getString(R.string.wating_text),getResources().getString(R.string.Send_data), false);
					progressDialog.setCancelable(true);
					query_handler.post(cmd_index_runnable);
					if (isSetOrDelete==1) {
						DialogUtil.toast(this, getResources().getString(R.string.method_fence)+getString(R.string.response_send_success));
					}else if (isSetOrDelete==2) {
						DialogUtil.toast(this, getResources().getString(R.string.method_fence_close)+getResources().getString(R.string.response_send_success));
					}	
				}else if ("query_operator_result".equals(fun)) {
					// Only the first result is read. "1" keeps polling, while "2" and "3" end it
					// with the success and failure toasts. A successful close also removes the
					// circle.
					String liststr = response.getString("data");
					Type type = new TypeToken<ArrayList<OperationResponse>>() {}.getType();
					OperationResponse item = gson.<List<OperationResponse>>fromJson(liststr, type).get(0);
					if (item.getCmd_result().equals("1")) {

					} else if (item.getCmd_result().equals("2")) {
						query_count=0;
						query_handler.removeCallbacks(cmd_index_runnable);
						closeProgressDialog();
						if (isSetOrDelete==1) {
						DialogUtil.toast(this, getResources().getString(R.string.method_fence)+getResources().getString(R.string.suc_str));
						}else if(isSetOrDelete==2){
							DialogUtil.toast(this, getResources().getString(R.string.method_fence_close)+getResources().getString(R.string.suc_str));
							cleanCircle();
						}
						isSetOrDelete=0;
					} else if (item.getCmd_result().equals("3")) {
						query_count=0;
						query_handler.removeCallbacks(cmd_index_runnable);
						closeProgressDialog();
						if (isSetOrDelete==1) {
							DialogUtil.toast(this, getResources().getString(R.string.method_fence)+getResources().getString(R.string.fail_str));
							}else if(isSetOrDelete==2){
								DialogUtil.toast(this, getResources().getString(R.string.method_fence_close)+getResources().getString(R.string.fail_str));
							}
                        isSetOrDelete=0;
					}
						
				}
			} else {
				// A failed status on the result query or on the fence command ends the wait as a
				// failure. Other failed replies are ignored.
				if ("query_operator_result".equals(fun) || "SendDevCircleFence".equals(fun)) {
					query_count=0;
					query_handler.removeCallbacks(cmd_index_runnable);
					closeProgressDialog();
					if (isSetOrDelete==1) {
						DialogUtil.toast(this, getResources().getString(R.string.method_fence)+getResources().getString(R.string.fail_str));
						}else if(isSetOrDelete==2){
							DialogUtil.toast(this, getResources().getString(R.string.method_fence_close)+getResources().getString(R.string.fail_str));
						}
					isSetOrDelete=0;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onMapClick(LatLng latLng) {
		initCircle(latLng, radius);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only a tap on the car marker moves the fence centre to the car; returning false lets the
		// map apply its default marker handling.
		if (marker.getId().equals(this.marker.getId())) {
			initCircle(this.marker.getPosition(), radius);
		}
		return false;
	}
	/**
	 * Limits CanToastNoEdit to one toast per 2 seconds; the flag is cleared by a delayed post on
	 * mHandler.
	 */
	private boolean indisplay = false;
	private void CanToastNoEdit(int resid) {
		if (!indisplay) {
			Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
			indisplay = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					indisplay = false;
				}
			}, 2000);
		}
	}
}
