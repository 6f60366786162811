/*
 * Robolectric tests of the gesture lock: setting it from the settings screen, stored in the user's
 * SettingTable row, and checking it at the next login. They also cover the countdown of wrong
 * tries, verification before changing or turning it off, and a reset through the login password
 * dialog. draw turns 3x3 pad indices into one touch stroke, and row reads the stored switch and
 * sequence back.
 */
package com.app.obd.generations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.app.obd.AppRun;
import com.app.obd.control.DatabaseSQL;
import com.app.obd.messagequeue.MessageManager;
import com.app.obd.mode.TableMode;
import com.app.obd.setting.GesturePasswordSettingActivity;
import com.app.obd.setting.SettingActivity;
import com.app.obd.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** J9: the gesture lock, set in the settings, asked at login, turned off or changed after a check, reset through the login password. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {

	@Before
	public void setUp() {
		AppRun.begin();
		// Tests assert that a correct gesture sets Verification, so it starts false.
		Constants.Verification = false;
	}

	/** Draws the points as one stroke on the screen's gesture pad. */
	static void draw(Activity a, int... points) {
		View pad = ((ViewGroup) a.findViewById(R.id.gesture_container)).getChildAt(0);
		// Point p maps to column p%3 and row p/3, centred in its block; with a 300 px width, point
		// 5 lands at x=250, y=150, since y uses the same block size.
		int block = a.getResources().getDisplayMetrics().widthPixels / 3;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, (points[i] % 3) * block + block / 2f, (points[i] / 3) * block + block / 2f, 0));
		}
		int last = points[points.length - 1];
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + points.length, MotionEvent.ACTION_UP, (last % 3) * block + block / 2f, (last / 3) * block + block / 2f, 0));
		// Gives the pad 1.5 s to handle the finished stroke.
		AppRun.run(1500);
	}

	static String[] row() {
		ArrayList<TableMode> rows = new DatabaseSQL("content://com.app.obd.generations.database/SettingTable", AppRun.app())
				.rawquery("select * from SettingTable where UserName='demo' and SettingName='GesturePasswordSwitch'", null);
		assertEquals(1, rows.size());
		// Exactly one row must exist; attributes 3 and 4 hold the switch ("1" when on) and the
		// drawn sequence, such as "01258".
		return new String[] { rows.get(0).getAttribute()[3].toString(), rows.get(0).getAttribute()[4].toString() };
	}

	/** Logs in again through the login screen, which then asks for the gesture. */
	static Activity loginAgain() {
		MessageManager.getClientList().clear();
		// With a gesture set, this login yields the verify screen instead of the main screen, as
		// the tests assert.
		return AppRun.login("demo", "123456");
	}

	/** Sets the gesture on the settings screen as the user does and returns that screen. */
	static Activity setGesture(int... points) {
		Activity main = AppRun.login("demo", "123456");
		assertEquals(StartUpMain.class, main.getClass());
		main.findViewById(R.id.mycenter_layout).performClick();
		Activity settings = AppRun.next(main, 1000);
		settings.findViewById(R.id.gesture_password_layout).performClick();
		Activity lock = AppRun.next(settings, 1000);
		assertEquals(GesturePasswordSettingActivity.class, lock.getClass());
		// The change row stays hidden while no gesture is set.
		assertFalse(lock.findViewById(R.id.modify_gesture_password_layout).isShown());
		lock.findViewById(R.id.image_gesture_password).performClick();
		Activity edit = AppRun.next(lock, 1000);
		assertEquals(GestureEditActivity.class, edit.getClass());
		// The edit screen needs the same stroke twice and finishes after the second.
		draw(edit, points);
		draw(edit, points);
		assertTrue(edit.isFinishing());
		return lock;
	}

	@Test
	public void gestureSetInSettingsIsAskedAtTheNextLogin() {
		setGesture(0, 1, 2, 5, 8);
		assertEquals("1", row()[0]);
		assertEquals("01258", row()[1]);

		Activity verify = loginAgain();
		assertEquals(GestureVerifyActivity.class, verify.getClass());
		draw(verify, 0, 1, 2, 5, 8);
		assertTrue(Constants.Verification);
		assertEquals(StartUpMain.class, AppRun.next(verify, 1000).getClass());
	}

	@Test
	public void wrongGestureCountsDownAndTheFifthClosesTheCheck() {
		setGesture(0, 3, 6, 7, 8);
		Activity verify = loginAgain();
		draw(verify, 0, 1, 2, 5, 8);
		// The first wrong stroke leaves 4 tries in the tip; four more make five, which close the
		// check without starting any screen.
		assertTrue(((TextView) verify.findViewById(R.id.text_tip)).getText().toString().contains("4"));
		assertFalse(verify.isFinishing());
		for (int i = 0; i < 4; i++) {
			draw(verify, 2, 4, 6, 7);
		}
		assertTrue(verify.isFinishing());
		assertFalse(Constants.Verification);
		assertEquals(null, shadowOf(AppRun.app()).getNextStartedActivity());
	}

	@Test
	public void changingAndTurningOffAskForTheGestureFirst() {
		Activity lock = setGesture(0, 1, 2, 5);
		lock.findViewById(R.id.modify_gesture_password_layout).performClick();
		Activity verify = AppRun.next(lock, 1000);
		// Changing needs the current gesture first; the new one, drawn twice, replaces it as
		// "6421".
		draw(verify, 0, 1, 2, 5);
		Activity edit = AppRun.next(verify, 1000);
		assertEquals(GestureEditActivity.class, edit.getClass());
		draw(edit, 6, 4, 2, 1);
		draw(edit, 6, 4, 2, 1);
		assertEquals("6421", row()[1]);

		lock = AppRun.start(GesturePasswordSettingActivity.class, null);
		// With the lock on, the switch opens verification; a correct stroke turns it off, clearing
		// the row to "0" and "" and the static password.
		lock.findViewById(R.id.image_gesture_password).performClick();
		verify = AppRun.next(lock, 1000);
		draw(verify, 6, 4, 2, 1);
		assertTrue(verify.isFinishing());
		assertEquals("0", row()[0]);
		assertEquals("", row()[1]);
		assertEquals("", Constants.GesturePassword);
		// After the screen resumes with the lock off, the same switch goes straight to the edit
		// screen.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(lock);
		lock.findViewById(R.id.image_gesture_password).performClick();
		assertEquals(GestureEditActivity.class, AppRun.next(lock, 1000).getClass());
	}

	@Test
	public void forgottenGestureIsResetWithTheLoginPassword() {
		setGesture(3, 4, 5, 8);
		Activity verify = loginAgain();
		verify.findViewById(R.id.forget_text).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.ed_imei)).setText("654321");
		// A wrong login password only shows Password_error; "123456" opens the edit screen for a
		// new gesture.
		ask.findViewById(R.id.negativeButton).performClick();
		assertEquals(verify.getString(R.string.Password_error), ShadowToast.getTextOfLatestToast());
		((EditText) ask.findViewById(R.id.ed_imei)).setText("123456");
		ask.findViewById(R.id.negativeButton).performClick();
		Activity edit = AppRun.next(verify, 1000);
		assertEquals(GestureEditActivity.class, edit.getClass());
		draw(edit, 0, 4, 8, 7);
		draw(edit, 0, 4, 8, 7);
		assertEquals("0487", row()[1]);
		// After the restart the old stroke fails and only the new "0487" passes.
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(verify);
		draw(verify, 3, 4, 5, 8);
		assertFalse(Constants.Verification);
		draw(verify, 0, 4, 8, 7);
		assertTrue(Constants.Verification);
	}
}
