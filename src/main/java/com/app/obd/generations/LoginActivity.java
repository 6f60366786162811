/*
 * Login screen: after checking that both fields are non-empty, it gives the credentials to a
 * LoginControl built with this activity, and uiCall handles the MSG results. On success it saves
 * the credentials, stores loginusinid from the first LoginModel and posts command 10000 through
 * MessageManager. LoginMessageClient, registered in onCreate and removed in onDestroy, handles
 * that command: it opens Main, or GestureVerifyActivity when selectPassword finds the gesture
 * switch set to "1". The offline button skips login by setting TjbApp.isofflinelogin and opening
 * Main.
 */
package com.app.obd.generations;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.obd.app.TjbApp;
import com.app.obd.control.DatabaseSQL;
import com.app.obd.control.LoginControl;
import com.app.obd.messagequeue.Command;
import com.app.obd.messagequeue.MessageClient;
import com.app.obd.messagequeue.MessageManager;
import com.app.obd.mode.TableMode;
import com.app.obd.model.CarDetail;
import com.app.obd.model.LoginModel;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.LogUtil;
import com.app.obd.utils.MSG;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements UiCallBack, View.OnClickListener {

	private static final String TAG = LoginActivity.class.getSimpleName();
	private EditText etUserName;
	private EditText etPsw;
	private Button btnLogin;
	private Button btnLogin_offline;
	private TextView  btn_forget_password, btn_register ;
	private static final int REQUEST_USER_GUIDE = 1000;
	/**
	 * Registered in onCreate and removed in onDestroy, so it gets MessageManager commands only
	 * while this screen exists.
	 */
	private LoginMessageClient client = new LoginMessageClient(0);
	private int currentVersion;
	/**
	 * Rows from SettingTable loaded by selectPassword; attribute index 3 holds the switch and
	 * index 4 the gesture password.
	 */
	public ArrayList<TableMode> List;
	public String Switch;
	Gson gson = new Gson();
	/**
	 * True sends a successful login straight to Main; false goes through GestureVerifyActivity.
	 */
	public boolean password_switch =false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		MessageManager.registerClient(client);
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setOnClickListener(this);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText("");
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin_offline=(Button) findViewById(R.id.btn_offline_Login);
		btnLogin.setOnClickListener(this);
		btnLogin_offline.setOnTouchListener(offline_login_touch);
		btn_forget_password = (TextView) findViewById(R.id.btn_forget_password);
		btn_register = (TextView) findViewById(R.id.btn_register);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPsw = (EditText) findViewById(R.id.etPsw);
		etPsw.setTypeface(Typeface.SANS_SERIF);
		ConfigTools.getSharedPreferences(this);
		// Prefills the fields with the values saveAccountPsw stored after the last successful
		// login.
		etUserName.setText(ConfigTools.getConfigValue("username", ""));
		etPsw.setText(ConfigTools.getConfigValue("password", ""));
		btn_forget_password.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	/**
	 * Stores the raw field text; selectPassword later reads the username from this config.
	 */
	private void saveAccountPsw(String account, String psw) {
		ConfigTools.setConfigValue("username", account);
		ConfigTools.setConfigValue("password", psw);
	}

	public void checkPlayStore() {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The checks are separate ifs, but a view has one id, so at most one branch runs.
		if (id == R.id.btnLogin) {
			String userName = etUserName.getText().toString();
			String psw = etPsw.getText().toString();
			if (userName == null || userName.equals("")) {
				Toast.makeText(this, getResources().getString(R.string.enter_username), Toast.LENGTH_SHORT).show();
				return;
			}
			if( psw == null  || psw.equals("")){
				Toast.makeText(this ,getResources().getString(R.string.need_the_psw), Toast.LENGTH_SHORT).show();
				return;
			}
				LoginControl loginControl = new LoginControl(this);
				loginControl.Login(userName, psw);
		}
		if (id == R.id.btn_forget_password) {
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		if (id == R.id.btn_register) {
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} 
		if (id == R.id.btnTitleLeft) {
			finish();
		}
		
	}

	@Override
	public void uiCall(Object... params) {
		// A code of 1 with message "0" is a rejected login. Any other code shows the message text
		// as a toast.
		if (null != params[0]) {
			MSG obj = (MSG) params[0];
			LogUtil.log(TAG, "==========uiCall===MSG=========" + obj.getCode());
			if (1 == obj.getCode()) {
				if (obj.getMsg().equals("0")) {
					DialogUtil.toast(this, getString(R.string.Login_toast1));
				} else {
					saveAccountPsw(etUserName.getText().toString(), etPsw.getText().toString());
					try {
						Type type = new TypeToken<ArrayList<LoginModel>>(){}.getType();
						// On success the message is a JSON array of LoginModel; a syntax error
						// shows the same toast as a rejection.
						ArrayList<LoginModel> list = gson.fromJson(obj.getMsg(), type);	
						ConfigTools.setConfigValue("loginusinid", list.get(0).getLoginusinid());
						LogUtil.log(TAG, obj.getMsg());
						Command cmd = new Command();
						// auto login success
						cmd.setCommandId(10000);
						// The navigation happens in LoginMessageClient when command 10000 arrives;
						// finish closes this screen.
						MessageManager.postMessage(cmd);
						finish();
					} catch (JsonSyntaxException e1) {
						e1.printStackTrace();
						DialogUtil.toast(this, getString(R.string.Login_toast1));
					}
				}
			} else {
				DialogUtil.toast(this, obj.getMsg());
			}
		}
	}
	
	/* 
	 * 锁屏密码开关设置查询
	 * */
	public boolean selectPassword (){
		// Finds the current user's GesturePasswordSwitch row. Doubling single quotes keeps a name
		// such as a'b inside the SQL literal as a''b. With no row it returns true, so no gesture
		// check is done.
		DatabaseSQL mDatabaseSQL =new DatabaseSQL("content://com.app.obd.generations.database/SettingTable",this);
		String userName = ConfigTools.getConfigValue("username", "").replace("'", "''");
		List = mDatabaseSQL.rawquery("select * from SettingTable where UserName='"+userName+"' and SettingName='GesturePasswordSwitch'",null);	
		if(List.size() == 0){
			return true;
		}else {
                Switch = List.get(0).getAttribute()[3].toString();
                // Constants.GesturePassword is set whenever a row exists, even when the switch is
                // off.
                Constants.GesturePassword = List.get(0).getAttribute()[4].toString();
                if(Switch.equals("1")){
                	return false;
                } else {
                	return true;
                }
		}
	}
	
	/**
	 * ACTION_DOWN shows the pressed drawable; ACTION_UP sets the offline flag and opens Main
	 * without credentials.
	 */
	public  View.OnTouchListener offline_login_touch =new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			 switch(event.getAction())      
		        {      
		            case MotionEvent.ACTION_DOWN:      
		            btnLogin_offline.setBackgroundResource(R.drawable.login_offline_up_down);    
		                break;      
		            case MotionEvent.ACTION_UP:      
		                TjbApp.isofflinelogin = true;
						btnLogin_offline.setBackgroundResource(R.drawable.login_offline_up);
						Intent intent = new Intent(LoginActivity.this, Main.class);
						startActivity(intent);
		                break;      
		        }      
		    return true;  //如果为false同时也会触发单击事件的（）如果事件没有完成也就是说，只是指按下而没有抬起的话会一直触发。如果是true只会触发一次；
		}
	};
	
	/**
	 * Returns 1 for handled command ids and 0 for unknown ones.
	 */
	class LoginMessageClient extends MessageClient {
		public LoginMessageClient(int type) {
			super(type);
		}

		@Override
		public int postMessage(Command cmd) {
			int status = 0;
			status = 1;
			int commandID = cmd.getCommandId();
			Object commandData = cmd.getCommandData();
			Log.e("commandID", "commandID:"+commandID);
			switch (commandID) {
			case 10000: // auto login success
				LogUtil.logE(TAG, "autologin success");
				Constants.username = etUserName.getText().toString();
				// Must run before selectPassword, which reads the username from config rather than
				// from the field.
				saveAccountPsw(etUserName.getText().toString(), etPsw.getText().toString());
				password_switch = selectPassword();
				try {
					Intent intent = new Intent(LoginActivity.this, Main.class);
					Log.e("password_switch","password_switch:"+password_switch);
					// Main gets token, loginUserName and uid; a missing username or uid is sent as
					// "", and the token defaults to "0".
					if(password_switch){
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle bundle =new Bundle();
						String loginUserName = "";
						String uid = "";
						String token = "";
						if (!TextUtils.isEmpty(ConfigTools.getConfigValue("username", ""))) {
							loginUserName = ConfigTools.getConfigValue("username", "");
						}
						if (!TextUtils.isEmpty(ConfigTools.getConfigValue("uid", ""))) {
							uid = ConfigTools.getConfigValue("uid", "");
						}
						token = ConfigTools.getConfigValue("token", "0");
						bundle.putString("token", token);
						bundle.putString("loginUserName", loginUserName);
						bundle.putString("uid", uid);
						intent.putExtras(bundle);
						startActivity(intent);
					}else {
						// The gesture screen opens with an empty "action" extra.
						Intent iintent = new Intent(LoginActivity.this, GestureVerifyActivity.class);
						iintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						iintent.putExtra("action", "");
						startActivity(iintent);
					}
					// Runs on both paths, so the login screen leaves the back stack after a
					// successful login.
					finish();
				} catch (JsonSyntaxException e1) {
					e1.printStackTrace();
				}
				break;
				case 10001: // connection failed
				// For command 10001 the command data is shown as text, so it must not be null.
				Toast.makeText(LoginActivity.this, commandData.toString(),
						1000).show();
				break;
			default:
				status = 0;
				break;
			}
			return status;
		}

	}

	@Override
	protected void onDestroy() {
		// Removing the client first stops late commands from reaching this finishing activity.
		MessageManager.removeClient(client);
		super.onDestroy();
	}
}
