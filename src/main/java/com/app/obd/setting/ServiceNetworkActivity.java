/*
 * Shows a map of service locations fetched from the server, together with a marker for the
 * device's own position. onCreate sets up the title bar and calls init. If the map is available,
 * init starts a single location fix, posts a query_distributor request and configures the map. The
 * JSON reply is parsed into ServiceLocationItem objects, turned into markerArray and drawn by
 * drowmark. A location fix fills locLatlng, loc_time, loc_speed and loc_adress, which
 * addLocationMarker reads. Both the reply path and the fix path call addLocationMarker, so the
 * person marker appears whichever arrives first and is redrawn when the other arrives.
 */
package com.app.obd.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.adapter.CustomInfoWindowAdapter;
import com.app.obd.app.TjbApp;
import com.app.obd.generations.BaseActivity;
import com.app.obd.generations.Location;
import com.app.obd.generations.R;
import com.app.obd.model.ServiceLocationItem;
import com.app.obd.utils.AppUtil;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ServiceNetworkActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener,AMap.OnMarkerClickListener,LocationSource,AMapLocationListener,
		AMap.OnMapTouchListener,AMap.OnInfoWindowClickListener,AMap.OnMarkerDragListener,AMap.OnMapLoadedListener,View.OnClickListener,
		AMap.InfoWindowAdapter{
	private static final String TAG = ServiceNetworkActivity.class.getSimpleName();
	public TjbApp app;
	public RequestQueue mQueue; 
	private List<ServiceLocationItem> servicelocationList;
	private JsonObjectRequest serviceRequest;
	private MapView mapView;
	private AMap aMap;
	private LatLng latlng = new LatLng(36.061, 103.834);
	/**
	 * Set only by a successful fix; until then addLocationMarker draws nothing.
	 */
	private LatLng locLatlng; 
	private LocationSource.OnLocationChangedListener mListener = null;
	private AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	private boolean isFirstLoc = true;             
    /**
     * Kept so that each redraw removes the previous position marker before adding a new one,
     * leaving at most one on the map.
     */
    private Marker person_marker;                  
	private String loc_adress;
	private String loc_time;
	private String loc_speed;
	/**
	 * Null until the first query_distributor reply with status_code 0 and a non-null data list;
	 * after that it holds one entry per parsed item.
	 */
	private MarkerOptions[] markerArray;
	private List<Marker> listMarker;
	private MarkerOptions markerOption;
	private TextView sudu;           
	private Marker marker2;
	private Marker marker3;
	/**
	 * Format for loc_time; it turns the fix timestamp in milliseconds into local date and time
	 * text.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");              
	protected Gson gson = new Gson();    
	/**
	 * Initial camera centre, assigned in init and used by setUpMap.
	 */
	private LatLng opoint;
	/**
	 * Latest spacing between two fingers in pixels, written by onTouch; isTouch is true from a
	 * second pointer going down until any pointer goes up.
	 */
	float distance;     
	float mill;      
	boolean isTouch;     
	int zoomlevel=10;  
	private CustomInfoWindowAdapter windowAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_network_activity);
		mapView = (MapView) findViewById(R.id.map);
		// MapView must receive each activity lifecycle call; this one and the forwards in
		// onResume, onPause, onSaveInstanceState and onDestroy keep the map in step with the
		// activity.
		mapView.onCreate(savedInstanceState);
		app = (TjbApp) getApplicationContext();
		// Uses the application-wide Volley queue, so requests share one queue with other screens.
		mQueue = TjbApp.requestQueue;
		servicelocationList = new ArrayList<ServiceLocationItem>();
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setVisibility(View.INVISIBLE);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(getResources().getString(R.string.Service_Network));
        init();
	}
    private void init() {
    	opoint = new LatLng(22.33, 114.07);
    	// The null check makes a repeated call do nothing once the map is obtained; if getMap
    	// fails, only a toast appears and no fix or request is started.
    	if (aMap == null) {
    		aMap = mapView.getMap();
    		if(aMap==null){
    			DialogUtil.toast(ServiceNetworkActivity.this,
    					getString(R.string.map_is_not_ready));
    		}else{
    			// The location source is set before the my-location layer is enabled; the person
    			// position itself is drawn by addLocationMarker, not by this layer.
    			aMap.setLocationSource(this);   
    			aMap.setMyLocationEnabled(true);                 
    			Initlocation();
    			getServiceLoction();
    			setUpMap();
    		}
    	}
    }
    /**
     * Installs CustomInfoWindowAdapter for info windows, registers this activity for clicks and
     * touches, enables zoom buttons and centres the camera on opoint without changing the zoom.
     */
    private void setUpMap() {
    	windowAdapter = new CustomInfoWindowAdapter(this);
		aMap.setInfoWindowAdapter(windowAdapter);
    	aMap.setOnInfoWindowClickListener(this);   
    	aMap.setOnMapTouchListener(this);           
    	aMap.getUiSettings().setZoomControlsEnabled(true);   
    	aMap.setOnMarkerClickListener(this);      
    	aMap.moveCamera(CameraUpdateFactory.newLatLng(opoint));           
    	aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) { 
			}
			@Override
			public void onCameraChange(CameraPosition cameraPosion) { 
				VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion(); 
				LatLngBounds latlngBounds = visibleRegion.latLngBounds; 
				latlngBounds.contains(opoint);
			}
		});
    }
    
    /**
     * Requests one high-accuracy fix with address details and rejects mock locations; with
     * setOnceLocation(true) the client delivers a single result, so the 60 s interval does not
     * repeat it. Results arrive in onLocationChanged.
     */
    private void Initlocation() {
		mLocationClient = new AMapLocationClient(this.getApplicationContext());
		mLocationClient.setLocationListener(this);   
		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);
		mLocationOption.setOnceLocation(true); 
		mLocationOption.setWifiActiveScan(true);
		mLocationOption.setMockEnable(false);
		mLocationOption.setInterval(60000L); 
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
	}
    /**
     * The title joins username, time, speed and address with commas; any field not yet set is
     * concatenated as the text null.
     */
    private void addLocationMarker() {
		if (locLatlng != null) {
			if (person_marker != null) {
				person_marker.remove();
			}
			person_marker = aMap.addMarker(new MarkerOptions()
					.position(locLatlng)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_mark_person))
					.title(Constants.username+","+loc_time+","+loc_speed+","+loc_adress));		
			// The info window is opened at once, so the position details are visible without a
			// tap.
			person_marker.showInfoWindow();
		}
	}
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Cancelling the pending request keeps onResponse from drawing on a map that has already
        // been destroyed.
        if (serviceRequest != null) {
            serviceRequest.cancel();
        }
        // Stops and releases the location client created in Initlocation.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }
	/**
	 * Sends a body of just {"func":"query_distributor"}; the reply is handled in onResponse.
	 */
	public void getServiceLoction(){
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_distributor");
		JSONObject json1 = new JSONObject(req); 
		doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
	}
	  /**
	   * POST with a 20 s timeout and zero retries, so one timeout ends in onErrorResponse. Only
	   * the latest request is remembered for cancellation in onDestroy.
	   */
	  private void doJsonObjectRequest(String url, JSONObject json) {
	        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
	                Request.Method.POST, url, json, this, this);
	        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
	                20000,
	                0,
	                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	        jsonObjectRequest.setTag(Location.class.getSimpleName());
	        serviceRequest = jsonObjectRequest;
	        mQueue.add(jsonObjectRequest);
	    }
	 /**
	  * Redraws the person marker, adds every non-null service marker option, then opens the info
	  * window of each marker currently on screen. Any exception is only printed, so a failure
	  * leaves whatever was already drawn.
	  */
	 private void drowmark() {		
			try {
				addLocationMarker();
				if (markerArray != null) {
					for (MarkerOptions marker : markerArray) {
						if(marker!=null){
						   aMap.addMarker(marker);
						}
					}
				}
				// getMapScreenMarkers returns only markers inside the visible area, so off-screen
				// markers keep their info windows closed.
				listMarker = aMap.getMapScreenMarkers();
				for(int i=0;i<listMarker.size();i++){
					showmarkerInfo(listMarker.get(i));
				}			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    /**
	     * Opens the info window only for a marker found in listMarker, which drowmark has just
	     * filled.
	     */
	    private void showmarkerInfo(Marker mi) {
			if (listMarker.contains(mi)) {
				mi.showInfoWindow();
				
			}
		}
		@Override
		public void onInfoWindowClick(Marker marker) {        
			marker.hideInfoWindow();		
		}
		@Override
		public boolean onMarkerClick(Marker marker) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(),15.f));			
			Log.e(TAG,marker.getTitle());
			return false;
		}
		@Override
		public void onTouch(MotionEvent motionEvent) {
			// Masking strips the pointer index from the action, so ACTION_POINTER_DOWN and
			// ACTION_POINTER_UP match for any finger.
			switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:// 单点          
	            break;
	        case MotionEvent.ACTION_POINTER_DOWN:// 多点           

	            // A second finger starts pinch tracking and resets distance to 0.
	            isTouch = true;
	            distance = 0;
	            break;
	        case MotionEvent.ACTION_UP:           
	             
	            isTouch = false;
	            break;

	        case MotionEvent.ACTION_POINTER_UP:           
	            
	            isTouch = false;
	            break;

	        case MotionEvent.ACTION_MOVE:          
	            // Only while two fingers are down is the spacing measured, because spacing reads
	            // pointer index 1.
	            if (isTouch) {     
	                   float mill = spacing(motionEvent);
	               distance = mill;
	            }
	            break;
	        default:
	            break;
	        }
		}
	    /**
	     * 触碰两点间距离
	     */
	    private float spacing(MotionEvent event) {
	        float x = event.getX(0) - event.getX(1);
	        float y = event.getY(0) - event.getY(1);
	        return (float) Math.sqrt(x * x + y * y);
	    }
	@Override
	public void onErrorResponse(VolleyError arg0) {
	}
	@Override
	public void onResponse(JSONObject arg0) {
		Log.e(TAG,"JSONObjectLoction..."+arg0.toString());
		JSONObject responsejson;
		try {
			responsejson = arg0;
			String mfunc = (String) responsejson.get("func");
			if(mfunc.equals("query_distributor")){
				// String.valueOf makes a numeric 0 and a string "0" both count as success.
				if(String.valueOf(responsejson.get("status_code")).equals("0")){
					String data = String.valueOf(responsejson.get("data"));
					Type servicelocation = new TypeToken<ArrayList<ServiceLocationItem>>() {
					}.getType();	
					try{
						// If Gson fails, servicelocationList keeps its previous value, which is
						// the empty list from onCreate on the first reply, giving an empty
						// markerArray.
						servicelocationList = gson.fromJson(data, servicelocation);
					}catch(Exception e){
				       Log.e(TAG,e.getMessage().toString());		 
				     }
					if(servicelocationList!=null){
						int locationitemNum = servicelocationList.size();
        				markerArray = new MarkerOptions[locationitemNum];
        				for (int i = 0; i < locationitemNum; i++) {
        					// Each item's lat/lng goes through AppUtil.transformFromWGSToGCJ
        					// before becoming the marker position.
        					markerArray[i] = new MarkerOptions().position (AppUtil.transformFromWGSToGCJ(new LatLng(servicelocationList.get(i).getLat(),servicelocationList.get(i).getLng())));
        					// The title is name, phone and address joined by commas, the same
        					// comma-joined style used for the person marker.
        					markerArray[i].title(servicelocationList.get(i).getDistri_name()+","+servicelocationList.get(i).getDistri_phone()+","+servicelocationList.get(i).getAddress());
        					markerArray[i].icon(BitmapDescriptorFactory.fromResource(R.drawable.service_network_location_bg));
        				}	
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		drowmark();
	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// Error code 0 marks a successful fix; a non-zero code is ignored without any message.
			if (amapLocation.getErrorCode() == 0) {
				locLatlng=new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
				Date date = new Date(amapLocation.getTime());
				loc_time = df.format(date);
				loc_speed = String.valueOf(amapLocation.getSpeed());
				Bundle locBundle = amapLocation.getExtras();
				if (locBundle != null) {
					// The address comes from the "desc" extra with all spaces removed.
					loc_adress = locBundle.getString("desc").replace(" ", "");
				}
				// aMap is null if the map was not ready in init, so the fix is stored but not
				// drawn.
				if(aMap!=null){
				    addLocationMarker();
				}
				// The assembled address is only logged; the marker uses loc_adress.
				StringBuffer buffer = new StringBuffer();
				buffer.append(amapLocation.getCountry() + amapLocation.getProvince()
					    + amapLocation.getCity() + amapLocation.getProvince()
					    + amapLocation.getDistrict() + amapLocation.getStreet()
					    + amapLocation.getStreetNum());
				Log.e("Amaploc_adress",loc_adress+","+buffer.toString());
				
			}
		} else {
			// A null location shows a long toast with the location-failure text.
			String errText = "location Error, null location";
			Log.e("AmapError", errText);
			Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.location_fail_string), Toast.LENGTH_LONG).show();
		}	
	}
	
	@Override
	public void deactivate() {
		
	}
	@Override
	public void activate(LocationSource.OnLocationChangedListener arg0) {
		
	}
	@Override
	public void onMapLoaded() {
		
	}
	@Override
	public void onMarkerDragEnd(Marker arg0) {
		
	}
	@Override
	public void onMarkerDragStart(Marker arg0) {
		
	}
	@Override
	public void onMarkerDrag(Marker arg0) {
		
	}
	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}
	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnTitleLeft) {
			finish();
		}
	}
}
