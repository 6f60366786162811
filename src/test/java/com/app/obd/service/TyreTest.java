/*
 * Opens the tyre settings screen from the main screen's tyre button and tests its three tabs. The
 * first tab saves pressure and temperature limits to the device and the shared TaiYaModel. The
 * second stores dragged tyre positions in the model and in TaiYaTable, and reads them back. The
 * third runs sensor learning, which ends in success or failure depending on StubServer's device
 * reply. All three share the static TjbApp.taiyaModel, so setUp replaces it before each test.
 */
package com.app.obd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.obd.AppRun;
import com.app.obd.app.TjbApp;
import com.app.obd.db.RecorderContentProvider;
import com.app.obd.generations.R;
import com.app.obd.generations.StartUpMain;
import com.app.obd.generations.TaiYaSettingActivity;
import com.app.obd.model.TaiYaModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** J53 tyre limits, J54 tyre positions, J55 sensor learning: the tyre screen opened from the tyre page. */
@RunWith(RobolectricTestRunner.class)
public class TyreTest {

	@Before
	public void setUp() {
		RemoteRun.begin();
		// A new model per test keeps limits or positions left by an earlier test out of the
		// assertions on TjbApp.taiyaModel.
		TjbApp.taiyaModel = new TaiYaModel();
	}

	/**
	 * The tyre screen must be the next activity started within 1000 of the tap. run(300) lets the
	 * chosen tab's content settle before the test uses it.
	 */
	private static Activity tyreScreen(int tab) {
		StartUpMain main = RemoteRun.main();
		main.findViewById(R.id.img_taiya_setting).performClick();
		Activity screen = AppRun.next(main, 1000);
		assertEquals(TaiYaSettingActivity.class, screen.getClass());
		screen.findViewById(tab).performClick();
		AppRun.run(300);
		return screen;
	}

	/**
	 * An exact text match, for RemoteRun.waitFor.
	 */
	private static Callable<Boolean> shows(final TextView view, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		};
	}

	@Test
	public void savedLimitsGoToTheDeviceAndAreKept() {
		final Activity screen = tyreScreen(R.id.layout_tab1);
		((SeekBar) screen.findViewById(R.id.seekbar_front_high_P)).setProgress(60);
		// The only change before saving is the front-high seek bar at 60, so every other limit
		// keeps the value the screen gave it.
		screen.findViewById(R.id.btn_taiya_save).performClick();
		assertTrue(RemoteRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.getString(R.string.response_device_success).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000));
		// The limits go out as a single udp command whose code is compared in full. The model then
		// holds front-high 3.2, back-low 1.8 and high temperature 75.
		assertEquals("C1053939655F82", StubServer.requests("udp").get(0).get("code").getAsString());
		assertEquals(3.2, TjbApp.taiyaModel.getFrontHighPressure(), 0.001);
		assertEquals(1.8, TjbApp.taiyaModel.getBackLowPressure(), 0.001);
		assertEquals(75, TjbApp.taiyaModel.getHighTemperature());
	}

	@Test
	public void draggedTyreSwapsPositionsThatAreSavedAndReadBack() {
		Activity screen = tyreScreen(R.id.layout_tab2);
		// The drag happens between two img_lock taps. Model and table are checked only after the
		// second tap.
		screen.findViewById(R.id.img_lock).performClick();
		View frontLeft = screen.findViewById(R.id.rl_luntai_front_leftId), frontRight = screen.findViewById(R.id.rl_luntai_front_rightId);
		int[] from = new int[2], to = new int[2];
		frontLeft.getLocationOnScreen(from);
		frontRight.getLocationOnScreen(to);
		long t = SystemClock.uptimeMillis();
		// DOWN lands 5 px inside the front-left tyre. UP lands over the front-right tyre's
		// vertical middle, so the drop hits that tyre.
		frontLeft.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0] + 5, from[1] + 5, 0));
		frontLeft.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to[0] + 5, to[1] + frontRight.getHeight() / 2, 0));
		screen.findViewById(R.id.img_lock).performClick();
		// "5,1,9,13" means the front-left and front-right tags are now "5" and "1", as the
		// read-back below confirms.
		assertEquals("5,1,9,13", TjbApp.taiyaModel.getTaiYaPosition());
		Cursor c = RecorderContentProvider.DatabaseHelper.getReadableDatabase()
				.rawQuery("select Tai_Position from TaiYaTable where Car_ID = ?", new String[] { "10001" });
		assertTrue(c.moveToFirst());
		assertEquals("5,1,9,13", c.getString(0));
		c.close();

		// With a fresh model, switching to tab 1 and back makes tab 2 rebuild its positions. The
		// tags checked next can then only come from what was stored.
		TjbApp.taiyaModel = new TaiYaModel();
		screen.findViewById(R.id.layout_tab1).performClick();
		screen.findViewById(R.id.layout_tab2).performClick();
		AppRun.run(300);
		assertEquals("5", screen.findViewById(R.id.rl_luntai_front_leftId).getTag());
		assertEquals("1", screen.findViewById(R.id.rl_luntai_front_rightId).getTag());
	}

	@Test
	public void sensorLearningEndsInSuccessOrFailureFromTheDevice() {
		Activity screen = tyreScreen(R.id.layout_tab3);
		screen.findViewById(R.id.img_luntai_front_left).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Learning starts only when the dialog is confirmed. The front-left tyre gives code
		// "C2020100" and a value of "100/ 100" on success.
		dialog.findViewById(R.id.txt_confirm).performClick();
		TextView content = (TextView) dialog.findViewById(R.id.txt_content);
		assertTrue(RemoteRun.waitFor(shows(content, screen.getString(R.string.xuexi_complete)), 5000));
		assertEquals("C2020100", StubServer.requests("udp").get(0).get("code").getAsString());
		assertEquals("100/ 100", ((TextView) dialog.findViewById(R.id.txt_value)).getText().toString());
		dialog.findViewById(R.id.txt_cancel).performClick();

		// Reply "2" makes the next learning fail. The back-right command differs from the
		// front-left one only in its fifth and sixth characters, "04" against "01".
		StubServer.nextDeviceReply("2");
		screen.findViewById(R.id.img_luntai_back_right).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.txt_confirm).performClick();
		content = (TextView) dialog.findViewById(R.id.txt_content);
		assertTrue(RemoteRun.waitFor(shows(content, screen.getString(R.string.xuexi_send_failed)), 5000));
		assertEquals("C2020400", StubServer.requests("udp").get(1).get("code").getAsString());
		// After 3000 more, the dialog must still show the failure text.
		AppRun.run(3000);
		assertEquals(screen.getString(R.string.xuexi_send_failed), content.getText().toString());
	}
}
