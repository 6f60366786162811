/*
 * Shows a gesture pad that checks the drawn pattern against Constants.GesturePassword, then acts
 * on the "action" extra. An empty action sets Constants.Verification and opens StartUpMain. The
 * close action writes a disabled GesturePasswordSwitch row and clears the stored pattern. The
 * modify action opens GestureEditActivity. Each wrong pattern uses up one of count's tries, and
 * the screen finishes when none are left. The forget_text link opens a dialog that checks the
 * login password from ConfigTools before opening GestureEditActivity.
 */
package com.app.obd.generations;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.obd.control.DatabaseSQL;
import com.app.obd.mode.SettingMode;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.view.CustomDialog_forget_password;
import com.app.obd.widget.GestureContentView;
import com.app.obd.widget.GestureDrawline;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 手势验证界面
 */

public class GestureVerifyActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String INTENAL_ACTION_T = "verification.true";
	private static final String INTENAL_ACTION_F = "verification.false";

	public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";

	public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";
	private String mParamPhoneNumber;
	private int mParamIntentCode;

	private long mExitTime = 0;
	private List<Activity> mList = new LinkedList<Activity>();

	private TextView forget_text;

	private RelativeLayout pass_layout;
	private SettingMode settingmode;
	private RelativeLayout mTopLayout;
	private ImageView image_bg, mImgUserLogo;

	private TextView mTextPhoneNumber;

	private TextView mTextTip;

	private FrameLayout mGestureContainer;
	private GestureContentView mGestureContentView;

	private TextView mTextForget, mTextOther;

	/**
	 * Operation requested through the "action" extra, with empty meaning direct login.
	 * ObtainExtraData turns a missing extra into "", so the equals calls in checkedSuccess never
	 * run on null.
	 */
	public String action_ = "";
	/**
	 * Remaining attempts. setUpViews does not reset it, so tries used before onRestart still count
	 * afterwards.
	 */
	public int count = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_verify);
		// Must run before setUpViews, which writes mParamPhoneNumber into the phone label.
		ObtainExtraData();
		setUpViews();
		setUpListeners();
	}

	/**
	 * Back from GestureEditActivity (forgot gesture), the pad is built again so it checks the pattern saved there.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		mGestureContainer.removeAllViews();
		setUpViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("onPause", getDate());
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("onStop", getDate());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("onDestroy", getDate());
	}

	private void ObtainExtraData() {
		// Shows the masked form of Constants.username, which is empty unless the name has at least
		// 11 characters.
		mParamPhoneNumber = getProtectedMobile(Constants.username);
		action_ = getIntent().getStringExtra("action");
		// 未传入操作类型时按直接登录处理
		if (action_ == null) {
			action_ = "";
		}
	}

	private void setUpViews() {
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);

		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setVisibility(View.INVISIBLE);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(getString(R.string.please_enter_gesture_password));

		forget_text = (TextView) findViewById(R.id.forget_text);
		forget_text.setOnClickListener(this);
		pass_layout = (RelativeLayout) findViewById(R.id.pass_layout);

		mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
		image_bg = (ImageView) findViewById(R.id.image_bg);
		mImgUserLogo = (ImageView) findViewById(R.id.user_logo);

		mTextPhoneNumber = (TextView) findViewById(R.id.text_phone_number);
		mTextPhoneNumber.setText(mParamPhoneNumber);

		mTextTip = (TextView) findViewById(R.id.text_tip);

		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

		mTextForget = (TextView) findViewById(R.id.text_forget_gesture);
		mTextOther = (TextView) findViewById(R.id.text_other_account);

		// The pad receives Constants.GesturePassword when it is built, and the callback below
		// decides what a match or mismatch does.
		mGestureContentView = new GestureContentView(this, true,
				Constants.GesturePassword, new GestureDrawline.GestureCallBack() {

					@Override
					public void onGestureCodeInput(String inputCode) {

					}

					@Override
					public void checkedSuccess() {
						Log.e("返回成功", getDate());
						// An empty action is a plain login: the shared flag is set and the main
						// screen is opened before this one finishes.
						if (action_.equals(""))// 直接登录
						{

							Constants.Verification = true;
							forget_text.setVisibility(View.GONE);

							Intent intent = new Intent(
									GestureVerifyActivity.this,
									StartUpMain.class);
							startActivity(intent);
							image_bg.setVisibility(View.VISIBLE);

						} else {
							// 如果是关闭操作，则设置数据库，并置空手势密码
							if (action_
									.equals("GesturePassword_action_close")) {
								// Switch state "0" and an empty password are written to this
								// user's GesturePasswordSwitch row. The in-memory pattern is
								// cleared too, so both stay in step.
								updataDB("0", "", getDate());
								Constants.GesturePassword = "";
							}
							// 如果是修改操作，则跳出该界面，并进行修改手势密码
							else if (action_
									.equals("GesturePassword_action_modify")) {
								Intent intent = new Intent(
										GestureVerifyActivity.this,
										GestureEditActivity.class);
								startActivity(intent);
							}
						}

						// Runs on every success path. A non-empty action that matches neither
						// known value simply closes the screen.
						finish();
					}

					@Override
					public void checkedFail() {
						// With count starting at 5, the first failure leaves 4 and the fifth
						// failure reaches 0 and closes the screen.
						count--;
						if (count == 0) {
							finish();
						} else {
							// Resets the drawn pattern so the user can draw again.
							mGestureContentView.clearDrawlineState(1300L);
							mTextTip.setVisibility(View.VISIBLE);
							// Red tip built from the already decremented count, so after the first
							// failure it reports 4 tries left.
							mTextTip.setText(Html
									.fromHtml("<font color='#c70c1e'>"
											+ getResources().getString(
													R.string.Password_error)
											+ ",还可以输入"
											+ String.valueOf(count)
											+ "次</font>"));
							Animation shakeAnimation = AnimationUtils
									.loadAnimation(GestureVerifyActivity.this,
											R.anim.shake);
							mTextTip.startAnimation(shakeAnimation);
						}
					}
				});

		// 设置手势解锁显示到哪个布局里面
		mGestureContentView.setParentView(mGestureContainer);

	}

	private void setUpListeners() {

		mTextForget.setOnClickListener(this);

		mTextOther.setOnClickListener(this);

	}

	/**
	 * Keeps characters 0–2 and 7–10 and replaces 3–6 with four stars, so "12345678901" becomes
	 * "123****8901". Characters past the eleventh are dropped. Null, empty or shorter input gives
	 * "".
	 */
	private String getProtectedMobile(String phoneNumber) {
		String protectedMobile = "";
		if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11) {
			StringBuilder builder = new StringBuilder();
			builder.append(phoneNumber.subSequence(0, 3));
			builder.append("****");
			builder.append(phoneNumber.subSequence(7, 11));
			protectedMobile = builder.toString();
		}
		return protectedMobile;
	}

	/**
	 * Writes one SettingMode record through the settings content URI. It only updates an existing
	 * row matched by Constants.username and the GesturePasswordSwitch setting name; it inserts
	 * nothing.
	 */
	public void updataDB(String settingsate, String password, String date) {
		// 调用数据库更新数据
		DatabaseSQL db = new DatabaseSQL(
				"content://com.app.obd.generations.database/SettingTable",
				this);

		settingmode = new SettingMode();

		settingmode.setUserName(Constants.username);

		settingmode.setSettingName("GesturePasswordSwitch");
		settingmode.setSettingState(settingsate);

		settingmode.setPassWord(password);

		settingmode.setDate(date);

		settingmode.UpdateAttribute(); // 对添加的attribute进行处理

		String select = "UserName=? and SettingName=?";
		String[] selectionArgs = { Constants.username,
				"GesturePasswordSwitch" };// 过滤条件
		db.update(settingmode, select, selectionArgs); // 更新制定字段的数据

	}

	/**
	 * Formats the current time; the pattern ends with a space, so every result carries a trailing
	 * blank.
	 */
	public String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String date = formatter.format(curDate);
		return date;
	}

	@Override
	public void onClick(View v) {

		int vid = v.getId();
		switch (vid) {
		case R.id.btnTitleLeft:
			finish();
			break;
		// The dialog's negative button, labelled OK, does the check. Empty input shows
		// need_the_psw and a wrong password shows Password_error. In both cases the dialog stays
		// open; only a match dismisses it and opens the gesture editor.
		case R.id.forget_text:
			CustomDialog_forget_password.Builder builder = new CustomDialog_forget_password.Builder(
					this);
			builder.setErweimaButton(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setTitle(getResources().getString(
					R.string.login_password_str));

			builder.setNegativeButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (!builder.getText().equals("")) {

								if (builder.getText().equals(
										ConfigTools.getConfigValue("password",
												""))) {
									dialog.dismiss();
									Intent intent = new Intent(
											GestureVerifyActivity.this,
											GestureEditActivity.class);
									startActivity(intent);
								} else {
									DialogUtil.toast(GestureVerifyActivity.this,
											getResources().getString(
													R.string.Password_error));
								}
							} else {
								DialogUtil
										.toast(GestureVerifyActivity.this,
												getResources()
														.getString(
																R.string.need_the_psw));
							}
						}
					});
			builder.create().show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and just closes this screen, instead of being passed to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}
}
