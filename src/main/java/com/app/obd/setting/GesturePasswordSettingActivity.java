/*
 * Shows and toggles a per-user gesture-password lock setting that is kept as one row in
 * SettingTable through DatabaseSQL. Each time the screen resumes, selectPackageName reads that row
 * for Constants.username, creating a default row if none exists, and copies its state into Switch
 * and Constants.GesturePassword. Taps on the checkbox or the modify row open GestureEditActivity
 * or GestureVerifyActivity, passing an action extra. Those screens are expected to change the
 * stored setting, and the next onResume reloads it.
 */
package com.app.obd.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.obd.control.DatabaseSQL;
import com.app.obd.generations.BaseActivity;
import com.app.obd.generations.GestureEditActivity;
import com.app.obd.generations.GestureVerifyActivity;
import com.app.obd.generations.R;
import com.app.obd.mode.SettingMode;
import com.app.obd.mode.TableMode;
import com.app.obd.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GesturePasswordSettingActivity extends BaseActivity implements View.OnClickListener {
	@SuppressWarnings("unused")
    private static final String TAG = GesturePasswordSettingActivity.class.getSimpleName();
	
	private LinearLayout gesture_password_switch_layout,modify_gesture_password_front_layout,modify_gesture_password_layout;
	private ImageView image_gesture_password;
	/**
	 * Rows returned by the last selectPackageName query; only the first row is read.
	 */
	public ArrayList<TableMode> List;
	private LinearLayout llparent;
	private SettingMode settingmode;
	/**
	 * Switch state read from the row, "0" or "1"; it stays null until selectPackageName has found
	 * a row.
	 */
	public String Switch;
	public String passwrod;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_gesture_password_layout);
        initViews();
   
    }
    /**
     * Reloads the row every time the screen returns, for example after the gesture screens finish.
     * Afterwards it sets the checkbox again from whether a gesture password is stored, so a stored
     * password wins over the Switch value that selectPackageName applied.
     */
    @Override
	protected void onResume() {
		super.onResume();
		selectPackageName();
		if(!Constants.GesturePassword.equals("")) {
			image_gesture_password.setImageResource(R.drawable.checkbox_on);
			modify_gesture_password_front_layout.setVisibility(View.VISIBLE);
		} else {
			image_gesture_password.setImageResource(R.drawable.checkbox_off);
			modify_gesture_password_front_layout.setVisibility(View.GONE);
		}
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

    /**
     * Looks up the title bar and the setting rows, and routes all their clicks to onClick.
     */
    private void initViews() {
        btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
        btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
        btnTitleLeft.setVisibility(View.VISIBLE);
        btnTitleLeft.setText("");
        btnTitleLeft.setOnClickListener(this);
        btnTitleRight.setVisibility(View.INVISIBLE);
        tvTitleText = (TextView) findViewById(R.id.tvTitleText);
        tvTitleText.setText(getString(R.string.Gesture_password_lock));
        
        image_gesture_password = (ImageView) findViewById(R.id.image_gesture_password);
        gesture_password_switch_layout = (LinearLayout) findViewById(R.id.gesture_password_switch_layout);
        modify_gesture_password_front_layout = (LinearLayout) findViewById(R.id.modify_gesture_password_front_layout);
        modify_gesture_password_layout = (LinearLayout) findViewById(R.id.modify_gesture_password_layout);
        
        gesture_password_switch_layout.setOnClickListener(this);
        modify_gesture_password_front_layout.setOnClickListener(this);
        modify_gesture_password_layout.setOnClickListener(this);
        image_gesture_password.setOnClickListener(this);
		
        
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnTitleLeft) {
            finish();
        }
        // Changing the pattern first requires verifying the current one, so the action string
        // tells GestureVerifyActivity what to do after a match.
        if(id == R.id.modify_gesture_password_layout) {
        	startVerifyLockPattern("GesturePassword_action_modify");
		}
        
        // Example: with Switch "0" and no stored password, the user is sent to draw a new pattern.
        // With Switch "0" but a password present, or with Switch "1", the user must verify the
        // pattern with the close action.
        if (id == R.id.image_gesture_password) {
        	if(Switch.equals("0")) {
        		
        		if (Constants.GesturePassword.equals("")) {
					startSetLockPattern();
				} else {
					startVerifyLockPattern("GesturePassword_action_close");
					
				}
        		
        	} else {
        		startVerifyLockPattern("GesturePassword_action_close");
			}

		}
    }   
    
   
    /**
     * Loads the GesturePasswordSwitch row for the current user and mirrors it into the fields and
     * the checkbox.
     */
    public void selectPackageName() {
		DatabaseSQL mDatabaseSQL = new DatabaseSQL("content://com.app.obd.generations.database/SettingTable",GesturePasswordSettingActivity.this);
		// escape single quotes so the user name stays a literal
		List = mDatabaseSQL.rawquery("select * from SettingTable where UserName='" + String.valueOf(Constants.username).replace("'", "''")
				+ "'" + " and SettingName='GesturePasswordSwitch'", null);
		// With no row yet, a row is inserted with state "0" and an empty password. The query then
		// runs again so that the else branch loads the new row.
		if (List.size() == 0) {
			InsertContent(Constants.username, "GesturePasswordSwitch", "0","",getDate());
			selectPackageName();
		} else {
			// Attribute index 3 is read as the switch state and index 4 as the stored gesture
			// password, which is then shared app-wide through Constants.
			Switch = List.get(0).getAttribute()[3].toString();
			Constants.GesturePassword = List.get(0).getAttribute()[4].toString();
			if(Switch.equals("1")) {
				image_gesture_password.setImageResource(R.drawable.checkbox_on);
				modify_gesture_password_front_layout.setVisibility(View.VISIBLE);
			} else {
				image_gesture_password.setImageResource(R.drawable.checkbox_off);
				modify_gesture_password_front_layout.setVisibility(View.GONE);
			}
		}

	}

	
	/**
	 * Current time as text in the pattern year-month-day hour:minute:second, with a trailing space
	 * kept from the format string.
	 */
	public String getDate(){ 
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss "); 
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
		String date = formatter.format(curDate); 
		return  date;
	 }
	
	/**
	 * Builds a SettingMode from the arguments and inserts it through the SettingTable content URI.
	 * UpdateAttribute runs after every setter and before insert.
	 */
	public void InsertContent(String username,String settingname,String settingsate,String password,String date) {

		DatabaseSQL mDatabaseSQL = new DatabaseSQL("content://com.app.obd.generations.database/SettingTable", this);

		settingmode = new SettingMode();
		settingmode.setUserName(username);
		settingmode.setSettingName(settingname);
		settingmode.setSettingState(settingsate);
		settingmode.setPassWord(password);
		settingmode.setDate(date);
		settingmode.UpdateAttribute();
		@SuppressWarnings("unused")
		int result = (int) mDatabaseSQL.insert(settingmode);
	}
	
	private void startSetLockPattern() {
		Intent intent = new Intent(GesturePasswordSettingActivity.this, GestureEditActivity.class);
		startActivity(intent);
	}
	/**
	 * The action extra tells the verify screen what to do once the pattern matches.
	 */
	private void startVerifyLockPattern(String action) {
		Intent intent = new Intent(GesturePasswordSettingActivity.this, GestureVerifyActivity.class);
		intent.putExtra("action", action);
		startActivity(intent);
	}
	
	
}
