/*
 * Backs the About screen: it opens a separate screen for each row, and checks the server for a
 * newer APK both when the screen opens and when the update row is tapped. doJsonStringRequest
 * sends a GET through the shared Volley queue. onResponse compares the build number in the
 * returned download path with this app's versionCode resource, stores the URL in
 * Constants.APK_DOWNLOAD_URL and rewrites the version label. The isClick flag tells the two checks
 * apart: the check on open only updates the label, while a tap also shows the download dialog or
 * an up-to-date toast. Choosing to update hands the stored URL to download, which starts
 * DownloadService or a browser.
 */
package com.app.obd.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.obd.charge.CompanyProfile_;
import com.app.obd.charge.VersionIntroduce;
import com.app.obd.control.DatabaseSQL;
import com.app.obd.generations.BaseActivity;
import com.app.obd.generations.DescriptionActivity;
import com.app.obd.generations.R;
import com.app.obd.mode.SettingMode;
import com.app.obd.mode.TableMode;
import com.app.obd.service.DownloadService;
import com.app.obd.utils.Constants;
import com.app.obd.utils.VolleyTool;
import com.app.obd.view.CustomDialog1;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AboutSettingActivity extends BaseActivity implements
		View.OnClickListener, Response.ErrorListener {
	private SettingMode settingmode;
	private static final String TAG = AboutSettingActivity.class.getSimpleName();
	private LinearLayout voice_switch_layout, version_update_layout,
			company_introduction_layout, function_description_layout,
			function_introduction_layout, feedback_layout,
			service_network_layout;
	private ImageView image_voice_switch;
	private LinearLayout llparent;
	private TextView text_versionName;
	/**
	 * Set only by a tap on the update row and cleared once a response other than "0" arrives, so
	 * the check made in initViews never pops a dialog or toast.
	 */
	private boolean isClick = false;
	/**
	 * Filled by selectPackageName with the current user's GesturePasswordSwitch rows from
	 * SettingTable.
	 */
	public ArrayList<TableMode> List;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about_layout);
		initViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	private void initViews() {
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setVisibility(View.INVISIBLE);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(getString(R.string.About_us));
		text_versionName = (TextView) findViewById(R.id.text_versionName);
		version_update_layout = (LinearLayout) findViewById(R.id.version_update_layout);// 版本更新

		company_introduction_layout = (LinearLayout) findViewById(R.id.company_introduction_layout);
		function_description_layout = (LinearLayout) findViewById(R.id.function_description_layout);
		function_introduction_layout = (LinearLayout) findViewById(R.id.function_introduction_layout);
		feedback_layout = (LinearLayout) findViewById(R.id.feedback_layout);
		service_network_layout = (LinearLayout) findViewById(R.id.service_network_layout);

		version_update_layout.setOnClickListener(this);

		company_introduction_layout.setOnClickListener(this);
		function_description_layout.setOnClickListener(this);
		function_introduction_layout.setOnClickListener(this);
		feedback_layout.setOnClickListener(this);
		service_network_layout.setOnClickListener(this);

		// Silent check on open: isClick is still false here, so a newer version only changes
		// text_versionName.
		doJsonStringRequest("http://" + Constants.SERVER_HOST + ":8066/version/", Constants.Vison_str);

	}

	/**
	 * Returns the language code of the locale in the current resource configuration, such as "en",
	 * and logs it.
	 */
	public String getLanguage() {
		String language;
		// 得到当前语言设置
		language = getResources().getConfiguration().locale.getLanguage();
		Log.e(TAG, "language:" + language);
		return language;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btnTitleLeft: // 返回

			finish();

			break;
		case R.id.version_update_layout:
			// The flag must be set before the request so that its response shows the download
			// dialog or the up-to-date toast.
			isClick = true;

			doJsonStringRequest("http://" + Constants.SERVER_HOST + ":8066/version/", Constants.Vison_str);

			break;
		case R.id.company_introduction_layout:
			intent = new Intent(this,
					CompanyProfile_.class);
			startActivity(intent);

			break;
		case R.id.function_description_layout:
			intent = new Intent(this, DescriptionActivity.class);
			startActivity(intent);
			break;
		case R.id.function_introduction_layout:
			intent = new Intent(this, VersionIntroduce.class);
			startActivity(intent);
			break;
		case R.id.feedback_layout:
			intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.service_network_layout:
			intent = new Intent(this, ServiceNetworkActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Queries the current user's GesturePasswordSwitch row. When there is none, it inserts one
	 * with state "0", an empty password and the current date, then calls itself again so that List
	 * ends up holding the new row.
	 */
	public void selectPackageName() {

		DatabaseSQL mDatabaseSQL = new DatabaseSQL(
				"content://com.app.obd.generations.database/SettingTable", this);
		List = mDatabaseSQL.rawquery("select * from " + "SettingTable"
				+ " where UserName='" + Constants.username
				+ "' and SettingName='" + "GesturePasswordSwitch" + "'", null);
		if (List.size() == 0) {
			InsertContent(Constants.username, "GesturePasswordSwitch", "0", "",
					getDate());
			selectPackageName();
		}
	}

	public String getDate() {
		// The pattern ends with a space, so every returned value carries a trailing blank after
		// the seconds.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String date = formatter.format(curDate);
		return date;
	}

	/**
	 * 功能：插入设置信息到数据库
	 */
	public void InsertContent(String username, String settingname,
			String settingsate, String password, String date) {
		// Each call opens its own DatabaseSQL on the SettingTable content URI and stores one
		// SettingMode row. UpdateAttribute runs after all the setters and before insert.
		DatabaseSQL mDatabaseSQL = new DatabaseSQL(
				"content://com.app.obd.generations.database/SettingTable", this);
		settingmode = new SettingMode();
		settingmode.setUserName(username);
		settingmode.setSettingName(settingname);
		settingmode.setSettingState(settingsate);
		settingmode.setPassWord(password);
		settingmode.setDate(date);
		settingmode.UpdateAttribute();
		int i = (int) mDatabaseSQL.insert(settingmode);
	}

	/**
	 * @function: 提供下载
	 * @throws Exception
	 */
	private void download(String dl) throws Exception {
		// 系统版本不低于2.3（API 9）时使用下载服务
		if (Build.VERSION.SDK_INT >= 9) {
			Intent service = new Intent(AboutSettingActivity.this,
					DownloadService.class);
			service.putExtra("url", dl);
			AboutSettingActivity.this.startService(service);
		} else { // 直接跳转浏览器完成下载
			Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse(dl));
			AboutSettingActivity.this.startActivity(intent);
		}
	}

	/**
	 * 
	 * @function：请求服务器上的版本信息并与本机版本比较
	 */
	private void doJsonStringRequest(String url, String param) {

		// param is appended directly after url as its last path segment. Network errors go to
		// onErrorResponse, which only logs them.
		String url1 = url + param;
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url1,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// A body of "0" is ignored entirely: the label, the stored URL and isClick
						// all stay as they were.
						if (!response.equals("0")) {
							Constants.version_str = response.toString();
							Log.e(TAG, response.toString());
							try {
							// The expected shape is "<download path>#<notes>", with the build
							// number after the first underscore of the path. For example,
							// "app_12#Fix a;Fix b" gives str_url[1] = "12"; with a versionCode
							// resource of "code:10", 12 > 10, so an update is offered. A missing
							// "#", underscore or colon, or a non-numeric part, throws a
							// RuntimeException that the catch below logs.
							String[] str = response.split("#");// 下载地址#更新说明
							String[] str_url = str[0].split("_");// 下载文件的版本号
							String[] str_o = getResources().getString(
									R.string.versionCode).split(":");// 宏定义的versionCode
							if (Integer.parseInt(str_url[1]) > Integer
									.parseInt(str_o[1])) {
								// Kept in Constants so the dialog's update button can read it
								// later. It is set only when the server build is newer.
								Constants.APK_DOWNLOAD_URL = str[0];
								if (isClick) {
									showDownloadDialog(str[1]);
								}
								// a is how many builds ahead the server is, and it is added to the
								// digits of the versionName resource after the dots and its first
								// two characters are dropped. With a = 2 and a versionName of
								// "IL1.2.3", this goes "IL123" → "123" → 125 → "1.2.5" after the
								// two inserts. The inserts need t to have at least three digits,
								// or a StringIndexOutOfBoundsException is thrown and caught below.
								int a = Integer.parseInt(str_url[1])
										- Integer.parseInt(str_o[1]);
								String t = String.valueOf(Integer.parseInt(getResources().getString(
												R.string.versionName).replace(".", "").substring(2))
										+ a);
								StringBuilder ss = new StringBuilder(t);
								ss.insert(1, ".");
								ss.insert(3, ".");

								text_versionName.setText(getResources()
										.getString(
												R.string.new_version_string)
										+ "IL." + ss.toString());// 数据中心发布的版本号
							} else {
								if (isClick) {
									Toast.makeText(
											AboutSettingActivity.this,
											getResources().getString(
													R.string.now_version_string),
											Toast.LENGTH_SHORT).show();
								}
								text_versionName.setText("");
							}
							} catch (RuntimeException e) {
								Log.e(TAG, "version response parse error", e);
							}

							// Reset after every non-"0" body, whether it parsed or not, so the
							// next check stays silent unless the row is tapped again.
							isClick = false;

						}

					}
				}, this);
		// The request goes onto the shared queue from VolleyTool, with this activity as its error
		// listener.
		VolleyTool.getInstance(this).getmRequestQueue().add(stringRequest);
	}

	/**
	 * 显示软件下载对话框
	 */
	protected void showDownloadDialog(String str) {
		// 构造软件下载对话框
		String str_message = str.replace(";", ";\n");
		// The message is the update prompt followed by the notes from onResponse, with each ";"
		// already turned into ";\n" so every note starts on its own line.
		CustomDialog1.Builder builder = new CustomDialog1.Builder(this);
		builder.setMessage(getResources().getString(R.string.updata_alert)
				+ "\n" + str_message);
		builder.setTitle(getResources().getString(R.string.updata_title_alert));
		// 更新
		builder.setPositiveButton(
				getResources().getString(R.string.updata_OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Guard so that download runs only after onResponse has stored a URL.
						// Exceptions from starting the service or activity are printed, not shown
						// to the user.
						if (!Constants.APK_DOWNLOAD_URL.equals("")) {
							try {
								download(Constants.APK_DOWNLOAD_URL);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		// 稍后更新
		builder.setNegativeButton(
				getResources().getString(R.string.updata_CANCEL),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Network failures are only logged, so a tap on the update row gives no feedback when the
		// request fails.
		Log.e(TAG, error.toString());
	}
}
