/*
 * Settings menu screen. onCreate loads stored preferences through ConfigTools, takes the shared
 * Volley queue and wires each row to onClick. onClick opens a sub-screen, or for account
 * cancellation asks for confirmation first. Confirming posts an account_cancle request carrying
 * the stored token. On success, onResponse clears every stored config value except deviceId, which
 * is read out first and written back, and then closes the screen. A server rejection and a network
 * error both show the same failure toast.
 */
package com.app.obd.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.generations.BaseActivity;
import com.app.obd.generations.R;
import com.app.obd.generations.ServiceCarActivity;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.view.CustomDialog_toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
		Response.Listener<JSONObject>, Response.ErrorListener {
	private static final String TAG = SettingActivity.class.getSimpleName();
	/** 密码修改 */
	private LinearLayout password_layout;
	/** 修改手势密码 */
	private LinearLayout gesture_password_layout;
	/** 语音设置 */
	private LinearLayout voice_layout;
	/**
	 * Its row opens ServiceCarActivity in onClick.
	 */
	private LinearLayout recharge_layout;
	/** 安全设置 */
	private LinearLayout security_setting_layout;
	/** 设备选择 */
	private LinearLayout dev_select_layout;
	/** 账户注销 */
	private LinearLayout id_cancel_layout;
	private LinearLayout llparent;
	
	/**
	 * Shows the stored username, or an empty string if none is stored.
	 */
	private TextView user_id_text;

	public RequestQueue mQueue;
	public TjbApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity_layout);
		// Runs before initViews, which reads the username through ConfigTools.
		ConfigTools.getSharedPreferences(this);
		app = (TjbApp) this.getApplicationContext();
		// Application-wide Volley queue shared with other screens.
		mQueue = TjbApp.requestQueue; 
		initViews();
	}

	private void initViews() {
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setVisibility(View.INVISIBLE);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(getString(R.string.setting));

		password_layout = (LinearLayout) findViewById(R.id.password_layout);
		gesture_password_layout = (LinearLayout) findViewById(R.id.gesture_password_layout);
		voice_layout = (LinearLayout) findViewById(R.id.voice_layout);
		recharge_layout = (LinearLayout) findViewById(R.id.recharge_layout);
		security_setting_layout = (LinearLayout) findViewById(R.id.security_setting_layout);
		dev_select_layout = (LinearLayout) findViewById(R.id.dev_select_layout);
		id_cancel_layout = (LinearLayout) findViewById(R.id.id_cancel_layout);
		
		user_id_text = (TextView)findViewById(R.id.user_id_text);

		password_layout.setOnClickListener(this);
		gesture_password_layout.setOnClickListener(this);
		voice_layout.setOnClickListener(this);
		recharge_layout.setOnClickListener(this);
		security_setting_layout.setOnClickListener(this);
		dev_select_layout.setOnClickListener(this);
		id_cancel_layout.setOnClickListener(this);
		user_id_text.setText(ConfigTools.getConfigValue("username","")); 
	}
	//在此注销账号
	
	public void Account_cancle() {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "account_cancle");
		req.put("token", ConfigTools.getConfigValue("token","0"));
		JSONObject json = new JSONObject(req);
		Log.e(TAG, "Account_cancle:" + json.toString());
		doJsonObjectRequest(Constants.NEW_SERVER_URI, json);
	}
	
	/**
	 * POST with a 20 s timeout and no retries, tagged with TAG; the reply goes to onResponse or
	 * onErrorResponse of this activity.
	 */
	private void doJsonObjectRequest(String url, JSONObject json){
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, json, this, this);
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		jsonObjectRequest.setTag(TAG);
		mQueue.add(jsonObjectRequest);
	}
	
	@Override
	public void onClick(View v) {
		// The checks are separate ifs, but the ids are distinct, so at most one branch acts on a
		// click.
		int id = v.getId();
		if (id == R.id.btnTitleLeft) {
			finish();
		}
		if (id == R.id.password_layout) {
			Intent intent = new Intent(this, PasswordUpdateActivity.class);
			startActivity(intent);
		}
		if (id == R.id.gesture_password_layout) {
			Intent intent = new Intent(this, GesturePasswordSettingActivity.class);
			startActivity(intent);
		}
		if (id == R.id.voice_layout) {
			Intent intent = new Intent(this, VoiceSettingActivity.class);
			startActivity(intent);
		}
		if (id == R.id.recharge_layout) {
			Intent intent = new Intent(this,ServiceCarActivity.class);
			startActivity(intent);
		}

		if (id == R.id.dev_select_layout) {
			Intent intent = new Intent(this,EquipmentSelectionActivity.class);
			startActivity(intent);
		}
		// Cancellation needs confirmation: only the positive button sends the request, and both
		// buttons dismiss the dialog.
		if (id == R.id.id_cancel_layout) {
			final CustomDialog_toast.Builder builder = new CustomDialog_toast.Builder(
					this);
			builder.setMessage(getResources().getString(R.string.user_cancel_toast));
			builder.setTitle(getResources().getString(R.string.alert_setting_1));
			builder.setPositiveButton(getResources().getString(R.string.ok),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Account_cancle();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.cancel),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtil.toast(SettingActivity.this,
				getResources().getString(R.string.Cancellation_fail_string));
	}

	@Override
	public void onResponse(JSONObject arg0) {
		Log.e(TAG, arg0.toString());
		JSONObject responsejson;
		try {
			responsejson = arg0;
			if (String.valueOf(responsejson.get("status_code")).equals("0")) {
				//注销成功返回主界面，并在用户退出后刷新登陆标志,返回主界面
				if (String.valueOf(responsejson.get("func")).equals(
						"account_cancle")) {
					// deviceId survives the clear. For example, with deviceId "A1", a token and a
					// username stored, only deviceId "A1" remains afterwards; the value is also
					// kept in Constants.deviceId.
					Constants.deviceId = ConfigTools.getConfigValue("deviceId","");
					ConfigTools.setConfigValueClear();
					ConfigTools.setConfigValue("deviceId",Constants.deviceId);
					// Closing this screen returns to the previous one; no other navigation happens
					// here.
					finish();
				}
			} else {
				DialogUtil.toast(
						SettingActivity.this,
						getResources().getString(
								R.string.Cancellation_fail_string));
			}
		} catch (JSONException e) { 
			e.printStackTrace();
		}
	}
	
}
