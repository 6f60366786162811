/*
 * Shows the cars of the selected list on a Google map in three modes held in index: live
 * monitoring, follow and trail history. A Handler poll calls getInfo every delayMillis, and each
 * Volley reply reaches onResponse. Position replies go through respHandler to initLocation in
 * monitor mode or to initTrack in follow mode. Trail replies are drawn directly by initTrail2 and
 * drowTrail. initTitle is the one place a mode is entered: it clears the map, restarts the poll
 * and sends DevTrack, so marker, jzMarker, locationList and whichToShow always belong to the
 * current mode.
 */
package com.app.obd.generations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
import com.app.obd.utils.StringUtil;
import com.app.obd.utils.Util;
import com.app.obd.view.SingleSelectionDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, Volley replies, the traffic checkbox,
 * location-client callbacks and info-window drawing, so all of these read and write the same
 * fields.
 */
public class LocationGoogle extends BaseActivity implements View.OnClickListener,
        Response.Listener<JSONObject>, Response.ErrorListener, CompoundButton.OnCheckedChangeListener,
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener, GoogleMap.InfoWindowAdapter

{

    private static final String TAG = LocationGoogle.class.getSimpleName();

    // 页面类型：1 监控，2 追踪，3 轨迹
    private static final int INDEX_MONITOR = 1, INDEX_TRACK = 2, INDEX_GUIJI = 3;

    private MapView mapView;

    private GoogleMap googleMap;

    private UiSettings uiSettings;

    private Marker marker;

    private Button btn_map_choice;

    private Button btn_close;

    private RelativeLayout map_choice_layout;

    private CheckBox btn_road;

    private ImageView radio_btn_standard_map, radio_btn_satellite_map,
            radio_btn_transit_map, radio_btn_real_map;


    /**
     * True until the first position reply arrives; initLocation uses it to decide whether a reply
     * seeds locationListGPS or only patches it.
     */
    private boolean isFirstInit = true;

    /**
     * Scale factors for the car and person marker icons; with 0.7 on both axes, updateBitmapSize
     * turns a 100x80 px drawable into 70x56 px.
     */
    private float sx = 0.7f;

    private float sy = 0.7f;

    private Polyline polyline;

    /**
     * Path of the followed car. initTitle and a car pick replace it with an empty one, and
     * initTrack appends one point per reply.
     */
    private PolylineOptions rectOptions;

    /**
     * Current mode, starting in monitor mode; after construction only initTitle assigns it.
     */
    private int index = 1;

    private Button track_image, online_monitor_image, online_follow_image;

    private LinearLayout sudu;

    private ImageView online_monitor_XianTiao, online_follow_XianTiao,
            track_image_XianTiao;

    private View windowView;

    private TextView mTxtWindowTitle, mTxtWindowPhone, mTxtWindowOnline,
            mTxtWindowTime, mTxtWindowSpeed, mTxtWindowDirection,
            mTxtWindowAddress, mTxtWindowGps;

    public static final String RTN_MSG = "return_message";

    public static final String ERROR = "error";

    public static final String REQ_TYPE = "request_type";

    /**
     * Shared request queue taken from TjbApp in init; doJsonObjectRequest adds every request to
     * it.
     */
    public RequestQueue mQueue;

    /**
     * Runs on the UI thread. Message 1 (UPDATE_LOCATION) fetches positions and re-posts itself, so
     * exactly one poll chain exists as long as every restart first removes pending UPDATE_LOCATION
     * messages, as initTitle and onDestroy do. Message 2 (NOTHING) slides the side panels out
     * after touches stop.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 定时刷新位置
                    getInfo();
                    // The delay is read at each re-post, so a mode switch changes the interval
                    // from the next tick: 30000 ms in monitor and trail modes, 5000 ms in follow
                    // mode.
                    mHandler.sendEmptyMessageDelayed(UPDATE_LOCATION, delayMillis);
                    break;
                case 2:
                    // 无操作时隐藏两侧布局
                    mLeftLayout.startAnimation(mHiddenLeftAction);
                    mLeftLayout.setVisibility(View.GONE);
                    mRightLayout.startAnimation(mHiddenRightAction);
                    mRightLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the reply that onResponse forwards. It acts only on what 1 with REQ_TYPE 2, which
     * is set for a successful query_dev_gpsdata reply. Other replies arrive with what 0 and fall
     * to default.
     */
    private Handler respHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle b = msg.getData();
                    int a = b.getInt(REQ_TYPE);
                    // In trail mode the poll keeps running, but its replies are dropped here, so
                    // the drawn trail is not overwritten.
                    if (a == 2) {
                        if (index == INDEX_MONITOR) {
                            // RTN_MSG carries the reply's data field as JSON text; initLocation
                            // and initTrack parse it with gson.
                            initLocation(b.getString(RTN_MSG));
                        } else if (index == INDEX_TRACK) {
                            initTrack(b.getString(RTN_MSG));
                        }

                    }
                    break;
                default:
                    break;
            }
        }

    };

    private Button etStartDate;

    private Button btnSend;

    private SelectBirthday birth;

    private LinearLayout llTrailPanel;

    /**
     * Start and end markers of a trail. They are built while walking the points, then drawn and
     * reset by drowTrail.
     */
    MarkerOptions startMark, endMark;

    /**
     * Last parsed trail reply, passed to initTrail2.
     */
    private ArrayList<TrailResponseModel> trailList;

    /**
     * Id sent by queryTrailInfo, copied from Loction_car_id by checkData.
     */
    private String trailedCarCode;

    /**
     * locationListGPS keeps, for each list position, the newest entry that passed IsGPSLocation.
     * locationOtherList holds the latest monitor reply as received. locationList is what the
     * markers and the info window read; in follow mode it is the raw latest reply.
     */
    private List<CarLocationItem> locationList, locationOtherList,
            locationListGPS;

    private SingleSelectionDialog dialogCarSelect;

    /**
     * List position of the shown car. It indexes locationList, locationOtherList, carCodeArray and
     * the dialog's names alike, so all of them must list the cars in the same order.
     */
    private int whichToShow = -1;

    /**
     * Polyline segments of the current trail, rebuilt by initTrail2 or initTrail and drawn by
     * drowTrail.
     */
    private ArrayList<PolylineOptions> trialOptionsList;

    /**
     * Device id used by the trail query through checkData; the car dialog and setTrackImageView
     * set it.
     */
    public String Loction_car_id = "0";

    private String[] carDataSetLocation;

    /**
     * Marker options for a non-GPS fix, keyed by device id. initLocation clears the map before
     * each put, so it holds at most one entry.
     */
    private HashMap<String, MarkerOptions> MarkerHashMap;

    /**
     * Car list captured from app once in init. getInfoWindow matches ids against it, while the
     * poll re-reads app.getList() on each tick.
     */
    private List<CarItem> selectedCars;

    private String[] carNameArray;

    private String[] carCodeArray;

    /**
     * Device id that DevTrack is sent for; it starts as Constants.CAR_ID.
     */
    private String selectcarid;

    /**
     * Used only to prefill the date button; the trail and info-window code build their own
     * formats.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Button btn_car_location, btn_person_location;

    private LocationClient mLocationClient;

    private LocationRequest mLocationRequest;

    /**
     * Latest converted phone position, null until the first update.
     */
    private LatLng locationLatLng;

    /**
     * True until the first car fix is shown. It selects zoom 15 for that fix and for a phone
     * marker placed before it.
     */
    private boolean firstLocation = true;

    private Marker locationMarker;

    private int animationTime = 500;

    private TranslateAnimation mShowLeftAction, mHiddenLeftAction,
            mShowRightAction, mHiddenRightAction;

    /**
     * Gates the side-panel slide-in and hide in follow mode; dispatchTouchEvent and initTitle read
     * it.
     */
    private boolean isAnimation = false;

    private LinearLayout mLeftLayout, mRightLayout;

    /**
     * These ids match the literal cases 1 and 2 in mHandler.
     */
    private final int UPDATE_LOCATION = 1, NOTHING = 2;

    /**
     * Delays in ms: nothing_time before the side panels hide, and monitorDelay and trackDelay for
     * the poll; delayMillis is the one in use.
     */
    private int nothing_time = 10000, monitorDelay = 30000,
            trackDelay = 5000, delayMillis = monitorDelay;

    /**
     * Interval strings sent as interval_seconds by sendinfo. "30" also selects interval_times "0";
     * any other value selects "1000".
     */
    private String monitorType = "30", trackType = "5";

    /**
     * Static, so the last picked car name is shared by every instance of this screen.
     */
    private static String locationTitle;

    /**
     * Whether the phone's own position marker is wanted; the person button toggles it and the
     * location callbacks read it.
     */
    private boolean isShowMyLocation = false;

    private View btn_lps;

    /**
     * Public static flag, cleared when the first position reply is taken.
     */
    public static boolean CHangeByUserUpdateGoogle= true;

    /**
     * The lists and MarkerHashMap are created before init, so initTitle's first pass and the first
     * reply never find them null. initMap must come before init, because init calls initTitle,
     * which draws only when googleMap exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_location_google);

        initView();

        locationOtherList = new ArrayList<CarLocationItem>();
        locationListGPS = new ArrayList<CarLocationItem>();
        locationList = new ArrayList<CarLocationItem>();
        MarkerHashMap = new HashMap<String, MarkerOptions>();

        initMap(savedInstanceState);

        init();

        setListener();

        // getMap returns null when the map cannot be shown. The view is then hidden, and initTitle
        // and the follow and trail buttons, which check googleMap, do nothing.
        if (googleMap == null) {
            mapView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStart() {
        // Each connect is balanced by onStop; initTitle also connects or disconnects the client
        // when the mode changes.
        super.onStart();
        if (mLocationClient != null) {
            mLocationClient.connect();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // MapView needs each activity lifecycle call forwarded to it, here and in the neighbouring
        // callbacks.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the position poll, which would otherwise re-post itself for good.
        mHandler.removeMessages(UPDATE_LOCATION);
        // The receiver registered in init is unregistered here, together with the map teardown.
        if (mapView != null) {
            mapView.onDestroy();
            unregisterReceiver(receiver);
        }
    }

    /**
     * Sees every touch before the map and the buttons do. A press outside the open layer panel
     * closes it and returns true, so that press goes no further. In follow mode with isAnimation
     * set, a press cancels the pending hide and slides in any hidden side panel, and the release
     * schedules the hide again after nothing_time.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean r = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Raw event coordinates, compared against the panel's on-screen position in
                // isClickInView.
                int[] position = new int[]{(int) event.getX(),
                        (int) event.getY()};
                if (isViewVisible(map_choice_layout)) {
                    if (!isClickInView(position, map_choice_layout)) {
                        map_choice_layout.setVisibility(View.GONE);
                        return true;
                    }
                }

                if (isAnimation && index == INDEX_TRACK) {
                    mHandler.removeMessages(NOTHING);

                    if (mLeftLayout.getVisibility() != View.VISIBLE
                            && mRightLayout.getVisibility() != View.VISIBLE) {
                        mLeftLayout.startAnimation(mShowLeftAction);
                        mLeftLayout.setVisibility(View.VISIBLE);

                        mRightLayout.startAnimation(mShowRightAction);
                        mRightLayout.setVisibility(View.VISIBLE);
                    }
                }

                break;

            }
            case MotionEvent.ACTION_UP: {

                if (isAnimation && index == INDEX_TRACK) {
                    mHandler.sendEmptyMessageDelayed(NOTHING, nothing_time);
                }

                break;

            }
            case MotionEvent.ACTION_MOVE: {
                break;

            }
            default: {
                break;
            }
        }
        r = super.dispatchTouchEvent(event);

        return r;
    }

    /**
     * Only looks up views. Apart from btn_lps, listeners are attached later in setListener.
     */
    @SuppressWarnings("deprecation")
    private void initView() {
        btn_lps = findViewById(R.id.btn_lps);
        btn_lps.setOnClickListener(this);
        keylotionjz = (TextView) findViewById(R.id.keylotionjz);
        tvTitleText = (TextView) findViewById(R.id.tvTitleText);
        btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);

        mLeftLayout = (LinearLayout) findViewById(R.id.left_layout);
        mRightLayout = (LinearLayout) findViewById(R.id.right_layout);

        online_monitor_image = (Button) findViewById(R.id.online_monitor_image);
        online_follow_image = (Button) findViewById(R.id.online_follow_image);
        track_image = (Button) findViewById(R.id.track_image);
        sudu = (LinearLayout) findViewById(R.id.sudu);

        btn_map_choice = (Button) findViewById(R.id.btn_map_choice);
        btn_car_location = (Button) findViewById(R.id.btn_car_location);
        btn_person_location = (Button) findViewById(R.id.btn_person_location);
        btn_close = (Button) findViewById(R.id.btn_close);
        llTrailPanel = (LinearLayout) findViewById(R.id.llTrailPanel);

        map_choice_layout = (RelativeLayout) findViewById(R.id.map_choice_layout);

        btn_road = (CheckBox) findViewById(R.id.btn_road);
        radio_btn_standard_map = (ImageView) findViewById(R.id.radio_btn_standard_map);
        radio_btn_satellite_map = (ImageView) findViewById(R.id.radio_btn_satellite_map);
        radio_btn_transit_map = (ImageView) findViewById(R.id.radio_btn_transit_map);
        radio_btn_real_map = (ImageView) findViewById(R.id.radio_btn_real_map);

        etStartDate = (Button) findViewById(R.id.etStartDate);

        btnSend = (Button) findViewById(R.id.btnSend);
        // 划线
        online_monitor_XianTiao = (ImageView) findViewById(R.id.online_monitor_XianTiaoId);
        online_follow_XianTiao = (ImageView) findViewById(R.id.online_follow_XianTiaoId);
        track_image_XianTiao = (ImageView) findViewById(R.id.track_image_XianTiaoId);
        /* 车辆信息窗口 */
        windowView = LayoutInflater.from(this).inflate(R.layout.window_location, null);
        mTxtWindowTitle = (TextView) windowView.findViewById(R.id.txt_window_title);
        mTxtWindowPhone = (TextView) windowView.findViewById(R.id.txt_window_phone);
        mTxtWindowOnline = (TextView) windowView.findViewById(R.id.txt_window_online);
        mTxtWindowTime = (TextView) windowView.findViewById(R.id.txt_window_time);
        mTxtWindowSpeed = (TextView) windowView.findViewById(R.id.txt_window_speed);
        mTxtWindowDirection = (TextView) windowView.findViewById(R.id.txt_window_direction);
        mTxtWindowAddress = (TextView) windowView.findViewById(R.id.txt_window_address);
        mTxtWindowGps = (TextView) windowView.findViewById(R.id.txt_window_gps);
    }

    /**
     * mapView.onCreate must run before getMap, and MapsInitializer must run before
     * BitmapDescriptorFactory makes marker icons.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        MapsInitializer.initialize(this);
        googleMap = mapView.getMap();
        if (googleMap != null) {

            uiSettings = googleMap.getUiSettings();
            if (uiSettings != null) {
                uiSettings.setCompassEnabled(false);
                uiSettings.setMyLocationButtonEnabled(false);
            }
            // Routes info windows to getInfoWindow, which draws a custom window only for the car
            // marker.
            googleMap.setInfoWindowAdapter(this);

        }

    }

    /**
     * All setup sits in one try block. An exception, such as a null car list reaching
     * selectedCars.size(), skips every later step, including initTitle and the animations, and is
     * only printed.
     */
    private void init() {
        try {
            tvTitleText.setText(getResources().getString(R.string.menu1));
            receiver = new Receiver();
            // The "AGE" broadcast lets another screen set the trail date; see Receiver.
            registerReceiver(receiver, new IntentFilter("AGE"));
            ConfigTools.getSharedPreferences(this);

            mQueue = TjbApp.requestQueue;

            selectedCars = app.getList();
            selectcarid = Constants.CAR_ID;
            // The shown car's list position is restored from the config key "postion", defaulting
            // to 0.
            whichToShow = ConfigTools.getConfigValue("postion", 0);
            int carnum = selectedCars.size();
            carNameArray = new String[carnum];
            carCodeArray = new String[carnum];
            // carNameArray and carCodeArray are parallel: entry i of each comes from the same
            // selected car.
            for (int i = 0; i < carnum; i++) {
                carNameArray[i] = selectedCars.get(i).getDev_car_number();
                carCodeArray[i] = selectedCars.get(i).getDev_id();
            }

            // The activity serves as both the connection callback and the failure listener for the
            // client.
            mLocationClient = new LocationClient(this, this, this);// 创建LocationClient对象
            mLocationRequest = new LocationRequest();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // One update per request. onConnected asks again on each connect, so the phone
            // position refreshes once per connection rather than continuously.
            mLocationRequest.setNumUpdates(1);

            // Starts in monitor mode, which also starts the position poll and sends DevTrack.
            initTitle(index);

            // Slides the left panel in from one panel-width to its left. The hide animation
            // reverses it, and the right pair mirrors it with +1.0.
            mShowLeftAction = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            mShowLeftAction.setDuration(animationTime);
            mHiddenLeftAction = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            mHiddenLeftAction.setDuration(animationTime);

            mShowRightAction = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            mShowRightAction.setDuration(animationTime);
            mHiddenRightAction = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            mHiddenRightAction.setDuration(animationTime);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListener() {
        btnTitleLeft.setOnClickListener(this);
        online_monitor_image.setOnClickListener(this);
        online_follow_image.setOnClickListener(this);
        track_image.setOnClickListener(this);
        btn_map_choice.setOnClickListener(this);
        btn_car_location.setOnClickListener(this);
        btn_person_location.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        btn_road.setOnCheckedChangeListener(this);
        radio_btn_standard_map.setOnClickListener(this);
        radio_btn_satellite_map.setOnClickListener(this);
        radio_btn_transit_map.setOnClickListener(this);
        radio_btn_real_map.setOnClickListener(this);
        etStartDate.setOnClickListener(this);
        btnSend.setOnClickListener(this);
    }

    /**
     * Entry whose non-GPS fix the label describes, and the previous such entry; showWifiOrJzView
     * compares them to reuse the cached address.
     */
    private CarLocationItem KeyJzitem;
    private CarLocationItem KeyJzitemlod;

    /**
     * Switches to a mode. Everything drawn is cleared, the poll is stopped and restarted at once,
     * and DevTrack is sent with the mode's interval for the current selectcarid. Without a map,
     * nothing happens beyond storing index.
     */
    private void initTitle(int index) {
        this.index = index;
        if (googleMap != null) {
            googleMap.clear();
            // clear() has already removed this marker, so only the reference is dropped, and the
            // location callbacks will add a new one.
            locationMarker = null;
            rectOptions = new PolylineOptions();
            // 判断是哪个页面进入.1为监控
            mHandler.removeMessages(UPDATE_LOCATION);
            if (isAnimation) {
                mHandler.removeMessages(NOTHING);
            }

            llTrailPanel.setVisibility(View.GONE);

            online_monitor_image.setTextColor(getResources().getColor(R.color.black));
            online_follow_image.setTextColor(getResources().getColor(R.color.black));
            track_image.setTextColor(getResources().getColor(R.color.black));
            // The address line goes back to its acquiring text until GetAddressTask fills it for
            // the new mode.
            mTxtWindowAddress.setText(getString(R.string.Detailed_address) + getString(R.string.Address_acquisition));

            if (index == INDEX_MONITOR) {
                online_monitor_image.setTextColor(getResources().getColor(R.color.location_title));
                delayMillis = monitorDelay;
                sendinfo(monitorType);

                // Sent with no delay, so the first positions are requested at once; handleMessage
                // then re-posts every delayMillis.
                mHandler.sendEmptyMessage(UPDATE_LOCATION);

                // Only monitor mode connects the client for the phone's own position; the other
                // modes disconnect it.
                if (mLocationClient != null) {
                    mLocationClient.connect();
                }

            } else if (index == INDEX_TRACK) {
                online_follow_image.setTextColor(getResources().getColor(
                        R.color.location_title));
                // 追踪
                delayMillis = trackDelay;
                sendinfo(trackType);

                mHandler.sendEmptyMessage(UPDATE_LOCATION);

                if (isAnimation) {
                    mHandler.sendEmptyMessageDelayed(NOTHING, nothing_time);
                }

                if (mLocationClient != null) {
                    mLocationClient.disconnect();
                }
            } else if (index == INDEX_GUIJI) {
                // Prefills today's date as the first 10 characters of df's pattern, the yyyy-MM-dd
                // part, which queryTrailInfo sends as startime.
                etStartDate
                        .setText(df.format(new Date(System.currentTimeMillis()))
                                .substring(0, 10));
                track_image.setTextColor(getResources().getColor(
                        R.color.location_title));
                llTrailPanel.setVisibility(View.VISIBLE);
                delayMillis = monitorDelay;
                sendinfo(monitorType);

                mHandler.sendEmptyMessage(UPDATE_LOCATION);
                if (mLocationClient != null) {
                    mLocationClient.disconnect();
                }
            }
        }
    }

    /**
     * Draws the shown car in monitor mode from a query_dev_gpsdata reply. The reply is merged into
     * the lists, and the camera and car marker follow entry whichToShow. An address lookup starts,
     * and a second marker for a non-GPS fix is prepared in MarkerHashMap; it is shown only while
     * the user has it turned on.
     */
    private void initLocation(String infoString) {
        int j = whichToShow;
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        Type type = new TypeToken<ArrayList<CarLocationItem>>() {
        }.getType();
        try {
            // Later replies patch locationListGPS position by position. An entry replaces the
            // stored one only when IsGPSLocation accepts it, so a car whose newest fix is not GPS
            // keeps its last GPS fix. Example: stored [A-gps, B-gps] and reply [A2 with status
            // "8", B2-gps] give [A-gps, B2]. A parse error or a reply longer than the stored list
            // throws into the empty catch, and locationList stays as it was.
            if (isFirstInit == false) {
                locationOtherList = gson.fromJson(infoString, type);
                if (locationListGPS == null) return;
                int u = 0;
                for (CarLocationItem item : locationOtherList) {
                    if (IsGPSLocation(item)) {
                        locationListGPS.remove(u);
                        locationListGPS.add(u, item);
                    }
                    u++;
                }
                locationList = locationListGPS;

            } else {
                // The first reply is taken whole, whether or not its fixes are GPS, and
                // locationOtherList stays empty until the next reply.
                locationOtherList = new ArrayList<CarLocationItem>();
                locationListGPS = gson.fromJson(infoString, type);
                locationList = locationListGPS;
                isFirstInit = false;
                CHangeByUserUpdateGoogle=false;
            }
        } catch (Exception e) {
        }
        // A car without a fix yet is left out of the reply, so there may be no entry j to show.
        if (locationList == null || locationList.size() <= j) return;
        LatLng latlng = transformFromWGSToGCJ(locationList.get(j).getGps_lat(),
                locationList.get(j).getGps_lng());

        // 获取详细地址
        new GetAddressTask(LocationGoogle.this).execute(latlng);

        if (googleMap != null) {
            // Zoom 15 is used only for the first fix; later fixes keep whatever zoom the user has
            // set.
            if (firstLocation) {
                firstLocation = false;
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,
                        15));
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,
                        googleMap.getCameraPosition().zoom));
            }
            MarkerOptions options = new MarkerOptions();
            options.position(latlng).snippet(infoString);
            // The status code from getGps_online picks the icon: "0" online, "1" not located,
            // anything else offline. getInfoWindow reads the same codes.
            String mStrOnline = locationList.get(j).getGps_online(
                    locationList.get(j).getdev_id(),
                    locationList.get(j).getGps_datetime(),
                    locationList.get(j).getGps_recvdatetime(),
                    locationList.get(j).getGps_effcetSign());
            if ("0".equals(mStrOnline)) {
                /* 在线 */
                options.icon(updateBitmapSize(R.drawable.location_mark_on, sx,
                        sy));
            } else if ("1".equals(mStrOnline)) {
                /* 未定位 */
                options.icon(updateBitmapSize(
                        R.drawable.location_mark_unlocation, sx, sy));
            } else {
                /* 离线 */
                options.icon(updateBitmapSize(R.drawable.location_mark_off, sx,
                        sy));
            }
            try {
                // On the first reply locationOtherList is empty, so get(j) throws and is printed,
                // and no non-GPS marker is prepared until the second reply.
                CarLocationItem keyNowItem = locationOtherList.get(j);

                // Key 1 uses the location_mark_jz icon and key 2 the location_mark_wifi icon. The
                // marker sits at the non-GPS fix, which can differ from the GPS fix shown by the
                // car marker.
                int key = IsGPSLocationInt(keyNowItem);

                if (key > 0) {
                    MarkerOptions markerWifi = new MarkerOptions().position(transformFromWGSToGCJ(keyNowItem.getGps_lat(), keyNowItem.getGps_lng()));
                    if (key == 1) {
                        markerWifi.icon(updateBitmapSize(R.drawable.location_mark_jz, 0.7f, 0.7f));
                    }
                    if (key == 2) {
                        markerWifi.icon(updateBitmapSize(R.drawable.location_mark_wifi, 0.7f, 0.7f));
                    }

                    MarkerHashMap.clear();
                    MarkerHashMap.put(keyNowItem.getdev_id(), markerWifi);
                } else {
                    // When the newest fix is GPS again, the stored entry is dropped so that no
                    // second marker is offered.
                    MarkerHashMap.remove(keyNowItem.getdev_id());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // The toggle button appears only when a non-GPS marker exists for this car and the
                // shown entry is GPS. The marker itself is added only while CanShowWifi is true,
                // which showWifiOrJzView sets when the user turns it on.
                CarLocationItem key = locationList.get(whichToShow);
                if (MarkerHashMap.containsKey(key.getdev_id()) && IsGPSLocation(key)) {
                    CanShowDisplayJzIcon(true);
                    KeyJzitem = key;
                    if (CanShowWifi) {

                        jzMarker = googleMap.addMarker(MarkerHashMap.get(key.getdev_id()));
                    } else {
                        showWifiOrJzView(false);
                    }
                } else {
                    jzMarker = null;
                    CanShowDisplayJzIcon(false);
                    showWifiOrJzView(false);
                }
            } catch (Exception e) {
                CanShowDisplayJzIcon(false);
                showWifiOrJzView(false);
                e.printStackTrace();
            }

            // The window is reopened on every reply, so getInfoWindow redraws it from the fresh
            // entry.
            marker = googleMap.addMarker(options);
            marker.showInfoWindow();
        }
    }

    /**
     * Draws follow mode. Each reply adds the shown car's position to rectOptions and draws the red
     * path again. Unlike monitor mode, the reply replaces locationList outright, with no GPS
     * filtering.
     */
    private void initTrack(String infoString) {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        Type type = new TypeToken<ArrayList<CarLocationItem>>() {
        }.getType();
        locationList = gson.fromJson(infoString, type);

        // Color and width are set again on every reply, always to the same values.
        rectOptions.color(Color.RED);
        rectOptions.width(5);

        // A car without a fix yet is left out of the reply, so there may be no entry to follow.
        if (locationList != null && locationList.size() > whichToShow) {
            int j = whichToShow;
            final LatLng latlng = transformFromWGSToGCJ(
                    Double.valueOf(locationList.get(j).getGps_lat()),
                    Double.valueOf(locationList.get(j).getGps_lng()));
            // 获取详细地址
            new GetAddressTask(LocationGoogle.this).execute(latlng);

            rectOptions.add(latlng);

            if (googleMap != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,
                        googleMap.getCameraPosition().zoom));
                // Each call creates a new Polyline from all points so far. Earlier ones stay on
                // the map until initTitle clears it, and the newest one holds all of their points.
                polyline = googleMap.addPolyline(rectOptions);
                if (marker != null) {
                    marker.remove();
                    marker = null;
                }
                MarkerOptions options = new MarkerOptions();
                // Follow mode uses the default pin instead of the status icons.
                options.position(latlng)
                        .icon(BitmapDescriptorFactory.defaultMarker())
                        .snippet(infoString);
                locationList.get(j).getGps_online(
                        locationList.get(j).getdev_id(),
                        locationList.get(j).getGps_datetime(),
                        locationList.get(j).getGps_recvdatetime(),
                        locationList.get(j).getGps_effcetSign());
                marker = googleMap.addMarker(options);
                marker.showInfoWindow();
            }

        }
    }

    /**
     * Draws a history trail. Points are converted, grouped into polylines by speed band and
     * collected in trialOptionsList, then drowTrail draws them with start and end markers.
     * Repeated identical positions count as a stop: they add no polyline points, and a stop longer
     * than timeInterval gets a marker showing its time span.
     */
    private void initTrail2(ArrayList<TrailResponseModel> trailList) {
        if (googleMap != null) {
            googleMap.clear();
            trialOptionsList = new ArrayList<PolylineOptions>();
            // 旧位置
            LatLng oldLatlng = null;
            // 旧颜色
            int oldColor = 0;
            // 新颜色
            int newColor = 0;
            // 当前速度
            int newSpeed = 0;

            String oldTime = null;
            // 新旧位置点间的时间间隔
            long timeInterval = 1800000;
            // 当前轨迹点
            TrailResponseModel newItem;
            // 当前轨迹段与停留点标记
            PolylineOptions pPolylineOption = null;
            MarkerOptions nowMarker = null;
            // 轨迹详细
            for (int i = 0; i < trailList.size(); i++) {
                newItem = trailList.get(i);
                // Speed is truncated to an int and banded in steps of 30: "75.6" gives 75, which
                // falls in 60 to 89 and draws blue, and 120 and above draw black. A non-numeric
                // speed throws out of this method into onResponse's catch.
                newSpeed = (int) Double.parseDouble(newItem.getGps_speed());
                if (newSpeed < 30) {
                    newColor = getResources().getColor(R.color.line_green);

                } else if (newSpeed >= 30 && newSpeed < 60) {

                    newColor = getResources().getColor(R.color.line_violet);
                } else if (newSpeed >= 60 && newSpeed < 90) {

                    newColor = getResources().getColor(R.color.line_blue);
                } else if (newSpeed >= 90 && newSpeed < 120) {

                    newColor = getResources().getColor(R.color.line_red);
                } else {

                    newColor = getResources().getColor(R.color.line_black);
                }
                // 新点
                LatLng latlng = transformFromWGSToGCJ(newItem.getGps_lat(),
                        newItem.getGps_lng());

                // The first-index and last-index branches exclude each other, so a one-point trail
                // sets startMark and no endMark.
                if (i == 0) {
                    // 把第一个点移动到地图中心并放大到15级
                    googleMap.moveCamera(CameraUpdateFactory
                            .newLatLngZoom(latlng, 15));
                    // 初始化起始点标记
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
                // 给所有结束点标记停留时间过长的地方
                if (oldLatlng != null
                        && latlng.toString().equals(oldLatlng.toString())) {

                    if (nowMarker == null) {
                        nowMarker = new MarkerOptions();
                        nowMarker
                                .position(oldLatlng)
                                .title(oldTime)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.mark_now));
                    }

                } else {
                    // The position moved, so a pending stop is closed; its span runs from the
                    // marker's title to oldTime, the receive time of the last repeated point.
                    // Example: 10:00:00 to 10:45:00 is 2700000 ms, over the limit, so the marker
                    // is added showing both times, while 10:00:00 to 10:20:00 is dropped. An
                    // unparsable time also drops the marker, and a stop still open at the final
                    // point gets none.
                    if (nowMarker != null) {
                        SimpleDateFormat dFormat = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        Date startTime = null;
                        boolean isLong = false;
                        try {
                            startTime = dFormat.parse(nowMarker.getTitle());
                            Date endTime = dFormat.parse(oldTime);
                            if ((endTime.getTime() - startTime.getTime()) > timeInterval) {
                                isLong = true;
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        if (isLong) {
                            String delayTime = getResources().getString(
                                    R.string.delay_time)
                                    + "\n"
                                    + nowMarker.getTitle()
                                    + "\n"
                                    + getResources().getString(R.string.to)
                                    + "\n"
                                    + oldTime;
                            nowMarker.title(delayTime);
                            // 如果当前点和起始点位置相同则不标记此点
                            if (!startMark.getPosition()
                                    .toString()
                                    .equals(nowMarker.getPosition().toString()))
                                googleMap.addMarker(nowMarker);
                        }
                        nowMarker = null;
                    }

                    oldLatlng = latlng;
                    // The same band extends the current segment. A new band ends the old segment
                    // at this point, so adjacent colors meet with no gap, and starts a width-10
                    // segment in the new band's color at the same point. oldColor starts at 0, so
                    // the first point opens a segment.
                    if (oldColor == newColor) {
                        if (pPolylineOption == null) {
                            pPolylineOption = new PolylineOptions();
                        }
                        pPolylineOption.add(latlng);
                    } else {
                        oldColor = newColor;
                        if (pPolylineOption != null) {
                            pPolylineOption.add(latlng);
                            trialOptionsList.add(pPolylineOption);
                        }

                        pPolylineOption = new PolylineOptions();

                        pPolylineOption.width(10);
                        pPolylineOption.color(newColor);
                        pPolylineOption.add(latlng);
                    }

                }
                // Set after the stop check, so that at the next point oldTime is the previous
                // point's receive time.
                oldTime = newItem.getGps_recvtime();
                // The last segment is stored only on the final iteration. An empty list stores
                // none and sets no markers.
                if (i == trailList.size() - 1) {
                    trialOptionsList.add(pPolylineOption);
                }

            }
            drowTrail();
        }
    }

    /**
     * Alternate trail builder with the same speed bands, computed from speedStandard as 30, 60, 90
     * and 120. It logs every input point and keeps one running segment, which is stored and
     * restarted when the band changes. The first point sets the camera and start marker, and the
     * final index stores the last segment and the end marker before drowTrail runs.
     */
    private void initTrail(ArrayList<TrailResponseModel> trailList) {
        int a = 0;
        for (TrailResponseModel theoption : trailList) {
            a++;
            LogUtil.log("weishitong", String.format("data: %d:: %s:%s", a, theoption.getGps_lat(), theoption.getGps_lng()));
        }
        if (googleMap != null) {
            googleMap.clear();
        }
        trialOptionsList = new ArrayList<PolylineOptions>();
        // 旧颜色
        int oldColor = 0;
        // 速度分段基准
           final int speedStandard=30;
        // 新颜色
        int newColor = 0;
        int newSpeed = 0;

        // 轨迹详细
        PolylineOptions pPolylineOption = new PolylineOptions();
        int sign = 0;
        for (int i = 0; i < trailList.size(); i++) {

            TrailResponseModel newItem = trailList.get(i);

            try {
                // A speed that fails to parse leaves newSpeed at the previous point's value, so
                // the point keeps that band.
                newSpeed = (int) Double.parseDouble(newItem.getGps_speed());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                try {

                    if (newSpeed < speedStandard) {

                        newColor = getResources().getColor(R.color.line_green);
                    } else if (newSpeed >= speedStandard && newSpeed < speedStandard*2) {

                        newColor = getResources().getColor(R.color.line_violet);

                    } else if (newSpeed >= speedStandard*2 && newSpeed < speedStandard*3) {

                        newColor = getResources().getColor(R.color.line_blue);
                    } else if (newSpeed >= speedStandard*3 && newSpeed < speedStandard*4) {

                        newColor = getResources().getColor(R.color.line_red);
                    } else {

                        newColor = getResources().getColor(R.color.line_black);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // On a band change the finished segment is closed with this point. The range check
                // below adds the same point to the new segment, so the colors join.
                if (oldColor != 0) {

                    if (newColor != oldColor) {
                        oldColor = newColor;

                        pPolylineOption.add(transformFromWGSToGCJ(newItem.getGps_lat(), newItem.getGps_lng()));
                        trialOptionsList.add(pPolylineOption);
                        pPolylineOption = new PolylineOptions();
                        pPolylineOption.color(newColor);

                        pPolylineOption.width(10);
                    }

                } else {
                    // oldColor is still 0 only at the first point: its band colors the opening
                    // segment, and the point centers the camera and places the start marker.
                    oldColor = newColor;
                    pPolylineOption.color(newColor);
                    pPolylineOption.width(10);

                    if (googleMap != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                transformFromWGSToGCJ(newItem.getGps_lat(),
                                        newItem.getGps_lng()), 15));
                        startMark = new MarkerOptions()
                                .position(
                                        transformFromWGSToGCJ(newItem.getGps_lat(),
                                                newItem.getGps_lng()))
                                .title(getString(R.string.Starting_Point))
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.mark_start));
                    }

                }

                Log.e(TAG, "initTrail .....");
                // 只添加经纬度有效且满足状态条件的点
                if (!(Math.abs(newItem.getGps_lat()) > 90
                        | Math.abs(newItem.getGps_lng()) > 180)
                        && (newItem.getGps_status().equals("")
                        || !newItem.getGps_status().contains("8,") || !newItem
                        .getGps_status().contains(",8,"))) {
                    // Only points within ±90 latitude and ±180 longitude that also pass the
                    // gps_status check join the line.
                    pPolylineOption.add(transformFromWGSToGCJ(newItem.getGps_lat(),
                            newItem.getGps_lng()));
                }
                // The last point closes the running segment and places the end marker, even when
                // the range check left it out of the line.
                if (i == trailList.size() - 1) {
                    Log.e(TAG, "initTrail i == trailList.size() - 1");
                    trialOptionsList.add(pPolylineOption);

                    endMark = new MarkerOptions()
                            .position(
                                    transformFromWGSToGCJ(newItem.getGps_lat(),
                                            newItem.getGps_lng()))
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
     * Draws the collected segments and the start and end markers. It uses googleMap without a null
     * check, so it runs only where a map exists.
     */
    private void drowTrail() {

        // The logging pass numbers points from 1 upward across all segments and does not change
        // them.
        int i = 0;
        for (PolylineOptions theoption : trialOptionsList) {
            List<LatLng> weishitong = theoption.getPoints();
            for (int j = 0; j < weishitong.size(); j++) {
                i++;
                LogUtil.log("TXT", String.format("data: %d::%f:%f", i, weishitong.get(j).latitude, weishitong.get(j).longitude));
            }
        }

        for (PolylineOptions theoption : trialOptionsList) {

            googleMap.addPolyline(theoption);
        }

        // A trail without points has no start marker, and one of a single point no end marker.
        if (endMark != null) googleMap.addMarker(endMark);
        if (startMark != null) googleMap.addMarker(startMark);
        // The next trail sets its own markers.
        startMark = endMark = null;

    }

    /**
     * Joins the cars' device ids with commas, so ids A and B give "A,B". An empty list gives "",
     * and so does a null list, which throws inside the try; callers treat "" as a reason to skip
     * the request.
     */
    public String getSelectedCarCodes(List<CarItem> selectedCars) {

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
            e.printStackTrace();
        }
        LogUtil.logD(TAG, "getSelectedCarCodes` temStr is :" + temStr);

        return temStr.toString();
    }

    /**
     * Lets the user pick the shown car. Names come from app.getCarNameArray and ids from
     * carCodeArray built in init, so the two must list the cars in the same order for which to
     * pick the right id.
     */
    private void showCarSelectDialog() {
        if (app.getList() == null || app.getList().size() == 0) {
            DialogUtil.toast(this, getResources().getString(R.string.car_list_null));
            return;
        }
        String[] tempCarNameArray = app.getCarNameArray();

        if (tempCarNameArray == null || tempCarNameArray.length == 0) {
            return;
        }

        carDataSetLocation = new String[tempCarNameArray.length];
        for (int i = 0; i < tempCarNameArray.length; i++) {
            carDataSetLocation[i] = tempCarNameArray[i];
        }

        dialogCarSelect = new SingleSelectionDialog.Builder(this)
                .setTitle(getResources().getString(R.string.select_car1))
                .setSingleChoiceItems(carDataSetLocation,
                        whichToShow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // setWitchToShow runs initTitle, which already sends DevTrack, but
                                // with the previous selectcarid, because selectcarid is updated
                                // only below; the sendinfo calls at the end repeat the request
                                // with the new id.
                                setWitchToShow(which);
                                locationTitle = carDataSetLocation[which];
                                Loction_car_id = locationTitle;
                                // With no positions loaded, the ids stay unchanged and
                                // Loction_car_id keeps the picked name.
                                if (locationList.size() > 0) {
                                    selectcarid = carCodeArray[which];
                                    Loction_car_id = selectcarid;
                                    Log.e("选中的车牌号", selectcarid + "   " + Loction_car_id);
                                    rectOptions = new PolylineOptions();
                                }
                                // The dialog is dropped after use, and a new one is built on each
                                // open.
                                dialogCarSelect.dismiss();
                                dialogCarSelect = null;
                                // In trail mode the query id comes from app.getSelectedCarCode
                                // instead. A negative which clears it, and checkData then asks for
                                // a car.
                                if (index == INDEX_GUIJI) {
                                    sendinfo(monitorType);
                                    if (which >= 0) {
                                        Loction_car_id = app
                                                .getSelectedCarCode(which);
                                    } else {
                                        Loction_car_id = "";
                                    }
                                }
                                if (index == INDEX_TRACK) {
                                    sendinfo(trackType);
                                }
                                if (index == INDEX_MONITOR) {
                                    sendinfo(monitorType);
                                }
                            }
                        }).create();
        dialogCarSelect.show();
    }
    /* 设置选中显示的车 */

    private void setWitchToShow(final int id) {
        // Removes the car marker and the non-GPS marker and hides their toggle and label before
        // the mode is drawn again for the new position. If no positions have arrived yet, the
        // selection is kept and only a toast is shown.
        if (marker != null) {
            marker.remove();
            marker = null;

        }
        if (jzMarker != null) {
            jzMarker.remove();
            jzMarker = null;

        }
        CanShowDisplayJzIcon(false);
        showWifiOrJzView(false);
        if (locationList.size() <= 0) {
            Toast.makeText(app,
                    getString(R.string.Vehicle_not_loaded),
                    1000).show();
        } else {
            whichToShow = id;
            initTitle(index);
        }
    }

    /**
     * Scales a drawable into a marker icon, with filtering on and each axis scaled separately; 0.7
     * and 0.7 turn 100x80 px into 70x56 px.
     */
    private BitmapDescriptor updateBitmapSize(int iconId, float sx, float sy) {
        Bitmap v_bit = BitmapFactory.decodeResource(this.getResources(), iconId);
        Bitmap mImageBit;
        Matrix matrix = new Matrix(); // 新建Matrix类实例matrix
        matrix.postScale(sx, sy); // 按给定比例缩放图片
        mImageBit = Bitmap.createBitmap(v_bit, 0, 0, v_bit.getWidth(),
                v_bit.getHeight(), matrix, true); // 获取新的Bitmap实例并将其进行比例化变换
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(mImageBit);
        return bitmap;
    }

    /* 当前方向 */

    private String getDirection(String gps_course) {
        // Maps a course in degrees to one of four direction strings, each covering a 90-degree
        // sector centered on north, east, south or west. Example: "100" gives east and "350" gives
        // north. Values of 360 or more and negative values match no range and give "". A
        // non-numeric course throws NumberFormatException to the caller.
        String respStr = "";

        if ((Double.parseDouble(gps_course) >= 0 && Double
                .parseDouble(gps_course) < 45)
                || (Double.parseDouble(gps_course) >= 315 && Double
                .parseDouble(gps_course) < 360)) {
            // / 0~45度，北
            // / 315~360度，北
            respStr = getString(R.string.Direction_n);
        }

        if (Double.parseDouble(gps_course) >= 45
                && Double.parseDouble(gps_course) < 135) {
            // 45~135度，东
            respStr = getString(R.string.Direction_e);
        }

        if (Double.parseDouble(gps_course) >= 135
                && Double.parseDouble(gps_course) < 225) {
            // 135~225度，南
            respStr = getString(R.string.Direction_s);
        }

        if (Double.parseDouble(gps_course) >= 225
                && Double.parseDouble(gps_course) < 315) {
            // 225~315度，西
            respStr = getString(R.string.Direction_w);
        }

        return respStr;
    }

    /* 判断view是否显示 */

    public static boolean isViewVisible(View view) {
        // A null view counts as not visible, so callers may pass a view that was not found.
        boolean isViewVisible = false;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            isViewVisible = true;
        }
        return isViewVisible;
    }

    /* 判断点击在view位置里 */
    public static boolean isClickInView(int[] position, View view) {
        // Bounds are exclusive on every side. For a 50x40 view at screen position (100, 200), x
        // must be 101 to 149 and y 201 to 239, so a press on the edge counts as outside and closes
        // the panel.
        boolean isClickInView = false;
        int width = view.getWidth();
        int height = view.getHeight();
        Log.i("Remote", "width:" + String.valueOf(width) + ",height:"
                + String.valueOf(height));
        int[] leftPosition = new int[2];
        view.getLocationOnScreen(leftPosition);

        if (position[0] < leftPosition[0] + width
                && position[0] > leftPosition[0]
                && position[1] < leftPosition[1] + height
                && position[1] > leftPosition[1]) {
            isClickInView = true;
        }
        return isClickInView;
    }

    /**
     * Each poll step asks for every selected car, not only the shown one, because initLocation
     * merges replies by list position.
     */
    private void getInfo() {
        String carcodes = getSelectedCarCodes(app.getList());

        getLoction(carcodes);
    }

    /**
     * Sends query_dev_gpsdata with the ids plus a trailing comma, so "A,B" goes out as "A,B,". An
     * empty id string sends nothing, and the poll carries on with no request.
     */
    public void getLoction(String app_car_id) {
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("func", "query_dev_gpsdata");
        req.put("dev_id_arr", app_car_id + ",");
        // The saved token, or "0" if none is stored; onResponse treats a status_code of "2" as an
        // expired token.
        req.put("token", ConfigTools.getConfigValue("token", "0"));
        if (!app_car_id.equals("")) {
            JSONObject json1 = new JSONObject(req);
            doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
            Log.e(TAG, "query_dev_gpsdata dev_id_arr:" + req.get("dev_id_arr"));
        }

    }

    /**
     * Sends DevTrack for selectcarid with the mode's interval: "30" pairs with interval_times "0",
     * and "5" with "1000". It is skipped when no cars are selected, even though only selectcarid
     * is sent. The reply is only logged.
     */
    public void sendinfo(String interval_seconds) {
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("func", "DevTrack");
        req.put("dev_id", selectcarid);
        req.put("token", ConfigTools.getConfigValue("token", "0"));
        req.put("interval_seconds", interval_seconds);
        if (interval_seconds.equals("30")) {
            req.put("interval_times", "0");
        } else {
            req.put("interval_times", "1000");
        }
        if (!getSelectedCarCodes(app.getList()).equals("")) {
            JSONObject json1 = new JSONObject(req);
            doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
            Log.e(TAG, "DevTrack dev_id:" + selectcarid + " interval_seconds:" + interval_seconds);
        }
    }

    /**
     * Requests the history of trailedCarCode from the date on etStartDate to the value
     * StringUtil.getSpecifiedDayAfter gives for it. It asks for page 1 with page size 5000 and no
     * later page; initTrail2 draws the reply.
     */
    private void queryTrailInfo() {
        if (checkData()) {
            HashMap<String, Object> req = new HashMap<String, Object>();
            req.put("func", "query_paging_history_trace");
            req.put("dev_id", trailedCarCode);
            req.put("token", ConfigTools.getConfigValue("token", "0"));
            req.put("startime", etStartDate.getText().toString());
            req.put("endtime", StringUtil.getSpecifiedDayAfter(etStartDate
                    .getText().toString()));
            req.put("pageIndex", "1");
            req.put("pageSize", "5000");

            if (!trailedCarCode.equals("")) {
                JSONObject json1 = new JSONObject(req);
                doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
            }
        }
    }

    /**
     * Copies Loction_car_id into trailedCarCode, which queryTrailInfo then sends, and rejects an
     * empty id with a prompt to pick a car.
     */
    private boolean checkData() {
        trailedCarCode = Loction_car_id;

        boolean flag = true;
        if (StringUtil.isEmpty(trailedCarCode)) {
            flag = false;
            DialogUtil.toast(this, getString(R.string.select_car1));
        } else if ("".equals(etStartDate.getText())) {
            flag = false;
            DialogUtil.toast(this,
                    getString(R.string.Please_choose_date));
        }

        return flag;
    }

    /**
     * Posts the JSON body (Volley method 1 is POST) with a 20-second timeout and no retries.
     * Success and error both come back to this activity, and every request is tagged with the
     * string "Location".
     */
    private void doJsonObjectRequest(String URI, JSONObject json) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, URI,
                json, this, this);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setTag(android.location.Location.class
                .getSimpleName());
        mQueue.add(jsonObjectRequest);
    }

    /**
     * Passes the point through AppUtil.transformFromWGSToGCJ, which works on the other map
     * library's LatLng type, and rewraps the result for Google Maps. Every position drawn on this
     * map is converted here first.
     */
    private LatLng transformFromWGSToGCJ(double lat, double lng) {
        com.amap.api.maps.model.LatLng latlng = AppUtil.transformFromWGSToGCJ(new com.amap.api.maps.model.LatLng(lat, lng));
        return new LatLng(latlng.latitude, latlng.longitude);
    }

    @Override
    public void onClick(View v) {
        // Handles the views registered in setListener and btn_lps. The mode buttons set their
        // underline and panel visibility first, then call initTitle.
        switch (v.getId()) {
            case R.id.btn_close:
                // 收起图层切换布局
                map_choice_layout.setVisibility(View.GONE);
                break;
            case R.id.btnSend:
                queryTrailInfo();
                break;
            case R.id.btnTitleLeft:
                LocationGoogle.this.finish();
                break;
            case R.id.etStartDate:
                DateTimePickDialogUtil
                        .showDatePickerDialog(this,
                                new DateTimePickDialogUtil.BackDatePicker() {

                                    @Override
                                    public void returnDatePicker(int year, int month, int day) {
                                        // Pads month and day to two digits, so month 3 and day 7
                                        // give "03" and "07", matching the yyyy-MM-dd form that
                                        // initTitle prefills.
                                        String mMonth = new StringBuilder().append(month).toString();
                                        String mDay = new StringBuilder().append(day).toString();
                                        if (month < 10) {
                                            mMonth = "0" + month;
                                        }
                                        if (day < 10) {
                                            mDay = "0" + day;
                                        }
                                        String trailedStartTime = new StringBuilder().append(year).append("-").append(mMonth).append("-").append(mDay).toString();
                                        etStartDate.setText(trailedStartTime);

                                    }
                                });
                break;
            // 正在监控
            case R.id.online_monitor_image:
                sudu.setVisibility(View.GONE);
                btn_person_location.setVisibility(View.VISIBLE);
                online_monitor_XianTiao.setVisibility(View.VISIBLE);
                track_image_XianTiao.setVisibility(View.GONE);
                online_follow_XianTiao.setVisibility(View.GONE);
                initTitle(INDEX_MONITOR);
                break;
            // 定位跟随
            case R.id.online_follow_image:
                if (googleMap != null) {
                    online_monitor_XianTiao.setVisibility(View.GONE);
                    track_image_XianTiao.setVisibility(View.GONE);
                    online_follow_XianTiao.setVisibility(View.VISIBLE);
                    sudu.setVisibility(View.GONE);
                    btn_person_location.setVisibility(View.GONE);
                    if (jzMarker != null) {
                        jzMarker.remove();
                        jzMarker = null;

                    }
                    CanShowDisplayJzIcon(false);
                    showWifiOrJzView(false);
                    initTitle(INDEX_TRACK);

                }
                break;
            // 轨迹查询
            case R.id.track_image:
                if (googleMap != null) {
                    online_monitor_XianTiao.setVisibility(View.GONE);
                    track_image_XianTiao.setVisibility(View.VISIBLE);
                    online_follow_XianTiao.setVisibility(View.GONE);
                    sudu.setVisibility(View.VISIBLE);
                    btn_person_location.setVisibility(View.GONE);
                    if (jzMarker != null) {
                        jzMarker.remove();
                        jzMarker = null;

                    }
                    CanShowDisplayJzIcon(false);
                    showWifiOrJzView(false);
                    initTitle(INDEX_GUIJI);
                    // Sets the trail query id to the shown car's code, so btnSend queries the car
                    // on screen.
                    setTrackImageView();
                }
                break;

            // 图层切换
            case R.id.btn_map_choice:
                map_choice_layout.setVisibility(View.VISIBLE);
                break;
            // 车辆选择
            case R.id.btn_car_location:
                showCarSelectDialog();
                break;
            // 人员定位
            case R.id.btn_person_location:

                // The first press sets the flag but places the marker only if a position is
                // already known; otherwise onLocationChanged adds it when one arrives. The camera
                // pans, keeping its zoom, only when that position is off screen.
                if (isShowMyLocation) {
                    isShowMyLocation = false;
                    if (locationMarker != null) {
                        locationMarker.remove();
                    }

                } else {
                    if (googleMap != null) {
                        isShowMyLocation = true;
                        if (locationLatLng != null) {
                            MarkerOptions options = new MarkerOptions();
                            options.position(locationLatLng);
                            options.icon(updateBitmapSize(
                                    R.drawable.location_mark_person, sx, sy));
                            locationMarker = googleMap.addMarker(options);

                            // 可视界面不包含此位置时，移动过去
                            LatLngBounds bounds = googleMap.getProjection()
                                    .getVisibleRegion().latLngBounds;
                            if (!bounds.contains(locationLatLng)) {
                                googleMap
                                        .animateCamera(CameraUpdateFactory
                                                .newLatLngZoom(
                                                        locationLatLng,
                                                        googleMap
                                                                .getCameraPosition().zoom));
                            }
                        }
                    }
                }

                break;
            case R.id.btn_lps:
                // The label's visibility is the toggle state: a visible label means the non-GPS
                // marker is on, so a press hides both.
                if (keylotionjz.getVisibility() == View.VISIBLE) {
                    //隐藏
                    showWifiOrJzView(false);
                    initLocationByUser(false);
                } else {
                    showWifiOrJzView(true);
                    initLocationByUser(true);
                }
                break;

            // 现有地图
            case R.id.radio_btn_standard_map:
                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    radio_btn_standard_map
                            .setBackgroundResource(R.drawable.location_standard_map_down);
                    radio_btn_satellite_map
                            .setBackgroundResource(R.drawable.location_satellite_map);
                    radio_btn_transit_map
                            .setBackgroundResource(R.drawable.location_transit_map);
                    radio_btn_real_map
                            .setBackgroundResource(R.drawable.location_real_map);
                }
                break;
            // 卫星地图
            case R.id.radio_btn_satellite_map:
                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    radio_btn_standard_map
                            .setBackgroundResource(R.drawable.location_standard_map);
                    radio_btn_satellite_map
                            .setBackgroundResource(R.drawable.location_satellite_map_down);
                    radio_btn_transit_map
                            .setBackgroundResource(R.drawable.location_transit_map);
                    radio_btn_real_map
                            .setBackgroundResource(R.drawable.location_real_map);
                }

                break;
            case R.id.radio_btn_transit_map:
                if (googleMap != null) {
                    // The transit button selects the hybrid map type.
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    radio_btn_standard_map
                            .setBackgroundResource(R.drawable.location_standard_map);
                    radio_btn_satellite_map
                            .setBackgroundResource(R.drawable.location_satellite_map);
                    radio_btn_transit_map
                            .setBackgroundResource(R.drawable.location_transit_map_down);
                    radio_btn_real_map
                            .setBackgroundResource(R.drawable.location_real_map);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Reverse-geocodes one converted car position for the info window. One lookup starts per
     * position reply, and each finished lookup overwrites the address line and reopens the window.
     */
    private class GetAddressTask extends AsyncTask<LatLng, Void, String> {
        Context mContext;

        public GetAddressTask(Context context) {
            super();
            mContext = context;
        }

        /**
         * Once the execution of the service completes, this method sets the text in the address TextView to the address
         * returned.
         */
        @Override
        protected void onPostExecute(String address) {
            // Geocoder failures return "" and leave the "acquiring" text in place. "No address
            // found" is not empty, so it is displayed. A lookup that ends after a car pick removed
            // its marker is dropped.
            if (!"".equals(address) && marker != null) {
                mTxtWindowAddress.setText(getString(R.string.Detailed_address) + address);
                marker.showInfoWindow();

            }

        }

        /**
         * Get a Geocoder instance, get the latitude and longitude look up the address, and return it
         *
         * @return A string containing the address of the current location, or an empty string if no address can be found,
         * or an error message
         * @params params One or more LatLng objects
         */
        @Override
        protected String doInBackground(LatLng... params) {
            // Uses the device locale, so the address language follows the phone's settings.
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            // Get the current location from the input parameter list
            LatLng loc = params[0];
            // Create a list to contain the result address
            List<Address> addresses = null;
            try {
                /*
				 * Return 1 address.
				 */
                addresses = geocoder.getFromLocation(loc.latitude, loc.longitude, 1);
            } catch (IOException e1) {
                Log.e("LocationSampleActivity", "IO Exception in getFromLocation()");
                e1.printStackTrace();
                return "";
            } catch (IllegalArgumentException e2) {
                // Error message to post in the log
                String errorString = "Illegal arguments " + Double.toString(loc.latitude) + " , " + Double.toString(loc.longitude)
                        + " passed to address service";
                Log.e("LocationSampleActivity", errorString);
                e2.printStackTrace();
                return "";
            }
            // If the reverse geocode returned an address
            if (addresses != null && addresses.size() > 0) {
                // Get the first address
                Address address = addresses.get(0);
                // Join up to the first three address lines with commas.
                String addressText;
                addressText = "";
                if (address.getMaxAddressLineIndex() >= 0) {
                    addressText += address.getAddressLine(0);
                }
                if (address.getMaxAddressLineIndex() >= 1) {
                    if (!"".equals(addressText)) {
                        addressText += ",";
                    }
                    addressText += address.getAddressLine(1);
                }
                if (address.getMaxAddressLineIndex() >= 2) {
                    if (!"".equals(addressText)) {
                        addressText += ",";
                    }
                    addressText += address.getAddressLine(2);
                }
                // Return the text
                return addressText;
            } else {
                return "No address found";
            }
        }
    }

    /**
     * Rebuilds the dialog names and points selectcarid and Loction_car_id at
     * carCodeArray[whichToShow], which must be a valid index. When the app has no car names it
     * returns early and leaves both ids unchanged.
     */
    public void setTrackImageView() {


        String[] tempCarNameArray = app.getCarNameArray();

        if (tempCarNameArray == null || tempCarNameArray.length == 0) {
            return;
        }

        carDataSetLocation = new String[tempCarNameArray.length];

        for (int i = 0; i < tempCarNameArray.length; i++) {

            carDataSetLocation[i] = tempCarNameArray[i];
        }
        selectcarid = carCodeArray[whichToShow];
        Loction_car_id = selectcarid;
    }

    /**
     * Network and server errors are dropped. In monitor and follow modes the next poll tick sends
     * a fresh request.
     */
    @Override
    public void onErrorResponse(VolleyError arg0) {
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(TAG, "JSONObjectLoction..." + response.toString());
        JSONObject responsejson = response;
        Message msg = new Message();
        Bundle bData = new Bundle();
        String fun;
        try {
            // A status_code of "2" shows the token message and calls Util.KillApp before the rest
            // of the reply is read.
            if (String.valueOf(responsejson.get("status_code")).equals("2")) {
                // token 失效
                DialogUtil.toast(this, getString(R.string.token_failure));

                Util.KillApp();
            }

            // A reply without a string func field throws into the catch, and the message then
            // carries what 0, which respHandler ignores.
            fun = (String) responsejson.get("func");
            if (fun.equals("query_dev_gpsdata")) {
                if (String.valueOf(responsejson.get("status_code")).equals("0")) {

                    Log.w(TAG, "query_dev_gpsdata" + response.toString());
                    bData.putInt(REQ_TYPE, 2);
                    msg.what = 1;
                    bData.putString(RTN_MSG, responsejson.getString("data"));
                    msg.setData(bData);

                }
            } else if (fun.equals("DevTrack")) {
                Log.e(TAG, "DevTrack..." + response.toString());
                String.valueOf(responsejson.get("status_code")).equals("0");
            } else if (fun.equals("query_paging_history_trace")) {// 轨迹查询返回列表
                if (String.valueOf(responsejson.get("status_code")).equals("0")) {

                    Log.e(TAG, "query_paging_history_trace..." + response.toString());
                    Type type = new TypeToken<ArrayList<TrailResponseModel>>() {
                    }.getType();
                    // The data field can be the text "null"; that case shows a toast instead of
                    // drawing a trail.
                    if (!responsejson.getString("data").equals("null")) {
                        trailList = gson.fromJson(
                                responsejson.getString("data"), type);

                        initTrail2(trailList);
                    } else {
                        DialogUtil.toast(this, getString(R.string.Did_not_information));
                    }

                } else {
                    DialogUtil.toast(this,
                            getString(R.string.Query_failure));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = 0;
            bData.putString(RTN_MSG, "程序异常");
            msg.setData(bData);
        }
        respHandler.sendMessage(msg);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // 路况
            case R.id.btn_road:
                if (googleMap != null) {
                    btn_road.setChecked(isChecked);
                    if (isChecked) {
                        googleMap.setTrafficEnabled(true);
                    } else {
                        googleMap.setTrafficEnabled(false);
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        locationLatLng = transformFromWGSToGCJ(location.getLatitude(),
                location.getLongitude());

        if (googleMap != null && isShowMyLocation) {
            if (locationMarker != null) {
                locationMarker.setPosition(locationLatLng);
            } else {
                locationMarker = googleMap.addMarker(new MarkerOptions()
                        .position(locationLatLng).icon(
                                updateBitmapSize(R.drawable.location_mark_person,
                                        sx, sy)));
                if (firstLocation) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            locationLatLng, 15));
                }

            }
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {

    }

    @Override
    public void onConnected(Bundle arg0) {
        if (mLocationClient != null) {
            mLocationClient.requestLocationUpdates(mLocationRequest, this); // 方法，实现位置更新监听
            if (isShowMyLocation) {
                if (locationLatLng != null) {
                    if (locationMarker != null) {
                        locationMarker.setPosition(locationLatLng);
                    } else {
                        MarkerOptions options = new MarkerOptions();
                        options.position(locationLatLng);
                        options.icon(updateBitmapSize(
                                R.drawable.location_mark_person, sx, sy));
                        locationMarker = googleMap.addMarker(options);
                    }
                }

            }
        }
    }

    @Override
    public void onDisconnected() {
        if (mLocationClient != null) {
            mLocationClient.removeLocationUpdates(this);// 移除监听
        }

    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;

    }

    @Override
    public View getInfoWindow(Marker arg0) {
        if (marker != null && arg0.getId().equals(marker.getId())) {
            int windowindex = whichToShow;
            Log.e(TAG, "getInfoContents..." + arg0.toString());

            for (CarItem item : selectedCars) {
                if (item.getDev_id().equals(
                        locationList.get(windowindex).getdev_id())) {
                    mTxtWindowPhone.setText(item.getDev_car_number());
                }
            }
            String mStrOnline = locationList.get(windowindex).getGps_online(
                    locationList.get(windowindex).getdev_id(),
                    locationList.get(windowindex).getGps_datetime(),
                    locationList.get(windowindex).getGps_recvdatetime(),
                    locationList.get(windowindex).getGps_effcetSign());
            if ("0".equals(mStrOnline)) {
                /* 在线 */
                mTxtWindowOnline.setText(getString(R.string.info_window_16_string));
            } else if ("1".equals(mStrOnline)) {
                /* 未定位 */
                mTxtWindowOnline.setText(getString(R.string.info_window_17_string));
            } else {
                /* 离线 */
                mTxtWindowOnline.setText(getString(R.string.info_window_18_string));
            }

            String receceTime = "";

            try {
                // Times are read as GMT+8 and shown in the device's zone, so a time of day of
                // 10:00:00 shows as 02:00:00 on a phone set to UTC. A parse failure leaves only
                // the label.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
                df.setTimeZone(timeZone);
                Date d1 = df
                        .parse(locationList.get(windowindex)
                                .getGps_recvdatetime());
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getDefault());
                receceTime = sdf.format(d1);

            } catch (Exception e) {
                e.printStackTrace();
            }
            mTxtWindowTime.setText(getResources().getString(R.string.Receivingtime) +
                    receceTime);

            String receceGpsTime = "";

            try {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
                df.setTimeZone(timeZone);
                Date d1 = df
                        .parse(locationList.get(windowindex)
                                .getGps_datetime());
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getDefault());
                receceGpsTime = sdf.format(d1);

            } catch (Exception e) {
                e.printStackTrace();
            }
            mTxtWindowGps.setText(getResources().getString(R.string.GPStime) +
                    receceGpsTime);

            mTxtWindowSpeed.setText(locationList.get(windowindex).getGps_speed());
            mTxtWindowDirection.setText(getDirection(locationList.get(
                    windowindex).getGps_course()));
            return windowView;

        } else {
            return null;
        }
    }

    /**
     * Reads a timestamp as UTC and rewrites it in the device's zone, so 08:00:00 becomes 16:00:00
     * in GMT+8. The three-letter year pattern still reads and writes four-digit years. An
     * unparsable string is returned unchanged.
     */
    private String formatTime(String source) {
        TimeZone.getDefault();
        SimpleDateFormat sFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
        String time = source;
        try {
            sFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            Date gpsUTCDate = sFormat.parse(source);
            sFormat.setTimeZone(TimeZone.getDefault());
            time = sFormat.format(gpsUTCDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    // 判断是一个坐标点是GPS定位还是基站或者WIFI定位：0 GPS，1 基站，2 WIFI
    public int IsGPSLocationInt(CarLocationItem item) {
        // 默认值为0，即为GPS定位
        int key = 0;
        // Scans the comma-separated status tokens and returns at the first "8" (1) or "19" (2);
        // other tokens give 0. Whichever of the two comes first wins, so "3,19,8" gives 2. An
        // empty status gives 0, and a null status throws.
        String[] title_info = item.getGps_status().split(",");
        for (int j = 0; j < title_info.length; j++) {
            if (title_info[j].equals("8")) {
                key = 1;
                break;
            } else if (title_info[j].equals("19")) {
                key = 2;
                break;
            } else {
                key = 0;
            }
        }
        return key;
    }

    /**
     * False as soon as any token is "8" or "19", true otherwise, which matches IsGPSLocationInt
     * returning 0. Tokens must match exactly, so "18" or " 8" do not count.
     */
    public boolean IsGPSLocation(CarLocationItem item) {
        // 默认为GPS定位
        boolean key = true;
        String[] title_info = item.getGps_status().split(",");
        for (int j = 0; j < title_info.length; j++) {
            if (title_info[j].equals("8")) {
                key = false;
                break;
            } else if (title_info[j].equals("19")) {
                key = false;
                break;
            } else {
                key = true;
            }
        }
        return key;
    }

    // 根据开关显示或移除基站/WIFI定位标记
    private void initLocationByUser(boolean canShow) {
        // Adds the prepared non-GPS marker for the shown car, or removes the current one. A
        // missing entry adds nothing, and an out-of-range whichToShow is caught and printed.
        try {
            if (canShow) {
                CarLocationItem item = locationList.get(whichToShow);
                if (googleMap != null && MarkerHashMap.containsKey(item.getdev_id())) {
                    jzMarker = googleMap.addMarker(MarkerHashMap.get(item.getdev_id()));
                }
            } else if (jzMarker != null) {
                jzMarker.remove();
                jzMarker = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for the "AGE" broadcast registered in init and copies its string extra onto the date
     * button, which changes the date queryTrailInfo will send.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("AGE".equals(intent.getAction())) {
                String age = intent.getStringExtra("AGE");
                etStartDate.setText(age);
            }
        }
    }

    private Receiver receiver;
    //基站/WIFI定位标记
    private Marker jzMarker;
    //基站定位按钮控制文本
    private TextView keylotionjz;
    /**
     * Whether the user has the non-GPS marker turned on; initLocation adds that marker on each
     * reply only while this is true.
     */
    private boolean CanShowWifi = false;
    /**
     * Last address found for the non-GPS fix, reused while the fix has not moved.
     */
    private String addressNameJZ = "";


    //按钮切换显示
    private void CanShowDisplayJzIcon(boolean CanShow) {
        // Shows the toggle only for a car with a non-GPS fix, as decided in initLocation.
        btn_lps.setVisibility(CanShow ? View.VISIBLE : View.GONE);


    }

    //根据按钮开关显示基站或者WIFi的认为标记
    private void showWifiOrJzView(boolean TorF) {
        // Turning on shows the label and fills it with the non-GPS fix's address. The cached
        // address is reused when the fix has the same coordinates as last time and a cached
        // address exists; otherwise the label shows the acquiring text and a new lookup starts.
        // The lookup gets the fix's raw coordinates, not the converted ones used for the marker.
        // Turning off only hides the label and clears CanShowWifi.
        if (TorF) {
            CanShowWifi = true;
            if (KeyJzitem != null) {


                if (KeyJzitemlod != null) {
                    //如果存在旧位置 切相同
                    if (!TextUtils.isEmpty(addressNameJZ) && KeyJzitemlod.getGps_lat() == KeyJzitem.getGps_lat() && KeyJzitem.getGps_lng() == KeyJzitemlod.getGps_lng()) {
                        if (keylotionjz != null) {

                            keylotionjz.setText(addressNameJZ);
                        }
                    } else {
                        keylotionjz.setText(getString(R.string.Address_acquisition));
                        LatLng lag;
                        lag = new LatLng(KeyJzitem.getGps_lat(), KeyJzitem.getGps_lng());
                        getAddressByUSer(lag);
                    }
                    // Remembers this fix so the next call can tell whether it moved.
                    KeyJzitemlod = KeyJzitem;
                } else {
                    KeyJzitemlod = KeyJzitem;
                    LatLng lag = new LatLng(KeyJzitem.getGps_lat(), KeyJzitem.getGps_lng());
                    keylotionjz.setText(getString(R.string.Address_acquisition));
                    getAddressByUSer(lag);
                }


            }
            keylotionjz.setVisibility(View.VISIBLE);
        } else {
            CanShowWifi = false;
            keylotionjz.setVisibility(View.GONE);
        }
    }

    ///根据经纬度来查询位置
    public void getAddressByUSer(final LatLng lag) {


        // The lookup runs on a worker thread, and the label is set back on the UI thread. Lines that
        // are null, empty or the text "null" are skipped, and the rest are joined with ", ". With
        // no result, get(0) throws, the catch swallows it, and the label keeps its acquiring text.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(LocationGoogle.this);
                try {
                    List<Address> addresses = geocoder.getFromLocation(lag.latitude, lag.longitude, 1);
                    Log.e("得到位置当前", "/" + addresses);
                    String address = "";
                    if (addresses.get(0).getAddressLine(0) != null && !"".equals(addresses.get(0).getAddressLine(0)) && !"null".equals(addresses.get(0).getAddressLine(0))) {
                        if (!"".equals(address)) {
                            address += ", ";
                        }

                        address += addresses.get(0).getAddressLine(0);

                    }

                    if (addresses.get(0).getAddressLine(1) != null && !"".equals(addresses.get(0).getAddressLine(1)) && !"null".equals(addresses.get(0).getAddressLine(1))) {
                        if (!"".equals(address)) {
                            address += ", ";
                        }

                        address += addresses.get(0).getAddressLine(1);
                    }

                    if (addresses.get(0).getAddressLine(2) != null && !"".equals(addresses.get(0).getAddressLine(2)) && !"null".equals(addresses.get(0).getAddressLine(2))) {
                        if (!"".equals(address)) {
                            address += ", ";
                        }

                        address += addresses.get(0).getAddressLine(2);
                    }
                    final String found = address;
                    // Views may be touched only on the UI thread, so the cache and the label are
                    // set there together.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addressNameJZ = found;
                            keylotionjz.setText(addressNameJZ);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
