/*
 * Drives the logged-in main screen through its right menu and the Setting grid into the alarm-log,
 * mileage and control-note screens, then checks both what StubServer recorded and what the screens
 * show. setUp logs in and waits until Constants.CAR_ID names the current car, so every test starts
 * on the main screen with a car chosen. fromSettingGrid, pick and queryAlarms chain together: a
 * grid cell opens a screen, pick fills its two date fields, and the send button starts the query.
 * until and toast advance the app's clock in steps so that replies arriving on other threads are
 * handled before the asserts run.
 */
package com.app.obd.generations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.obd.AppRun;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** J44–J47: alarm log, handling alarms, mileage and the control/alarm notes, from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class QueriesTest {

	/**
	 * The main screen reached in setUp; every queried screen is opened from its menu.
	 */
	private StartUpMain main;

	@Before
	public void setUp() {
		AppRun.begin();
		Activity a = AppRun.start(LoginActivity.class, null);
		((EditText) a.findViewById(R.id.etUserName)).setText("demo");
		((EditText) a.findViewById(R.id.etPsw)).setText("123456");
		a.findViewById(R.id.btnLogin).performClick();
		// Login can pass through several screens, so up to ten hops of 2 s each are followed until
		// the main screen appears; a null from AppRun.next keeps the current screen.
		for (int t = 0; t < 10 && !(a instanceof StartUpMain); t++) {
			Activity n = AppRun.next(a, 2000);
			a = n == null ? a : n;
		}
		// The cast fails here if the main screen never came, which stops the test during setup.
		main = (StartUpMain) a;
		// The car reply arrives after the screen opens, and the control-note test stores its rows
		// under car 10001, so setup waits for this id.
		assertTrue(until(() -> "10001".equals(Constants.CAR_ID)));
	}

	/** Runs the app until the condition holds (replies come on the stand-in's threads), at most 20 s of its clock. */
	private static boolean until(BooleanSupplier c) {
		// 200 steps of 100 ms of app time give the 20 s limit; the condition is checked before
		// each step, so one that already holds costs no time.
		for (int t = 0; t < 200 && !c.getAsBoolean(); t++) {
			AppRun.run(100);
		}
		// The condition is checked once more after the last step, so the caller learns whether it
		// held rather than whether the loop ran out.
		return c.getAsBoolean();
	}

	/**
	 * True once a toast with the given string resource's text was shown, false after the 20 s
	 * limit.
	 */
	private static boolean toast(int res) {
		return until(() -> ShadowToast.showedToast(AppRun.app().getString(res)));
	}

	/** Main screen's right menu → Setting grid → the given cell's screen. */
	private Activity fromSettingGrid(int cell) {
		ListView menu = (ListView) main.findViewById(R.id.id_listview_categories);
		// Row 4 of the right menu opens Setting; StartTest checks the same row order.
		menu.performItemClick(null, 4, 4);
		Activity setting = AppRun.next(main, 1000);
		assertEquals(Setting.class, setting.getClass());
		// The grid is clicked only once AppRun.untilGridIdle returns; the cell numbers used below,
		// 2 for mileage and 3 for the alarm log, are grid positions.
		AppRun.untilGridIdle(setting);
		GridView grid = (GridView) setting.findViewById(R.id.gvSetting);
		grid.performItemClick(null, cell, cell);
		// Returns the screen that the cell started, waiting up to 1 s for it.
		return AppRun.next(setting, 1000);
	}

	/** Taps a date field and confirms the date in the SelectBirthday popup. */
	private void pick(Activity a, int field, int y, int m, int d) {
		a.findViewById(field).performClick();
		// The date field opens a PopupWindow rather than a dialog, so it is taken from the
		// application's shadow as the latest popup.
		PopupWindow popup = shadowOf(AppRun.app()).getLatestPopupWindow();
		((DatePicker) popup.getContentView().findViewById(R.id.datePicker)).updateDate(y, m - 1, d);
		// DatePicker months count from zero, which is why the month is passed as m - 1; for
		// example, a month of 12 becomes 11. Confirming copies the chosen date into the field.
		popup.getContentView().findViewById(R.id.btnConfirm).performClick();
		// This gives the confirm handler time to fill the field before the next pick or send.
		AppRun.run(200);
	}

	/**
	 * Opens grid cell 3, fills the start date before the end date and sends. The caller either
	 * follows to the result screen or checks that the query was refused.
	 */
	private Activity queryAlarms(int y1, int m1, int d1, int y2, int m2, int d2) {
		Activity log = fromSettingGrid(3);
		assertEquals(QueryAlarmLogActivity.class, log.getClass());
		pick(log, R.id.etStartDate, y1, m1, d1);
		pick(log, R.id.etEndDate, y2, m2, d2);
		log.findViewById(R.id.btnSend).performClick();
		return log;
	}

	@Test
	public void alarmLogListsTheAlarmsOfTheRangeWithTheirTypes() {
		Activity log = queryAlarms(2026, 12, 15, 2026, 12, 16);
		// The result screen follows only after the reply, so up to 20 s are allowed.
		Activity result = AppRun.next(log, 20000);
		assertEquals(QueryAlarmResultActivity.class, result.getClass());
		AppRun.run(300);
		// The start date goes out as midnight of the picked day, in the startime field of the
		// first query_dev_alarminfo request.
		assertEquals("2026-12-15 00:00:00", StubServer.requests("query_dev_alarminfo").get(0).get("startime").getAsString());
		assertEquals(3, ((ListView) result.findViewById(R.id.lvMethod)).getAdapter().getCount());
		List<String> shown = AppRun.texts(result.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Overspeed alarm"));
		assertTrue(shown.toString(), shown.contains("Power-off alarm"));
		assertTrue(shown.toString(), shown.contains("Vibration alarm"));
		assertTrue(shown.contains("Unhandled"));
	}

	@Test
	public void handlingOneAlarmThenAllShowsThemHandled() {
		// This range is one day wider than the previous test's, and it yields five rows instead of
		// three.
		Activity result = AppRun.next(queryAlarms(2026, 12, 15, 2026, 12, 17), 20000);
		AppRun.run(300);
		ListView list = (ListView) result.findViewById(R.id.lvMethod);
		assertEquals(5, list.getAdapter().getCount());
		// Tapping the first row's status opens the handling dialog; its remark field reuses the id
		// etPsw.
		list.getChildAt(0).findViewById(R.id.tvStatus).performClick();
		AlertDialog deal = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) deal.findViewById(R.id.etPsw)).setText("seen");
		deal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The result is not asserted here: if the refresh never comes, the request and text checks
		// below fail instead.
		until(() -> AppRun.texts(result.getWindow().getDecorView()).contains("Handled"));
		// The first row is alarm 5006, so the single-alarm request carries that id together with
		// the typed remark.
		assertEquals("5006", StubServer.requests("deal_alarminfo").get(0).get("alarm_id").getAsString());
		assertEquals("seen", StubServer.requests("deal_alarminfo").get(0).get("alarm_remark").getAsString());
		List<String> shown = AppRun.texts(result.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Handled") && shown.contains("Unhandled"));
		// the refresh asks for the queried range again and splits 5004's two codes as before
		assertEquals(5, list.getAdapter().getCount());

		// The title's right button handles all the alarms still listed as unhandled, in one
		// request.
		result.findViewById(R.id.btnTitleRight).performClick();
		AlertDialog all = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) all.findViewById(R.id.etGap)).setText("all seen");
		all.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> !AppRun.texts(result.getWindow().getDecorView()).contains("Unhandled"));
		// only the alarms still unhandled after the first refresh are sent again
		assertEquals("5005,5004,5003,", StubServer.requests("deal_all_alarminfo").get(0).get("alarm_id_arr").getAsString());
		shown = AppRun.texts(result.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Handled") && !shown.contains("Unhandled"));
	}

	@Test
	public void startAfterEndIsRefusedWithoutAQuery() {
		// The start date is after the end date, so the screen must refuse the query before sending
		// anything.
		Activity log = queryAlarms(2026, 12, 17, 2026, 12, 13);
		// Half a second of app time would be enough for a request to go out if the check let one
		// through.
		AppRun.run(500);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.error_time)));
		assertTrue(StubServer.requests("query_dev_alarminfo").isEmpty());
		// Null means the log screen started no result screen.
		assertNull(shadowOf(log).getNextStartedActivity());
	}

	@Test
	public void emptyRangeSaysNoRecords() {
		// With no alarms in the range, the app shows the no-records toast and stays on the log
		// screen.
		Activity log = queryAlarms(2026, 11, 1, 2026, 11, 30);
		assertTrue(toast(R.string.Did_not_information));
		assertEquals("2026-11-01 00:00:00", StubServer.requests("query_dev_alarminfo").get(0).get("startime").getAsString());
		// Exactly one request is recorded, so the empty reply caused no second query.
		assertEquals(1, StubServer.requests("query_dev_alarminfo").size());
		assertNull(shadowOf(log).getNextStartedActivity());
	}

	/**
	 * Opens cell 2, queries a three-day range and waits until the list has an adapter;
	 * mileageFailureClearsTheListAndSaysNoData shows that a failed reply leaves the adapter null.
	 */
	private Activity queryMileage() {
		Activity q = fromSettingGrid(2);
		assertEquals(QueryDistanceActivity.class, q.getClass());
		pick(q, R.id.etStartDate, 2026, 12, 13);
		pick(q, R.id.etEndDate, 2026, 12, 15);
		q.findViewById(R.id.btnSend).performClick();
		assertTrue(until(() -> ((ListView) q.findViewById(R.id.lvDistanceResult)).getAdapter() != null));
		AppRun.run(300);
		return q;
	}

	@Test
	public void mileageShowsDailyRowsAndTotal() {
		Activity q = queryMileage();
		// There is one row for each day of the three-day range.
		assertEquals(3, ((ListView) q.findViewById(R.id.lvDistanceResult)).getAdapter().getCount());
		// The total row is visible only when there are rows to sum.
		assertTrue(q.findViewById(R.id.trTotalMile).isShown());
		List<String> shown = AppRun.texts(q.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("85.3") && shown.contains("32.3") && shown.contains("2026-12-14"));
		// an empty range shows its own total, not the previous one
		pick(q, R.id.etStartDate, 2026, 12, 1);
		pick(q, R.id.etEndDate, 2026, 12, 5);
		q.findViewById(R.id.btnSend).performClick();
		// The wait ends when the adapter is empty, not when it is null, so an empty range still
		// gets an adapter.
		assertTrue(until(() -> ((ListView) q.findViewById(R.id.lvDistanceResult)).getAdapter().getCount() == 0));
		// The total reads 0.0 for the empty range rather than keeping the earlier sum.
		assertEquals("0.0", ((TextView) q.findViewById(R.id.tvTotalMile)).getText().toString());
	}

	@Test
	public void mileageFailureClearsTheListAndSaysNoData() {
		Activity q = queryMileage();
		// Replacing the stored token makes the next query fail on the server side.
		ConfigTools.setConfigValue("token", "expired");
		q.findViewById(R.id.btnSend).performClick();
		assertTrue(toast(R.string.No_data));
		// The failure sets the adapter back to null and hides the total row, instead of keeping
		// the previous query's rows.
		assertNull(((ListView) q.findViewById(R.id.lvDistanceResult)).getAdapter());
		assertFalse(q.findViewById(R.id.trTotalMile).isShown());
	}

	@Test
	public void controlNotesListTheCarsRowsOfTheKindAndDates() {
		// The kind labels come from string resources so that the stored rows match the screen's
		// filter text.
		String alarm = main.getString(R.string.alarm_str), control = main.getString(R.string.control_str);
		// Of the four rows below, only the first is an alarm of car 10001 inside the picked range:
		// the lock is a control, the overspeed alarm falls after the end date and the parking
		// alarm belongs to another car.
		main.InsertContent("10001", alarm, "Vibration alarm", "2026-12-15 10:00:00");
		main.InsertContent("10001", control, "Lock", "2026-12-16 09:00:00");
		main.InsertContent("10001", alarm, "Overspeed alarm", "2026-12-20 08:00:00");
		main.InsertContent("10006", alarm, "Parking alarm", "2026-12-16 11:00:00");
		QueryControlNoteActivity notes = AppRun.start(QueryControlNoteActivity.class, null);
		// The alarm radio button selects the kind that the query filters by.
		notes.findViewById(R.id.rb_alarm).performClick();
		pick(notes, R.id.etStartDate, 2026, 12, 15);
		pick(notes, R.id.etEndDate, 2026, 12, 17);
		notes.findViewById(R.id.btnSend).performClick();
		Activity grid = AppRun.next(notes, 2000);
		assertEquals(GridActivity.class, grid.getClass());
		AppRun.run(300);
		ListView lv = (ListView) grid.findViewById(R.id.lv);
		// The single row shows that kind, car and date range are all applied.
		assertEquals(1, lv.getAdapter().getCount());
		List<String> shown = AppRun.texts(lv);
		assertTrue(shown.toString(), shown.contains("Vibration alarm") && shown.contains("2026-12-15 10:00:00"));
		// A non-null child shows that the row was laid out, not just counted by the adapter.
		assertNotNull(lv.getChildAt(0));
	}
}
