/*
 * Registers a new account through a form that runs in one of two modes, chosen by the stored
 * LOCALE_LANGUAGE setting. With "EN" the user gives a user name, password and an email checked
 * locally; otherwise the user gives a phone number, password and an SMS code fetched from a
 * separate send endpoint. JSON calls go through doJsonObjectRequest to Constants.NEW_SERVER_URI
 * with this activity as listener, and onResponse separates the replies by the "func" field they
 * carry. A code the server reports as sent is kept in code, and its send time is stored in
 * ConfigTools under that code, so the register click can check both match and age. A two-minute
 * TimeCount locks the code button while a code is pending, and the privacy checkbox must be ticked
 * before anything is registered.
 */
package com.app.obd.generations;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.utils.AppUtil;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.StringUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener, View.OnClickListener,
		View.OnFocusChangeListener {

	public TjbApp app;

	private static final String TAG = RegisterActivity.class.getSimpleName();

	public RequestQueue mQueue;
	public Context mContext;

	private Button btnRegister;
	private Button btn_Rigstercode;
	private EditText etUserName_text;
	private EditText etPsw_text;
	private EditText et_agin_Psw_text;
	private EditText etCode_text;
	/**
	 * Countdown that locks the SMS code button; created in initValues and cancelled in onDestroy.
	 */
	private TimeCount time;
	/**
	 * Last SMS code the send service reported as sent; empty until a send succeeds.
	 */
	public String code = "";
	/**
	 * Set by onResponse from the check_username reply: true only when status_code is "0".
	 */
	public boolean username_yz = false;
	/**
	 * Result of the most recent check_email call. The EN register path calls check_email just
	 * before reading it, so it matches the current field text.
	 */
	public boolean isEmail_yz = false;
	private EditText etEmail_text;
	public LinearLayout email_layout;
	public LinearLayout code_layout;
	public TextView register_tost_text;
	TextView tvYingSi;
	CheckBox mCheckBox;
	/**
	 * Mirrors the privacy checkbox and is kept in step by occl; the register click refuses to
	 * proceed while it is false.
	 */
	boolean mCheckBoxStype = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_activity_layout);

		app = (TjbApp) getApplicationContext();
		// The queue is shared app-wide, so onDestroy cancels only the requests tagged with TAG
		// instead of stopping the whole queue.
		mQueue = TjbApp.requestQueue;
		mContext = this;

		initView();
		initValues();
	}

	public void initView() {
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btn_Rigstercode = (Button) findViewById(R.id.btn_Rigstercode);
		etUserName_text = (EditText) findViewById(R.id.etUserName_text);
		etPsw_text = (EditText) findViewById(R.id.etPsw_text);
		et_agin_Psw_text = (EditText) findViewById(R.id.et_agin_Psw_text);
		etCode_text = (EditText) findViewById(R.id.etCode_text);
		etEmail_text = (EditText) findViewById(R.id.email_text);
		email_layout = (LinearLayout) findViewById(R.id.email_layout);
		code_layout = (LinearLayout) findViewById(R.id.code_layout);
		register_tost_text = (TextView) findViewById(R.id.register_tost_text);
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleLeft.setVisibility(Button.VISIBLE);
		btnTitleLeft.setOnClickListener(this);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		btnRegister.setOnClickListener(this);
		btn_Rigstercode.setOnClickListener(this);
		etUserName_text.setOnFocusChangeListener(this);
		et_agin_Psw_text.setOnFocusChangeListener(this);
		etEmail_text.setOnFocusChangeListener(this);
		etPsw_text.setTypeface(Typeface.SANS_SERIF);
		et_agin_Psw_text.setTypeface(Typeface.SANS_SERIF);
		tvYingSi = (TextView) findViewById(R.id.tvYingSiId);
		mCheckBox = (CheckBox) findViewById(R.id.checkBoxId);
		
		// The string resource is parsed as HTML so its markup renders; clicking this text opens
		// the privacy page through onClick.
		tvYingSi.setText(Html.fromHtml(getResources().getString(R.string.newYuedu)));
		tvYingSi.setOnClickListener(this);
		mCheckBox.setOnCheckedChangeListener(occl);
	}

	public void initValues() {
		// Called before any ConfigTools lookup in this activity, including the LOCALE_LANGUAGE
		// reads in onResume and onClick.
		ConfigTools.getSharedPreferences(this);

		tvTitleText.setText(getString(R.string.register_str));
		// 120000 ms in total with a tick every 1000 ms, so onTick relabels the code button once a
		// second for two minutes.
		time = new TimeCount(120000, 1000);
	}

	/**
	 * Re-evaluated on every resume, so a language change made elsewhere shows the matching fields
	 * on return. "EN" shows the email row and hides the SMS code row and its hint; any other value
	 * does the reverse.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (ConfigTools
				.getConfigValue("LOCALE_LANGUAGE", Constants.LOCALE_LANGUAGE)
				.equals("EN")) {
			email_layout.setVisibility(View.VISIBLE);
			code_layout.setVisibility(View.GONE);
			register_tost_text.setVisibility(View.GONE);
		} else {
			email_layout.setVisibility(View.GONE);
			code_layout.setVisibility(View.VISIBLE);
			register_tost_text.setVisibility(View.VISIBLE);
		}

	}
	
	//验证注册用户
	public void Check_username(String userName) {
		// Asynchronous: the verdict arrives later in onResponse, which updates username_yz and
		// toasts on a taken name.
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "check_username");
		req.put("username", userName);
		JSONObject json1 = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
	}
	
	//获取验证码
	public void Get_msg_code(String userPhone) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "get_msg_code");
		req.put("userPhone", userPhone);
		JSONObject json1 = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
	}

	//注册
	public void Register(JSONArray data) {
		// Sends the array built by get_JSONObject; the reply is handled in the register branch of
		// onResponse.
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "register");
		req.put("data", data);
		JSONObject json1 = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
	}

	/**
	 * Wraps one account object in a JSON array. Phone, address and introduction are sent empty,
	 * and the email is read straight from the email field in both modes. Returns null if building
	 * the object throws.
	 */
	public JSONArray get_JSONObject(String username, String password,
			String smscode) {
		JSONObject jsonObj = new JSONObject();
		JSONArray array;

		try {
			array = new JSONArray();
			JSONObject jsonObj1 = new JSONObject();
			jsonObj1.put("userName", username);
			jsonObj1.put("password", password);
			jsonObj1.put("userPhone", "");
			jsonObj1.put("userAddress", "");
			jsonObj1.put("userIntroduce", "");
			jsonObj1.put("sms_code", smscode);
			jsonObj1.put("userEmail", etEmail_text.getText().toString());
			array.put(jsonObj1);

			return array;
		} catch (Exception e) {
			return null;
		}

	}

	private void doJsonObjectRequest(String url, JSONObject json) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, json, this, this);
		// 20-second timeout with zero retries, so a POST such as register is not resent
		// automatically; a timeout reaches onErrorResponse.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The shared tag lets onDestroy cancel every request from this screen in one call.
		jsonObjectRequest.setTag(TAG);

		mQueue.add(jsonObjectRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegister:
			
			Log.e(TAG, "==========mCheckBoxStype=========="+mCheckBoxStype);
			if (mCheckBoxStype) {
				String phone = etUserName_text.getText().toString().trim();
				String psword1 = etPsw_text.getText().toString().trim();
				String psword2 = et_agin_Psw_text.getText().toString().trim();
				String phone_code = etCode_text.getText().toString().trim();
				// 判断是否为英文版，再加注册验证逻辑
				if (ConfigTools
						.getConfigValue("LOCALE_LANGUAGE",
								Constants.LOCALE_LANGUAGE).equals("EN")) {
					if (phone.equals("")) {
						Toast.makeText(
								RegisterActivity.this,
								getResources().getString(
										R.string.forgetpwd_tost1_string), 700)
								.show();
					} else if (psword1.equals("") || psword2.equals("")) {
						Toast.makeText(
								RegisterActivity.this,
								getResources().getString(
										R.string.forgetpwd_tost2_string), 700)
								.show();
					} else if (psword1.length() < 6) {
						Toast.makeText(
								RegisterActivity.this,
								getResources().getString(
										R.string.forgetpwd_tost3_string), 700)
								.show();
					} else if (!psword2.equals(psword1)) {
						Toast.makeText(
								RegisterActivity.this,
								getResources().getString(
										R.string.forgetpwd_tost4_string), 700)
								.show();
					} else {
						// check_email runs synchronously and sets isEmail_yz, toasting on failure,
						// so the flag is current on the next line.
						check_email();
						if (isEmail_yz) {
							Register(get_JSONObject(phone, psword2, phone_code));
						}
					}
				} else {

					// Phone mode applies the same four checks, then requires a non-empty SMS code
					// that matches the last sent one.
					if (phone.equals("")) {
						Toast.makeText(
								RegisterActivity.this,
								getResources().getString(
										R.string.forgetpwd_tost1_string), 700)
								.show();
					} else if (psword1.equals("") || psword2.equals("")) {
						Toast.makeText(
								RegisterActivity.this,
								getResources().getString(
										R.string.forgetpwd_tost2_string), 700)
								.show();
					} else if (psword1.length() < 6) {
						Toast.makeText(
								RegisterActivity.this,
								getResources().getString(
										R.string.forgetpwd_tost3_string), 700)
								.show();
					} else if (!psword2.equals(psword1)) {
						Toast.makeText(
								RegisterActivity.this,
								getResources().getString(
										R.string.forgetpwd_tost4_string), 700)
								.show();
					} else if (phone_code.equals("")) {
						Toast.makeText(
								RegisterActivity.this,
								getResources().getString(
										R.string.forgetpwd_tost5_string), 700)
								.show();
					} else if (phone_code.equals(code)) {
						// StringUtil.getTime compares the send time stored under this code with
						// the current time, and a result above 300000 rejects the code as expired.
						// When no time is stored, the fixed default timestamp is used instead.
						if (StringUtil.getTime(ConfigTools.getConfigValue(code,
								"2016-01-10 12:12:12"), StartUpMain
								.getDate_self()) <= 300000) {
							Register(get_JSONObject(phone, psword2, phone_code));
						} else {
							Toast.makeText(
									RegisterActivity.this,
									getResources().getString(
											R.string.forgetpwd_tost7_string),
									700).show();
						}

					} else {
						Toast.makeText(
								RegisterActivity.this,
								getResources().getString(
										R.string.forgetpwd_tost8_string), 700)
								.show();
					}
				}
			} else {
				Toast.makeText(RegisterActivity.this, getResources()
						.getString(R.string.Please_agree_to_the_privacy_policy_first), 700).show();
			}

			break;
		case R.id.btn_Rigstercode:
			String username = etUserName_text.getText().toString();
			if (!username.equals("")) {
				if (AppUtil.isPhoneNumberValid(username)) {
					// Plain GET to the SMS send service on SERVER_HOST port 6379, with the phone
					// and platform=1 as query parameters. The countdown starts at once, before any
					// reply, and stops early only if the reply cannot be parsed.
					doJsonStringRequest("http://" + Constants.SERVER_HOST + ":6379/api/send?",
							"phone=" + username + "&platform=1");
					time.start();

				} else {
					Toast.makeText(
							RegisterActivity.this,
							getResources().getString(
									R.string.forgetpwd_tost9_string), 700)
							.show();
				}
			} else {
				Toast.makeText(
						RegisterActivity.this,
						getResources().getString(
								R.string.forgetpwd_tost10_string), 700).show();
			}
			break;

		case R.id.btnTitleLeft:
			finish();
			break;
		
		case R.id.tvYingSiId:
			Intent intent = new Intent(RegisterActivity.this, PrivacyPolicyActivity.class);
			startActivity(intent);
			
			break;
		// Only logs; the checked state is tracked by occl, not here.
		case R.id.checkBoxId:
			Log.e("mCheckBox", "mCheckBox222:"+mCheckBox.isChecked()+"");
			break;
		// Brings the checkbox background in line with its current state, using the same drawables
		// as occl.
		case R.id.llCheckLayoutId:
			
			
			if (mCheckBox.isChecked()) {
				mCheckBox.setBackgroundResource(R.drawable.btn_check_pressed);
			}else {
				mCheckBox.setBackgroundResource(R.drawable.btn_check_normal);
			}
			
			Log.e("mCheckBox", "mCheckBox:"+mCheckBox.isChecked()+"");
			break;

		}
	}

	/**
	 * Appends param to url unchanged, so the caller supplies a url ending in '?' and ready-made
	 * query text. Network errors go to this activity's onErrorResponse.
	 */
	private void doJsonStringRequest(String url, String param) {
		url += param;
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							// A code of "0" means the SMS was sent. The code from mes_code is kept
							// for comparison, and the current time is stored with that code as its
							// key for the expiry check on register.
							if (String.valueOf(jo.get("code")).equals("0")) {

								code = String.valueOf(jo.get("mes_code"));
								ConfigTools
										.setConfigValue(
												code,
												StartUpMain.getDate_self());
								DialogUtil
										.toast(mContext,getResources()
												.getString(
														R.string.code_success_string));
							} else {
								DialogUtil.toast(mContext,
										getResources().getString(
												R.string.code_fail_string));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// cancel does not invoke onFinish, so onFinish is called directly to
							// relabel and re-enable the code button at once.
							time.cancel();
							time.onFinish();
							DialogUtil.toast(mContext,
									getResources().getString(
											R.string.code_fail_string));
						}

					}
				}, this);
		stringRequest.setTag(TAG);
		mQueue.add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so onTick and onFinish no longer touch the button after the activity
		// is gone, then drops all pending requests tagged TAG.
		if (time != null) {
			time.cancel();
		}
		mQueue.cancelAll(TAG);
	}

	/**
	 * Shared by the JSON requests and the SMS send request, so one generic failure toast covers
	 * both.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtil.toast(mContext,
				getResources().getString(R.string.response_send_fail));
	}

	@Override
	public void onResponse(JSONObject jsonObject) {
		try {

			// Both fields are read before dispatch. A reply missing either throws JSONException,
			// which is only logged, and replies with any other func are ignored.
			String status_code = String.valueOf(jsonObject.get("status_code"));
			String fun_str = String.valueOf(jsonObject.get("func"));
			if (fun_str.equals("check_username")) {
				if (status_code.equals("0")) {
					username_yz = true;
				} else {
					username_yz = false;
					Toast.makeText(
							RegisterActivity.this,
							getResources().getString(
									R.string.register_toast1_string), 700)
							.show();
				}
			} else if (fun_str.equals("register")) {
				if (status_code.equals("0")) {
					Toast.makeText(
							RegisterActivity.this,
							getResources()
									.getString(R.string.register_suc_string),
							700).show();
					// A successful registration closes this screen and returns to the previous
					// one.
					finish();
				} else {
					Toast.makeText(
							RegisterActivity.this,
							getResources()
									.getString(R.string.register_fail_string),
							700).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each check runs when its field loses focus, giving early feedback before the register click
	 * repeats the rules.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// 分别验证用户名、密码、邮箱
		switch (v.getId()) {
		case R.id.etUserName_text:
			if (!hasFocus) {
				String username = etUserName_text.getText().toString().trim();
				// In English mode any non-empty name is sent for a server-side availability check;
				// in phone mode the name must first pass isPhoneNumberValid.
				if (ConfigTools.getConfigValue("LOCALE_LANGUAGE",
						Constants.LOCALE_LANGUAGE).equals("EN")) {
					if (!username.equals("")) {
						Check_username(etUserName_text.getText().toString()
								.trim());
					} else {
						Toast.makeText(
								RegisterActivity.this,
								getResources().getString(
										R.string.register_id_hint_str), 700)
								.show();
					}
				} else {
					if (AppUtil.isPhoneNumberValid(username)) {
						Check_username(etUserName_text.getText().toString()
								.trim());
					} else {
						Toast.makeText(
								RegisterActivity.this,
								getResources().getString(
										R.string.forgetpwd_tost9_string), 700)
								.show();
					}
				}

			}
			break;
		case R.id.et_agin_Psw_text:
			if (!hasFocus) {
				// Warns as soon as the confirm field is left; the register click checks the match
				// again on trimmed values.
				if (!et_agin_Psw_text.getText().toString()
						.equals(etPsw_text.getText().toString())) {
					Toast.makeText(
							RegisterActivity.this,
							getResources().getString(
									R.string.forgetpwd_tost4_string), 700)
							.show();
				}
			}
			break;
		case R.id.email_text:
			if (!hasFocus) {
				check_email();
			}
			break;

		}
	}

	/**
	 * Drives the resend lock on the code button. onTick disables the button and shows the whole
	 * seconds left, so 119500 ms shows "(119)" followed by the suffix text; onFinish restores the
	 * label and makes the button clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_Rigstercode
					.setText(getResources().getString(
							R.string.register_code_btn_str));
			btn_Rigstercode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_Rigstercode.setClickable(false);
			btn_Rigstercode.setText("(" + millisUntilFinished / 1000 + ")"
					+ getResources().getString(R.string.forgetpwd_tost13_string));
		}

	}

	/**
	 * Sets isEmail_yz from isEmail and toasts when the format is rejected; used on focus loss and
	 * by the EN register path.
	 */
	public void check_email() {
		if (isEmail(etEmail_text.getText().toString())) {
			isEmail_yz = true;

		} else {
			isEmail_yz = false;
			Toast.makeText(RegisterActivity.this, getResources().getString(R.string.regist_email_toast_1), 700).show();
		}
	}
	
	
	/** 
	 * <p>验证格式是否正确</p>
	 */  
	public boolean isEmail(String email){  
		boolean b = false;  
		if(email != null && !"".equals(email)){  
			String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";  
			Pattern p = Pattern.compile(str);  
			Matcher m = p.matcher(email);  
			b = m.matches();  
		}  
		return b;  
	} 

	/**
	 * Keeps mCheckBoxStype and the checkbox background in step with the checked state; the
	 * register click reads only the flag.
	 */
	CompoundButton.OnCheckedChangeListener occl=new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			if (isChecked) {
				mCheckBoxStype = true;
				mCheckBox.setBackgroundResource(R.drawable.btn_check_pressed);
			}else {
				mCheckBoxStype = false;
				mCheckBox.setBackgroundResource(R.drawable.btn_check_normal);
			}
		}
	};
}
