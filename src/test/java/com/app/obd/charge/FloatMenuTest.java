/*
 * Taps the floating button with raw touch events and checks its popup menu. The first item leads
 * to CompanyPhone, whose call button starts a tel: intent. The second item leads to
 * ServiceCarActivity. The popup and its shown flag are static fields of MyFloatView, shared by
 * every instance and test, so setUp resets the flag.
 */
package com.app.obd.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.app.obd.AppRun;
import com.app.obd.generations.R;
import com.app.obd.generations.ServiceCarActivity;
import com.app.obd.generations.StartUpMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J59: pressing the floating button shows its menu; the items open CompanyPhone and ServiceCarActivity. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

	@Before
	public void setUp() {
		AppRun.begin();
		// Static, so without this reset a value left by an earlier test would change what the
		// first press does.
		MyFloatView.isShowed = false;
	}

	/**
	 * Sends a down at (10, 10), then an up 50 ms later at the same point. Using dispatchTouchEvent
	 * rather than performClick runs the view's own touch handling.
	 */
	static void press(MyFloatView button) {
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void floatingMenuOpensCompanyPhoneAndTheServiceList() {
		StartUpMain main = AppRun.start(StartUpMain.class, null);
		MyFloatView button = new MyFloatView(main);
		press(button);
		assertTrue(MyFloatView.popWindow.isShowing());
		MyFloatView.popWindow.getContentView().findViewById(R.id.company_phone).performClick();
		assertFalse(MyFloatView.popWindow.isShowing());
		Activity phone = AppRun.next(main, 1000);
		assertEquals(CompanyPhone.class, phone.getClass());
		phone.findViewById(R.id.dadianhua).performClick();
		// The dial intent's data must be tel: followed by digits only.
		assertTrue(shadowOf(phone).getNextStartedActivity().getDataString().matches("tel:\\d+"));

		press(button);
		assertTrue(MyFloatView.isShowed);
		MyFloatView.popWindow.getContentView().findViewById(R.id.baojing).performClick();
		assertEquals(ServiceCarActivity.class, AppRun.next(main, 1000).getClass());
		assertFalse(MyFloatView.isShowed);
	}
}
