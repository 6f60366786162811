/*
 * Shows the selected vehicles on an AMap map in one of three modes held in trackOrLocation. In
 * location mode a worker thread asks the server for every car's latest fix every 30 s and draws
 * car markers. In tracking mode a thread asks every 4 s and grows a red polyline per car. In trail
 * mode one paged history query for a chosen day is drawn as polyline segments coloured by speed.
 * Volley delivers replies to onResponse on the main thread, which wraps a query_dev_gpsdata reply
 * in a Handler message tagged with REQ_TYPE_int; myHandler passes it to locationCar or trackCars
 * only while that mode is still active, and setModel stops the other modes' threads before
 * starting a new one.
 */
package com.app.obd.generations;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.NaviPara;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.adapter.CustomInfoWindowAdapter;
import com.app.obd.app.TjbApp;
import com.app.obd.model.CarItem;
import com.app.obd.model.CarLocationItem;
import com.app.obd.model.TrailResponseModel;
import com.app.obd.scrollerpicker.SelectBirthday;
import com.app.obd.utils.AppUtil;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DateTimePickDialogUtil;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.LogUtil;
import com.app.obd.utils.MSG;
import com.app.obd.utils.StringUtil;
import com.app.obd.utils.Util;
import com.app.obd.view.CustomDialog_toast;
import com.app.obd.view.SingleSelectionDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/*
 * 地图类，
 * 主要实现车辆定位、跟踪、我的位置和轨迹
 */

