/*
 * Covers starting the app: the splash screen with no stored login, the main screen's pager and
 * controls, the right menu's targets with the exit confirmation, and a second login into an
 * account without cars. Each test starts from AppRun.begin. Started screens are read as Intents
 * from the application's shadow rather than followed, so one screen can fire several starts in a
 * row.
 */
package com.app.obd.generations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.app.obd.AppRun;
import com.app.obd.app.TjbApp;
import com.app.obd.setting.AboutSettingActivity;
import com.app.obd.setting.SettingActivity;
import com.app.obd.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AppRun.begin();
	}

	@Test
	public void noStoredLoginOpensTheLoginScreen() {
		Activity splash = AppRun.start(SplashActivity.class, null);
		// follow waits up to 5 s for the splash to hand over to the next screen.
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

	@Test
	public void rightMenuOpensItsScreensAndExitAsksFirst() {
		StartUpMain main = AppRun.start(StartUpMain.class, null);
		ListView rows = (ListView) main.findViewById(R.id.id_listview_categories);
		// Rows 2 and 3 are expected to start nothing here; once CAR_ID is set below, they open
		// their screens.
		Class<?>[] screens = { Carlist.class, LocationGoogle.class, null, null, Setting.class, AboutSettingActivity.class };
		for (int i = 0; i < screens.length; i++) {
			rows.performItemClick(null, i, i);
			// getNextStartedActivity also removes the Intent it returns, so each row's check sees
			// only its own start.
			Intent opened = shadowOf(AppRun.app()).getNextStartedActivity();
			assertEquals(screens[i] == null ? null : screens[i].getName(), opened == null ? null : opened.getComponent().getClassName());
		}
		Constants.CAR_ID = "1001";
		rows.performItemClick(null, 2, 2);
		assertEquals(Car_Fuction_Setting_Activity.class.getName(), shadowOf(AppRun.app()).getNextStartedActivity().getComponent().getClassName());
		rows.performItemClick(null, 3, 3);
		assertEquals(StateSwitchActivity.class.getName(), shadowOf(AppRun.app()).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.mycenter_layout).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(AppRun.app()).getNextStartedActivity().getComponent().getClassName());

		// Exit first shows a dialog: the screen is not finishing until the dialog's negative
		// button is pressed.
		main.findViewById(R.id.menu_exit_button).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertFalse(main.isFinishing());
		ask.findViewById(R.id.negativeButton).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void carlessAccountAfterAnotherHasNoCurrentCar() {
		// A login with cars is followed by one into an account without cars, so what the first
		// left behind must be cleared.
		DeviceSettingsTest.login();
		Activity a = AppRun.login("13700137000", "cn0000");
		for (int i = 0; i < 5 && !(a instanceof StartUpMain); i++) {
			a = AppRun.follow(a, 5000);
		}
		// Waits for the app's car list to be emptied after the second login.
		DeviceSettingsTest.until(() -> ((TjbApp) AppRun.app()).getList().isEmpty());
		// With no current car, the title is empty.
		assertEquals("", ((TextView) a.findViewById(R.id.car_tvTitleText)).getText().toString());
		ListView rows = (ListView) a.findViewById(R.id.id_listview_categories);
		rows.performItemClick(null, 2, 2);
		rows.performItemClick(null, 3, 3);
		// Rows 2 and 3 start nothing without a car; they show the toast_1 message instead.
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
		assertTrue(ShadowToast.showedToast(a.getString(R.string.toast_1)));
	}
}
