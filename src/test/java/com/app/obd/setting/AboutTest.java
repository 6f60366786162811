/*
 * Tests the About screen, opened through the main screen's right menu. With a newer version on
 * StubServer, tapping the update row shows an offer dialog whose notes have a line break after
 * each ";". Accepting it starts DownloadService, which saves the file under TjbApp.savePath. With
 * a version of 0, nothing is offered or started. The three info rows each open their own screen
 * with its title.
 */
package com.app.obd.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.app.obd.AppRun;
import com.app.obd.app.TjbApp;
import com.app.obd.charge.CompanyProfile_;
import com.app.obd.charge.VersionIntroduce;
import com.app.obd.generations.DescriptionActivity;
import com.app.obd.generations.R;
import com.app.obd.generations.StartUpMain;
import com.app.obd.service.DownloadService;
import com.app.obd.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J12: About checks the version on the stand-in, offers a newer one and downloads it; its rows open the info screens. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Before
	public void setUp() throws Exception {
		AppRun.begin();
		// noUpdateReplyOffersNothing checks that this URL is still "" afterwards, so each test
		// sets it here.
		Constants.APK_DOWNLOAD_URL = "";
	}

	/** Opens About from the main screen's right menu, as the user does. */
	static Activity openAbout() {
		StartUpMain main = AppRun.start(StartUpMain.class, null);
		((ListView) main.findViewById(R.id.id_listview_categories)).performItemClick(null, 5, 5);
		Activity about = AppRun.next(main, 1000);
		assertEquals(AboutSettingActivity.class, about.getClass());
		// run(1500) lets the screen's own version check finish. Clearing the started services
		// leaves getNextStartedService with only what the test's taps start.
		AppRun.run(1500);
		shadowOf(AppRun.app()).clearStartedServices();
		return about;
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		StubServer.setVersion(3, "Faster start;Fixes");
		Activity about = openAbout();
		assertEquals(about.getString(R.string.new_version_string) + "IL.1.0.2", ((TextView) about.findViewById(R.id.text_versionName)).getText().toString());
		// The name shows the newer version at once, but the dialog waits for the tap on the update
		// row.
		assertNull(ShadowDialog.getLatestDialog());

		about.findViewById(R.id.version_update_layout).performClick();
		AppRun.run(1500);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) offer.findViewById(R.id.message)).getText().toString().contains("Faster start;\nFixes"));
		offer.findViewById(R.id.positiveButton).performClick();
		Intent start = shadowOf(AppRun.app()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		// The download URL must end in the server's file path for version 3.
		assertTrue(start.getStringExtra("url").endsWith(":8066/files/obd_3"));

		// The service is built and started by hand with the same intent. The loop waits up to 50 ×
		// 100 for a toast starting with download_success; String.valueOf turns a missing toast
		// into "null" rather than failing on null.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		File file = new File(TjbApp.savePath, "obd_3");
		for (int i = 0; i < 50 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(about.getString(R.string.download_success)); i++) {
			AppRun.run(100);
		}
		assertEquals("Stand-in update package obd_2 (not a real APK)", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void noUpdateReplyOffersNothing() {
		// Version 0 means no update: no dialog, the URL left at "", and no service started.
		StubServer.setVersion(0, "");
		Activity about = openAbout();
		about.findViewById(R.id.version_update_layout).performClick();
		AppRun.run(1500);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("", Constants.APK_DOWNLOAD_URL);
		assertNull(shadowOf(AppRun.app()).getNextStartedService());
	}

	@Test
	public void infoRowsOpenTheirScreens() {
		Activity about = openAbout();
		// The three arrays line up by index: row, expected screen class and title string.
		int[] rows = { R.id.function_introduction_layout, R.id.company_introduction_layout, R.id.function_description_layout };
		Class<?>[] screens = { VersionIntroduce.class, CompanyProfile_.class, DescriptionActivity.class };
		int[] titles = { R.string.version_introduce_title, R.string.company_profile_title, R.string.description_title };
		for (int i = 0; i < rows.length; i++) {
			about.findViewById(rows[i]).performClick();
			Activity shown = AppRun.next(about, 1000);
			assertEquals(screens[i], shown.getClass());
			assertTrue(AppRun.texts(shown.getWindow().getDecorView()).contains(shown.getString(titles[i])));
		}
	}
}
