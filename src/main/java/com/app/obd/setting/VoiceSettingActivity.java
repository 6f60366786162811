/*
 * Screen that reads two settings on open, shows them as a checkbox image and a pair of radio
 * buttons, and writes each tap straight back. Constants holds the live values other screens read,
 * while ConfigTools keeps them across launches. Each handler updates Constants first and then
 * stores the same value, so the two stay equal. initView must run before initValues, which uses
 * the views it looks up.
 */
package com.app.obd.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.obd.generations.BaseActivity;
import com.app.obd.generations.R;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;

/**
 * Voice prompt settings: an on/off switch ("voice_state", default true) and the speaker voice
 * ("speaker": "0" female, "1" male, default "0"). Each change goes to ConfigTools and Constants at
 * once, the keys Main reads at start.
 */
public class VoiceSettingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView image_voice_switch;
	private RadioButton speaker_female, speaker_male;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_voice_layout);
		initView();
		initValues();
	}

	public void initView() {
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setOnClickListener(this);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(getString(R.string.voice_setting_title));

		image_voice_switch = (ImageView) findViewById(R.id.image_voice_switch);
		speaker_female = (RadioButton) findViewById(R.id.speaker_female);
		speaker_male = (RadioButton) findViewById(R.id.speaker_male);
		image_voice_switch.setOnClickListener(this);
		speaker_female.setOnClickListener(this);
		speaker_male.setOnClickListener(this);
	}

	public void initValues() {
		// Called before the two getConfigValue reads below.
		ConfigTools.getSharedPreferences(this);
		// Overwrites whatever Constants held with the stored value, so the screen always opens on
		// what was saved.
		Constants.voice_state = ConfigTools.getConfigValue("voice_state", true);
		Constants.speaker = ConfigTools.getConfigValue("speaker", "0");
		image_voice_switch.setImageResource(Constants.voice_state ? R.drawable.checkbox_on
				: R.drawable.checkbox_off);
		// Any value other than "1", including null, checks female.
		if ("1".equals(Constants.speaker)) {
			speaker_male.setChecked(true);
		} else {
			speaker_female.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTitleLeft:
			finish();
			break;
		case R.id.image_voice_switch:
			// Toggles the current static value, then redraws and stores it: true becomes false,
			// checkbox_off is shown and false is kept.
			Constants.voice_state = !Constants.voice_state;
			image_voice_switch.setImageResource(Constants.voice_state ? R.drawable.checkbox_on
					: R.drawable.checkbox_off);
			ConfigTools.setConfigValue("voice_state", Constants.voice_state);
			break;
		// Tapping an already checked button just stores the same value again.
		case R.id.speaker_female:
			Constants.speaker = "0";
			ConfigTools.setConfigValue("speaker", Constants.speaker);
			break;
		case R.id.speaker_male:
			Constants.speaker = "1";
			ConfigTools.setConfigValue("speaker", Constants.speaker);
			break;
		default:
			break;
		}
	}
}
