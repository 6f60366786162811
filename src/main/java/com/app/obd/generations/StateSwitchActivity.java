/*
 * Lets the user switch eleven alert flags on and off, keeping three things in step: the static
 * booleans in Constants, their stored copies in ConfigTools, and the checkbox icons. onCreate
 * finds the views, makes this activity their click listener and hands the activity to ConfigTools.
 * onResume then loads each flag from storage, defaulting to false, into Constants and draws its
 * icon. onClick flips one flag and its icon, and onPause writes every flag back. Because the
 * Constants fields are static, other code reading them sees a toggle at once, while storage
 * changes only in onPause.
 */
package com.app.obd.generations;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;

public class StateSwitchActivity extends BaseActivity implements UiCallBack, View.OnClickListener {
	private static final String TAG = StateSwitchActivity.class.getSimpleName();
	
	/**
	 * Checkbox icons, one per flag in Constants; each shows checkbox_on while its flag is true and
	 * checkbox_off while it is false.
	 */
	private ImageView zhendongbaojing_switch;
	private ImageView door_remind_switch;
	private ImageView lock_remind_switch;
	private ImageView start_remind_switch;
	private ImageView speed_jia_remind_switch;
	private ImageView speed_jian_remind_switch;
	
	/**
	 * These five pair with the car_alerm_* and sf_success_* flags and are loaded, toggled and
	 * saved the same way as the six above.
	 */
	private ImageView car_alerm_door_remind_switch;
	private ImageView car_alerm_wx_remind_switch;
	private ImageView sf_success_xd_remind_switch;
	private ImageView sf_success_wx_remind_switch;
	private ImageView sf_success_door_remind_switch;
	
	
	/**
	 * initView must run before initValues, because initValues sets text on tvTitleText, which
	 * initView looks up. The icons are not drawn here; onResume draws them after the flags are
	 * loaded.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.state_switch_activity_layout );
		initView();
		initValues();
	}
	
	public void initView() {
		// findViewById returns null for an id missing from the layout, so the setOnClickListener
		// calls below would then throw a NullPointerException.
		zhendongbaojing_switch = (ImageView)findViewById( R.id.zhendongbaojing_switch);
		door_remind_switch = (ImageView)findViewById( R.id.door_remind_switch );
		lock_remind_switch = (ImageView)findViewById( R.id.lock_remind_switch );
		start_remind_switch = (ImageView)findViewById( R.id.start_remind_switch );
		speed_jia_remind_switch = (ImageView)findViewById( R.id.speed_jia_remind_switch );
		speed_jian_remind_switch = (ImageView)findViewById( R.id.speed_jian_remind_switch );
		
		car_alerm_door_remind_switch = (ImageView)findViewById( R.id.car_alerm_door_remind_switch );
		car_alerm_wx_remind_switch = (ImageView)findViewById( R.id.car_alerm_wx_remind_switch );
		sf_success_xd_remind_switch = (ImageView)findViewById( R.id.sf_success_xd_remind_switch );
		sf_success_wx_remind_switch = (ImageView)findViewById( R.id.sf_success_wx_remind_switch );
		sf_success_door_remind_switch = (ImageView)findViewById(R.id.sf_success_door_remind_switch );
		
		// The title-bar back button is made visible and routed to onClick, where it finishes the
		// activity.
		btnTitleLeft = (Button)findViewById( R.id.btnTitleLeft );
		btnTitleLeft.setVisibility( View.VISIBLE );
		btnTitleLeft.setOnClickListener( this );
		tvTitleText = (TextView)findViewById( R.id.tvTitleText );
		

		// Every view registered here needs a matching case in onClick; the switch silently ignores
		// an id with no case.
		speed_jian_remind_switch.setOnClickListener( this );
		speed_jia_remind_switch.setOnClickListener( this );
		start_remind_switch.setOnClickListener( this );
		lock_remind_switch.setOnClickListener( this );
		door_remind_switch.setOnClickListener( this );
		zhendongbaojing_switch.setOnClickListener( this );
		
		car_alerm_door_remind_switch.setOnClickListener( this );
		car_alerm_wx_remind_switch.setOnClickListener( this );
		
		sf_success_xd_remind_switch.setOnClickListener( this );
		sf_success_wx_remind_switch.setOnClickListener( this );
		sf_success_door_remind_switch.setOnClickListener( this );
		
	}
	
	public void initValues() {
		// This runs from onCreate, so ConfigTools receives this context before onResume first
		// calls getConfigValue; the return value is not kept.
		ConfigTools.getSharedPreferences(this);
		tvTitleText.setText( getString(R.string.state_switch_str) );
	}
	
	/**
	 * Each case reads the current flag, inverts it and sets the icon to match. For example, with
	 * vibration_alarm false, one tap makes it true and shows checkbox_on, and a second tap makes
	 * it false and shows checkbox_off. Nothing is stored here: however many taps happen between
	 * resume and pause, onPause saves each flag once.
	 */
	@Override
	public void onClick( View v ) {
		int id = v.getId();
		switch ( id ) {
		case R.id.btnTitleLeft:
			finish();
			break;
		case R.id.zhendongbaojing_switch:
			if ( !Constants.vibration_alarm ) {
				Constants.vibration_alarm = true;
				zhendongbaojing_switch.setImageResource( R.drawable.checkbox_on );
			} else {
				Constants.vibration_alarm = false;
				zhendongbaojing_switch.setImageResource( R.drawable.checkbox_off );
			}
			break;
		case R.id.car_alerm_door_remind_switch:
			if ( !Constants.car_alerm_door_remind ) {
				Constants.car_alerm_door_remind = true;
				car_alerm_door_remind_switch.setImageResource( R.drawable.checkbox_on );
			} else {
				Constants.car_alerm_door_remind = false;
				car_alerm_door_remind_switch.setImageResource( R.drawable.checkbox_off );
			}
			break;
		case R.id.car_alerm_wx_remind_switch:
			if ( !Constants.car_alerm_wx_remind ) {
				Constants.car_alerm_wx_remind = true;
				car_alerm_wx_remind_switch.setImageResource( R.drawable.checkbox_on );
			} else {
				Constants.car_alerm_wx_remind = false;
				car_alerm_wx_remind_switch.setImageResource( R.drawable.checkbox_off );
			}
			break;
		case R.id.sf_success_xd_remind_switch:
			if ( !Constants.sf_success_xd_remind ) {
				Constants.sf_success_xd_remind = true;
				sf_success_xd_remind_switch.setImageResource( R.drawable.checkbox_on );
			} else {
				Constants.sf_success_xd_remind = false;
				sf_success_xd_remind_switch.setImageResource( R.drawable.checkbox_off );
			}
			break;
		case R.id.sf_success_wx_remind_switch:
			if ( !Constants.sf_success_wx_remind ) {
				Constants.sf_success_wx_remind = true;
				sf_success_wx_remind_switch.setImageResource( R.drawable.checkbox_on );
			} else {
				Constants.sf_success_wx_remind = false;
				sf_success_wx_remind_switch.setImageResource( R.drawable.checkbox_off );
			}
			break;
		case R.id.sf_success_door_remind_switch:
			if ( !Constants.sf_success_door_remind ) {
				Constants.sf_success_door_remind = true;
				sf_success_door_remind_switch.setImageResource( R.drawable.checkbox_on );
			} else {
				Constants.sf_success_door_remind = false;
				sf_success_door_remind_switch.setImageResource( R.drawable.checkbox_off );
			}
			break;
		// The view and flag names differ from here on: door_remind_switch drives
		// door_not_closed_remind, lock_remind_switch drives car_not_lock_remind, and
		// start_remind_switch drives not_start_remind.
		case R.id.door_remind_switch:
			if ( !Constants.door_not_closed_remind ) {
				Constants.door_not_closed_remind = true;
				door_remind_switch.setImageResource( R.drawable.checkbox_on );
			} else {
				Constants.door_not_closed_remind = false;
				door_remind_switch.setImageResource( R.drawable.checkbox_off );
			}
			break;
		case R.id.lock_remind_switch:
			if ( !Constants.car_not_lock_remind ) {
				Constants.car_not_lock_remind = true;
				lock_remind_switch.setImageResource( R.drawable.checkbox_on );
			} else {
				Constants.car_not_lock_remind = false;
				lock_remind_switch.setImageResource( R.drawable.checkbox_off );
			}
			break;
		case R.id.start_remind_switch:
			if ( !Constants.not_start_remind ) {
				Constants.not_start_remind = true;
				start_remind_switch.setImageResource( R.drawable.checkbox_on );
			} else {
				Constants.not_start_remind = false;
				start_remind_switch.setImageResource( R.drawable.checkbox_off );
			}
			break;
		// speed_jia_remind_switch drives speed_add_remind, and speed_jian_remind_switch below
		// drives speed_subtract_remind.
		case R.id.speed_jia_remind_switch:
			if ( !Constants.speed_add_remind ) {
				Constants.speed_add_remind = true;
				speed_jia_remind_switch.setImageResource( R.drawable.checkbox_on );
			} else {
				Constants.speed_add_remind = false;
				speed_jia_remind_switch.setImageResource( R.drawable.checkbox_off );
			}
			break;
		case R.id.speed_jian_remind_switch:
			if ( !Constants.speed_subtract_remind ) {
				Constants.speed_subtract_remind = true;
				speed_jian_remind_switch.setImageResource( R.drawable.checkbox_on );
			} else {
				Constants.speed_subtract_remind = false;
				speed_jian_remind_switch.setImageResource( R.drawable.checkbox_off );
			}
			break;
		}
	}

