/*
 * Checks the guards and outcomes the device-setting screens rely on: input refused before any
 * request, command results polled from StubServer that end in failure or time-out, and device
 * replies that undo a switch. Screens are opened through DeviceSettingsTest's helpers after its
 * login, with cell for Setting-grid cells and menu for menu rows. StubServer.nextCommandResult or
 * nextDeviceReply scripts the next reply before the button is pressed, and untilToast runs the app
 * until the expected toast text appears.
 */
package com.app.obd.generations;

import static com.app.obd.generations.DeviceSettingsTest.cell;
import static com.app.obd.generations.DeviceSettingsTest.checked;
import static com.app.obd.generations.DeviceSettingsTest.menu;
import static com.app.obd.generations.DeviceSettingsTest.pref;
import static com.app.obd.generations.DeviceSettingsTest.press;
import static com.app.obd.generations.DeviceSettingsTest.text;
import static com.app.obd.generations.DeviceSettingsTest.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.app.obd.AppRun;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The checks, failures and time-outs the device-setting screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingRulesTest {

	private StartUpMain main;

	@Before
	public void setUp() {
		AppRun.begin();
		// DialogUtil keeps its toast in a static field, so it is cleared to keep one test's toast
		// from carrying into the next.
		DialogUtil.mToast = null;
		// Also static, so it is emptied before each test.
		Constants.data2_bm = "";
		main = DeviceSettingsTest.login();
	}

	@Test
	public void emptyOrOutOfRangeValueIsRefusedWithoutSending() {
		// Cell 7 sends SetDevStopCarAlarm. A value of 601 is out of range and gets one message; an
		// empty field gets a different one.
		Activity parking = cell(main, 7);
		((EditText) parking.findViewById(R.id.etGap)).setText("601");
		parking.findViewById(R.id.btnSend).performClick();
		assertTrue(ShadowToast.showedToast(text(R.string.Fill_interval1)));
		((EditText) parking.findViewById(R.id.etGap)).setText("");
		parking.findViewById(R.id.btnSend).performClick();
		assertTrue(ShadowToast.showedToast(text(R.string.Fill_interval)));
		// A full second of app time would let a request out, yet none may appear.
		AppRun.run(1000);
		assertTrue(StubServer.requests("SetDevStopCarAlarm").isEmpty());
	}

	@Test
	public void pollEndingInFailureShowsItAndKeepsTheOldValue() {
		Activity alarm = cell(main, 4);
		alarm.findViewById(R.id.radio_high).performClick();
		// A scripted command result of 3 makes the poll end in the failure toast.
		StubServer.nextCommandResult("3");
		alarm.findViewById(R.id.btnSend).performClick();
		untilToast(text(R.string.method_alarm_set) + text(R.string.fail_str));
		assertTrue(ShadowToast.showedToast(text(R.string.method_alarm_set) + text(R.string.fail_str)));
		// The stored vibration level keeps its earlier value even though high was picked.
		assertEquals("3", pref("devVibrateLevel"));
	}

	@Test
	public void pendingCommandTimesOutAfterTheLastPoll() {
		Activity master = cell(main, 10);
		((EditText) master.findViewById(R.id.phonenumber_1)).setText("13700137000");
		// Result 1 reports the command as sent but leaves it pending, so the screen keeps polling.
		StubServer.nextCommandResult("1");
		master.findViewById(R.id.btnSend).performClick();
		untilToast(text(R.string.main_number_str) + text(R.string.response_send_success));
		// After 19 more seconds there is no time-out yet; after 2 more there is one, which places
		// the limit between 19 and 21 s after the sent toast.
		AppRun.run(19000);
		assertFalse(ShadowToast.showedToast(text(R.string.main_number_str) + text(R.string.time_out_str)));
		AppRun.run(2000);
		assertTrue(ShadowToast.showedToast(text(R.string.main_number_str) + text(R.string.time_out_str)));
		// The master number keeps its stored value, not the one typed.
		assertEquals("13800138000", pref("devMasterNumber"));
	}

	@Test
	public void refusedPollStopsTheCertificateScreen() {
		Activity check = cell(main, 8);
		((EditText) check.findViewById(R.id.spYear)).setText("2");
		StubServer.nextCommandResult("1");
		check.findViewById(R.id.btnSend).performClick();
		untilToast(text(R.string.method_credential_check_str) + text(R.string.response_send_success));
		// Resetting StubServer after the first poll makes the later polls refused, and the screen
		// reports a failure.
		StubServer.reset();
		untilToast(text(R.string.method_credential_check_str) + text(R.string.fail_str));
		assertTrue(ShadowToast.showedToast(text(R.string.method_credential_check_str) + text(R.string.fail_str)));
		// The poll count is taken after the failure toast; five seconds later it is unchanged, so
		// polling has stopped.
		int polls = StubServer.requests("query_operator_result").size();
		AppRun.run(5000);
		assertEquals(polls, StubServer.requests("query_operator_result").size());
	}

	@Test
	public void deviceRefusalOrBusyRevertsTheFunctionSwitch() {
		final Activity functions = menu(main, 2);
		// Going by the toasts asserted, device reply 2 is a refusal and reply 4 means busy.
		StubServer.nextDeviceReply("2");
		press(functions, R.id.radio_bus_horn_open);
		untilToast(text(R.string.response_device_fail));
		// This checks the latest toast, not just any toast, so no later message replaced it.
		assertEquals(text(R.string.response_device_fail), ShadowToast.getTextOfLatestToast());
		// After the refused open, the switch goes back to close.
		assertTrue(checked(functions, R.id.radio_bus_horn_close));
		StubServer.nextDeviceReply("4");
		press(functions, R.id.radio_lift_window_close);
		untilToast(text(R.string.response_device_mang));
		assertEquals(text(R.string.response_device_mang), ShadowToast.getTextOfLatestToast());
		// After the busy reply, the window switch goes back to open.
		assertTrue(checked(functions, R.id.radio_lift_window_open));
	}
}