public class Location extends FragmentActivity implements Response.Listener<JSONObject>,
		Response.ErrorListener, AMap.OnMarkerClickListener, UiCallBack,
		View.OnClickListener, AdapterView.OnItemSelectedListener, AMap.OnInfoWindowClickListener,
		AMap.OnMapTouchListener, CompoundButton.OnCheckedChangeListener,
		LocationSource, AMapLocationListener {

	/**
	 * Bundle keys for messages handled by myHandler: REQ_TYPE carries the reply kind (101
	 * location, 102 track, 103 trail step), RTN_MSG the reply's data string and TRAIL_INDEX the
	 * trail point to draw.
	 */
	public static final String REQ_TYPE = "request_type";
	public static final String RTN_MSG = "return_message";
	public static final String TRAIL_INDEX = "trail_index";
	public static final String ERROR = "error";

	private Receiver receiver;// 日期接收广播
	/**
	 * Compared with the route code of an MSG in uiCall; a message with this route code and a
	 * result code other than 1 is shown as a toast.
	 */
	public static final int GEOCODE_ROUTECODE = 778723286;

	protected Gson gson = new Gson();
	/**
	 * Index into carCodeArray, carNameArray and markerArray of the car drawn on its own; -1 means
	 * every car in location mode. onCreate reloads it from the config key "postion" with default
	 * 0, so the first car is shown alone unless a value was stored.
	 */
	private int whichToShow = -1;
	/**
	 * Mode switch read by almost every drawing path; setModel writes the MODEL_ constants, and any
	 * other value passed to setModel leaves it at 0.
	 */
	private int trackOrLocation = 1; // 1 location 2 track 3 trail
	public static final int MODEL_LOCATION = 1;
	public static final int MODEL_TRACK = 2;
	public static final int MODEL_TRAIL = 3;

	/**
	 * In location mode locationList and locationListGPS refer to the same list after the first
	 * reply. That list keeps, per index, the newest entry that passed IsGPSLocation, while
	 * locationOtherList holds the newest raw reply used for the precise or WiFi markers.
	 */
	private List<CarLocationItem> locationList;
	private List<CarLocationItem> locationListGPS;
	private List<CarLocationItem> locationOtherList;
	/**
	 * Extra marker per device id, present only while IsGPSLocationInt returns 1 or 2 for that
	 * car's newest raw entry; drowmark and showJZWZ draw it for the single car in view.
	 */
	private HashMap<String, MarkerOptions> MarkerHashMap;
	private ArrayList<PolylineOptions> trialOptionsList;
	private ArrayList<TrailResponseModel> trailList;
	TrailResponseModel model1, model2;
	/**
	 * distance and isTouch hold the pinch state used by onTouch; the local mill in onTouch shadows
	 * this field.
	 */
	float mill, distance;
	boolean isTouch;
	/**
	 * Incremented by each showmarkerInfo call.
	 */
	private int infoWindowNum;
	MarkerOptions startMark, endMark, personMark;

	private List<Marker> listMarker;
	private AMap aMap;
	/**
	 * True until the first location reply is parsed: LocationThread then uses getLoctionFirst
	 * instead of getLoction, and locationCar takes its full-replace branch instead of the
	 * per-index merge.
	 */
	private boolean isFirstInit = true;
	/**
	 * Loop conditions of LocationThread, TrackThread and TrailThread. Clearing one ends that loop
	 * at its next check; the matching interrupt cuts the current sleep short, because the
	 * InterruptedException is caught inside the loop and the condition is then tested again.
	 */
	private boolean isLocationNow = false;
	private boolean isTrackNow = false;
	private boolean isTrailNow = false;

	private LatLng opoint;

	private TjbApp app;

	/**
	 * LocationThread also stops when this field no longer refers to it, so starting a new location
	 * thread retires the previous one even though isLocationNow stays true.
	 */
	private volatile Thread locationThread;
	private Thread trackThread;
	private Thread trailThread;

	private CarLocationItem KeyJzitem;// 记录精准定位中的对象，保存用于地址更新失败后二次更新不用重新请求
	private CarLocationItem KeyJzitemlod;// 上一次获取地址的对象

	/**
	 * Built by setSpinner(String[]) with one header entry in front, so spinner position p refers
	 * to car p-1; this is why onItemSelected subtracts one.
	 */
	private String[] carSpinnerDataSet;
	/**
	 * carNameArray and carCodeArray are parallel, in the order of selectedCars; matching a reply
	 * entry to a car is done by searching carCodeArray for its device id.
	 */
	private String[] carNameArray;
	private String[] carCodeArray;
	private String selectcarid;

	private String[] carDataSetLocation;

	/**
	 * One MarkerOptions per car, parallel to carCodeArray and rebuilt empty by startLocationCar;
	 * an entry stays null until a reply mentions that car, and drowmark skips null entries.
	 */
	private MarkerOptions[] markerArray;

	public RequestQueue mQueue;

	/**
	 * True until drowmark first centres on a single car at zoom 15; later redraws keep the user's
	 * current zoom.
	 */
	private boolean isMapAvilible = false;

	private View btn_lps;

	/**
	 * Per-car track state for tracking mode: lastpointArray keeps the last raw reply coordinate,
	 * while the polyline receives the same point after AppUtil.transformFromWGSToGCJ.
	 */
	private PolylineOptions[] polylineOptionsArray;
	private LatLng[] lastpointArray;

	private String trailedStartTime;
	private String trailedEndTime;
	private String trailedCarCode;

	private Button online_monitor_image;
	private Button online_follow_image;
	private Button track_image;
	private ImageView main_image_back;

	private LinearLayout llTrailPanel;
	private ImageButton ibPlayTrail;
	private Button etStartDate;
	
	private Button btnSend;
	private Button btnVideo;
	private Button btnCamera;
	private LinearLayout sudu;

	private static final String TAG = Location.class.getSimpleName();

	private MapView mMapView;

	private ImageView radio_btn_satellite_map;// 卫星地图
	private ImageView radio_btn_real_map;// 实时交通
	private ImageView radio_btn_transit_map;// 公交地图
	private ImageView radio_btn_standard_map;// 标准地图

	private Button btn_map_choice;
	private Button btn_car_location; // 车辆定位
	private Button btn_person_location; // 我的位置定位
	private Button btn_close;
	private CheckBox btn_road;
	private RelativeLayout map_choice_layout;

	private boolean isNetReqBack = true; // 判断网络异步请求是否完成
	/**
	 * Static, so the last chosen car title survives a recreated activity within the same process;
	 * written in the car selection dialog.
	 */
	private static String locationTitle;

	private String addressNameJZ = "";
	private MapView mapView;
	private ImageView mImgMapJia;
	private ImageView mImgMapJian;
	
	private TextView keylotionjz;

	// 定位相关
	private LocationSource.OnLocationChangedListener mListener = null;// 定位监听器
	private AMapLocationClient mLocationClient = null;// 定位客户端
	public AMapLocationClientOption mLocationOption = null;// 定位参数
	private boolean isFirstLoc = true;// 是否首次定位
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
	private String loc_time;
	private Marker JzMarker;
	private String loc_adress;
	private String loc_speed;
	private RelativeLayout main;
	private LatLng locLatlng;// 定位坐标
	private Marker person_marker;
	private GroundOverlay groundoverlay;

	private Polyline mpolyline = null;

	private DatePickerDialog startDateDialog;
	private DatePickerDialog endDateDialog;
	private boolean isShowMyLocation = false;// 判断是否显示我的位置
	
	private SelectBirthday birth;
	/**
	 * LocationThread sets 101 before it sends and TrackThread sets 102 after its request is
	 * queued; onResponse copies whatever value it finds into the message, so myHandler routes a
	 * reply by the last value written.
	 */
	public int REQ_TYPE_int = 5000; // 表示请求区分，不同请求状态赋值为不同的整数

	private CustomInfoWindowAdapter windowAdapter;

	private float initZoomLevel = 15.0F;
	/**
	 * Starts as "0" and is written by setTrackImageView, the car dialog and setTrailedCarCode;
	 * checkData copies it into trailedCarCode for the history query.
	 */
	public String Loction_car_id = "0";
	private Geocoder coder = new Geocoder(TjbApp.instance);
	/**
	 * Compared with the map's maximum zoom level in onTouch.
	 */
	int zoomlevel = 10;

	/**
	 * Created during activity construction, so it is bound to the main thread's looper and may
	 * touch the map and views. Every message re-arms isNetReqBack; only messages with what == 1
	 * are acted on.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			isNetReqBack = true;
			if (msg.what == 1) {
				if (b.getInt(REQ_TYPE) == 101) {
					// A location reply is dropped when location mode was stopped while the request
					// was in flight or when the data string is empty.
					if (isLocationNow && !TextUtils.isEmpty(b.getString(RTN_MSG))) {
						locationCar(b.getString(RTN_MSG));						
					}
				} else if (b.getInt(REQ_TYPE) == 102) {
					if (isTrackNow) {
						trackCars(b.getString(RTN_MSG));
					}
				} else if (b.getInt(REQ_TYPE) == 103) {
					// Sent by TrailThread, one message per trail point.
					playTrail(b.getInt(TRAIL_INDEX));
				}
			}
		}
	};

	/**
	 * setContentView must come before initViews, and app must be assigned before setSelectedCars.
	 * Because trackOrLocation starts at 1, setSelectedCars immediately starts location polling,
	 * and the lists it fills are created a few lines later, before any reply can reach the main
	 * thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_location);
		ConfigTools.getSharedPreferences(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mQueue = TjbApp.requestQueue;
		main = (RelativeLayout) findViewById(R.id.main_location);
		receiver = new Receiver();
		// Receives the chosen date from a broadcast with action "AGE"; it is unregistered in
		// onDestroy, so the two calls must stay paired.
		this.registerReceiver(receiver, new IntentFilter("AGE"));
		initViews();
		app = (TjbApp) getApplication();
		setSelectedCars();

		locationListGPS = new ArrayList<CarLocationItem>();
		locationOtherList = new ArrayList<CarLocationItem>();

		MarkerHashMap = new HashMap<String, MarkerOptions>();
		locationList = new ArrayList<CarLocationItem>();
		// Default camera centre used by setUpMap and by the "all cars" spinner entry.
		opoint = new LatLng(22.330000, 114.070000);
		isMapAvilible = true;
		mapView = (MapView) findViewById(R.id.map);

		mapView.onCreate(savedInstanceState);// 此方法必须重写

		whichToShow = ConfigTools.getConfigValue("postion", 0);

		init();
	}

	/**
	 * Before stopping the polling threads, tells the server through sendinfo to use the 30-second
	 * reporting interval for the selected car. deactivate is empty, and the phone's own location
	 * client keeps running until onDestroy.
	 */
	protected void onPause() {
		Log.w(TAG, "onPause");
		sendinfo("30");
		mapView.onPause();
		stopLocation();
		deactivate();
		
		super.onPause();
	}

	/**
	 * Re-arms isNetReqBack so a poll left pending by onPause does not block the restarted thread.
	 * Constants.LOCTION_MODE is a one-shot request set elsewhere: it is reset to 0 before
	 * switching, so later resumes keep the current mode.
	 */
	protected void onResume() {
		Log.w(TAG, "onResume");
		isNetReqBack = true;

		startLocation();
		Constants.LoadingMap = true;
		mapView.onResume();
		if (ConfigTools.getConfigValue(Constants.username, "") != "") {
			// 根据模式显示定位、跟踪或轨迹
			switch (Constants.LOCTION_MODE) {
			case MODEL_LOCATION:
				Constants.LOCTION_MODE = 0;
				online_monitor_image();
				break;
			case MODEL_TRACK:
				Constants.LOCTION_MODE = 0;
				online_follow_image();
				break;
			case MODEL_TRAIL:
				Constants.LOCTION_MODE = 0;
				track_image();
				break;
			}
		}
		super.onResume();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Takes the app's current car list and restarts the active mode with it.
	 */
	public void setSelectedCars() {
		selectedCars = app.getList();
		setSpinner();
	}

	private List<CarItem> selectedCars;
	private ImageView online_monitor_XianTiao;
	private ImageView online_follow_XianTiao;
	private ImageView track_image_XianTiao;
	private SingleSelectionDialog dialogCarSelect;

	/**
	 * Binds every view and routes all clicks to onClick and the traffic check box to
	 * onCheckedChanged; the activity must call this before any method that touches these fields.
	 */
	public void initViews() {
		mImgMapJia = (ImageView) findViewById(R.id.img_map_jia);
		mImgMapJian = (ImageView) findViewById(R.id.img_map_jian);
		mImgMapJia.setOnClickListener(this);
		mImgMapJian.setOnClickListener(this);

		sudu = (LinearLayout) findViewById(R.id.sudu);
		online_monitor_image = (Button) findViewById(R.id.online_monitor_image);
		online_follow_image = (Button) findViewById(R.id.online_follow_image);
		track_image = (Button) findViewById(R.id.track_image);
		main_image_back = (ImageView) findViewById(R.id.main_image_back);
		llTrailPanel = (LinearLayout) findViewById(R.id.llTrailPanel);
		ibPlayTrail = (ImageButton) findViewById(R.id.ibPlayTrail);
		etStartDate = (Button) findViewById(R.id.etStartDate);
	
		btnSend = (Button) findViewById(R.id.btnSend);
		btnVideo = (Button) findViewById(R.id.btnvideo);
		btnCamera = (Button) findViewById(R.id.btncamera);
		btn_map_choice = (Button) findViewById(R.id.btn_map_choice);
		btn_car_location = (Button) findViewById(R.id.btn_car_location);
		btn_person_location = (Button) findViewById(R.id.btn_person_location);
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_road = (CheckBox) findViewById(R.id.btn_road);
		
		// 标准地图
		radio_btn_standard_map = (ImageView) findViewById(R.id.radio_btn_standard_map);
		// 卫星地图
		radio_btn_satellite_map = (ImageView) findViewById(R.id.radio_btn_satellite_map);
		// 公交地图
		radio_btn_transit_map = (ImageView) findViewById(R.id.radio_btn_transit_map);
		// 实时交通
		radio_btn_real_map = (ImageView) findViewById(R.id.radio_btn_real_map);
		
		// 设备位置
		keylotionjz = (TextView) findViewById(R.id.keylotionjz);
		btn_lps = findViewById(R.id.btn_lps);
		online_monitor_XianTiao = (ImageView) findViewById(R.id.online_monitor_XianTiaoId);
		online_follow_XianTiao = (ImageView) findViewById(R.id.online_follow_XianTiaoId);
		track_image_XianTiao = (ImageView) findViewById(R.id.track_image_XianTiaoId);
		map_choice_layout = (RelativeLayout) findViewById(R.id.map_choice_layout);

		// 设置监听
		btn_lps.setOnClickListener(this);
		keylotionjz.setOnClickListener(this);
		btn_road.setOnCheckedChangeListener(this);
		radio_btn_standard_map.setOnClickListener(this);
		radio_btn_satellite_map.setOnClickListener(this);
		radio_btn_transit_map.setOnClickListener(this);
		radio_btn_real_map.setOnClickListener(this);
		btn_map_choice.setOnClickListener(this);
		btn_car_location.setOnClickListener(this);
		btn_person_location.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		etStartDate.setOnClickListener(this);
		
		btnSend.setOnClickListener(this);
		btnVideo.setOnClickListener(this);
		btnCamera.setOnClickListener(this);
		main_image_back.setOnClickListener(this);
		ibPlayTrail.setOnClickListener(this);
		online_monitor_image.setOnClickListener(this);
		online_follow_image.setOnClickListener(this);
		track_image.setOnClickListener(this);
		ibPlayTrail.setVisibility(View.INVISIBLE);
	}

	// 显示Marker窗口
	private void showmarkerInfo(Marker marker) {
		// Only markers still held in listMarker get their info window shown; listMarker is
		// refreshed from the map after each redraw.
		infoWindowNum++;
		if (listMarker.contains(marker)) {
			marker.showInfoWindow();
		}
	}

	// 清除地图上面的Marker
	private void clearMarker() {
		// When markers are tracked they are removed one by one, each inside its own try so one
		// failure does not stop the rest. With no tracked markers the whole map is cleared
		// instead, which also removes polylines and overlays.
		if (listMarker != null) {
			if (listMarker.size() > 0) {
				for (Marker marker : listMarker) {
					try {
						windowAdapter.getInfoWindow(marker);
						marker.remove();
						LogUtil.logD(TAG, "NOW AMAP IS CLEARING MARKER ");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				listMarker.clear();
			} else {
				aMap.clear();
			}
		} else {
			aMap.clear();
		}
	}
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// selectcarid starts from Constants.CAR_ID. The map object is fetched once; after that the
		// activity becomes its location source, the phone's location client starts and the
		// listeners and first camera position are set.
		selectcarid = Constants.CAR_ID;
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.getUiSettings().setScaleControlsEnabled(true);
			aMap.getUiSettings().setZoomControlsEnabled(false);// 关闭缩放按钮
			if (aMap == null) {
				DialogUtil.toast(this, getString(R.string.map_is_not_ready));
			} else {
				aMap.setLocationSource(this);// 设置定位监听
				aMap.setMyLocationEnabled(true);
				Initlocation();
				setUpMap();
			}
		}
	}
	/**
	 * At most one person marker exists: the previous one is removed first. Its title joins user
	 * name, fix time, speed and address with commas, and nothing is drawn before the first
	 * successful fix sets locLatlng.
	 */
	private void addLocationMarker() {
		if (locLatlng != null) {
			if (person_marker != null) {
				person_marker.remove();
			}
			person_marker = aMap
					.addMarker(new MarkerOptions()
							.position(locLatlng)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.location_mark_person))
							.title(Constants.username
									+ ","
									+ loc_time
									+ ","
									+ loc_speed
									+ ","
									+ loc_adress));
		}
	}
	/**
	 * Continuous high-accuracy fixes every 30000 ms, with an address in each result, active WiFi
	 * scanning and mock locations refused; results arrive in onLocationChanged.
	 */
	private void Initlocation() {
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(this);
		mLocationOption = new AMapLocationClientOption();
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);
		mLocationOption.setOnceLocation(false);
		mLocationOption.setWifiActiveScan(true);
		mLocationOption.setMockEnable(false);
		mLocationOption.setInterval(30000);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
	}
	
	// 开始定位导航
	public void startAMapNavi() {
		// Navigates to the car shown alone, so whichToShow must be at least 0 and its markerArray
		// entry must not be null. When the AMap app cannot be opened, AMapUtils.getLatestAMapApp
		// is called instead.
		NaviPara naviPara = new NaviPara();
		naviPara.setTargetPoint(markerArray[whichToShow].getPosition());
		naviPara.setNaviStyle(4);
		try {
			AMapUtils.openAMapNavi(naviPara, getApplicationContext());
		} catch (AMapException e) {
			AMapUtils.getLatestAMapApp(getApplicationContext());
		}
	}
	/**
	 * Error code 0 is a successful fix: position, time formatted with df, speed and the
	 * space-stripped "desc" address are stored for the person marker. The marker is redrawn only
	 * while the user has asked to see it. The assembled country-to-street text is only logged; any
	 * other error code shows a long toast.
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			if (aMapLocation.getErrorCode() == 0) {
				// 定位成功回调信息，设置相关消息
				locLatlng = new LatLng(aMapLocation.getLatitude(),
						aMapLocation.getLongitude());// 纬度、经度
				Date date = new Date(aMapLocation.getTime());
				
				loc_time = df.format(date);
				loc_speed = String.valueOf(aMapLocation.getSpeed());
				Bundle locBundle = aMapLocation.getExtras();
				if (locBundle != null) {
					loc_adress = locBundle.getString("desc")
							.replace(" ", "");
				}
				if (aMap != null && isShowMyLocation == true) {
					addLocationMarker();// 添加定位图标
				}
				StringBuffer buffer = new StringBuffer();
				buffer.append(aMapLocation.getCountry() + ""
						+ aMapLocation.getProvince() + ""
						+ aMapLocation.getCity() + ""
						+ aMapLocation.getProvince() + ""
						+ aMapLocation.getDistrict() + ""
						+ aMapLocation.getStreet() + ""
						+ aMapLocation.getStreetNum());
				Log.e("Amaploc_adress", loc_adress + "," + buffer.toString());
			} else {
				Log.e("AmapError", "location Error, ErrCode:"
						+ aMapLocation.getErrorCode() + ", errInfo:"
						+ aMapLocation.getErrorInfo());
				Toast.makeText(getApplicationContext(), "定位失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Restarts polling for the current mode after a resume. In tracking mode a running tracker
	 * only has its spinner data rebuilt; trail mode only rebuilds spinner data; nothing happens
	 * without selected cars.
	 */
	private void startLocation() {
		if (selectedCars != null && selectedCars.size() > 0) {
			if (trackOrLocation == 1) {
				if (isLocationNow) {
					stopLocationCar();
					startLocationCar(selectedCars);
				} else {
					startLocationCar(selectedCars);
				}

			} else if (trackOrLocation == 2) {
				if (isTrackNow) {
					setSpinner(selectedCars);
				} else {
					startTrackCar(selectedCars);
				}

			} else if (trackOrLocation == 3) {
				setSpinner(selectedCars);
			} 
		}
	}

	/**
	 * Latest-fix query for a comma-joined list of device ids, sent with a trailing comma, for
	 * example "11,12" becomes "11,12,". isFirstRequest is "0" here and "1" in getLoctionFirst; an
	 * empty id list sends nothing.
	 */
	public void getLoction(String carid) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_dev_gpsdata");
		req.put("dev_id_arr", carid + ",");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("isFirstRequest", "0");
		Log.e("ersrrrr", "122222other=");
		if (!carid.equals("")) {
			JSONObject json1 = new JSONObject(req);
			doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
		}
	}

	public void getLoctionFirst(String carid) {
		Log.e("ersrrrr", "122222first=");
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_dev_gpsdata");
		req.put("dev_id_arr", carid + ",");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("isFirstRequest", "1");
		if (!carid.equals("")) {
			JSONObject json1 = new JSONObject(req);
			doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
		}
	}

	/**
	 * POST with a 20000 ms timeout, no retries and backoff 1.0. The class-name tag groups these
	 * requests in the shared queue, and both listener roles are this activity, so every reply or
	 * failure lands in onResponse or onErrorResponse.
	 */
	private void doJsonObjectRequest(String url, JSONObject json) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				url, json, this, this);
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
				20000,
				0,
				1.0F));
		jsonObjectRequest.setTag(Location.class.getSimpleName());
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * Stops only the thread of the current mode; trail playback is not touched here.
	 */
	private void stopLocation() {
		if (selectedCars != null && selectedCars.size() > 0) {
			if (trackOrLocation == 1) {
				if (isLocationNow) {
					stopLocationCar();
				}
			} else if (trackOrLocation == 2) {
				if (isTrackNow) {
					stopTrackCar();
				}
			}
		}
	}

	/**
	 * Reloads the car list from the app and restarts location polling or tracking for it; in trail
	 * mode it only rebuilds the spinner data.
	 */
	private void setSpinner() {
		selectedCars = app.getList();
		if (trackOrLocation == 1) {
			if (isLocationNow) {
				stopLocationCar();
				startLocationCar(selectedCars);
			} else {
				startLocationCar(selectedCars);
			}

		} else if (trackOrLocation == 2) {
			if (isTrackNow) {
				setSpinner(selectedCars);
			} else {
				startTrackCar(selectedCars);
			}

		} else if (trackOrLocation == 3) {
			setSpinner(selectedCars);
		}
	}

	/**
	 * Rebuilds the parallel name and code arrays from the list, then derives the spinner data from
	 * the names.
	 */
	private void setSpinner(List<CarItem> selectedCars) {
		int carnum = selectedCars.size();
		carNameArray = new String[carnum];
		carCodeArray = new String[carnum];
		for (int i = 0; i < carnum; i++) {
			carNameArray[i] = selectedCars.get(i).getDev_car_number();
			carCodeArray[i] = selectedCars.get(i).getDev_id();
		}
		setSpinner(carNameArray);
	}

	/**
	 * Adds a header entry before the names: with names A and B, location mode gives [All, A, B]
	 * and the other modes give [Please choose, A, B]. A null or empty array leaves the previous
	 * data in place.
	 */
	private void setSpinner(String[] tempCarNameArray) {
		if (null == tempCarNameArray || tempCarNameArray.length == 0) {
			return;
		}

		if (trackOrLocation == 1) {
			carSpinnerDataSet = new String[tempCarNameArray.length + 1];

			carSpinnerDataSet[0] = getString(R.string.All_text2);
			for (int i = 1; i < tempCarNameArray.length + 1; i++) {
				carSpinnerDataSet[i] = tempCarNameArray[i - 1];
			}

		} else {
			carSpinnerDataSet = new String[tempCarNameArray.length + 1];

			carSpinnerDataSet[0] = getString(R.string.Please_choose);
			for (int i = 1; i < tempCarNameArray.length + 1; i++) {
				carSpinnerDataSet[i] = tempCarNameArray[i - 1];
			}
		}

	}

	/**
	 * Uses the custom info window adapter for every marker, sends touches to onTouch and marker
	 * and info-window clicks to this activity, and starts the camera on opoint at zoom 15.
	 */
	private void setUpMap() {
		LogUtil.log(TAG, "setUpMap()......");		
		windowAdapter = new CustomInfoWindowAdapter(this);
		aMap.setInfoWindowAdapter(windowAdapter);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setOnMapTouchListener(this);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.setOnMarkerClickListener(this);
		
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(opoint, 15));
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
			}

			@Override
			public void onCameraChange(CameraPosition cameraPosion) {
				VisibleRegion visibleRegion = aMap.getProjection()
						.getVisibleRegion();
				LatLngBounds latLngBounds = visibleRegion.latLngBounds;
				latLngBounds.contains(opoint);
			}
		});
	}

	/**
	 * Splits gps_status on commas and returns false as soon as any token is exactly "8" or "19";
	 * otherwise it returns true. Examples: "1,8,3" gives false, "18" gives true because only whole
	 * tokens match, and an empty status gives true.
	 */
	public boolean IsGPSLocation(CarLocationItem item) {
		boolean isGPS = true;
		String[] title_info = item.getGps_status().split(",");
		for (int j = 0; j < title_info.length; j++) {
			if (title_info[j].equals("8")) {
				isGPS = false;
				break;
			} else if (title_info[j].equals("19")) {
				isGPS = false;
				break;
			} else {
				isGPS = true;
			}
		}
		return isGPS;
	}

	/**
	 * The first reply replaces the whole list and triggers an immediate follow-up query. Each
	 * later reply is merged by position: entry u is replaced only when the new one passes
	 * IsGPSLocation, so a car keeps its last position that passed the check. The merge depends on
	 * replies listing cars in the same order; a parse error is swallowed and drawing goes on with
	 * the previous lists.
	 */
	public void locationCar(String locationStr) {
		Type type = new TypeToken<ArrayList<CarLocationItem>>() {
		}.getType();
		try {
			if (!isFirstInit) {
				locationOtherList = gson.fromJson(locationStr, type);
				if (locationListGPS == null) {
					return;
				}
				int u = 0;
				for (CarLocationItem item : locationOtherList) {
					// 只有最新数据为GPS定位状态时，才替换为最新数据
					boolean isGps=IsGPSLocation(item);
					if (isGps) {
						// Remove then add at u is an in-place replacement; a reply longer than the
						// stored list throws here, is caught below, and leaves locationList
						// unchanged.
						locationListGPS.remove(u);
						locationListGPS.add(u, item);
					}
					u++;
				}
				locationList = locationListGPS;
			} else {
				locationOtherList = new ArrayList<CarLocationItem>();
				locationListGPS = gson.fromJson(locationStr, type);
				locationList = locationListGPS;
				isFirstInit = false;
				String carcodes = getSelectedCarCodes(app.getList());
				getLoction(carcodes);
			}
		} catch (Exception ss) {
		}
		// For each reply entry, finds the car index whose code matches its device id; carCodeArray
		// must be at least as long as locationList because the index runs up to the list size.
		if (locationList != null) {
			int num = locationList.size();
			// 全部定位
			for (CarLocationItem item : locationList) {
				for (int i = 0; i < num; i++) {
					// 对比设备编号是否相同
					if (carCodeArray[i].equals(item.getdev_id())) {

						try {
							// Uses the raw reply entry at the same car index. After the very first
							// reply locationOtherList is empty, so this throws, is caught, and
							// only the precise or WiFi marker is skipped. IsGPSLocationInt 1 picks
							// the precise icon, 2 the WiFi icon, and 0 removes the car from
							// MarkerHashMap.
							CarLocationItem keyNowItem = locationOtherList.get(i);
							int gpsState = IsGPSLocationInt(keyNowItem);
							// 更新wifi或者是精准定位Map
							if (gpsState > 0) {
								MarkerOptions marklocation = new MarkerOptions().position(AppUtil.transformFromWGSToGCJ(new LatLng(
										keyNowItem.getGps_lat(),
										keyNowItem.getGps_lng()))); 
								if (gpsState == 1) {
									marklocation.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.location_mark_jz));
								} else if (gpsState == 2) {
									marklocation.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.location_mark_wifi));
								}
								MarkerHashMap.put(keyNowItem.getdev_id(), marklocation);
							} else {
								MarkerHashMap.remove(keyNowItem.getdev_id());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The title joins name, online state from getGps_online, receive time,
						// speed, course and fix time with commas; the icon is chosen by that same
						// online state, "0", "1" or anything else.
						markerArray[i] = new MarkerOptions()
								.position(AppUtil.transformFromWGSToGCJ(new LatLng(item.getGps_lat(), item.getGps_lng())))
								.title(carNameArray[i]
										+ ","
										+ item.getGps_online(item.getdev_id(),
												item.getGps_datetime(),
												item.getGps_recvdatetime(),
												item.getGps_effcetSign())+ ","
										+ item.getGps_recvdatetime() + ","
										+ item.getGps_speed() + ","
										+ item.getGps_course() + ","
										+ item.getGps_datetime());
						
						if ( "0".equals(item.getGps_online(item.getdev_id(), item.getGps_datetime(), item.getGps_recvdatetime(), item.getGps_effcetSign()))) {
							markerArray[i]
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.location_mark_on));
						
						} else if ("1".equals(item.getGps_online(item.getdev_id(), item.getGps_datetime(), item.getGps_recvdatetime(), item.getGps_effcetSign()))) {
							markerArray[i]
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.location_mark_unlocation));
						
						} else {
							markerArray[i]
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.location_mark_off));
							
						}
					}
				}
			}

		}
		// Runs even when parsing failed, so the map is redrawn from whatever the arrays hold.
		drowmark();
	}

	// 拼接车辆代码
	public String getSelectedCarCodes(List<CarItem> selectedCars) {
		// Joins device ids with commas and no trailing separator, for example ids 11 and 12 give
		// "11,12". An empty list gives "", and so does a null list, because the exception is
		// caught.
		StringBuilder temStr = new StringBuilder();
		try {
			if (selectedCars.size() != 0) {
				for (CarItem carItem : selectedCars) {
					if (temStr.length() > 0) {
						temStr.append(",").append(carItem.getDev_id());
					} else {
						temStr.append(carItem.getDev_id());
					}
				}
			}
		} catch (Exception e) {

		}
		LogUtil.logD(TAG, "getSelectedCarCodes` temStr is :" + temStr);
		return temStr.toString();
	}

	/*
	 * 开启车辆定位
	 */
	public void startLocationCar(List<CarItem> selectedCars) {
		// isLocationNow is set before the list is read, so a null list leaves the flag true
		// without starting a thread. Assigning the new thread to locationThread retires any
		// earlier LocationThread through its identity check.
		try {
			this.selectedCars = selectedCars;
			isLocationNow = true;
			int carnum = (int) selectedCars.size();
			markerArray = new MarkerOptions[carnum];
			carNameArray = new String[carnum];
			carCodeArray = new String[carnum];
			for (int i = 0; i < carnum; i++) {
				carNameArray[i] = selectedCars.get(i).getDev_car_number();
				carCodeArray[i] = selectedCars.get(i).getDev_id();
			}
			setSpinner(carNameArray);
			locationThread = new Thread(new LocationThread());
			locationThread.start();
		} catch (Exception ss) {
			Log.e("startLocationCar", "selectedCars is null!");
		}
	}

	/**
	 * The interrupt only shortens the current 30 s sleep; the loop ends on the cleared flag. A
	 * null thread's exception is ignored.
	 */
	public void stopLocationCar() {
		isLocationNow = false;
		try {
			locationThread.interrupt();
		} catch (Exception e) {

		}
	}

	/**
	 * Every car gets a fresh empty red polyline of width 5 and no last point, so tracking always
	 * starts with empty lines; the new thread begins polling at once.
	 */
	public void startTrackCar(List<CarItem> selectedCars) {
		this.selectedCars = selectedCars;
		trackOrLocation = 2;
		isTrackNow = true;
		try {
			int carnum = selectedCars.size();
			carNameArray = new String[carnum];
			carCodeArray = new String[carnum];
			for (int i = 0; i < carnum; i++) {
				carNameArray[i] = selectedCars.get(i).getDev_car_number();
				carCodeArray[i] = selectedCars.get(i).getDev_id();

			}
			lastpointArray = new LatLng[carnum];
			polylineOptionsArray = new PolylineOptions[carnum];
			for (int i = 0; i < carnum; i++) {
				polylineOptionsArray[i] = new PolylineOptions();
				polylineOptionsArray[i].color(Color.RED);
				polylineOptionsArray[i].width(5);
			}
			setSpinner(carNameArray);
			trackThread = new Thread(new TrackThread());
			trackThread.start();
		} catch (Exception e) {
			Log.e("selectedCars", "selectedCars is null!");
		}
	}

	public void stopTrackCar() {
		isTrackNow = false;
		try {
			trackThread.interrupt();
		} catch (Exception e) {

		}
	}

	/**
	 * mapView is destroyed first, then polling stops, the phone's location client is released and
	 * the date receiver registered in onCreate is removed.
	 */
	protected void onDestroy() {
		
		mapView.onDestroy();
		Log.w(TAG, "onDestroy");
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		stopTrackCar();
		stopLocationCar();
		mLocationClient.stopLocation();
		mLocationClient.onDestroy();
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Handles MSG results: route 101 with code 1 is drawn as a location reply only when the
	 * activity is hosted by StartUpMain, route 103 is ignored, and a failed geocode result is
	 * toasted.
	 */
	public void uiCall(Object... params) {		
		if (params[0] != null) {
			MSG obj = (MSG) params[0];
			LogUtil.logE(TAG, obj.getMsg());
			if (obj.getRouteCode() == 101) {
				LogUtil.log(TAG, obj.getMsg());
				if (obj.getCode() == 1) {
					if (getParent() instanceof StartUpMain) {
						isNetReqBack = true;
						locationCar(obj.getMsg());
					}
				}
			} else if (obj.getRouteCode() == 103) {
			} else if (obj.getRouteCode() == GEOCODE_ROUTECODE) {
				if (obj.getCode() != 1) {
					DialogUtil.toast(this, obj.getMsg());
				}
			}
		}
	}

	private CharSequence getText(String liststr) {
		return null;
	}

	/**
	 * Shows or fully removes the trail date panel.
	 */
	public void showTrailPanel(boolean flag) {
		if (flag) {
			llTrailPanel.setVisibility(View.VISIBLE);
		} else {
			llTrailPanel.setVisibility(View.GONE);
		}

	}

	/**
	 * A parse failure keeps the previous locationList. A car's first fix starts its polyline.
	 * Later fixes are added only when latitude or longitude, rounded to 6 decimals with BigDecimal
	 * mode 4 (half up), differs from the stored last point: stored 22.543123 with new 22.543123 is
	 * skipped, while new 22.543125 is added.
	 */
	public void trackCars(String locationStr) {
		try {
			Type type = new TypeToken<ArrayList<CarLocationItem>>() {
			}.getType();
			try {
				locationList = gson.fromJson(locationStr, type);
			} catch (Exception ee) {
			}
			for (CarLocationItem item : locationList) {
				for (int i = 0; i < carCodeArray.length; i++) {
					if (carCodeArray[i].equals(item.getdev_id())) {

						// 该车是第一次画点
						if (lastpointArray[i] == null) {
							lastpointArray[i] = new LatLng(item.getGps_lat(),
									item.getGps_lng());
							polylineOptionsArray[i]
									.add(AppUtil
											.transformFromWGSToGCJ(new LatLng(
													item.getGps_lat(), item
															.getGps_lng())));
						} else {
							BigDecimal bg1 = new BigDecimal(item.getGps_lat());
							BigDecimal bg2 = new BigDecimal(item.getGps_lng());
							// 相同坐标点跳过
							if (lastpointArray[i].latitude != bg1.setScale(6, 4)
									.doubleValue()
									|| lastpointArray[i].longitude != bg2
											.setScale(6, 4).doubleValue()) {
								lastpointArray[i] = new LatLng(
										item.getGps_lat(), item.getGps_lng());
								polylineOptionsArray[i]
										.add(AppUtil
												.transformFromWGSToGCJ(new LatLng(
														item.getGps_lat(), item
																.getGps_lng())));
							}
						}
					}
				}
			}
			drowpolyline();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply entry of the car chosen by selectcarid, used to build the tracking marker's title.
	 */
	CarLocationItem Sitem = null;

	/**
	 * Clears the markers, then finds the reply entry whose device id equals selectcarid and also
	 * hands it to CustomInfoWindowAdapter.item; the match depends only on selectcarid. When a
	 * single car is selected, its polyline and a default marker at its last point are drawn, and
	 * the camera follows that point at the current zoom.
	 */
	private void drowpolyline() {
		try {
			clearMarker();
			for (CarLocationItem item : locationList) {
				for (int i = 0; i < carCodeArray.length; i++) {
					if (item.getdev_id().equals(selectcarid)) {
						Sitem = item;
						CustomInfoWindowAdapter.item = item;
						Log.w("车辆 定位信息", Sitem.toString());
						break;
					}
				}
			}
			
			if(whichToShow>=0){
				try {
					Log.e(TAG, "drowpolyline gpstime:"+Sitem.getGps_datetime());
					
					if (polylineOptionsArray != null) {
						mpolyline = aMap.addPolyline(polylineOptionsArray[whichToShow]);
					}
			
					MarkerOptions mark = new MarkerOptions()
							.position(
									AppUtil.transformFromWGSToGCJ(lastpointArray[whichToShow]))
							.icon(BitmapDescriptorFactory
									.defaultMarker())
							.title(carNameArray[whichToShow]
									+ ","
									+ Sitem.getGps_online(Sitem.getdev_id(),
											Sitem.getGps_datetime(), Sitem.getGps_recvdatetime(),
											Sitem.getGps_effcetSign())
									+ "," + Sitem.getGps_recvdatetime() + ","
									+ Sitem.getGps_speed() + ","
									+ Sitem.getGps_course() + ","
									+ Sitem.getGps_datetime() + ","
									+ Sitem.getGps_lat() + ","
									+ Sitem.getGps_lng());

					// The info window opens automatically only in tracking mode.
					if (getTrackOrLocation() == 2) {
						aMap.addMarker(mark).showInfoWindow();
					} else {
						aMap.addMarker(mark);
					}
					
					// Refreshes listMarker from the map so later clearMarker calls remove these
					// markers one by one instead of clearing the whole map.
					listMarker = aMap.getMapScreenMarkers();
				} catch (Exception s) {
					Log.e("rmyzx", "eeee=" + s.toString());
					s.printStackTrace();
				}
				for (int i = 0; i < listMarker.size(); i++) {
					showmarkerInfo(listMarker.get(i));
				}
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						 AppUtil.transformFromWGSToGCJ(lastpointArray[whichToShow]), aMap
								.getCameraPosition().zoom));
			}
			
		} catch (Exception em) {
		
			em.printStackTrace();
		}

	}

	/**
	 * With whichToShow -1 every non-null car marker is drawn. With a single car, location mode may
	 * add that car's precise or WiFi marker: it needs an entry in MarkerHashMap and a passing
	 * IsGPSLocation, and it is drawn only while CanShowWifi is on. Otherwise the address button
	 * and panel are hidden.
	 */
	private void drowmark() {
		clearMarker();
		if (isShowMyLocation) {
			addLocationMarker();
		}
		if (whichToShow == -1) {
			if (markerArray != null) {
				for (MarkerOptions option : markerArray) {
					if (option != null) {
						aMap.addMarker(option);
					}
				}
			}

		} else if (whichToShow >= 0) {
			if (markerArray[whichToShow] != null) {
				// 单独显示某个车的时候，显示wifi或精准定位
				if (getTrackOrLocation() == 1) {
					try {
						// locationList is indexed with the car index, so the reply must list cars
						// in the same order as carCodeArray.
						CarLocationItem item = locationList.get(whichToShow);

						if (MarkerHashMap.containsKey(item.getdev_id())&&IsGPSLocation(item)) {// 添加精准定位
							CanShowDisplayJzIcon(true);
							KeyJzitem = item;
							if (CanShowWifi) {
								aMap.addMarker(MarkerHashMap.get(item
										.getdev_id()));
							} else {
								showWifiOrJzView(false);
							}

						} else {
							CanShowDisplayJzIcon(false);
							showWifiOrJzView(false);
						}
					} catch (Exception e) {
						CanShowDisplayJzIcon(false);
						showWifiOrJzView(false);
						e.printStackTrace();
					}

				}
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						markerArray[whichToShow].getPosition(), aMap
								.getCameraPosition().zoom));
				aMap.addMarker(markerArray[whichToShow]).showInfoWindow();
			}

			// 默认显示
			if (isMapAvilible == true && markerArray[whichToShow] != null) {
				Log.e(TAG, "drowmark");
				if (markerArray[whichToShow].getPosition() != null) {
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							markerArray[whichToShow].getPosition(), 15));
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							markerArray[whichToShow].getPosition(), 15));
					Log.e(TAG,
							"markerArray:"
									+ AppUtil.transformFromWGSToGCJ(markerArray[whichToShow]
											.getPosition()).toString());
					isMapAvilible = false;
				}

			}
		}
		if (Constants.LoadingMap) {
			listMarker = aMap.getMapScreenMarkers();
			for (int i = 0; i < listMarker.size(); i++) {
			}
		}
	}

	/**
	 * Adds or removes the extra precise or WiFi marker of the car shown alone; JzMarker keeps the
	 * added marker so the next call with false can remove it.
	 */
	private void showJZWZ(boolean isshowwifi) {
		try {
			CarLocationItem item = locationList.get(whichToShow);
			if (isshowwifi) {
				if (MarkerHashMap.containsKey(item.getdev_id())) {
					JzMarker = aMap.addMarker(MarkerHashMap.get(item
							.getdev_id()));
				}
			} else {
				if (JzMarker != null) {
					JzMarker.remove();
					JzMarker = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Mode buttons switch mode only when a different mode is chosen, but always update the tab
	 * indicators, info window adapter and speed legend. Trail mode removes the info window
	 * adapter. Leaving location mode hides the address button and panel.
	 */
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		switch (id) {
		case R.id.main_image_back:
			this.finish();
			break;
		case R.id.btn_close:
			map_choice_layout.setVisibility(RelativeLayout.GONE);
			break;
		case R.id.btnSend:
			this.queryTrailInfo();
				break;
		case R.id.btnCancel:
			llTrailPanel.setVisibility(LinearLayout.GONE);
			break;
		case R.id.etStartDate:
			DateTimePickDialogUtil.showDatePickerDialog(Location.this
					, new DateTimePickDialogUtil.BackDatePicker() {
						@Override
						public void returnDatePicker(int year, int month, int day) {
							// Pads month and day to two digits, for example month 3 and day 7 give
							// "-03-07" after the year.
							String mMonth = month + "";
							String mDay = day + "";
							if (month < 10) {
								mMonth = "0" + month;
							}
							if (day < 10) {
								mDay = "0" + day;
							}
							trailedStartTime = year + "-" + mMonth + "-" + mDay;
							etStartDate.setText(trailedStartTime);
						}
					});
			break;
		case R.id.online_monitor_image:
			
			online_monitor_XianTiao.setVisibility(RelativeLayout.VISIBLE);
			track_image_XianTiao.setVisibility(RelativeLayout.GONE);
			online_follow_XianTiao.setVisibility(RelativeLayout.GONE);
			aMap.setInfoWindowAdapter(windowAdapter);
			sudu.setVisibility(View.GONE);
			btn_person_location.setVisibility(View.VISIBLE);
				if (trackOrLocation != 1) {
					online_monitor_image();
				}
				
			break;
		case R.id.online_follow_image:
			aMap.setInfoWindowAdapter(windowAdapter);
			sudu.setVisibility(View.GONE);
			online_monitor_XianTiao.setVisibility(RelativeLayout.GONE);
			track_image_XianTiao.setVisibility(RelativeLayout.GONE);
			online_follow_XianTiao.setVisibility(RelativeLayout.VISIBLE);
			btn_person_location.setVisibility(View.GONE);
			if (trackOrLocation != 2) {
				online_follow_image();
			}
			CanShowDisplayJzIcon(false);
			showWifiOrJzView(false);
			break;
		case R.id.track_image:
			online_monitor_XianTiao.setVisibility(RelativeLayout.GONE);
			track_image_XianTiao.setVisibility(RelativeLayout.VISIBLE);
			online_follow_XianTiao.setVisibility(RelativeLayout.GONE);
			aMap.setInfoWindowAdapter(null);
			sudu.setVisibility(View.VISIBLE);
			btn_person_location.setVisibility(View.GONE);
			if (trackOrLocation != 3) {
				clearMarker();
				track_image();
			}
			CanShowDisplayJzIcon(false);
			showWifiOrJzView(false);
			break;
		case R.id.ibPlayTrail:
			ibTrailclick();
			break;
		case R.id.btn_map_choice: // 打开地图选择
			map_choice_layout.setVisibility(RelativeLayout.VISIBLE);
			break;

		case R.id.btn_car_location: // 定位车辆
			showCarSelectDialog();
			break;

		case R.id.btn_person_location: // 定位我的位置

			if (isShowMyLocation) {
				isShowMyLocation = false;
				if (person_marker != null) {
					person_marker.remove();
				}
			} else {
				isShowMyLocation = true;
				addLocationMarker();
				if (locLatlng != null) {
					// 如果当前点不在地图范围内，地图自动回到我的位置
					LatLngBounds bounds = aMap.getProjection().getMapBounds(
							aMap.getCameraPosition().target, 15);
					boolean isMarkInMap = bounds.contains(locLatlng);
					if (!isMarkInMap) {
						aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
								locLatlng, 15));
					}
				}
			}
			break;
		case R.id.btn_lps:
			// The panel's visibility decides the toggle: a visible panel is hidden together with
			// the extra marker, otherwise both are shown and the address lookup may start.
			if (keylotionjz.getVisibility() == View.VISIBLE) {
				showWifiOrJzView(false);
				showJZWZ(false);
			} else {
				showWifiOrJzView(true);
				showJZWZ(true);
			}
			break;
		case R.id.radio_btn_standard_map: // 标准地图
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 矢量地图模式
			radio_btn_standard_map
					.setBackgroundResource(R.drawable.location_standard_map_down);
			radio_btn_satellite_map
					.setBackgroundResource(R.drawable.location_satellite_map);
			radio_btn_transit_map
					.setBackgroundResource(R.drawable.location_transit_map);
			radio_btn_real_map
					.setBackgroundResource(R.drawable.location_real_map);
			break;
		case R.id.radio_btn_satellite_map: // 卫星地图
			aMap.setMapType(AMap.MAP_TYPE_SATELLITE);// 卫星地图模式
			radio_btn_standard_map
					.setBackgroundResource(R.drawable.location_standard_map);
			radio_btn_satellite_map
					.setBackgroundResource(R.drawable.location_satellite_map_down);
			radio_btn_transit_map
					.setBackgroundResource(R.drawable.location_transit_map);
			radio_btn_real_map
					.setBackgroundResource(R.drawable.location_real_map);
			break;
		case R.id.radio_btn_transit_map: // 公交地图
			aMap.setMapType(AMap.MAP_TYPE_NAVI);// 导航地图模式
			radio_btn_standard_map
					.setBackgroundResource(R.drawable.location_standard_map);
			radio_btn_satellite_map
					.setBackgroundResource(R.drawable.location_satellite_map);
			radio_btn_transit_map
					.setBackgroundResource(R.drawable.location_transit_map_down);
			radio_btn_real_map
					.setBackgroundResource(R.drawable.location_real_map);
			break;
			
		// 地图放大
		case R.id.img_map_jia:
			aMap.animateCamera(CameraUpdateFactory.zoomIn());
			break;
		// 地图缩小
		case R.id.img_map_jian:
			aMap.animateCamera(CameraUpdateFactory.zoomOut());
			break;
		default:
			break;
		}
	}

	/**
	 * Positive button starts navigation to the selected car when markers exist; negative button
	 * centres on the phone's own position when one is known.
	 */
	protected void showDialog() {
		CustomDialog_toast.Builder builder = new CustomDialog_toast.Builder(
				this);
		builder.setMessage(getResources().getString(R.string.toast_str1));
		builder.setTitle(getResources().getString(R.string.alert_setting_1));
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (markerArray != null) {
							startAMapNavi();
						}
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (locLatlng != null) {
							aMap.animateCamera(CameraUpdateFactory
									.newLatLngZoom(locLatlng, 15));
							aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
									locLatlng, 15));
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Reads carCodeArray[whichToShow], so whichToShow must be at least 0 when trail mode opens.
	 */
	public void setTrackImageView() {
		setCarDataSetLocation(app.getCarNameArray());
		selectcarid = carCodeArray[whichToShow];
		Loction_car_id = selectcarid;
	}

	/**
	 * Refuses with a toast when the app has no cars. The chosen index drives setWitchToShow, the
	 * ids used by later queries and a DevTrack interval request: 30 in location and trail modes, 5
	 * in tracking mode.
	 */
	public void showCarSelectDialog() {
		// set car list for view display
		if (app.getList() == null || app.getList().size() == 0) {
			DialogUtil.toast(this, this
					.getResources().getString(
							R.string.car_list_null));
		} else {
			setCarDataSetLocation(app.getCarNameArray());

			dialogCarSelect = new SingleSelectionDialog.Builder(Location.this)
					.setTitle(
							getResources().getString(
									R.string.select_car1))
					.setSingleChoiceItems(carDataSetLocation, whichToShow,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// selectcarid and the info window item are updated only when a
									// reply has arrived; setWitchToShow below toasts instead when
									// the list is empty.
									if(locationList.size()>0){
										CustomInfoWindowAdapter.item=locationList.get(which);
										Log.e("rmyzx", locationList.get(which).getdev_id()+"--huode--  ");
										selectcarid = carCodeArray[which];
										Loction_car_id = selectcarid; // 定位车辆的赋值
										Log.e("选中的车牌号", selectcarid+"   "+Loction_car_id);
									}
									
									setWitchToShow(which);
									locationTitle = carDataSetLocation[which];
									// Loction_car_id ends holding the displayed entry of the
									// chosen car; in trail mode setTrailedCarCode then replaces it
									// with app.getSelectedCarCode(which).
									Loction_car_id = locationTitle;
									dialogCarSelect.dismiss();
									if (getTrackOrLocation() == 3) {
										sendinfo("30");
										if (which >= 0) {
											setTrailedCarCode(app
													.getSelectedCarCode(which));
										} else {
											setTrailedCarCode("");
										}
									}
									if (getTrackOrLocation() == 2) {
										sendinfo("5");
									}
									if (getTrackOrLocation() == 1) {
										sendinfo("30");
									}
								}
							}).create();

			dialogCarSelect.show();
		}
	}

	/**
	 * Copies the names into a new array; both modes produce the same content.
	 */
	private void setCarDataSetLocation(String[] tempCarNameArray) {
		if (null == tempCarNameArray || tempCarNameArray.length == 0) {
			return;
		}

		if (trackOrLocation == 1) {
			carDataSetLocation = new String[tempCarNameArray.length];
			for (int i = 0; i < tempCarNameArray.length; i++) {
				carDataSetLocation[i] = tempCarNameArray[i];
			}

		} else {
			carDataSetLocation = new String[tempCarNameArray.length];
			for (int i = 0; i < tempCarNameArray.length; i++) {
				carDataSetLocation[i] = tempCarNameArray[i];
			}
		}

	}

	/**
	 * DevTrack request for selectcarid to NEW_SERVER_URI2: interval_seconds is the given value,
	 * and interval_times is "0" for "30" and "1000" for any other value. It is sent only when the
	 * app's car list yields at least one id.
	 */
	public void sendinfo(String type) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "DevTrack");
		req.put("dev_id",selectcarid);
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("interval_seconds", type);
		if (type.equals("30")) {
			req.put("interval_times", "0");
		} else {
			req.put("interval_times", "1000");
		}
		if (!(getSelectedCarCodes(app.getList())).equals("")) {
			JSONObject json1 = new JSONObject(req);
			doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
			Log.e(TAG, "DevTrack dev_id:" + selectcarid + ",interval_seconds:" + type);
		}
	}

	/**
	 * Redraws through setWitchToShow before setModel changes the mode, so that redraw still
	 * follows the previous trackOrLocation.
	 */
	public void online_monitor_image() {
		sendinfo("30");
		sendinfo("30");
		sendinfo("30");
		llTrailPanel.setVisibility(View.GONE);
		online_monitor_image.setTextColor(getResources().getColor(R.color.location_title));
		online_follow_image.setTextColor(getResources().getColor(R.color.black));
		track_image.setTextColor(getResources().getColor(R.color.black));
		setWitchToShow(whichToShow);
		setModel(MODEL_LOCATION);
	}

	public void online_follow_image() {
		sendinfo("5");
		sendinfo("5");
		sendinfo("5");
		llTrailPanel.setVisibility(View.GONE);
		online_monitor_image.setTextColor(getResources().getColor(R.color.black));
		online_follow_image.setTextColor(getResources().getColor(R.color.location_title));
		track_image.setTextColor(getResources().getColor(R.color.black));
		setWitchToShow(whichToShow);
		setModel(MODEL_TRACK);
	}

	/**
	 * The first 10 characters of the df format are the date part, yyyy-MM-dd, used as the default
	 * trail day.
	 */
	public void track_image() {
		sendinfo("30");
		sendinfo("30");
		sendinfo("30");
		etStartDate.setText(df.format(new Date(System.currentTimeMillis()))
				.substring(0, 10));// 设置当前的日期
		setTrackImageView();

		online_monitor_image.setTextColor(getResources().getColor(R.color.black));
		online_follow_image.setTextColor(getResources().getColor(R.color.black));
		track_image.setTextColor(getResources().getColor(R.color.location_title));
		llTrailPanel.setVisibility(View.VISIBLE);
		setModel(MODEL_TRAIL);
	}

	/*
	 * 设置当前模式
	 */
	public void setModel(int i) {
		// Always stops the other mode's thread before starting the new one, so location and
		// tracking polling never run together through this path; trail mode stops both.
		if (i == 1) {
			trackOrLocation = MODEL_LOCATION;
			stopTrackCar();
			startLocationCar(selectedCars);
			llTrailPanel.setVisibility(View.GONE);
		} else if (i == 2) {
			trackOrLocation = MODEL_TRACK;
			stopLocationCar();
			startTrackCar(selectedCars);
			llTrailPanel.setVisibility(View.GONE);
		} else if (i == 3) {
			stopTrackCar();
			stopLocationCar();
			trackOrLocation = MODEL_TRAIL;
		} else {
			stopTrackCar();
			stopLocationCar();
			trackOrLocation = 0;
		}
	}

	/**
	 * Position 0 is the header entry added by setSpinner, so it maps to whichToShow -1 (all cars);
	 * in location mode the camera goes to the car, or to opoint for all cars.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.layers_spinner) {
			whichToShow = position - 1;
			if (trackOrLocation == 1) {
				drowmark();
				if (whichToShow >= 0) {
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							markerArray[whichToShow].getPosition(), 15));
				} else {
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							opoint, 15));
				}
			} else {

				drowpolyline();
			}

		}

	}

	/**
	 * Stores the new selection only when some location data exists. Location mode redraws markers
	 * and zooms to 15 on the car, or on the first reply entry when all cars are shown. Tracking
	 * mode reopens info windows and redraws the polyline; trail mode draws nothing here.
	 */
	public void setWitchToShow(int witch) {
		// The whole map is cleared, so the precise marker and the tracking line are reset here.
		// Making polylineOptionsArray and lastpointArray again, as startTrackCar does, discards
		// the accumulated track of every car, not only the one on screen.
		aMap.clear();
		CanShowDisplayJzIcon(false);
		showWifiOrJzView(false);
		if (JzMarker != null) {
			JzMarker.remove();
			JzMarker = null;
		}
		if (mpolyline != null) {
			mpolyline.remove();
			lastpointArray = new LatLng[selectedCars.size()];
			polylineOptionsArray = new PolylineOptions[selectedCars.size()];
			for (int i = 0; i < selectedCars.size(); i++) {
				polylineOptionsArray[i] = new PolylineOptions();
				polylineOptionsArray[i].color(Color.RED);
				polylineOptionsArray[i].width(5);
			}
		}
		Log.w(TAG,
				"witch：" + String.valueOf(witch) + ",trackOrLocation:"
						+ String.valueOf(trackOrLocation));
		if (locationList.size() <= 0) {
			Toast.makeText(app, getString(R.string.Vehicle_not_loaded),
					500 * 2).show();
		} else {
			this.whichToShow = witch;
			if (trackOrLocation == 1) {
				drowmark();
				if (whichToShow >= 0) {
					if (markerArray[whichToShow] != null) {
						Log.e(TAG, "setWitchToShow whichToShow >= 0");
						aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
								markerArray[whichToShow].getPosition(), 15));
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
								markerArray[whichToShow].getPosition(), 15));
						Log.e(TAG,
								"markerArray:"
										+ AppUtil.transformFromWGSToGCJ(markerArray[whichToShow]
												.getPosition()).toString());
					}
				} else {
					Log.e(TAG, "setWitchToShow whichToShow<0");
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(locationList.get(0).getGps_lat(),
									locationList.get(0).getGps_lng()), 15));
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(locationList.get(0).getGps_lat(),
									locationList.get(0).getGps_lng()), 15));

				}
			} else if (trackOrLocation == 2) { // 高级跟踪
				for (int i = 0; i < listMarker.size(); i++) {
					showmarkerInfo(listMarker.get(i));
				}

				drowpolyline();
				return;

			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}


	/**
	 * The dialog is built once with today's date and reused on later calls; the chosen start date
	 * is shown on etStartDate.
	 */
	private void showStartDialog() {
		if (startDateDialog == null) {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int monthOfYear = calendar.get(Calendar.MONTH);
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    		startDateDialog = new DatePickerDialog(Location.this,
    				new DatePickerDialog.OnDateSetListener() {
    					public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
    						trailedStartTime = StringUtil
    								.formatDaweishitongring(year,
                                            monthOfYear + 1, dayOfMonth);
    						trailedEndTime = trailedStartTime;
    						trailedEndTime =StringUtil.formatDaweishitongring(year,
                                    monthOfYear, dayOfMonth+1);
    						// 设置当前选中的时间
    						etStartDate.setText(trailedStartTime);
    						Log.e("pipei trailedStartTime", trailedStartTime+",trailedEndTime"+trailedEndTime);
    					}
    				}, year, monthOfYear, dayOfMonth);
		}
		startDateDialog.show();
	
	}
	
	/**
	 * Requests page 1 with up to 5000 points from the date in etStartDate to the day after it, as
	 * computed by StringUtil.getSpecifiedDayAfter; the reply is drawn by initTrail2 through
	 * onResponse.
	 */
	private void queryTrailInfo() {
		if (checkData()) {
			HashMap<String, Object> req = new HashMap<String, Object>();
			req.put("func", "query_paging_history_trace");
			req.put("dev_id", trailedCarCode);
			req.put("token", ConfigTools.getConfigValue("token", "0"));
			req.put("startime", etStartDate.getText().toString());
			req.put("endtime", StringUtil.getSpecifiedDayAfter(etStartDate.getText().toString()));
			req.put("pageIndex", "1");
			req.put("pageSize", "5000");
			if (!trailedCarCode.equals("")) {
				JSONObject json1 = new JSONObject(req);
				doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
			}
		}
	}

	/**
	 * Takes the car from Loction_car_id and reports a toast instead of querying when it is empty.
	 */
	private boolean checkData() {
		boolean result = false;
		trailedCarCode = Loction_car_id;
		if (StringUtil.isEmpty(trailedCarCode)) {
			DialogUtil.toast(this, getString(R.string.select_car1));
		} else if ("".equals(etStartDate.getText())) {
			DialogUtil.toast(this, getString(R.string.Please_choose_date));

		} else {
			result = true;
		}
		return result;
	}

	public int getTrackOrLocation() {
		return trackOrLocation;
	}

	/**
	 * Opening the panel and storing the code go together, so choosing a car in trail mode prepares
	 * the next query.
	 */
	public void setTrailedCarCode(String trailedCarCode) {
		showTrailPanel(true);
		Loction_car_id = trailedCarCode;
	}

	/**
	 * Builds coloured segments from the history points. Consecutive points with the same converted
	 * position are treated as a stop, and a marker is placed when the stop lasted more than 30
	 * minutes. lastColor starts at 0, so the first point always opens a new segment.
	 */
	private void initTrail2(ArrayList<TrailResponseModel> trailList) {
		clearMarker();
		trialOptionsList = new ArrayList<PolylineOptions>();
		int lastColor = 0;
		LatLng lastLatLng = null;
		int color = 0;
		PolylineOptions options = null;
		MarkerOptions nowMarker = null;
		String lastTime = null;
		for (int i = 0; i < trailList.size(); i++) {
			TrailResponseModel model = trailList.get(i);
			// Speed is truncated to int before banding: "59.9" becomes 59, which is violet. The
			// bands are under 30 green, 30 to 59 violet, 60 to 89 blue, 90 to 119 red, 120 and
			// above black.
			int currendSpeed = (int) Double.parseDouble(model.getGps_speed());
			if (currendSpeed < 30) {
				color = getResources().getColor(R.color.line_green);
			} else if (currendSpeed >= 30 && currendSpeed < 60) {
				color = getResources().getColor(R.color.line_violet);
			} else if (currendSpeed >= 60 && currendSpeed < 90) {
				color = getResources().getColor(R.color.line_blue);
			} else if (currendSpeed >= 90 && currendSpeed < 120) {
				color = getResources().getColor(R.color.line_red);
			} else {
				color = getResources().getColor(R.color.line_black);
			}
			
			LatLng latlng = AppUtil.transformFromWGSToGCJ(new LatLng(model.getGps_lat(),
					model.getGps_lng()));		

			if (i == 0) {
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						latlng, 15));
				startMark = new MarkerOptions()
						.position(latlng)
						.title(getString(R.string.Starting_Point))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.mark_start));
			} else if (i == trailList.size() - 1) {
				endMark = new MarkerOptions()
						.position(latlng)
						.title(getResources().getString(R.string.End_Point))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.mark_end));
			}
			
			// Positions are compared by their string form, so only exact repeats count as standing
			// still. The stop marker sits at the first repeated position and is titled with the
			// time of the point before the repeat.
			if (lastLatLng != null && latlng.toString().equals(lastLatLng.toString())) {
				if (nowMarker == null) {
					nowMarker = new MarkerOptions();
					nowMarker.position(lastLatLng).title(lastTime)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.mark_now));
				}
			} else {
				if (nowMarker != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					boolean flag = false;
					try {
						Date startDate = sdf.parse(nowMarker.getTitle());
						Date endDate = sdf.parse(lastTime);
						// 1000*60*30 ms is 1,800,000 ms, 30 minutes. A stop from 10:00:00 to
						// 10:45:00 gets a marker whose title spans both times; shorter stops or
						// unparsable times get none. A stop at the start marker's position is not
						// drawn.
						if((endDate.getTime()-startDate.getTime())>1000*60*30){
							flag= true;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if(flag){
						String period = getResources().getString(R.string.delay_time)
								+ "\n"
								+ nowMarker.getTitle()
								+ "\n"
								+ getResources().getString(R.string.to)
								+ "\n" + lastTime;
						nowMarker.title(period);
						if (!startMark.getPosition().toString()
								.equals(nowMarker.getPosition().toString())) {
							aMap.addMarker(nowMarker);
						}
					}
					nowMarker = null;
				}
				lastLatLng = latlng;
				if (lastColor == color) {
					if (options == null) {
						options = new PolylineOptions();
					}
					options.add(latlng);
				} else {
					lastColor = color;
					if (options != null) {
						options.add(latlng);
						trialOptionsList.add(options);
					}
					options = new PolylineOptions();
					options.width(10);
					options.color(color);
					options.add(latlng);
				}
			}
			// Recorded after the comparison, so lastTime is the receive time of the previous point
			// while the next point is examined.
			lastTime = model.getGps_recvtime();
			if (i == trailList.size() - 1) {
				trialOptionsList.add(options);
			}			
		}
		
		drowTrail();
	}

	//显示轨迹，数字越大，速度越慢
	private static final int speed = 1000; 
	/**
	 * Also builds speed-coloured segments, but skips points whose latitude exceeds 90 or longitude
	 * exceeds 180 in absolute value, and points within 0.5 degrees of 0,0. The first point fixes
	 * the start marker and the camera, and the last point closes the final segment and sets the
	 * end marker.
	 */
	private void initTrail(ArrayList<TrailResponseModel> trailList) {
		int i = 0;
		for (TrailResponseModel theoption : trailList) {
			LogUtil.log("weishitong", String.format("data: %d:: %s:%s", 
					++i,
					theoption.getGps_lat(),
					theoption.getGps_lng()
					));
		}
		
		clearMarker();
		trialOptionsList = new ArrayList<PolylineOptions>();
		int currendSpeed = 0;
		int color = 0;
		int lastColor = 0;
		PolylineOptions options = new PolylineOptions();
		int sign = 0;
		for (i = 0; i < trailList.size(); i++) {
			TrailResponseModel model = trailList.get(i);
			try {
				currendSpeed = (int) Double.parseDouble(model.getGps_speed());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				try {										
					if (currendSpeed < 30) {
						color = getResources().getColor(R.color.line_green);
					} else if (currendSpeed >= 30 && currendSpeed < 60) {
						color = getResources().getColor(R.color.line_violet);
					} else if (currendSpeed >= 60 && currendSpeed < 90) {
						color = getResources().getColor(R.color.line_blue);
					} else if (currendSpeed >= 90 && currendSpeed < 120) {
						color = getResources().getColor(R.color.line_red);
					} else {
						color = getResources().getColor(R.color.line_black);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (lastColor != 0) {
					if (color != lastColor) {
						lastColor = color;
						options.add(AppUtil.transformFromWGSToGCJ(new LatLng(model.getGps_lat(),
								model.getGps_lng())));
						trialOptionsList.add(options);
						options = new PolylineOptions();
						options.color(color);
						options.width(10);						
					}
				} else {
					lastColor = color;					
					options.color(color);
					options.width(10);
					
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							AppUtil.transformFromWGSToGCJ(new LatLng(model.getGps_lat(),
									model.getGps_lng())), 15));
					startMark = new MarkerOptions()
							.position(AppUtil.transformFromWGSToGCJ(new LatLng(model.getGps_lat(),
									model.getGps_lng())))
							.title(getString(R.string.Starting_Point))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.mark_start));
				 	
				}
				
				Log.e(TAG, "initTrail .....");
				if (Math.abs(model.getGps_lat()) > 90 | Math.abs(model.getGps_lng()) > 180) {
					// 坐标超出范围，跳过
				} else if (Math.abs(model.getGps_lat()) <= 0.5 & Math.abs(model.getGps_lng()) <= 0.5) {
					// 坐标接近零点，跳过
				} else { 
					if (model.getGps_status().equals("") 
							|| !model.getGps_status().contains("8,") 
							|| !model.getGps_status().contains(",8,")) {
						options.add(AppUtil.transformFromWGSToGCJ(new LatLng(model.getGps_lat(),
								model.getGps_lng())));						
					}
				}
				
				if (i == trailList.size() - 1) {
					Log.e(TAG, "initTrail i == trailList.size() - 1");
					trialOptionsList.add(options);
					endMark = new MarkerOptions()
							.position(
									AppUtil.transformFromWGSToGCJ(new LatLng(
											model.getGps_lat(), model.getGps_lng())))
							.title(getResources().getString(R.string.End_Point))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.mark_end));

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		LogUtil.log("weishitong", String.format("data: %d", sign));
		
		drowTrail();
	}

	/**
	 * Draws every stored segment, then the end and start markers; startMark must have been set by
	 * the builder that filled trialOptionsList.
	 */
	private void drowTrail() {
		int i = 0;
		for (PolylineOptions theoption : trialOptionsList) {
			List<LatLng> weishitong = theoption.getPoints();
			for (int j=0; j<weishitong.size(); j++) {
				LogUtil.log("TXT", String.format("data: %d::%f:%f", ++i, weishitong.get(j).latitude, weishitong.get(j).longitude));
			}
		}

		for (PolylineOptions theoption : trialOptionsList) {
			aMap.addPolyline(theoption);
		}
		// A trail of a single point has no end marker.
		if (endMark != null) aMap.addMarker(endMark);
		aMap.addMarker(startMark);
		// The next trail sets its own markers.
		startMark = endMark = null;
	}

	/**
	 * Each call adds a new 30 by 30 m overlay centred on the point; groundoverlay holds only the
	 * newest one. The camera moves, keeping its zoom, only when the point is outside the visible
	 * region.
	 */
	private void playTrail(int index) {
		TrailResponseModel model = trailList.get(index);
		LatLng point = new LatLng(model.getGps_lat(), model.getGps_lng());
		groundoverlay = aMap.addGroundOverlay(new GroundOverlayOptions()
				.anchor(0.5f, 0.5f).transparency(0)
				.image(BitmapDescriptorFactory.fromResource(R.drawable.mark_now))
				.position(point, 30, 30).visible(true));
		// 判断点是否在区域位置，如果不在，那么直接移动地图
		VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
		LatLngBounds latLngBounds = visibleRegion.latLngBounds;
		boolean b = latLngBounds.contains(AppUtil.transformFromWGSToGCJ(point));
		float zoomlevel = aMap.getCameraPosition().zoom; // 当前的地图缩放级别
		if (!b) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, zoomlevel));
		}

	}

	/**
	 * TrailThread reads trailList, so a history reply must have been parsed before playback
	 * starts.
	 */
	private void startPlayTrail() {
		isTrailNow = true;
		trailThread = new Thread(new TrailThread());
		trailThread.start();
	}

	/**
	 * Removes playback overlays by clearing markers and redraws the static trail; the markers it
	 * needs are set by the builder that filled trialOptionsList, and drowTrail clears them after
	 * drawing.
	 */
	private void stopPlayTrail() {
		isTrailNow = false;
		clearMarker();
		drowTrail();
	}

	/**
	 * Acts only while playback is running: it resets the button image, hides the button and stops
	 * playback.
	 */
	private void ibTrailclick() {
		if (isTrailNow) {
			ibPlayTrail.setBackgroundResource(R.drawable.play);// 播放
			ibPlayTrail.setVisibility(View.INVISIBLE);
			stopPlayTrail();
		}

	}

	/**
	 * Every 30 s, when the previous reply has arrived, clears isNetReqBack, tags the reply kind as
	 * 101 and queries all the app's cars; it uses the first-request form until locationCar clears
	 * isFirstInit.
	 */
	class LocationThread implements Runnable {

		private String carcodes;

		public LocationThread() {
			super();

		}

		@Override
		public void run() {
			while (isLocationNow && locationThread == Thread.currentThread()) {
				try {
					if (isNetReqBack) {
						isNetReqBack = false;
						REQ_TYPE_int = 101;
						carcodes = getSelectedCarCodes(app.getList());
						if (isFirstInit) {
							getLoctionFirst(carcodes);
						} else {
							getLoction(carcodes);
						}

					}
					Thread.sleep(30000);
				} catch (Exception e) {
					LogUtil.log(TAG, "定位" + e.toString());
				}
			}

		}

	}

	/**
	 * Same handshake as LocationThread on a 4 s cycle, with reply kind 102; it ends only when
	 * isTrackNow is cleared.
	 */
	class TrackThread implements Runnable {
		private String carcodes;

		public TrackThread() {
			super();

		}

		@Override
		public void run() {
			while (isTrackNow) {
				try {
					if (isNetReqBack) {
						isNetReqBack = false;
						carcodes = getSelectedCarCodes(app.getList());
						Log.e(TAG, "carcodes:"+carcodes);
						getLoction(carcodes);
						REQ_TYPE_int = 102;
					}
					Thread.sleep(4000);
				} catch (Exception e) {
					LogUtil.log(TAG, "定位" + e.toString());
				}
			}

		}

	}

	/**
	 * Posts one step message per trail point to myHandler, which draws it on the main thread, and
	 * stops at the first check that finds isTrailNow cleared.
	 */
	class TrailThread implements Runnable {

		@Override
		public void run() {
			for (int i = 0; i < trailList.size(); i++) {
				try {
					if (isTrailNow) {
						Message msg = new Message();
						msg.what = 1;
						Bundle bData = new Bundle();
						bData.putInt(REQ_TYPE, 103);
						bData.putInt(TRAIL_INDEX, i);
						msg.setData(bData);
						myHandler.sendMessage(msg);
					} else {
						break;
					}
					// speed is 1000, so points are played 2000 ms apart; an interrupt only
					// shortens the current wait.
					Thread.sleep(speed * 2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}


	/**
	 * Back closes the activity directly instead of going through the default key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

		marker.hideInfoWindow();
	}

	/**
	 * Returning false leaves the map's default marker-click handling in place.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	/**
	 * Tracks pinch distance between two fingers in distance while isTouch is set; a finger lift
	 * clears isTouch.
	 */
	@Override
	public void onTouch(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			isTouch = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			isTouch = true;
			distance = 0;
		case MotionEvent.ACTION_POINTER_UP:
			isTouch = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isTouch == true) {
				float mill = spacing(event); // 判断触碰距离
				if ((mill > distance)
						&& (aMap.getMaxZoomLevel() >= zoomlevel)) {
					distance = mill;
					break;
				}
				distance = mill;
			}
			break;
		}
	}

	/**
	 * Euclidean distance between the first two pointers, for example (0,0) and (3,4) give 5; the
	 * event must carry at least two pointers.
	 */
	private float spacing(MotionEvent event) {
		// 两点的距离  
	    float x = event.getX(0) - event.getX(1);  
	    float y = event.getY(0) - event.getY(1);  
	    return (float) Math.sqrt(x * x + y * y);  
	}

	/**
	 * Failed requests only re-arm the polling threads; nothing is shown to the user.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		isNetReqBack = true;
	}

	/**
	 * status_code "2" shows a token-failure toast and ends the app through Util.KillApp. Only a
	 * successful query_dev_gpsdata reply yields a message with what 1; DevTrack replies are only
	 * logged. History replies are parsed and drawn here directly, and a data value of the string
	 * "null" gives a no-data toast.
	 */
	@Override
	public void onResponse(JSONObject response) {
		Log.d(TAG, "JSONObjectLoction..." + response.toString());
		isNetReqBack = true;
		JSONObject responsejson = response;
		android.os.Message msg = new android.os.Message();
		Bundle bData = new Bundle();
		try {

			if (String.valueOf(responsejson.get("status_code")).equals("2")) {
				DialogUtil.toast(this, getString(R.string.token_failure));
				Util.KillApp();
			}

			String fun = (String) responsejson.get("func");

			if (fun.equals("query_dev_gpsdata")) {

				if (String.valueOf(responsejson.get("status_code")).equals("0")) {
					bData.putInt(REQ_TYPE, REQ_TYPE_int);
					msg.what = 1;
					bData.putString(RTN_MSG, responsejson.getString("data"));
					msg.setData(bData);

				}
			} else if (fun.equals("DevTrack")) {
				Log.e(TAG, "DevTrack..." + response.toString());
				if (String.valueOf(responsejson.get("status_code")).equals("0")) {
					Log.e(TAG, "DevTrack..." + response.toString());
				}
			} else if (fun.equals("query_paging_history_trace")) {
				if (String.valueOf(responsejson.get("status_code")).equals("0")) {

					Log.e(TAG, "query_paging_history_trace..." + response.toString());
					Type type = new TypeToken<ArrayList<TrailResponseModel>>() {
					}.getType();
					if (!responsejson.getString("data").equals("null")) {
						trailList = gson
								.fromJson(responsejson.getString("data"), type);
						if (trailList != null && trailList.size() > 0) {
							initTrail2(trailList);
						}
					} else {
						DialogUtil.toast(this, getString(R.string.Did_not_information));
					}
				} else {
					DialogUtil.toast(this, getString(R.string.Query_failure));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Failures still send a message, but with what 0, so myHandler only re-arms the
			// polling flag.
			msg.what = 0;
			bData.putString(RTN_MSG, "程序异常");
			msg.setData(bData);
		}

		myHandler.sendMessage(msg);// 向Handler发送消息,更新UI
	}

	// 接收广播，将时间显示在日期按钮上
	class Receiver extends BroadcastReceiver {

		/**
		 * Copies the "AGE" extra of an "AGE" broadcast onto the date button.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("AGE".equals(intent.getAction())) {
				String age = intent.getStringExtra("AGE");
				// 显示广播中的时间
				etStartDate.setText(age);
			}
		}

	}

	// 点击地图选择菜单外面的部分时，让地图选择菜单消失
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {	
		// A touch-down outside the visible map-type panel hides it and is consumed, so it reaches
		// no other view. Any other event, including a touch-down inside the panel, continues into
		// default and is dispatched normally.
		boolean result = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int[] position1 = { (int) event.getX(), (int) event.getY() };
			if (isViewVisible(map_choice_layout)
					&& !isClickInView(position1, map_choice_layout)) {
				map_choice_layout.setVisibility(View.GONE);// 隐藏该view
				break;
			}
		default:
			result = super.dispatchTouchEvent(event);
			break;
		}
		return result;
	}

	public static boolean isViewVisible(View view) {
		return (view != null) && (view.getVisibility() == View.VISIBLE);
	}

	/**
	 * Screen-coordinate test with strict bounds: a view at (100,200) of size 50 by 40 accepts x
	 * from 101 to 149 and y from 201 to 239, so its edges count as outside.
	 */
	public static boolean isClickInView(int[] position, View view) {
		int width = view.getWidth();
		int height = view.getHeight();
		Log.i("Remote", "width:" + String.valueOf(width) + ",height:"
				+ String.valueOf(height));
		int[] leftPosition = new int[2];
		view.getLocationOnScreen(leftPosition);
		return ((position[0] < leftPosition[0] + width)
				&& (position[0] > leftPosition[0]) && (position[1] < leftPosition[1]
				+ height) && (position[1] > leftPosition[1]));
	}

	/**
	 * The traffic layer follows the check box state.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.btn_road:
			btn_road.setChecked(isChecked);
			if (isChecked) {
				aMap.setTrafficEnabled(true);
			} else {
				aMap.setTrafficEnabled(false);
			}
			break;
		}
	}

	/**
	 * Stores the map's listener for its own location layer.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void deactivate() {
	}

	/**
	 * True while the address panel is open; drowmark draws the extra precise or WiFi marker only
	 * then.
	 */
	private boolean CanShowWifi = false; // JZ// wifi

	/**
	 * Shows the button that opens the address panel only when the car shown alone has an extra
	 * precise or WiFi marker.
	 */
	private void CanShowDisplayJzIcon(boolean canshow) {
		// 是否可以显示需要的显示图标
		btn_lps.setVisibility(canshow ? View.VISIBLE : View.GONE);
	}

	/**
	 * A reverse geocode starts when there is no previous item, when no address is known yet, or
	 * when the position differs from the previous item; the same position reuses addressNameJZ.
	 * The panel shows a waiting text until GetAddressSigle's callback arrives.
	 */
	private void showWifiOrJzView(boolean show) {
		try {
			if (show) {
				CanShowWifi = true;
				if (KeyJzitem != null) {
					if (KeyJzitemlod != null) {
						boolean canupdate = false;
						if (TextUtils.isEmpty(addressNameJZ)) {
							canupdate = true;
						} else {
							if (KeyJzitemlod.getGps_lat() == KeyJzitem
									.getGps_lat()
									&& KeyJzitem.getGps_lng() == KeyJzitemlod
											.getGps_lng()) {
								canupdate = false;
							} else {
								canupdate = true;
							}
						}
						if (canupdate) {
							keylotionjz.setText(getString(R.string.Address_acquisition));
							LatLonPoint position = new LatLonPoint(KeyJzitem
									.getGps_lat(), KeyJzitem.getGps_lng());
							GetAddressSigle(position);
						} else {
							if (keylotionjz != null) {
								keylotionjz.setText(addressNameJZ);
							}
						}
						KeyJzitemlod = KeyJzitem;
					} else {
						KeyJzitemlod = KeyJzitem;
						LatLonPoint position = new LatLonPoint(KeyJzitem
								.getGps_lat(), KeyJzitem.getGps_lng());
						keylotionjz.setText(getString(R.string.Address_acquisition));
						GetAddressSigle(position);
					}

				}
				keylotionjz.setVisibility(View.VISIBLE);
			} else {
				CanShowWifi = false;
				keylotionjz.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts an asynchronous reverse geocode with a new search object on each call; only result
	 * code 1000 with a formatted address updates addressNameJZ and the panel, so a failed lookup
	 * leaves the waiting text.
	 */
	public void GetAddressSigle(LatLonPoint latLonPoint) {

		GeocodeSearch geocoderSearch2 = new GeocodeSearch(this);
		geocoderSearch2
				.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

					@Override
					public void onRegeocodeSearched(RegeocodeResult result,
							int rCode) {
						if (rCode == 1000) {
							if (result != null
									&& result.getRegeocodeAddress() != null
									&& result.getRegeocodeAddress()
											.getFormatAddress() != null) {
								addressNameJZ = result.getRegeocodeAddress()
										.getFormatAddress();
								addressNameJZ.toCharArray();
								if (keylotionjz != null) {
									keylotionjz.setText(addressNameJZ);
								}
							}
						}
					}

					@Override
					public void onGeocodeSearched(GeocodeResult result,
							int rCode) {
						if (rCode == 0) {
							if (result != null
									&& result.getGeocodeAddressList() != null
									&& result.getGeocodeAddressList().size() > 0) {
								GeocodeAddress address = result
										.getGeocodeAddressList().get(0);
							}
						}
					}
				});

		// 逆地理编码查询，范围200米
		RegeocodeQuery query2 = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		geocoderSearch2.getFromLocationAsyn(query2);
	}
	/**
	 * Returns 1 for the first token that is exactly "8", 2 for the first that is exactly "19", and
	 * 0 when neither appears; the earlier token wins, so "3,19,8" gives 2.
	 */
	public int IsGPSLocationInt(CarLocationItem item) {
		int isGPS = 0;
		String[] title_info = item.getGps_status().split(",");
		for (int j = 0; j < title_info.length; j++) {
			if (title_info[j].equals("8")) {
				isGPS = 1;
				break;
			} else if (title_info[j].equals("19")) {
				isGPS = 2;
				break;
			} else {
				isGPS = 0;
			}
		}
		return isGPS;
	}
}
