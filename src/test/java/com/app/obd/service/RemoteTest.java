/*
 * Drives the remote-control screen of StartUpMain against StubServer and checks what each action
 * sends, shows and stores. Commands go out as "udp" requests. Polling goes through query_OBD and
 * query_dev_gpsdata. Alarms come from StubServer.raiseAlarm and are acknowledged with
 * deal_alarminfo. Results are read from the recorded requests, from view backgrounds, from the
 * static Constants flags and from OrderTable rows. Many steps click and then poll with
 * RemoteRun.waitFor, which returns false if its condition is not met within the given limit.
 */
package com.app.obd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.obd.AppRun;
import com.app.obd.db.RecorderContentProvider;
import com.app.obd.generations.QueryAlarmResultActivity;
import com.app.obd.generations.R;
import com.app.obd.generations.StartUpMain;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** J48 remote commands, J49 car state, J50 alarm push, J52 GPS arming; the state bits, an offline car and a command time-out. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

	@Before
	public void setUp() {
		// Several tests read StubServer.requests("udp").get(0) as their own first command, so they
		// rely on this per-test start leaving no requests recorded from an earlier test.
		RemoteRun.begin();
	}

	/**
	 * The condition passes once at least n udp requests are recorded. Under waitFor, a false
	 * result means fewer than n arrived before the limit.
	 */
	private static Callable<Boolean> udpSent(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return StubServer.requests("udp").size() >= n;
			}
		};
	}

	/**
	 * Joins the car's OrderTable rows in cursor order as "State:Content;". Rows (Control, Unlock)
	 * and (Alarm, X) give "Control:Unlock;Alarm:X;", and a car with no rows gives "". The cursor
	 * is closed before returning.
	 */
	private static String notes(String carId) {
		Cursor c = RecorderContentProvider.DatabaseHelper.getReadableDatabase()
				.rawQuery("select State, Content from OrderTable where Car_ID = ?", new String[] { carId });
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getString(0)).append(':').append(c.getString(1)).append(';');
		}
		c.close();
		return sb.toString();
	}

	@Test
	public void unlockButtonSendsTheCommandPlaysItsSoundShowsTheStateAndNotesIt() {
		final StartUpMain main = RemoteRun.main();
		// The lock image starts at lock_bg, so the later change to unlock_bg can only come from
		// the click.
		assertEquals(R.drawable.lock_bg, RemoteRun.background(main.findViewById(R.id.lock_bg_image)));

		main.findViewById(R.id.btn_UnlockId).performClick();
		AppRun.run(100);
		assertTrue(RemoteRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return RemoteRun.background(main.findViewById(R.id.lock_bg_image)) == R.drawable.unlock_bg;
			}
		}, 5000));
		// The unlock is the first udp request: the device serial, the unlock code and a 12-digit
		// time string.
		JsonObject sent = StubServer.requests("udp").get(0);
		assertEquals("862800050010001", sent.get("sn").getAsString());
		assertEquals(Constants.data1_unlock, sent.get("code").getAsString());
		assertTrue(sent.get("time").getAsString().matches("\\d{12}"));
		// The service's private SoundPool field "sp" is read by reflection, so Robolectric's
		// shadow can say which resource was played.
		SoundPool sounds = ReflectionHelpers.getField(RemoteRun.service(BlueToothControlService.class), "sp");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.lock));
		assertFalse(Constants.Door_lock);
		// contains rather than equals, so other notes for the car do not fail the check.
		assertTrue(notes("10001").contains("Control:Unlock;"));
	}

	@Test
	public void twoQuickCommandsEachSendTheirOwnCode() {
		StartUpMain main = RemoteRun.main();
		main.findViewById(R.id.btn_UnlockId).performClick();
		main.findViewById(R.id.img_lockId).performClick();
		// Both clicks happen with no wait between them. The codes are compared as sets because the
		// two requests may arrive in either order.
		assertTrue(RemoteRun.waitFor(() -> StubServer.requests("udp").size() == 2, 5000));
		List<JsonObject> sent = StubServer.requests("udp");
		assertEquals(new HashSet<String>(Arrays.asList(Constants.data1_unlock, Constants.data1_lock)),
				new HashSet<String>(Arrays.asList(sent.get(0).get("code").getAsString(), sent.get(1).get("code").getAsString())));
	}

	@Test
	public void pollingShowsDoorsLocksEngineTrunkWindowsAndTheTrip() {
		StartUpMain main = RemoteRun.main();
		// The fix is set before the tab opens, so the first query_dev_gpsdata poll can find it.
		// run(31000) advances the app far enough that both poll requests have been made before the
		// views are checked.
		StubServer.addFix("10001", 22.5432, 114.0580, 0, "0");
		main.changeTab(2);
		AppRun.run(31000);
		assertFalse(StubServer.requests("query_OBD").isEmpty());
		assertFalse(StubServer.requests("query_dev_gpsdata").isEmpty());
		assertEquals(R.drawable.lock_bg, RemoteRun.background(main.findViewById(R.id.lock_bg_image)));
		assertEquals(R.drawable.front_left_close, RemoteRun.background(main.findViewById(R.id.front_left_door)));
		assertEquals(R.drawable.back_right_close, RemoteRun.background(main.findViewById(R.id.back_right_door)));
		assertEquals(R.drawable.trunk_close, RemoteRun.background(main.findViewById(R.id.trunk_image)));
		assertEquals(R.drawable.left_front_window, RemoteRun.background(main.findViewById(R.id.left_front_window)));
		assertEquals(View.GONE, main.findViewById(R.id.engine_image).getVisibility());
		assertEquals(R.drawable.main_car_online, RemoteRun.background(main.findViewById(R.id.state_image)));
		// The texts are checked exactly, unit included: volts with a space, the Km string straight
		// after the mileage, and "L" straight after the fuel figure.
		assertEquals("12.3 V", ((TextView) main.findViewById(R.id.power_text)).getText().toString());
		assertEquals("18372.2" + main.getString(R.string.Km), ((TextView) main.findViewById(R.id.licheng_text)).getText().toString());
		assertEquals("44L", ((TextView) main.findViewById(R.id.shenyuyouliangzt)).getText().toString());
	}

	@Test
	public void alarmIsNotifiedLightsTheIconAndItsTapAcknowledges() {
		// The alarm is raised before the main screen opens. The id it returns is expected as the
		// icon's tag, and code "4" maps to the burglar drawable and text.
		String id = StubServer.raiseAlarm("10001", "4");
		StartUpMain main = RemoteRun.main();
		View icon = main.findViewById(R.id.baojing_image);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(id, icon.getTag());
		assertEquals(R.drawable.baojing_fangdaoqi, shadowOf(((android.widget.ImageView) icon).getDrawable()).getCreatedFromResId());
		// An exact match, so the alarm must be noted once and be the only OrderTable row for the
		// car.
		assertEquals("Alarm:" + main.getString(R.string.Burglar_alarm) + ";", notes("10001"));

		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertTrue(shadowOf(shown.get(0)).getContentText().toString().contains(main.getString(R.string.Burglar_alarm)));
		// The notification's content intent is pulled from its shadow and must start
		// QueryAlarmResultActivity.
		android.content.Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(QueryAlarmResultActivity.class.getName(), open.getComponent().getClassName());
		assertNotNull(AppRun.start(QueryAlarmResultActivity.class, open));

		// Tapping the icon hides it as INVISIBLE, not GONE, and sends exactly one deal_alarminfo
		// with the icon's alarm id and remark "1".
		icon.performClick();
		AppRun.run(1000);
		assertEquals(View.INVISIBLE, icon.getVisibility());
		List<JsonObject> deal = StubServer.requests("deal_alarminfo");
		assertEquals(1, deal.size());
		assertEquals(id, deal.get(0).get("alarm_id").getAsString());
		assertEquals("1", deal.get(0).get("alarm_remark").getAsString());

		// a new removal alarm (code 12): its notification opens the day's list with it
		StubServer.raiseAlarm("10001", "12");
		final String removal = main.getString(R.string.Alarm_remove);
		// Exactly one notification is expected afterwards, and it must carry the removal text.
		AppRun.run(30000);
		assertTrue(RemoteRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<Notification> n = shadowOf(nm).getAllNotifications();
				return n.size() == 1 && shadowOf(n.get(0)).getContentText().toString().contains(removal);
			}
		}, 20000));
		open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		QueryAlarmResultActivity list = AppRun.start(QueryAlarmResultActivity.class, open);
		assertTrue(AppRun.texts(list.getWindow().getDecorView()).contains(removal));
	}

	@Test
	public void gpsArmingSwitchIsKeptAndArmsTheCarOnLock() {
		StartUpMain main = RemoteRun.main();
		// The switch is worked with a raw ACTION_UP at (5, 5) rather than performClick. The state
		// is saved under "gps_fd_state" in ConfigTools.
		main.findViewById(R.id.gps_fd_image).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(ConfigTools.getConfigValue("gps_fd_state", false));
		assertEquals(R.drawable.checkbox_on, RemoteRun.background(main.findViewById(R.id.gps_fd_image)));
		main.findViewById(R.id.img_lockId).performClick();
		AppRun.run(1000);
		// With arming on, a lock sends one SetDevATAAndOil request with params "F1" for the car,
		// besides the udp lock command.
		List<JsonObject> defense = StubServer.requests("SetDevATAAndOil");
		assertEquals(1, defense.size());
		assertEquals("F1", defense.get(0).get("params").getAsString());
		assertEquals("10001", defense.get(0).get("dev_id").getAsString());
	}

	@Test
	public void stateBitsDecodeToDoorsWindowsEngineAndTrunk() {
		StartUpMain main = RemoteRun.main();
		// byte0: engine (b2), right-front door open (b6); byte1: ACC, trunk open (b5), unlocked; byte6: right-rear window open (b7)
		RemoteRun.service(BlueToothControlService.class).dataParsing(999999999999L, "4421000000008000");
		AppRun.run(500);
		assertTrue(Constants.Engine_state);
		assertTrue(Constants.trunk_State);
		assertFalse(Constants.Door_lock);
		assertFalse(Constants.right_f_door);
		assertTrue(Constants.left_f_door);
		assertFalse(Constants.right_b_state);
		assertTrue(Constants.right_f_state);
		// The views must agree with the flags: engine shown, trunk open, unlocked, the right-front
		// door open, the left-front door closed and the right-rear window open.
		assertEquals(View.VISIBLE, main.findViewById(R.id.engine_image).getVisibility());
		assertEquals(R.drawable.trunk_open, RemoteRun.background(main.findViewById(R.id.trunk_image)));
		assertEquals(R.drawable.unlock_bg, RemoteRun.background(main.findViewById(R.id.lock_bg_image)));
		assertEquals(R.drawable.front_right_open, RemoteRun.background(main.findViewById(R.id.front_right_door)));
		assertEquals(R.drawable.front_left_close, RemoteRun.background(main.findViewById(R.id.front_left_door)));
		assertEquals(R.drawable.right_back_window_k, RemoteRun.background(main.findViewById(R.id.right_back_window)));
	}

	@Test
	public void offlineCarGetsNoCommandAndShowsOffline() {
		// The car is marked offline before the main screen opens.
		StubServer.setOnline("10001", false);
		StartUpMain main = RemoteRun.main();
		main.findViewById(R.id.btn_UnlockId).performClick();
		main.findViewById(R.id.img_lockId).performClick();
		// Both buttons are clicked, yet no udp request may appear within 1500.
		assertFalse(RemoteRun.waitFor(udpSent(1), 1500));
		assertEquals(R.drawable.main_car_notonline, RemoteRun.background(main.findViewById(R.id.state_image)));
		// The state image shows offline and the lock background shows unlock_bg.
		assertEquals(R.drawable.unlock_bg, RemoteRun.background(main.findViewById(R.id.lock_bg_image)));
	}

	@Test
	public void commandWithoutDeviceAnswerTimesOutAsFailed() {
		StartUpMain main = RemoteRun.main();
		// The stub's next device reply is set to "0". The trunk command is still sent as udp, and
		// the app must then report it as failed.
		StubServer.nextDeviceReply("0");
		main.findViewById(R.id.btnOpenTrunkId).performClick();
		assertTrue(RemoteRun.waitFor(udpSent(1), 3000));
		assertEquals(Constants.data1_open_trunk, StubServer.requests("udp").get(0).get("code").getAsString());
		final String failed = main.getString(R.string.instructions_open) + main.getString(R.string.response_send_fail);
		// The wait is long (25000) because the failure toast appears only once the command has
		// gone unanswered.
		assertTrue(RemoteRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return failed.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 25000));
		// The trunk image keeps trunk_close after the failure.
		assertEquals(R.drawable.trunk_close, RemoteRun.background(main.findViewById(R.id.trunk_image)));
	}
}
