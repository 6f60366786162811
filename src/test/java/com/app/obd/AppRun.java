package com.app.obd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.app.obd.db.RecorderContentProvider;
import com.app.obd.generations.LoginActivity;
import com.app.obd.generations.R;
import com.app.obd.generations.Setting;
import com.app.obd.generations.StartUpMain;
import com.app.obd.messagequeue.MessageManager;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.PermissionUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Runs the app as its host would: grants the permissions, starts screens and follows the screens that they start. */
public class AppRun {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A fresh start for each test: the stand-in backend running with its seed, no stored prefs or session, permissions granted. */
	public static void begin() {
		StubServer.start();
		StubServer.reset();
		MessageManager.getClientList().clear();
		ReflectionHelpers.setStaticField(ConfigTools.class, "sd", null);
		ConfigTools.getSharedPreferences(app());
		Robolectric.setupContentProvider(RecorderContentProvider.class, "com.app.obd.generations.database");
		Constants.CAR_ID = "";
		Constants.CAR_NUM = "";
		Constants.Dev_SN = "";
		Constants.username = "";
		Constants.GesturePassword = "";
		Constants.usernameId = null;
		StartUpMain.Online_state = "1";
		grantPermissions();
	}

	/** Logs in through the login screen with the seed account and returns the main screen. */
	public static Activity login(String user, String password) {
		LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.etUserName)).setText(user);
		((EditText) login.findViewById(R.id.etPsw)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return follow(login, 5000);
	}

	public static void grantPermissions() {
		shadowOf(app()).grantPermissions(PermissionUtils.requestPermissions);
	}

	/** Lets the app run for about ms milliseconds of its clock while replies from the stand-ins arrive. */
	public static void run(long ms) {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Runs until the Setting grid's own refresh has ended: its SendDevStatu answered, its poll stopped and every reply that it
	 * asked for handled. Until then the grid still toasts and polls (taking the stand-in's next command result), so tests wait.
	 */
	public static void untilGridIdle(Activity grid) {
		Setting s = (Setting) grid;
		Runnable poll = ReflectionHelpers.getField(s, "cmd_index_runnable");
		Set<Request<?>> pending = ReflectionHelpers.getField(s.mQueue, "mCurrentRequests");
		for (long end = System.currentTimeMillis() + 20000; ; run(100)) {
			boolean busy = s.cmd_index.isEmpty() || s.query_handler.hasCallbacks(poll);
			synchronized (pending) {
				for (Request<?> r : pending) {
					busy |= Setting.class.getSimpleName().equals(r.getTag());
				}
			}
			if (!busy) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the Setting grid's refresh did not end");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(app(), cls) : intent);
		return c.setup().get();
	}

	/** Runs until the activity opens another screen (or ms pass), then starts that screen and returns it; null if none opened. */
	public static Activity next(Activity from, long ms) {
		for (long t = 0; t < ms; t += 100) {
			Intent i = shadowOf(app()).getNextStartedActivity();
			if (i == null && from != null) {
				i = shadowOf(from).getNextStartedActivity();
			}
			if (i != null && i.getComponent() != null) {
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
					return start(cls, i);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			run(100);
		}
		return null;
	}

	/** Follows the screens that open one after another, starting from the given one, until none opens for ms. */
	public static Activity follow(Activity from, long ms) {
		Activity a = from;
		for (Activity n = next(a, ms); n != null; n = next(a, ms)) {
			a = n;
		}
		return a;
	}

	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence s = ((TextView) v).getText();
			if (s.length() == 0) {
				s = ((TextView) v).getHint();
			}
			if (s != null && s.length() > 0) {
				out.add(s.toString());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	public static String screen(Activity a) {
		return a.getClass().getSimpleName() + " " + texts(a.getWindow().getDecorView());
	}
}
