/*
 * Shows the service expiry times of the user's devices in a list. onCreate builds the views and
 * immediately posts a query_dev_expiretime request that carries the stored token. onResponse
 * parses the reply's "data" field with Gson into CarServiceTime items, drops every device type
 * other than Constants.carNumber1 and carNumber3, and binds the rest through a new
 * CarServiceAdapter. uiCall can bind a list the same way from a MSG payload, without the type
 * filter. Two tabs switch the highlighting, and only the car tab shows the list.
 */
package com.app.obd.generations;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.adapter.CarServiceAdapter;
import com.app.obd.app.TjbApp;
import com.app.obd.model.CarServiceTime;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.LogUtil;
import com.app.obd.utils.MSG;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 汽车服务时间
 */
public class ServiceCarActivity extends BaseActivity implements UiCallBack, Response.Listener<JSONObject>, Response.ErrorListener, View.OnClickListener {

	private static final String TAG = ServiceCarActivity.class.getSimpleName();

	public TjbApp app;
	/**
	 * Replaced as a whole on each parsed reply and then wrapped in a fresh adapter, rather than
	 * updated in place.
	 */
	private ArrayList<CarServiceTime> list;
	private Gson gson = new Gson();
	private CarServiceAdapter caradpter;
	private ListView car_service_time_listView;
	private ImageView car_image;
	private ImageView key_image;
	private RelativeLayout key_layout;
	private TextView car_text;
	private TextView key_text;
	private RelativeLayout car_layout;

	public RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servicecar);
		// Runs before any ConfigTools lookup here, including the token read in
		// Queryservicecartime.
		ConfigTools.getSharedPreferences(this);
		app = (TjbApp) this.getApplicationContext();
		mQueue = TjbApp.requestQueue;
		initview();
		Queryservicecartime();
		
	}

	
	public void initview()
	{
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		btnTitleLeft.setVisibility(Button.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setVisibility(Button.INVISIBLE);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(this.getString(R.string.Recharge_str));
		
	
		key_text = (TextView)findViewById(R.id.key_text);
		car_text = (TextView) findViewById(R.id.car_text);
		key_image = (ImageView) findViewById(R.id.key_image);
		car_image = (ImageView) findViewById(R.id.car_image);
		car_layout = (RelativeLayout) findViewById(R.id.car_layout);
		key_layout = (RelativeLayout) findViewById(R.id.key_layout);
		car_service_time_listView = (ListView) findViewById(R.id.car_service_time);
		car_layout.setOnClickListener(this);
		key_layout.setOnClickListener(this);
	}

	public void Queryservicecartime() {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_dev_expiretime");
		// When no token is stored, the string "0" is sent in its place.
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		JSONObject json1 = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
	}

	private void doJsonObjectRequest(String url, JSONObject json) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, json, this, this);
		// 20-second timeout with no retries; a failure reaches onErrorResponse and its
		// query-failed toast.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		jsonObjectRequest.setTag(TAG);

		mQueue.add(jsonObjectRequest);
	}

	/**
	 * Acts only when the first argument is a MSG with code 1, routeCode 0 and a message other than
	 * "0"; the message is parsed as a JSON array of CarServiceTime. Unlike onResponse, it neither
	 * filters device types nor turns a null result into an empty list. A parse failure shows the
	 * query-failed toast.
	 */
	@Override
	public void uiCall(Object... params) {
		
		
		if (params[0] != null) {
			MSG obj = (MSG) params[0];
			if (obj.getCode() == 1 && obj.getRouteCode() == 0) {
				if (!obj.getMsg().equals("0")) {
					LogUtil.logE("汽车服务时间信息：", obj.getMsg());
					String liststr = obj.getMsg();
					Type type = new TypeToken<ArrayList<CarServiceTime>>() {
					}.getType();
					try {
						list = gson.fromJson(
								liststr, type);
						if (list != null) {
							caradpter = new CarServiceAdapter(
									ServiceCarActivity.this, list);
							car_service_time_listView.setAdapter(caradpter);
							caradpter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						DialogUtil.toast(ServiceCarActivity.this,
								getResources().getString(
										R.string.Query_service_time_failed));
					}
				}
			}
		}
		

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtil.toast(ServiceCarActivity.this, getResources().getString(
				R.string.Query_service_time_failed));
	}

	/**
	 * A non-zero status_code shows the query-failed toast, and a zero status for any other func is
	 * ignored. The outer catch only logs, so a reply missing status_code or func gives no
	 * feedback.
	 */
	@Override
	public void onResponse(JSONObject jsonObject) {
		Log.e(TAG, "onResponse:" + jsonObject.toString());
		try {

			if (String.valueOf(jsonObject.get("status_code")).equals("0")) {
				if (String.valueOf(jsonObject.get("func")).equals(
						"query_dev_expiretime")) {
					String liststr = String.valueOf(jsonObject.get("data"));
					Type type = new TypeToken<ArrayList<CarServiceTime>>() {
					}.getType();
					try {
						list = gson.fromJson(
								liststr, type);
						// Gson can yield null, for instance for an empty "data" string, so an
						// empty list is used and the adapter still receives a list.
						if (list == null) {
							list = new ArrayList<CarServiceTime>();
						}

						// keep only the supported device types
						for (int i = list.size() - 1; i >= 0; i--) {

							// Walks from the end, so removing index i never shifts an element not
							// yet visited. For example, with types [carNumber1, other,
							// carNumber3], index 1 is removed and the other two are kept. The
							// constants are parsed with Integer.parseInt on every pass; if they
							// are not integer text, the inner catch shows the failure toast.
							if (list.get(i).getDev_Type() != Integer
									.parseInt(Constants.carNumber1)
									&& list.get(i).getDev_Type() != Integer
											.parseInt(Constants.carNumber3)) {
								list.remove(i);
							}
						}

						if (list != null) {
							caradpter = new CarServiceAdapter(
									ServiceCarActivity.this, list);
							car_service_time_listView.setAdapter(caradpter);
							caradpter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						DialogUtil.toast(ServiceCarActivity.this, getResources()
								.getString(R.string.Query_service_time_failed));
					}

				}
			} else {
				DialogUtil.toast(ServiceCarActivity.this, getResources().getString(
						R.string.Query_service_time_failed));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each tab click sets the backgrounds, icons and text colours of both tabs, so exactly one is
	 * highlighted. The car tab shows the service list, and the key tab hides it without clearing
	 * its data.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btnTitleLeft:
			this.finish();
			break;
		case R.id.car_layout:
			key_layout.setBackgroundResource(R.drawable.dv_white_bg);
			key_image.setBackgroundResource(R.drawable.key_black_bg);
			key_text.setTextColor(getResources().getColor(R.color.black));
			car_layout.setBackgroundResource(R.drawable.dv_red_bg);
			car_image.setBackgroundResource(R.drawable.dv_car_white_bg);
			car_text.setTextColor(getResources().getColor(R.color.white));
			
			car_service_time_listView.setVisibility(View.VISIBLE);
			break;
		case R.id.key_layout:
			key_layout.setBackgroundResource(R.drawable.dv_red_bg);
			key_image.setBackgroundResource(R.drawable.key_white_bg);
			key_text.setTextColor(getResources().getColor(R.color.white));
			
			car_layout.setBackgroundResource(R.drawable.dv_white_bg);
			car_image.setBackgroundResource(R.drawable.dv_car_black_bg);
			car_text.setTextColor(getResources().getColor(R.color.black));
			car_service_time_listView.setVisibility(View.GONE);
			break;
			
		}
	}
}
