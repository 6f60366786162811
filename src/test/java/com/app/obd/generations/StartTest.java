package com.app.obd.generations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.app.obd.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AppRun.grantPermissions();
	}

	@Test
	public void noStoredLoginOpensTheLoginScreen() {
		Activity splash = AppRun.start(SplashActivity.class, null);
		Activity shown = AppRun.follow(splash, 5000);
		assertEquals(LoginActivity.class, shown.getClass());
		assertNotNull(shown.findViewById(R.id.btnLogin));
		assertTrue(shown.findViewById(R.id.etUserName).isShown());
	}

	@Test
	public void mainScreenShowsItsPagesAndMenu() {
		StartUpMain main = AppRun.start(StartUpMain.class, null);
		AppRun.run(500);
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertNotNull(main.findViewById(R.id.img_lockId));
		assertNotNull(main.findViewById(R.id.id_listview_categories));
		assertNotNull(main.findViewById(R.id.menu_exit_button));
	}
}
