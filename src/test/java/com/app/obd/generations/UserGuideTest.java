/*
 * Opens the user guide, checks its pages, dots and image, then jumps to the third page and taps
 * its start button, which must finish the screen with RESULT_OK.
 */
package com.app.obd.generations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.obd.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11: the user guide shows its pages and the start button ends it with RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class UserGuideTest {

	@Test
	public void guidePagesEndWithTheStartButton() {
		UserGuide guide = AppRun.start(UserGuide.class, null);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vpPager);
		assertEquals(4, pager.getAdapter().getCount());
		// There are four pages but only three dots.
		assertEquals(3, ((ViewGroup) guide.findViewById(R.id.llDots)).getChildCount());
		assertNotNull(((ImageView) guide.findViewById(R.id.ivGuide)).getDrawable());

		// Page index 2 is the one that shows the start button; passing false skips the smooth
		// scroll.
		pager.setCurrentItem(2, false);
		AppRun.run(300);
		assertTrue(guide.findViewById(R.id.btnStart).isShown());
		guide.findViewById(R.id.btnStart).performClick();
		assertTrue(guide.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
	}
}
