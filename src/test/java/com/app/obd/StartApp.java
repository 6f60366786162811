package com.app.obd;

import android.app.Activity;

import com.app.obd.db.RecorderContentProvider;
import com.app.obd.generations.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The start command: launches the app from its launcher screen under Robolectric, with the stand-in backend, and prints each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void launch() {
		StubServer.start();
		// Android creates the manifest's content provider as the app's process starts; under Robolectric the host does it.
		Robolectric.setupContentProvider(RecorderContentProvider.class, "com.app.obd.generations.database");
		AppRun.grantPermissions();
		Activity a = AppRun.start(SplashActivity.class, null);
		System.out.println("SCREEN " + AppRun.screen(a));
		for (Activity n = AppRun.next(a, 8000); n != null; n = AppRun.next(a, 8000)) {
			a = n;
			AppRun.run(1000);
			System.out.println("SCREEN " + AppRun.screen(a));
		}
	}
}