	/**
	 * Storage is read on every resume, so each time this screen returns, Constants is reset to the
	 * saved values; any in-memory change to these flags that was made elsewhere and not saved is
	 * overwritten. A key that was never saved reads as false. Each key string must match its
	 * counterpart in onPause exactly, or the flag would reload as false after every pause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Constants.vibration_alarm = ConfigTools.getConfigValue( "vibration_alarm", false );
		Constants.door_not_closed_remind = ConfigTools.getConfigValue( "door_not_closed_remind", false );
		Constants.car_not_lock_remind = ConfigTools.getConfigValue( "car_not_lock_remind", false );
		Constants.not_start_remind = ConfigTools.getConfigValue( "not_start_remind", false );
		Constants.speed_add_remind = ConfigTools.getConfigValue( "speed_add_remind", false );
		Constants.speed_subtract_remind = ConfigTools.getConfigValue( "speed_subtract_remind", false );
		
		Constants.car_alerm_door_remind = ConfigTools.getConfigValue( "car_alerm_door_remind", false );
		Constants.car_alerm_wx_remind = ConfigTools.getConfigValue( "car_alerm_wx_remind", false );
		Constants.sf_success_xd_remind = ConfigTools.getConfigValue( "sf_success_xd_remind", false );
		Constants.sf_success_wx_remind = ConfigTools.getConfigValue( "sf_success_wx_remind", false );
		Constants.sf_success_door_remind = ConfigTools.getConfigValue( "sf_success_door_remind", false );
		
		
		// Each icon is set from its freshly loaded flag, so the icon shown and the value that
		// onClick inverts on the next tap agree from the start.
		if ( Constants.vibration_alarm ) {
			zhendongbaojing_switch.setImageResource( R.drawable.checkbox_on );
		} else {
			zhendongbaojing_switch.setImageResource( R.drawable.checkbox_off );
		}
		if ( Constants.door_not_closed_remind ) {
			door_remind_switch.setImageResource( R.drawable.checkbox_on );
		} else {
			door_remind_switch.setImageResource( R.drawable.checkbox_off );
		}
		if ( Constants.car_not_lock_remind ) {
			lock_remind_switch.setImageResource( R.drawable.checkbox_on );
		} else {
			lock_remind_switch.setImageResource( R.drawable.checkbox_off );
		}
		if ( Constants.not_start_remind ) {
			start_remind_switch.setImageResource( R.drawable.checkbox_on );
		} else {
			start_remind_switch.setImageResource( R.drawable.checkbox_off );
		}
		if(Constants.speed_add_remind){
			speed_jia_remind_switch.setImageResource( R.drawable.checkbox_on );
		} else {
			speed_jia_remind_switch.setImageResource( R.drawable.checkbox_off );
		}
		if(Constants.speed_subtract_remind){
			speed_jian_remind_switch.setImageResource( R.drawable.checkbox_on );
		} else {
			speed_jian_remind_switch.setImageResource( R.drawable.checkbox_off );
		}
		
		if ( Constants.car_alerm_door_remind ) {
			car_alerm_door_remind_switch.setImageResource( R.drawable.checkbox_on );
		} else {
			car_alerm_door_remind_switch.setImageResource( R.drawable.checkbox_off );
		}
		if ( Constants.car_alerm_wx_remind ) {
			car_alerm_wx_remind_switch.setImageResource( R.drawable.checkbox_on );
		} else {
			car_alerm_wx_remind_switch.setImageResource( R.drawable.checkbox_off );
		}
		if ( Constants.sf_success_xd_remind ) {
			sf_success_xd_remind_switch.setImageResource( R.drawable.checkbox_on );
		} else {
			sf_success_xd_remind_switch.setImageResource( R.drawable.checkbox_off );
		}
		if ( Constants.sf_success_wx_remind ) {
			sf_success_wx_remind_switch.setImageResource( R.drawable.checkbox_on );
		} else {
			sf_success_wx_remind_switch.setImageResource( R.drawable.checkbox_off );
		}
		if ( Constants.sf_success_door_remind ) {
			sf_success_door_remind_switch.setImageResource( R.drawable.checkbox_on );
		} else {
			sf_success_door_remind_switch.setImageResource( R.drawable.checkbox_off );
		}
	}
	
	/**
	 * Writes all eleven flags under the same keys that onResume reads, before calling through to
	 * super.onPause. This is the only place this screen persists them, so a toggle reaches storage
	 * when the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		ConfigTools.setConfigValue( "vibration_alarm", Constants.vibration_alarm );
		ConfigTools.setConfigValue( "door_not_closed_remind", Constants.door_not_closed_remind );
		ConfigTools.setConfigValue( "car_not_lock_remind", Constants.car_not_lock_remind );
		ConfigTools.setConfigValue( "not_start_remind", Constants.not_start_remind );
		ConfigTools.setConfigValue( "speed_add_remind", Constants.speed_add_remind );
		ConfigTools.setConfigValue( "speed_subtract_remind", Constants.speed_subtract_remind );
		
		ConfigTools.setConfigValue( "car_alerm_door_remind", Constants.car_alerm_door_remind );
		ConfigTools.setConfigValue( "car_alerm_wx_remind", Constants.car_alerm_wx_remind );
		ConfigTools.setConfigValue( "sf_success_xd_remind", Constants.sf_success_xd_remind );
		ConfigTools.setConfigValue( "sf_success_wx_remind", Constants.sf_success_wx_remind );
		ConfigTools.setConfigValue( "sf_success_door_remind", Constants.sf_success_door_remind );
		
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
