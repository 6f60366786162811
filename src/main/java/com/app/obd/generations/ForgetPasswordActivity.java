/*
 * Resets an account password through one of two paths, chosen from the stored LOCALE_LANGUAGE
 * setting. In "EN" mode, the username and email are first checked as a pair by the server; on a
 * match, a code is sent to that email. In any other mode, an SMS code is requested for a phone
 * number. Each code-sending reply stores the code, its send time and the phone field's value in
 * ConfigTools preferences. The reset button later checks the typed code against those stored
 * values before posting reset_password. JSON replies from the shared Volley queue come back to
 * this one activity and are routed by their "func" field.
 */
package com.app.obd.generations;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.control.LoginControl;
import com.app.obd.utils.AppUtil;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.StringUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for JSON replies, network errors, clicks and focus changes, so
 * every request and widget reports back to the methods below.
 */
public class ForgetPasswordActivity extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener,View.OnClickListener,View.OnFocusChangeListener{

	private static final String TAG = ForgetPasswordActivity.class.getSimpleName();
	
	private Button btnForget;
	private Button btn_forget_code;
	private Button btn_forget_email_code;
	private EditText etUserName_forget_text;
	private EditText etCode_forget_text;
	private EditText etPsw_forget_text;
	private EditText et_agin_Psw_forget_text;
	private EditText forget_email_text;
	private LinearLayout forget_email_layout;
	public Context mContext;
	public RequestQueue mQueue;
	public TjbApp app;
	/**
	 * Filled from the code-sending reply; phone is the username field's text at that moment.
	 */
	public String code = "";
	public boolean username_yz = false;
	public String phone="";
	/**
	 * Becomes true only when the server answers the username/email check with status_code "0".
	 * While it is false, the EN reset path stops at an email-format toast.
	 */
	public boolean isEmail_yz = false;
	/**
	 * Created in initValues and started by the SMS button. Its callbacks write to btn_forget_code,
	 * so initView must have run first.
	 */
	private TimeCount time;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_activity_layout);
		// Loads the preference store that ConfigTools reads. onResume, the click handler and the
		// string-reply handler all read LOCALE_LANGUAGE or stored codes through it.
		ConfigTools.getSharedPreferences(this);//获取偏好文件
		app=(TjbApp)this.getApplicationContext();//获取全局变量的实例
		mQueue = TjbApp.requestQueue;
		mContext = this;
		// initView must come before initValues, because initValues writes to tvTitleText, which
		// initView looks up.
		initView();//实现控件的实例
		initValues();//初始化一些值的显示
	}
	
	private View view_row;
	public TextView fp_toast;
	public ViewGroup.LayoutParams  para1;
	public void initView(){
		btnForget = (Button)findViewById(R.id.btnForget);
		btn_forget_code = (Button)findViewById(R.id.btn_forget_code);
		btn_forget_email_code = (Button)findViewById(R.id.btn_forget_email_code);
		etUserName_forget_text = (EditText)findViewById(R.id.etUserName_forget_text);//手机号码框
		etCode_forget_text = (EditText)findViewById(R.id.etCode_forget_text);//验证码编辑框
		etPsw_forget_text = (EditText)findViewById(R.id.etPsw_forget_text);//密码输入框
		et_agin_Psw_forget_text = (EditText)findViewById(R.id.et_agin_Psw_forget_text);//重复输入的密码框
		forget_email_text = (EditText)findViewById(R.id.forget_email_text);//注册邮箱框
		forget_email_layout = (LinearLayout)findViewById(R.id.forget_email_layout);//注册邮箱布局
		view_row = (View)findViewById(R.id.view_row);
		fp_toast = (TextView)findViewById(R.id.fp_toast);
		// The title bar's left button is shown and sent to onClick, where it closes the screen.
		btnTitleLeft = (Button)findViewById(R.id.btnTitleLeft);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setOnClickListener(this);
		tvTitleText = (TextView)findViewById(R.id.tvTitleText);
		////////////////////////////////////////////////////////////////////添加监听
		btnForget.setOnClickListener(this);
		btn_forget_code.setOnClickListener(this);
		btn_forget_email_code.setOnClickListener(this);
		////////////////////////////////////////////////////////////////////添加焦点事件
		etUserName_forget_text.setOnFocusChangeListener(this);
		et_agin_Psw_forget_text.setOnFocusChangeListener(this);
		etPsw_forget_text.setTypeface(Typeface.SANS_SERIF);
		et_agin_Psw_forget_text.setTypeface(Typeface.SANS_SERIF);
		//获取验证码输入框的布局参数
		para1 = etCode_forget_text.getLayoutParams(); 
	}
	
	public void initValues(){
		ConfigTools.getSharedPreferences(this);
		tvTitleText.setText(getString(R.string.forgetpassword_str));
		// 120000 ms in total with 1000 ms ticks, so the SMS button counts down for two minutes
		// before it becomes clickable again.
		time = new TimeCount(120000, 1000);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		if(ConfigTools.getConfigValue("LOCALE_LANGUAGE", Constants.LOCALE_LANGUAGE).equals("EN")){//语言环境为英文，通过邮箱注册
			forget_email_layout.setVisibility(View.VISIBLE);
			btn_forget_code.setVisibility(View.GONE);
			fp_toast.setVisibility(View.GONE);
			para1.height = ViewGroup.LayoutParams.MATCH_PARENT;
			para1.width = ViewGroup.LayoutParams.MATCH_PARENT;
			etCode_forget_text.setLayoutParams(para1);
		}else{//中文注册
			forget_email_layout.setVisibility(View.GONE);
			btn_forget_code.setVisibility(View.VISIBLE);
			view_row.setVisibility(View.GONE);
			fp_toast.setVisibility(View.VISIBLE);
			para1.height = ViewGroup.LayoutParams.MATCH_PARENT;
			para1.width = 500;
			etCode_forget_text.setLayoutParams(para1);
		}
		
	}
	
	/*注册获取验证码接口
	 * 
	 * 1.获取验证码 Get_msg_code()
	 * 2.验证用户名正确性 	Resetpassword_check()
	 * 3.重置用户密码 Reset_password()
	 * */
	
	////////////////////////////////////////////////////////////////////////////////////获取手机收到的验证码接口
		//传递参数：userPhone（string）
		public void Get_msg_code(String userPhone){
			// The body holds only func and userPhone. A reply whose func is "get_msg_code"
			// produces no action in onResponse.
			HashMap<String, Object> req = new HashMap<String, Object>();
			req.put("func", "get_msg_code");
			req.put("userPhone", userPhone);
			JSONObject json = new JSONObject(req);
			doJsonObjectRequest(Constants.NEW_SERVER_URI, json);
		}
		
	//拼接json数据Json =：｛"功能"：“reset_password”：“用户名”：“小宝贝”：“新密码”：“123456”，“sms码”：“验证码”｝

		public void Reset_password(String username,String password,String smscode){
			// The body names the account, the new password and the code the user typed. The reply
			// is matched in onResponse by func "reset_password".
			HashMap<String, Object> req = new HashMap<String, Object>();
			req.put("func", "reset_password");	
			req.put("username", username);			
			req.put("new_password", password);
			req.put("sms_code", smscode);		
			JSONObject json = new JSONObject(req);
			Log.e(TAG, "Reset_password:"+username);
			doJsonObjectRequest(Constants.NEW_SERVER_URI, json);
		}
		
	//校验用户名与注册邮箱是否匹配
		 public  void Resetpassword_check(String username,String email){
				// The server's answer arrives in onResponse under func "slw_resetpassword_check".
				// Only status_code "0" leads on to the email code request.
				HashMap<String, Object> req = new HashMap<String, Object>();
				req.put("func", "slw_resetpassword_check");	
				req.put("username", username);	
				req.put("email", email);	
				JSONObject json = new JSONObject(req);
				Log.e(TAG, "SLW_resetpassword_check:"+json.toString());
				doJsonObjectRequest(Constants.NEW_SERVER_URI, json);
			}
		 
	
	/**
	 * The POST waits up to 20 seconds with zero retries, so it is sent exactly once. The tag lets
	 * the queue cancel these requests as a group, and both reply and error come back to this
	 * activity.
	 */
	private void doJsonObjectRequest(String url, JSONObject json) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, json, this, this);
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	    jsonObjectRequest.setTag(LoginControl.class.getSimpleName());
	    mQueue.add(jsonObjectRequest);
	}
	
	/**
	 * The GET URL is the base and param joined as given, so callers pass a base ending in "?".
	 */
	private void doJsonStringRequest(String url,String param) {
		url += param;
		Log.e(TAG,"url:"+url.toString());
		StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url,
	            new Response.Listener<String>(){

					@Override
					public void onResponse(String response) {
						Log.e(TAG,"onResponse:"+response.toString());
						JSONObject jo;
						try {
							jo = new JSONObject(response);
							// A reply of code "0" stores three preference entries. For example,
							// mes_code 4821 and phone 13800000000 give "4821" → send time,
							// "mes_code" → "4821" and "mes_code:4821" → "13800000000". The reset
							// check reads these three entries back.
							if(String.valueOf(jo.get("code")).equals("0")){
								phone =  etUserName_forget_text.getText().toString();
								code = String.valueOf(jo.get("mes_code"));
								ConfigTools.setConfigValue(code, StartUpMain.getDate_self());
								ConfigTools.setConfigValue("mes_code", code);
								ConfigTools.setConfigValue("mes_code:"+code, phone);
								if(ConfigTools.getConfigValue("LOCALE_LANGUAGE", Constants.LOCALE_LANGUAGE).equals("EN")){
									DialogUtil.toast(mContext,getResources().getString(R.string.regist_email_toast_4));
								}else{
									DialogUtil.toast(mContext,getResources().getString(R.string.code_success_string));
								}
							}else{
								DialogUtil.toast(mContext, getResources().getString(R.string.code_fail_string));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							time.cancel();
							time.onFinish();
							DialogUtil.toast(mContext, getResources().getString(R.string.code_fail_string));
						}
					}
	            }, this);
		mQueue.add(stringRequest);
	}
	@Override
	public void onClick(View v) {
		// Shadows the phone field, so the branch below uses the freshly typed value rather than
		// the one saved with the code.
		String phone = null;
		String psword1 = null;
		String psword2 = null;
		String phone_code =null;
		String msgcode =null;
		switch (v.getId()) {
		case R.id.btnForget: // ({"功能": “reset_password”,"用户名": “小宝贝”,”新密码”:”123456”, “Sms码”:”验证码”})
			phone = etUserName_forget_text.getText().toString().trim();
			psword1 = etPsw_forget_text.getText().toString().trim();
			psword2 = et_agin_Psw_forget_text.getText().toString().trim();
			phone_code = etCode_forget_text.getText().toString().trim();//验证码
			
			// Both modes run the same chain of checks: phone given, both passwords given, at least
			// 6 characters, matching, code given, code equal to the stored mes_code, sent within
			// five minutes, and stored phone equal to the typed one. EN mode first requires
			// isEmail_yz.
			if(ConfigTools.getConfigValue("LOCALE_LANGUAGE", Constants.LOCALE_LANGUAGE).equals("EN")){
				if(isEmail_yz){
					if(phone.equals("")){
						Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost1_string), 700).show();
					}else{
						if(!psword1.equals("") && !psword2.equals("")){//保证两次密码都不为空
							if(psword1.length() < 6){//密码长度判断
								Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost3_string), 700).show();
							}else{
								if(!psword2.equals(psword1)){//比较两次密码的正确性
									Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost4_string), 700).show();
								}else{
									if(phone_code.equals("")){//短信验证码判断
										Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost5_string), 700).show();
									}else{
										//先用发送短信验证码后返回的验证对比
										msgcode = ConfigTools.getConfigValue("mes_code", "null");
										if(phone_code.equals(msgcode)){
											//保存短信的发送时间 在界面推出再点击注册时是否超过五分钟，超过五分钟重新获取验证码
											//取出存入的短信时间
											String gettime = ConfigTools.getConfigValue(msgcode, "2016-01-10 12:12:12");
											//取出系统的现在事件
											String getdate = StartUpMain.getDate_self();
											//比较俩个时间差
											long time = StringUtil.getTime(gettime, getdate);
											// 1000 * 60 * 5 = 300000. The gap from
											// StringUtil.getTime between the stored send time and
											// now must not exceed this.
											if(time <= 1000 * 60 * 5){//在五分钟内
												//检查本机不为空，不能再越权重置别人的账号密码
												if(!ConfigTools.getConfigValue("mes_code:"+msgcode, "").equals("") && ConfigTools.getConfigValue("mes_code:"+msgcode, "").equals(phone)){
													// psword2 equals psword1 by this point, so either
													// could be sent.
													Reset_password(phone, psword2, phone_code);//重置密码
												}else{
													Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost6_string), 700).show();
												}
											}else{
												Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost7_string), 700).show();
											}
										}else{
											Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost8_string), 700).show();
										}
									}
								}
							}
						}else{
							Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost2_string), 700).show();
						}
					}
				}else{
					Toast.makeText(this, getResources().getString(R.string.regist_email_toast_1), 700).show();
				}
			}else{
			// Non-EN path, identical to the chain above except that no email check is required.
			if(phone.equals("")){
				Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost1_string), 700).show();
			}else{
				if(!psword1.equals("") && !psword2.equals("")){//保证两次密码都不为空
					if(psword1.length() < 6){//密码长度判断
						Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost3_string), 700).show();
					}else{
						if(!psword2.equals(psword1)){//比较两次密码的正确性
							Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost4_string), 700).show();
						}else{
							if(phone_code.equals("")){//短信验证码判断
								Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost5_string), 700).show();
							}else{
								//先用发送短信验证码后返回的验证对比
								msgcode = ConfigTools.getConfigValue("mes_code", "null");
								if(phone_code.equals(msgcode)){
									//保存短信的发送时间 在界面推出再点击注册时是否超过五分钟，超过五分钟重新获取验证码
									//取出存入的短信时间
									String gettime = ConfigTools.getConfigValue(msgcode, "2016-01-10 12:12:12");
									//取出系统的现在事件
									String getdate = StartUpMain.getDate_self();
									//比较俩个时间差
									long time = StringUtil.getTime(gettime, getdate);
									if(time <= 1000 * 60 * 5){//在五分钟内
										//检查本机不为空，不能再越权重置别人的账号密码
										if(!ConfigTools.getConfigValue("mes_code:"+msgcode, "").equals("") && ConfigTools.getConfigValue("mes_code:"+msgcode, "").equals(phone)){
											Reset_password(phone, psword2, phone_code);//重置密码
										}else{
											Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost6_string), 700).show();
										}
									}else{
										Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost7_string), 700).show();
									}
								}else{
									Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost8_string), 700).show();
								}
							}
						}
					}
				}else{
					Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost2_string), 700).show();
				}
			}
			}
			break;
		// Sends the SMS request, then starts the countdown as soon as the request is queued,
		// without waiting for the reply. A parse failure in the reply stops the countdown again.
		case R.id.btn_forget_code://发送验证码
			String username = etUserName_forget_text.getText().toString();
			if(!username.equals("")){
				boolean flag = AppUtil.isPhoneNumberValid(username);
				if(flag){
					doJsonStringRequest("http://" + Constants.SERVER_HOST + ":6379/api/send?", "phone="+username+"&platform=1");
					time.start();
				}else{
					Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost9_string), 700).show();
				}
			}else{
				Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost10_string), 700).show();
			}
			break;
		case R.id.btnTitleLeft:
			//关闭当前界面
			finish();
			break;
			
		// Starts the EN path. A valid email format leads to the server check, and a match there
		// leads on to sending the email code.
		case R.id.btn_forget_email_code:
			check_email();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so no tick writes to the button after the screen is gone.
		if(time != null){
			time.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.etUserName_forget_text:
			if(!hasFocus){//输入框失去焦点
				String username = etUserName_forget_text.getText().toString().trim();
				if(ConfigTools.getConfigValue("LOCALE_LANGUAGE", Constants.LOCALE_LANGUAGE).equals("EN")){
					if(username.equals("")){
						Toast.makeText(this,getResources().getString(R.string.register_id_hint_str) , 700).show();
					}
				}else{
					boolean flag = AppUtil.isPhoneNumberValid(username);
					if(!flag){
						Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost9_string), 700).show();
					}
				}
			}
			break;
		case R.id.et_agin_Psw_forget_text:
			if(!hasFocus){//失去焦点,先对比数据
				String str = et_agin_Psw_forget_text.getText().toString();
				if(!str.equals(etPsw_forget_text.getText().toString())){//密码框的内容和重复输入密码框的内容不同
					Toast.makeText(this, getResources().getString(R.string.forgetpwd_tost4_string), 700).show();
				}
			}
			break;
		}
		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e(TAG,"VolleyError:"+error.toString());
		DialogUtil.toast(mContext, getResources().getString(R.string.response_send_fail));
	}

	@Override
	public void onResponse(JSONObject response) {
		Log.e(TAG,"onResponse:"+response.toString());
		String status_code,fun_str;
		try {
			status_code = String.valueOf(response.get("status_code"));
			fun_str =  String.valueOf(response.get("func"));
			if(!(fun_str.equals("get_msg_code"))){
				if(fun_str.equals("reset_password")){//重置密码的回调
					if(status_code.equals("0")){//密码修改成功
						DialogUtil.toast(mContext,getResources().getString(R.string.forgetpwd_tost11_string));
						finish();
					}else{
						DialogUtil.toast(mContext,getResources().getString(R.string.forgetpwd_tost12_string));
					}
				}else if(fun_str.equals("slw_resetpassword_check")){//判断用户的电子邮箱是否正确
					if(status_code.equals("0")){//邮箱验证正确，此时发送验证码到邮箱，让用户接收
						// Marks the email as matched, then asks for a code to be sent to the email
						// field's current text. That string reply is handled in
						// doJsonStringRequest, the same way as the SMS reply.
						isEmail_yz = true;
						if(isEmail_yz){
							doJsonStringRequest("http://" + Constants.SERVER_HOST + "/api/sendEmail?", "email="+forget_email_text.getText().toString().trim());
						}else{
							Toast.makeText(this, getResources().getString(R.string.regist_email_toast_1), 700).show();
						}
					}else{
						//走到这个判断里isEmail_yz只能为false
						isEmail_yz = false;
						DialogUtil.toast(mContext,getResources().getString(R.string.regist_email_toast_3));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks the email format first; nothing is sent when it fails.
	 */
	public void check_email(){
		//判断邮箱正确性  发送手机号码验证码到邮箱
		if(isEmail(forget_email_text.getText().toString())){//邮箱输入框格式正确
			String etusername = etUserName_forget_text.getText().toString().trim();
			char[] chars = etusername.toCharArray();
			// Only a leading '+' is replaced; "+441234" becomes "-441234". The loop rebuilds the
			// same characters into a string.
			if(chars.length > 0 && chars[0]=='+'){
				chars[0] = '-';
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < chars.length; i++) {
			        sb.append(chars[i]);
			    }
				etusername = sb.toString();
			}
			Resetpassword_check(etusername, forget_email_text.getText().toString().trim());
		}else{//邮箱格式错误
			isEmail_yz = false;
			Toast.makeText(this, getResources().getString(R.string.regist_email_toast_1), 700).show();
		}
	}
	//验证所输入的邮箱格式是否符合
		public boolean isEmail(String strEmail) {
			boolean email_yz = false;
			if(strEmail !=null){
				if(!"".equals(strEmail)){
					String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
					Pattern p = Pattern.compile(strPattern);
				    Matcher m = p.matcher(strEmail);
				    email_yz =  m.matches();
				}
			}
			return email_yz;
		}

		/**
		 * Inner class that drives btn_forget_code's label and clickability through the enclosing
		 * activity's fields and resources.
		 */
		class TimeCount extends CountDownTimer {
	        public TimeCount(long millisInFuture, long countDownInterval) {
	            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
	        }
	        @Override
	        public void onFinish() {//计时完毕时触发
	            // Also called directly after a failed SMS reply, so it must be harmless to run
	            // while the timer is cancelled.
	            btn_forget_code.setText(getResources().getString(R.string.register_code_btn_str));
	            btn_forget_code.setClickable(true);
	        }
	        @Override
	        public void onTick(long millisUntilFinished) {//计时过程显示
	            btn_forget_code.setClickable(false);
	            // Seconds left are found by integer division, so 45300 ms left shows "(45)". The
	            // button stays unclickable on every tick.
	            btn_forget_code.setText("(" + millisUntilFinished / 1000 + ")"+getResources().getString(R.string.forgetpwd_tost13_string));
	        }
	    }
		
}
