/*
 * Entry screen that on API 23 and above requests runtime permissions first and goes on only when
 * PermissionUtils reports request code 100 as granted. Below API 23 it goes on at once. init
 * copies a non-empty "token" extra into config, opens Main with the same extra and finishes. The
 * class also holds an auto-login path: autoLogin opens LoginActivity when stored credentials are
 * missing, and otherwise calls LoginControl. splashMessageClient handles command ids 10000 and
 * 10001 and chooses Main, gesture verification or login.
 */
package com.app.obd.generations;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.app.obd.control.DatabaseSQL;
import com.app.obd.control.LoginControl;
import com.app.obd.messagequeue.Command;
import com.app.obd.messagequeue.MessageClient;
import com.app.obd.messagequeue.MessageManager;
import com.app.obd.mode.TableMode;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.LogUtil;
import com.app.obd.utils.PermissionUtils;
import com.app.obd.utils.StringUtil;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

public class Splash extends BaseActivity implements UiCallBack {
	/**
	 * Type 0 client; onDestroy removes it from MessageManager.
	 */
	private splashMessageClient client = new splashMessageClient(0);
	Intent intent;
	private static final String TAG = Splash.class.getSimpleName();
	/**
	 * Result of selectPassword: true opens Main directly, false opens GestureVerifyActivity.
	 */
	public boolean password_switch = false;
	public String Switch;
	public ArrayList<TableMode> List;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		Log.e("onCreate开关","开关=====");
		if (Build.VERSION.SDK_INT >= 23) {
			PermissionUtils.requestMultiPermissions(this, mPermissionGrant);

		}else {
			init();
		}

	}

	public void init() {
		ConfigTools.getSharedPreferences(this);

		String token =getIntent().getStringExtra("token");
		Log.e(TAG, "====init==token="+(StringUtil.isEmpty(token) ? "empty" : "present"));
		// An empty extra keeps any token stored earlier, while Main still receives the raw extra,
		// which may be null.
		if (!StringUtil.isEmpty(token)) {
			ConfigTools.setConfigValue("token", token);
		}
        Log.e(TAG, "====init==TOKEN="+ (StringUtil.isEmpty(ConfigTools.getConfigValue("token", "0")) ? "empty" : "present"));

		Intent intent = new Intent(this,Main.class);
        intent.putExtra("token", token);
		startActivity(intent);

		// Finishing keeps Back from returning to the splash.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Returns false after opening LoginActivity when either stored credential is empty. Otherwise
	 * it starts a login and returns true before any result arrives.
	 */
	private boolean autoLogin() {
		String name = ConfigTools.getConfigValue("username", "");
		Constants.username = name;
		String password = ConfigTools.getConfigValue("password", "");
		if (StringUtil.isEmpty(name) || StringUtil.isEmpty(password)) {
			Intent intent = new Intent(this, LoginActivity.class);
			LogUtil.log(TAG, "need login parameter");
			this.startActivity(intent);
			finish();
			return false;
		}

		LoginControl loginControl = new LoginControl(this);
		loginControl.Login(name, password);

		return true;
	}

	public class splashMessageClient extends MessageClient {

		public splashMessageClient(int type) {
			super(type);
		}

		@Override
		public int postMessage(Command cmd) {
			int result = 0;
			int commandId = cmd.getCommandId();
			cmd.getCommandData();
			switch (commandId) {
				case 10000:
					LogUtil.logE(TAG, "autologin success");
					password_switch = selectPassword();//获取手势开关
					result = 1;
					try {
						intent = new Intent(Splash.this, Main.class);
						if(password_switch == true)
						{
							startActivity(intent);
						}else
						{
							Intent iintent = new Intent(Splash.this, GestureVerifyActivity.class);
							iintent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
							iintent.putExtra("action", "");
							startActivity(iintent);
						}
						finish();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					break;
				case 10001:
					intent = new Intent(Splash.this, LoginActivity.class);
					LogUtil.logE(TAG, "autologin failed");
					startActivity(intent);
					finish();
					result = 1;

					break;
			}

			return result;
		}

	}

	/**
	 * Reads this user's GesturePasswordSwitch row: attribute 3 is the switch and attribute 4
	 * becomes Constants.GesturePassword. No row or a switch other than "1" returns true, and "1"
	 * returns false, so gesture checking is required. Single quotes in the name are doubled to
	 * keep it inside the SQL string literal.
	 */
	public boolean selectPassword(){

		DatabaseSQL databaseSQL = new DatabaseSQL(
				"content://com.app.obd.generations.database/SettingTable", Splash.this);
		List = databaseSQL.rawquery("select * from SettingTable where UserName='"
				+ String.valueOf(ConfigTools.getConfigValue("username", "")).replace("'", "''")
				+ "' and SettingName='GesturePasswordSwitch'", null);
		if (List.size() == 0) {
			return true;
		}else {

			Switch = List.get(0).getAttribute()[3].toString();
			Constants.GesturePassword = List.get(0).getAttribute()[4].toString();

			if(Switch.equals("1")){
				return false;
			}else{
				return true;
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageManager.removeClient(client);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 需要重写这方法
		PermissionUtils.requestPermissionsResult(this,requestCode, permissions, grantResults,mPermissionGrant);
	}
	/**
	 * Only request code 100 continues to init; other codes do nothing.
	 */
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode) {
			switch (requestCode) {
				case 100:
					// 同意请求成功
					init();
					break;

			}
		}
	};
}
