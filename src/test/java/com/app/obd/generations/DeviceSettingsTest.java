/*
 * Robolectric tests that drive the device-settings screens end to end against StubServer. Each
 * test logs in with the seed account, opens a screen from the main menu, the Setting grid or a
 * direct start, and enters values through real view events. It then presses send and waits while
 * the app's polling and UDP work report back. The helpers chain: setUp resets shared statics and
 * logs in, job opens a screen, lets an Input fill it, sends, waits for the label-plus-success
 * toast and compares the saved pref. Checks read StubServer's recorded requests, ConfigTools
 * prefs, toasts and drawable resource ids.
 */
package com.app.obd.generations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.obd.AppRun;
import com.app.obd.MethodQueune.MethodManager;
import com.app.obd.MethodQueune.MethodModel;
import com.app.obd.app.TjbApp;
import com.app.obd.service.RemoteRun;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** J29-J43: the Setting grid, the send-then-poll screens, command history, function settings over UDP and the notification switches. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

	/**
	 * Callback that fills a freshly opened screen before job presses send; the anonymous classes
	 * also assert the screen's prefilled state inside enter.
	 */
	interface Input {
		void enter(Activity screen);
	}

	/**
	 * Logged-in main screen; j31SendsToThePickedCar replaces it after binding a second car.
	 */
	private StartUpMain main;

	@Before
	public void setUp() {
		AppRun.begin();
		// These statics outlive a single test, so they are reset before each login; j42 later
		// waits for data2_bm to become non-empty.
		DialogUtil.mToast = null;
		Constants.data2_bm = "";
		main = login();
	}

	/** Logs in with the seed account and waits for the main screen and its car list. */
	static StartUpMain login() {
		Activity a = AppRun.login("demo", "123456");
		// Follows at most five screen changes from the login result; if StartUpMain has not
		// appeared by then, the cast below throws ClassCastException.
		for (int i = 0; i < 5 && !(a instanceof StartUpMain); i++) {
			a = AppRun.follow(a, 5000);
		}
		// Menu rows and car pickers read the app's car list, so nothing proceeds until it is
		// loaded.
		until(() -> ((TjbApp) AppRun.app()).getList() != null);
		return (StartUpMain) a;
	}

	/** Taps a row of the main screen's right menu and returns the screen it opens. */
	static Activity menu(StartUpMain main, int row) {
		ListView rows = (ListView) main.findViewById(R.id.id_listview_categories);
		// The position doubles as the item id and no row view is passed.
		rows.performItemClick(null, row, row);
		return AppRun.next(main, 1000);
	}

	/** Runs until a toast has shown text (or about 8 s have passed). */
	static void untilToast(final String text) {
		until(() -> ShadowToast.showedToast(text));
	}

	/** Opens the Setting grid (its status refresh done) and then its cell. */
	static Activity cell(StartUpMain main, int position) {
		// Row 4 of the menu opens the Setting grid (j29 checks the class).
		Activity grid = menu(main, 4);
		// Waiting for the status refresh first keeps the cell click from racing it.
		AppRun.untilGridIdle(grid);
		((GridView) grid.findViewById(R.id.gvSetting)).performItemClick(null, position, position);
		return AppRun.next(grid, 1000);
	}

	/** Picks a row of the single-selection dialog that is showing. */
	static void pick(int row) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		list.performItemClick(null, row, row);
	}

	static String pref(String key) {
		// The "?" default tells a missing key apart from a stored empty string.
		return ConfigTools.getConfigValue(key, "?");
	}

	static String text(int id) {
		return AppRun.app().getString(id);
	}

	/** Types the keys into the field as the keyboard does: the field's input type decides which it takes. */
	static void type(Activity a, int id, String keys) {
		EditText field = (EditText) a.findViewById(id);
		field.setText("");
		// Keys come from the virtual keyboard map, so the field's input type filters them: j33
		// types "4x5" and expects "45" to be saved.
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(keys.toCharArray())) {
			field.dispatchKeyEvent(key);
		}
	}

	/** Opens the screen (grid cell, or started by the host when cell < 0), enters the value, sends it, lets the polls run, checks the toast and the saved pref. */
	private Activity job(int cell, Class<? extends Activity> screen, Input input, int label, String key, String value) {
		// A negative cell starts the screen directly, as j39 and j40 do with -1.
		Activity a = cell < 0 ? AppRun.start(screen, null) : cell(main, cell);
		assertEquals(screen, a.getClass());
		input.enter(a);
		a.findViewById(R.id.btnSend).performClick();
		untilToast(text(label) + text(R.string.suc_str));
		// until returns silently on timeout, so this assert is what fails the test when the toast
		// never came.
		assertTrue(ShadowToast.showedToast(text(label) + text(R.string.suc_str)));
		// A null key skips the pref check for screens that store nothing.
		if (key != null) {
			assertEquals(value, pref(key));
		}
		return a;
	}

	@Test
	public void j29GridRefreshesDeviceStatusIntoPrefs() {
		Activity grid = menu(main, 4);
		assertEquals(Setting.class, grid.getClass());
		AppRun.untilGridIdle(grid);
		// Opening the grid sends query_dev_status twice and SendDevStatu once, then polls
		// query_operator_result at least once; the prefs below hold the stub's reported values.
		assertEquals(2, StubServer.requests("query_dev_status").size());
		assertEquals(1, StubServer.requests("SendDevStatu").size());
		assertTrue(StubServer.requests("query_operator_result").size() > 0);
		assertTrue(ShadowToast.showedToast(text(R.string.Update_suc)));
		assertEquals("13800138000", pref("devMasterNumber"));
		assertEquals("1,3,", pref("devSMSStatus"));
		assertEquals("120", pref("devLimitSpeedValue"));
		assertEquals(13, ((GridView) grid.findViewById(R.id.gvSetting)).getAdapter().getCount());
	}

	@Test
	public void j29OfflineCarIsNotAskedForItsStatus() {
		// Marks car 10001 offline and reruns the services until Online_state reads "2"; the grid
		// still fills the prefs but must send no SendDevStatu.
		StubServer.setOnline("10001", false);
		RemoteRun.runServices();
		until(() -> "2".equals(StartUpMain.Online_state));
		menu(main, 4);
		until(() -> "13800138000".equals(pref("devMasterNumber")));
		assertEquals("13800138000", pref("devMasterNumber"));
		assertTrue(StubServer.requests("SendDevStatu").isEmpty());
	}

	@Test
	public void j30VibrationAlarm() {
		Activity a = job(4, AlarmSettingActivity.class, new Input() {
			public void enter(Activity a) {
				// The default level is low; choosing high with gap 15 is saved as
				// devVibrateDelayTime "15" and devVibrateLevel "7".
				assertTrue(((RadioButton) a.findViewById(R.id.radio_low)).isChecked());
				a.findViewById(R.id.radio_high).performClick();
				((EditText) a.findViewById(R.id.etGap)).setText("15");
			}
		}, R.string.method_alarm_set, "devVibrateLevel", "7");
		assertEquals("15", pref("devVibrateDelayTime"));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void j31SmsAlarmTypes() {
		job(5, DuanXinSetingActivity.class, new Input() {
			public void enter(Activity a) {
				// Under the 360x640 qualifier this checkbox must still get a non-zero height
				// before it is clicked.
				assertTrue(a.findViewById(R.id.tingche_alarm_checkbox).getHeight() > 0);
				a.findViewById(R.id.sos_alarm_checkbox).performClick();
				a.findViewById(R.id.tingche_alarm_checkbox).performClick();
			}
		}, R.string.SMS_settings, "devSMSStatus", "1,9,");
	}

	@Test
	public void j31SendsToThePickedCar() throws Exception {
		// Binds a second device and logs in again so the car picker lists it; pick(1) must make
		// the last SetDevAlarmCondition target dev_id 10002.
		CarsTest.bind("demo", "123456", "862800050010002");
		main = login();
		job(5, DuanXinSetingActivity.class, new Input() {
			public void enter(Activity a) {
				a.findViewById(R.id.spCarList).performClick();
				pick(1);
			}
		}, R.string.SMS_settings, null, null);
		List<JsonObject> sent = StubServer.requests("SetDevAlarmCondition");
		assertEquals("10002", sent.get(sent.size() - 1).get("dev_id").getAsString());
	}

	@Test
	public void j32ForbiddenDrivingWindow() {
		job(6, JinXingShiJianActivity.class, new Input() {
			public void enter(Activity a) {
				assertEquals("23:00:00", ((EditText) a.findViewById(R.id.etStartDate)).getText().toString());
				assertEquals(R.drawable.checkbox_on, shadowOf(((ImageView) a.findViewById(R.id.rd_switch)).getDrawable()).getCreatedFromResId());
				a.findViewById(R.id.etStartDate).performClick();
				// Lets the time picker the field opened appear before it is read as the latest
				// dialog; 21:05 confirmed is stored as "21:05:00".
				AppRun.run(100);
				TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
				d.updateTime(21, 5);
				d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}, R.string.method_jinxing_str, "devStrForbiddingStartDateTime", "21:05:00");
	}

	@Test
	public void j33ParkingAlarm() {
		job(7, JingTingShiJianActivity.class, new Input() {
			public void enter(Activity a) {
				type(a, R.id.etGap, "4x5");
				a.findViewById(R.id.rd_switch).performClick();
			}
		}, R.string.Stop_time_setting, "devStopCarAlarmDelayDateTime", "45");
		// The switch click turns the parking alarm off, saved as "0".
		assertEquals("0", pref("devStopCarAlarmStatus"));
	}

	@Test
	public void j34OverspeedAlarm() {
		job(1, OverspeedAlarmActivity.class, new Input() {
			public void enter(Activity a) {
				a.findViewById(R.id.speedList).performClick();
				// Row 3 of the speed dialog is saved as limit "60".
				pick(3);
			}
		}, R.string.method_overspeed, "devLimitSpeedValue", "60");
	}

	@Test
	public void j35SosNumbers() {
		job(9, SosSettingActivity.class, new Input() {
			public void enter(Activity a) {
				// The first SOS number is prefilled with the master number; the saved record joins
				// both as "1:13800138000:13900139000:".
				assertEquals("13800138000", ((EditText) a.findViewById(R.id.phonenumber_1)).getText().toString());
				((EditText) a.findViewById(R.id.phonenumber_2)).setText("13900139000");
			}
		}, R.string.method_sos, "devSOSInfo", "1:13800138000:13900139000:");
	}

	@Test
	public void j36MasterNumber() {
		job(10, MainNumberSettingActivity.class, new Input() {
			public void enter(Activity a) {
				((EditText) a.findViewById(R.id.phonenumber_1)).setText("13700137000");
			}
		}, R.string.main_number_str, "devMasterNumber", "13700137000");
	}

	@Test
	public void j37CertificateReminder() {
		job(8, CredentialCheckActivity.class, new Input() {
			public void enter(Activity a) {
				a.findViewById(R.id.rdDrivingCar).performClick();
				assertEquals("2027-04-18", ((EditText) a.findViewById(R.id.etNextDate)).getText().toString());
				((EditText) a.findViewById(R.id.etNextDate)).setText("2028-04-18");
				// Eleven nines are rejected at send with the Fill_interval2 toast; typing "y2"
				// then keeps only the digit the field's input type accepts.
				type(a, R.id.spYear, "99999999999");
				a.findViewById(R.id.btnSend).performClick();
				assertTrue(ShadowToast.showedToast(text(R.string.Fill_interval2)));
				type(a, R.id.spYear, "y2");
				assertEquals(R.drawable.checkbox_on, shadowOf(((ImageView) a.findViewById(R.id.zjnj_switch)).getDrawable()).getCreatedFromResId());
			}
		}, R.string.method_credential_check_str, "devStrDrivingLiceenseNextCheckDateTime", "2028-04-18");
	}

	@Test
	public void j38BaseStationFromGridCell12() {
		job(12, BaseStationSettingActivity.class, new Input() {
			public void enter(Activity a) {
				a.findViewById(R.id.rd_switch).performClick();
			}
		}, R.string.base_station_set, "devBaseStation", "0");
		// A fresh screen must read the saved "0" and show the switch off.
		Activity again = AppRun.start(BaseStationSettingActivity.class, null);
		assertEquals(R.drawable.checkbox_off, shadowOf(((ImageView) again.findViewById(R.id.rd_switch)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void j39RadarSensitivity() {
		job(-1, LeidaSettingActivity.class, new Input() {
			public void enter(Activity a) {
				a.findViewById(R.id.spCarList).performClick();
				pick(0);
				a.findViewById(R.id.rdZai).performClick();
			}
		}, R.string.method_leida_str, null, null);
		final Activity again = AppRun.start(LeidaSettingActivity.class, null);
		// The reopened screen's radio state can change after it starts, so it waits for rdZai
		// before asserting.
		until(() -> checked(again, R.id.rdZai));
		assertTrue(((RadioButton) again.findViewById(R.id.rdZai)).isChecked());
	}

	@Test
	public void j40TextToDevice() {
		job(-1, VoiceSendActivity.class, new Input() {
			public void enter(Activity a) {
				((EditText) a.findViewById(R.id.etVoiceInfo)).setText("Back at six");
			}
		}, R.string.method_voice_send, null, null);
		List<JsonObject> sent = StubServer.requests("SendDevAudio");
		// The last SendDevAudio request must carry the typed text as audioinfo.
		assertEquals("Back at six", sent.get(sent.size() - 1).get("audioinfo").getAsString());
	}
	/** Presses a radio as a finger does (the function screen acts only on pressed views). */
	static void press(Activity a, int id) {
		a.findViewById(id).setPressed(true);
		a.findViewById(id).performClick();
	}

	/** Runs the app while the UDP threads work, until the condition holds or about 8 s have passed. */
	static void until(BooleanSupplier done) {
		// Each round advances the Robolectric clock 100 ms and sleeps 100 ms of real time so other
		// threads can progress; 80 rounds give the 8 s, and an interrupt ends the wait early.
		for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
			AppRun.run(100);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	static boolean checked(Activity a, int id) {
		return ((RadioButton) a.findViewById(id)).isChecked();
	}

	@Test
	public void j41CommandHistoryListsTheFollowedCommand() {
		Activity functions = menu(main, 2);
		// The middle vibration radio sends SetDevVibrate with level "5"; the wait lasts until the
		// newest completed method holds a result.
		press(functions, R.id.radio_middle);
		final List<MethodModel> done = MethodManager.getCompletedList();
		until(() -> !done.isEmpty() && done.get(done.size() - 1).getMethodResult() != null);
		List<JsonObject> sent = StubServer.requests("SetDevVibrate");
		assertEquals("5", sent.get(sent.size() - 1).get("level").getAsString());
		Activity history = AppRun.start(MethodResultListActivity.class, null);
		ListView list = (ListView) history.findViewById(R.id.lvMethod);
		// Builds the last row straight from the adapter and expects the car's plate and the
		// label-plus-success message.
		View row = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertEquals("SZ-D1001", ((TextView) row.findViewById(R.id.tvCarNum)).getText().toString());
		assertEquals(text(R.string.method_alarm_set) + text(R.string.suc_str), ((TextView) row.findViewById(R.id.tvMethodMessage)).getText().toString());
	}

	@Test
	public void j42FunctionSettingOverUdpShowsResultAndSwitchState() {
		final Activity functions = menu(main, 2);
		// The horn radio goes out over UDP with the car's serial number and data1_horn_on as code,
		// and the device's success toast follows.
		press(functions, R.id.radio_bus_horn_open);
		untilToast(text(R.string.response_device_success));
		assertEquals(text(R.string.response_device_success), ShadowToast.getTextOfLatestToast());
		List<JsonObject> udp = StubServer.requests("udp");
		assertEquals("862800050010001", udp.get(udp.size() - 1).get("sn").getAsString());
		assertEquals(Constants.data1_horn_on, udp.get(udp.size() - 1).get("code").getAsString());
		functions.findViewById(R.id.function_image_back).performClick();
		// Leaving the screen, the test waits until the device's reported state lands in data2_bm;
		// the reopened screen must then check all four radios from it.
		until(() -> !Constants.data2_bm.equals(""));
		Activity again = menu(main, 2);
		AppRun.run(100);
		assertTrue(checked(again, R.id.radio_bus_horn_open));
		assertTrue(checked(again, R.id.radio_automatic_wave));
		assertTrue(checked(again, R.id.radio_lift_window_open));
		assertTrue(checked(again, R.id.radio_call_2));
	}

	@Test
	public void j43NotificationSwitchesKeptAndShownAgain() {
		ListView rows = (ListView) main.findViewById(R.id.id_listview_categories);
		rows.performItemClick(null, 3, 3);
		Intent opened = shadowOf(main).getNextStartedActivity();
		// Builds the started intent through an ActivityController so the screen can be paused,
		// stopped and destroyed; the three switch choices must be in the prefs after that
		// teardown.
		ActivityController<StateSwitchActivity> first = Robolectric.buildActivity(StateSwitchActivity.class, opened).setup();
		first.get().findViewById(R.id.zhendongbaojing_switch).performClick();
		first.get().findViewById(R.id.lock_remind_switch).performClick();
		first.get().findViewById(R.id.start_remind_switch).performClick();
		first.pause().stop().destroy();
		assertTrue(ConfigTools.getConfigValue("vibration_alarm", false));
		assertTrue(ConfigTools.getConfigValue("car_not_lock_remind", false) && ConfigTools.getConfigValue("not_start_remind", false));
		Activity again = menu(main, 3);
		assertEquals(R.drawable.checkbox_on, shadowOf(((ImageView) again.findViewById(R.id.zhendongbaojing_switch)).getDrawable()).getCreatedFromResId());
		// The untouched door switch stays off while the three clicked ones show on.
		assertEquals(R.drawable.checkbox_off, shadowOf(((ImageView) again.findViewById(R.id.door_remind_switch)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.checkbox_on, shadowOf(((ImageView) again.findViewById(R.id.lock_remind_switch)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.checkbox_on, shadowOf(((ImageView) again.findViewById(R.id.start_remind_switch)).getDrawable()).getCreatedFromResId());
	}
}
