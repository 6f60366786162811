/*
 * Splash-stage launcher that, on API 23 and above, first requests the runtime permissions listed
 * in PermissionUtils.requestPermissions, then runs init to reset session state and hand off to
 * StartUpMain. init reads the token, user name, uid and a Bluetooth marker from the launching
 * intent's extras. It writes settings through ConfigTools and static fields in Constants, and
 * picks the Chinese or English server addresses from the locale. It then starts StartUpMain with
 * the extras forwarded and finishes this activity. getNewVison is a separate update path: it
 * fetches a version string, compares it with the installed versionCode, and either offers a
 * download through showDownloadDialog2 or falls through to init.
 */
package com.app.obd.generations;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.obd.model.CarItem;
import com.app.obd.service.DownloadService;
import com.app.obd.util.MultiLanguageUtil;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.PermissionUtils;
import com.app.obd.utils.StringUtil;
import com.app.obd.utils.ToastUtils;
import com.app.obd.utils.VolleyTool;
import com.app.obd.view.CustomDialog1;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Main extends Activity {

	private static final String TAG = Main.class.getSimpleName();
	private Locale curLocale;
	private Dialog loadDialog;

	int mPermissionNumber = 0;

	private static final int NOT_NOTICE = 2;
	private AlertDialog mDialog, alertDialog;
	/**
	 * Callback for PermissionUtils: a grant for request code 100 starts init, and any other code
	 * is ignored.
	 */
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode) {
			switch (requestCode) {
			case 100:
				init();

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.splash_layout);
		
		// Runtime permissions exist only from API 23, so older systems go straight to init.
		if (Build.VERSION.SDK_INT >= 23) {
			//Request permission call
			myRequetPermission();
		} else {
			init();
		}
		
	}

	public void init() {
		ConfigTools.getSharedPreferences(this);
		if (getIntent().getExtras() == null) { // offline login starts Main with no extras
			getIntent().putExtras(new Bundle());
		}
		// Any exception inside init is only printed, which leaves Main open without StartUpMain
		// being started.
		try {
			// Missing extras fall back to empty strings, so the checks and putExtra calls below
			// always get non-null values.
			String token = "";
			if (getIntent().getExtras().getString("token") != null) {
				token = getIntent().getExtras().getString("token");
			}

			Log.e("getIntent", "---------4444---token-------" + (StringUtil.isEmpty(token) ? "empty" : "present"));
			String loginUserName = "";
			if (getIntent().getExtras().getString("loginUserName") != null) {
				loginUserName = getIntent().getExtras().getString("loginUserName");
				// A login under a different user name than the stored LoginUsername clears the
				// remembered Bluetooth device, the cached Bluetooth data and the saved car list,
				// so the new account starts without the previous device state.
				if (!loginUserName.equals(ConfigTools.getConfigValue("LoginUsername", ""))) {
					Constants.DEVBLEMAC = "";
					Constants.UserBleId = "";
					ConfigTools.setConfigValue(Constants.Ble_default_Dev, "");
					ConfigTools.setConfigValue("bleDataTime", "");
					ConfigTools.setConfigValue("bleData21", "");
					ConfigTools.setConfigValue("bleData22", "");
					ConfigTools.setConfigValue("bleData23", "");
					List<CarItem> carItemsList = new ArrayList<CarItem>();
					ConfigTools.saveCarList(this, carItemsList);
				}
			}

			String uid = "";
			if (getIntent().getExtras().getString("uid") != null) {
				uid = getIntent().getExtras().getString("uid");
			}

			// Only the presence of a bleStype extra matters, whatever its value: it switches on
			// the no-network Bluetooth flag.
			if (getIntent().getExtras().getString("bleStype") != null) {
				// Bluetooth
				Constants.mNoNetworkBluetooth = true;
			} else {
				// Non-Bluetooth
				Log.e(TAG, "====ibleStype=");
			}

			Log.e(TAG, "====init==token=" + (StringUtil.isEmpty(token) ? "empty" : "present"));
			// An empty token leaves the previously stored token in place, so token_string below
			// may come from an earlier session.
			if (!StringUtil.isEmpty(token)) {
				ConfigTools.setConfigValue("token", token);
			}

			// Server URL Initialized Start
			curLocale = getResources().getConfiguration().locale;
			// CN servers are chosen only when the resource locale's language is zh and the default
			// locale is not zh_HK, zh_TW or zh_MO; for example zh_CN selects CN, while zh_TW and
			// every non-Chinese locale select EN.
			if ("zh".equals(curLocale.getLanguage()) && !"zh_HK".equals(Locale.getDefault().toString()) && !"zh_TW".equals(Locale.getDefault().toString()) && !"zh_MO".equals(Locale.getDefault().toString())) {
				Constants.LOCALE_LANGUAGE = "CN";

				ConfigTools.setConfigValue("NEW_SERVER_URI", Constants.CN_SERVER_URI);// Primary interface
				ConfigTools.setConfigValue("NEW_SERVER_URI2", Constants.CN_SERVER_URI2);// New Interface Start
			} else {
				// For application into other country versions
				Constants.LOCALE_LANGUAGE = "EN";
				ConfigTools.setConfigValue("NEW_SERVER_URI", Constants.EN_SERVER_URI);// Primary interface
				ConfigTools.setConfigValue("NEW_SERVER_URI2", Constants.EN_SERVER_URI2);// New Interface Start
			}

			Constants.InitURL();

			// "0" is what comes back when no token was ever saved.
			Constants.token_string = ConfigTools.getConfigValue("token", "0");
			Log.e(TAG, "====init==TOKEN=" + ("0".equals(Constants.token_string) ? "default" : "set"));

			// Static fields outlive the activity within the process, so these per-session flags
			// are reset on every pass through init before StartUpMain reads them.
			Constants.DEVBLEMAC = null;
			Constants.UserBleId = null;
			Constants.mVerificationStype = false;

			Constants.mMainInterface = false;
			Constants.mVehicleStatusStype = false;

			Constants.BLESTYPE = false;
			Constants.mBleSwitch = true;

			Constants.speaker = ConfigTools.getConfigValue("speaker", "0");
			Constants.voice_state = ConfigTools.getConfigValue("voice_state", true);


			Intent intent = new Intent(this, StartUpMain.class);

			// All original extras are forwarded, then token, loginUserName and the uid (under the
			// key uId) are written over them.
			Bundle bundle = getIntent().getExtras();
			intent.putExtras(bundle);
			intent.putExtra("token", token);
			intent.putExtra("loginUserName", loginUserName);
			intent.putExtra("uId", uid);
			startActivity(intent);

			// Finishing removes the splash from the back stack, so Back from StartUpMain does not
			// return here.
			finish();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * doJsonStringRequest's success and error listeners both dismiss this wait dialog.
	 */
	public void getNewVison() {
		// Dialog
		loadDialog = DialogUtil.showWaitDialog(this, getString(R.string.wait));

		doJsonStringRequest("http://" + Constants.SERVER_HOST + ":8066/version/", Constants.Vison_str);
	}

	/**
	 *
	 * @param url
	 * @param param
	 */
	private void doJsonStringRequest(String url, String param) {

		String s = url + param;

		StringRequest stringRequest = new StringRequest(Request.Method.GET, s, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e(TAG, response.toString());
				if (loadDialog != null) {
					loadDialog.dismiss();
				}

				// Download the latest version of the program if one is offered
				if (!response.equals("0")) {
					Constants.version_str = response.toString();
					Log.e(TAG, response.toString());
					// The expected shape is "<address>_<code>...#<notes>"; for example "app_12#Fix
					// A;Fix B" gives str_url[1] "12", and with an installed code of 11 the address
					// becomes "app_12" and the dialog shows "Fix A;\nFix B".
					String[] str = response.split("#");

					/**
					 * Version number acquisition
					 */
					String[] str_url = str[0].split("_");
					// getVersionCode returns 0 when the lookup fails, so any positive server code
					// then counts as an update; parseInt needs the text between the first and
					// second underscore to be a plain integer.
					int str_o = getVersionCode();

					/**
					 * Version information comparison
					 */
					if (Integer.parseInt(str_url[1]) > str_o) {// There's an update.
						Constants.APK_DOWNLOAD_URL = str[0];
						showDownloadDialog2(str[1]);
					} else {
						// There's no update, you can go to the next page at once.
						init();
					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "PM_URL:" + error.getMessage());
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				// A failed check still runs init, so startup continues without the version
				// information.
				init();

				ToastUtils.showToast(Main.this, getString(R.string.network_anomaly));
			}
		});
		VolleyTool.getInstance(this).getmRequestQueue().add(stringRequest);

	}

	/**
	 * Get version number
	 *
	 * @return Version number
	 */
	public int getVersionCode() {
		// Stays 0 if the package lookup throws.
		int code = 0;
		try {
			PackageManager manager = getPackageManager();
			// getPackageName() is the package name of the program, and 0 represents the basic information obtained.
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			code = info.versionCode;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return code;
	}

	protected void showDownloadDialog2(String str) {
		// Each ";" in the server notes starts a new line in the message.
		String str_message = str.replace(";", ";\n");

		CustomDialog1.Builder builder = new CustomDialog1.Builder(this);
		builder.setMessage(getResources().getString(R.string.updata_alert) + "\n" + str_message);
		builder.setTitle(getResources().getString(R.string.updata_title_alert));
		builder.setPositiveButton(getResources().getString(R.string.updata_OK), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// Accepting starts the download but does not call init, so Main stays open; only
				// Cancel continues to StartUpMain.
				if (!Constants.APK_DOWNLOAD_URL.equals("")) {
					try {
						download(Constants.APK_DOWNLOAD_URL);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.updata_CANCEL), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				init();
			}
		});
		builder.create().show();
	}

	/**
	 * Download new version
	 * 
	 * @param dl
	 */
	private void download(String dl) throws Exception {
		// On old systems the download link is opened in the browser instead.
		int mSDK = Build.VERSION.SDK_INT;
		// DownloadService receives the address in its "url" extra.
		if (mSDK >= 9) {

			Intent service = new Intent(Main.this, DownloadService.class);
			service.putExtra("url", dl);
			startService(service);

		} else {
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(dl));
			this.startActivity(intent);
		}

	}

	private void myRequetPermission() {
		// Check permissions
		boolean stype = false;
		// A single missing permission is enough to request the whole array again with request code
		// 1.
		for (int i = 0; i < PermissionUtils.requestPermissions.length; i++) {
			int result = ContextCompat.checkSelfPermission(this, PermissionUtils.requestPermissions[i]);
			if (result != PackageManager.PERMISSION_GRANTED) {
				stype = true;
			}
		}
		// Display request function
		if (stype) {
			// Request the missing permissions; the result arrives in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, PermissionUtils.requestPermissions, 1);
		} else {
			init();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// init runs once the request completes, whatever grantResults contain, so a denied
		// permission does not stop startup.
		if (requestCode == 1) {
			init();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("onActivityResult", "requestCode:" + requestCode);
		// Returning from request code 2 re-checks the permissions.
		if (requestCode == 2) {
			myRequetPermission();
		}
	}

//	multi-lingual
	@Override
	protected void attachBaseContext(Context newBase) {
		// Resources used by this activity, including the locale read in init, come from the
		// context returned by MultiLanguageUtil.setLocal.
		super.attachBaseContext(MultiLanguageUtil.setLocal(newBase));
	}

}
