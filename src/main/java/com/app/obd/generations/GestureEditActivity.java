/*
 * Lets the user draw a new gesture pattern twice and saves it only when both drawings match. The
 * drawing view reports each pattern to a callback. The first valid pattern is held in
 * mFirstPassword, and the second is compared against it. A mismatch clears the held pattern and
 * restarts, as does the reset text. A match writes the setting row through DatabaseSQL and updates
 * Constants.GesturePassword before closing.
 */
package com.app.obd.generations;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.obd.control.DatabaseSQL;
import com.app.obd.mode.SettingMode;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.widget.GestureContentView;
import com.app.obd.widget.GestureDrawline;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 手势密码设置界面. The pattern is drawn twice; when both match it is stored in the
 * "GesturePasswordSwitch" row of SettingTable with state "1" and kept in
 * Constants.GesturePassword.
 */
public class GestureEditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Content URI of the settings table, handed to DatabaseSQL for both the lookup and the write.
	 */
	private static final String SETTING_URI = "content://com.app.obd.generations.database/SettingTable";

	private TextView mTextTip;
	private TextView mTextReset;
	private FrameLayout mGestureContainer;
	private GestureContentView mGestureContentView;
	/**
	 * The first pattern drawn, or null while the first one is awaited.
	 */
	private String mFirstPassword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit);
		setUpViews();
	}

	private void setUpViews() {
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setOnClickListener(this);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(getString(R.string.gesture_edit_title));

		mTextTip = (TextView) findViewById(R.id.text_tip);
		mTextReset = (TextView) findViewById(R.id.text_reset);
		mTextReset.setOnClickListener(this);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

		mGestureContentView = new GestureContentView(this, false, "",
				new GestureDrawline.GestureCallBack() {

					@Override
					public void onGestureCodeInput(String inputCode) {
						// A code under 4 characters, e.g. "123", is rejected. mFirstPassword is
						// left as it was, so during confirmation only the second drawing is asked
						// for again.
						if (inputCode == null || inputCode.length() < 4) {
							showError(getString(R.string.gesture_too_short));
							return;
						}
						if (mFirstPassword == null) {
							mFirstPassword = inputCode;
							mTextTip.setText(getString(R.string.gesture_draw_again));
							mTextReset.setVisibility(View.VISIBLE);
							// A delay of 0 clears the drawn lines at once so the confirming
							// pattern starts on an empty pad.
							mGestureContentView.clearDrawlineState(0L);
						} else if (inputCode.equals(mFirstPassword)) {
							savePassword(inputCode);
							DialogUtil.toast(GestureEditActivity.this,
									getString(R.string.gesture_set_success));
							finish();
						} else {
							// 两次不一致，重新开始
							mFirstPassword = null;
							mTextReset.setVisibility(View.GONE);
							showError(getString(R.string.gesture_not_match));
						}
					}

					@Override
					public void checkedSuccess() {

					}

					@Override
					public void checkedFail() {

					}
				});
		mGestureContentView.setParentView(mGestureContainer);
	}

	private void showError(String message) {
		mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>" + message + "</font>"));
		DialogUtil.toast(this, message);
		// Unlike the 0 delay used elsewhere, the wrong pattern stays on screen for 1000 ms next to
		// the red tip before it is cleared.
		mGestureContentView.clearDrawlineState(1000L);
	}

	/**
	 * Inserts the user's "GesturePasswordSwitch" row when there is none, else updates it, so the
	 * readers always find exactly one row.
	 */
	private void savePassword(String password) {
		DatabaseSQL db = new DatabaseSQL(SETTING_URI, this);
		SettingMode settingmode = new SettingMode();
		settingmode.setUserName(Constants.username);
		settingmode.setSettingName("GesturePasswordSwitch");
		settingmode.setSettingState("1");
		settingmode.setPassWord(password);
		// The pattern is followed by a trailing space, so stored dates end with one.
		settingmode.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ").format(new Date()));
		// Called after every setter and before the row is written.
		settingmode.UpdateAttribute();

		// The user name is the only bound argument; the setting name is literal, so both this
		// lookup and the update target the same row.
		if (db.rawquery("select * from SettingTable where UserName=? and SettingName='GesturePasswordSwitch'",
				new String[] { String.valueOf(Constants.username) }).size() == 0) {
			db.insert(settingmode);
		} else {
			String[] selectionArgs = { Constants.username, "GesturePasswordSwitch" };
			db.update(settingmode, "UserName=? and SettingName=?", selectionArgs);
		}
		// Kept in memory as well, so code reading Constants sees the new pattern without a
		// database read.
		Constants.GesturePassword = password;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTitleLeft:
			finish();
			break;
		case R.id.text_reset:
			// Back to the first-drawing stage, with the same effect as a mismatch but without the
			// error message.
			mFirstPassword = null;
			mTextReset.setVisibility(View.GONE);
			mTextTip.setText(getString(R.string.gesture_draw_tip));
			mGestureContentView.clearDrawlineState(0L);
			break;
		default:
			break;
		}
	}
}
