package com.app.obd.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;

import com.app.obd.AppRun;
import com.app.obd.bleutil.BluetoothController;
import com.app.obd.generations.StartUpMain;
import com.app.obd.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The main screen after a real login, with the services it starts running as the system would run them. */
public class RemoteRun {
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private static int startId, polls;

	/** Resets the state that the remote parts keep in static fields. */
	public static void begin() {
		AppRun.begin();
		services.clear();
		ReflectionHelpers.setStaticField(BluetoothController.class, "instance", null);
		ReflectionHelpers.setStaticField(BluetoothController.class, "bleGatt", null);
		ReflectionHelpers.setStaticField(BluetoothController.class, "bleGattCharacteristic", null);
		Constants.Control_State_front = "";
		Constants.Engine_state = Constants.Door_lock = Constants.light_state = Constants.trunk_State = Constants.speed = false;
		Constants.left_f_door = Constants.right_f_door = Constants.left_b_door = Constants.right_b_door = false;
		Constants.left_f_state = Constants.right_f_state = Constants.left_b_state = Constants.right_b_state = false;
		Constants.BLESTYPE = Constants.mVerificationStype = Constants.mConnectedToTheDeviceStype = Constants.gps_fd_state = false;
		BlueToothControlService.locationList = null;
		StartUpMain.bleStringList.clear();
	}

	/** Logs in as the seed user and returns the main screen with its services started and the first replies shown. */
	public static StartUpMain main() {
		Activity a = AppRun.login("demo", "123456");
		for (long end = System.currentTimeMillis() + 10000; !(a instanceof StartUpMain) && System.currentTimeMillis() < end;) {
			a = AppRun.follow(a, 1000);
		}
		assertEquals(StartUpMain.class, a.getClass());
		AppRun.run(500);
		runServices();
		// the state shown before the first position reply is the offline one: wait for the next poll after it
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return BlueToothControlService.locationList != null;
			}
		}, 5000);
		AppRun.run(30000);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws InterruptedException {
				Thread.sleep(50);
				return ++polls % 10 == 0;
			}
		}, 5000);
		return (StartUpMain) a;
	}

	/** Creates the services the app asked for (once each) and delivers each start to them. */
	public static void runServices() {
		for (Intent i = shadowOf(AppRun.app()).getNextStartedService(); i != null; i = shadowOf(AppRun.app()).getNextStartedService()) {
			String name = i.getComponent().getClassName();
			if (!services.containsKey(name)) {
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
					services.put(name, Robolectric.buildService(cls, i).create());
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			services.get(name).withIntent(i).startCommand(0, ++startId);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Service> T service(Class<T> cls) {
		return (T) services.get(cls.getName()).get();
	}

	/** Lets the app run (its clock and real time, for the UDP and timer threads) until cond holds or realMs pass. */
	public static boolean waitFor(Callable<Boolean> cond, long realMs) {
		long end = System.currentTimeMillis() + realMs;
		try {
			while (!cond.call()) {
				if (System.currentTimeMillis() > end) {
					return false;
				}
				AppRun.run(100);
				Thread.sleep(20);
			}
			return true;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The drawable resource a view's background was made from. */
	public static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}
}
