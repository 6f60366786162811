/*
 * Runs the account flows end to end under Robolectric against StubServer: login by typed or stored
 * credentials or by token, offline entry, registration and password reset by mail or SMS code,
 * password change, feedback, account cancellation and the privacy page. Helpers drive the real
 * screens by typing, clicking and firing focus changes. They then poll with settle until a toast
 * or a started activity shows that the reply has arrived, because the server answers on other
 * threads. Each check looks at the screen reached, the values in ConfigTools and the requests
 * StubServer recorded.
 */
package com.app.obd.generations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.app.obd.AppRun;
import com.app.obd.setting.AboutSettingActivity;
import com.app.obd.setting.FeedbackActivity;
import com.app.obd.setting.PasswordUpdateActivity;
import com.app.obd.setting.SettingActivity;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The account jobs J1, J2, J3, J4, J5, J6, J7, J8 and J57, run through the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private Locale locale;

	@Before
	public void setUp() {
		// Saved so that tearDown can restore it, because the CN tests change the JVM-wide default
		// locale.
		locale = Locale.getDefault();
		AppRun.begin();
		// DialogUtil.mToast is a static field, so it would otherwise carry over from the previous
		// test.
		DialogUtil.mToast = null;
		english();
	}

	/** The CN tests leave the server choice in Constants; the other classes expect the EN default. */
	@After
	public void tearDown() {
		Locale.setDefault(locale);
		english();
	}

	/**
	 * Also called in setUp, so each test starts from the EN values whatever ran earlier in the
	 * same JVM.
	 */
	private static void english() {
		Constants.LOCALE_LANGUAGE = "EN";
		Constants.NEW_SERVER_URI = Constants.EN_SERVER_URI;
		Constants.NEW_SERVER_URI2 = Constants.EN_SERVER_URI2;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Simulates focus leaving the field by calling its focus listener directly with hasFocus
	 * false. On the register screen this is what sends check_username. A field with no listener
	 * makes this throw NullPointerException.
	 */
	private static void leave(Activity a, int id, BooleanSupplier done) {
		View v = a.findViewById(id);
		v.getOnFocusChangeListener().onFocusChange(v, false);
		settle(done);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the app until done holds (the stand-in answers on its own threads, in real time) or about 10 s pass. */
	private static void settle(BooleanSupplier done) {
		// Each round gives the app 100 ms of its own time, then sleeps 15 ms of real time so the
		// server threads can reply. Advancing app time alone does not move them.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			AppRun.run(100);
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, and the caller's assertion then decides the
				// outcome.
				return;
			}
		}
	}

	/** Presses the button and waits for the toast that the stand-in's reply brings. */
	private static void press(Activity a, int id, int toastId) {
		// The expected text is read from the activity's resources, so it is in the current locale,
		// e.g. the Chinese string under zh-rCN.
		String expected = a.getString(toastId);
		a.findViewById(id).performClick();
		// Only the latest toast is compared; the assertion after this fails the test if the text
		// never arrived within settle's limit.
		settle(() -> expected.equals(toast()));
		assertEquals(expected, toast());
	}

	/** Logs in through the login screen and returns the screen reached once the reply has arrived. */
	private static Activity login(String user, String password) {
		LoginActivity login = AppRun.start(LoginActivity.class, null);
		type(login, R.id.etUserName, user);
		type(login, R.id.etPsw, password);
		// Counted before the click, so only a refusal toast shown after this click ends the wait,
		// not one left from earlier.
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.btnLogin).performClick();
		// Either outcome ends the wait: a started activity means success, a new toast means
		// refusal.
		settle(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
		return AppRun.follow(login, 2000);
	}

	/** Starts the app from its launcher and follows it to the screen it shows once the stand-in has answered. */
	private static Activity launch() {
		Activity splash = AppRun.start(SplashActivity.class, null);
		// Waits until the splash screen has asked to start another activity before following it.
		settle(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null);
		return AppRun.follow(splash, 2000);
	}

	private static Activity cnLoginScreen() {
		// Setting the default locale before launch makes the app choose CN, which the assertion on
		// Constants.LOCALE_LANGUAGE confirms.
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		Activity login = launch();
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals("CN", Constants.LOCALE_LANGUAGE);
		return login;
	}

	private static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		return AppRun.next(from, 1000);
	}

	private static Activity settings() {
		// The login is asserted here, so a later failure points at the settings flow rather than
		// at login.
		Activity main = login("demo", "123456");
		assertEquals(StartUpMain.class, main.getClass());
		Activity setting = open(main, R.id.mycenter_layout);
		assertEquals(SettingActivity.class, setting.getClass());
		return setting;
	}

	/**
	 * Ticks the terms box; every register test does this just before pressing btnRegister.
	 */
	private static void agree(Activity reg) {
		((CheckBox) reg.findViewById(R.id.checkBoxId)).setChecked(true);
	}

	@Test
	public void storedLoginReachesTheMainScreenAndARefusedOneTheLoginScreen() {
		// With stored credentials the launcher logs in on its own, with nothing typed.
		ConfigTools.setConfigValue("username", "demo");
		ConfigTools.setConfigValue("password", "123456");
		assertEquals(StartUpMain.class, launch().getClass());
		String token = ConfigTools.getConfigValue("token", "");
		// The car list query follows the login asynchronously, so the test waits for it before
		// reading its token.
		settle(() -> !StubServer.requests("query_car_list").isEmpty());
		assertEquals(token, StubServer.requests("query_car_list").get(0).get("token").getAsString());

		// Changing only the stored password makes the automatic login fail, and the app falls back
		// to the login screen.
		ConfigTools.setConfigValue("password", "wrong1");
		assertEquals(LoginActivity.class, launch().getClass());
	}

	@Test
	public void loginReachesTheMainScreen() {
		assertEquals(StartUpMain.class, login("demo", "123456").getClass());
		assertEquals("demo", ConfigTools.getConfigValue("username", ""));
		assertFalse(ConfigTools.getConfigValue("token", "").isEmpty());
	}

	@Test
	public void wrongPasswordShowsLoginToast1() {
		Activity shown = login("demo", "654321");
		assertEquals(LoginActivity.class, shown.getClass());
		assertEquals(shown.getString(R.string.Login_toast1), toast());
		// A refused login stores no token, so the empty default comes back.
		assertEquals("", ConfigTools.getConfigValue("token", ""));
	}

	@Test
	public void offlineButtonReachesTheMainScreen() {
		LoginActivity login = AppRun.start(LoginActivity.class, null);
		View b = login.findViewById(R.id.btn_offline_Login);
		// Tapped with a down event and an up event 50 ms apart at (5, 5) instead of performClick,
		// so the button's touch handling runs as it would for a finger.
		long t = SystemClock.uptimeMillis();
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		b.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(StartUpMain.class, AppRun.follow(login, 2000).getClass());
	}

	@Test
	public void registerByMailThenLogIn() {
		Activity reg = open(AppRun.start(LoginActivity.class, null), R.id.btn_register);
		assertEquals(RegisterActivity.class, reg.getClass());
		// Under the EN setup the SMS code field is hidden and mail is used instead; the CN test
		// checks the reverse.
		assertFalse(reg.findViewById(R.id.etCode_text).isShown());
		type(reg, R.id.etUserName_text, "bob");
		leave(reg, R.id.etUserName_text, () -> !StubServer.requests("check_username").isEmpty());
		// The name check sent when focus leaves the field carries the typed value.
		assertEquals("bob", StubServer.requests("check_username").get(0).get("username").getAsString());
		type(reg, R.id.etPsw_text, "bob123");
		type(reg, R.id.et_agin_Psw_text, "bob123");
		type(reg, R.id.email_text, "bob@example.com");
		agree(reg);
		press(reg, R.id.btnRegister, R.string.register_suc_string);
		// A successful registration closes the register screen, and the new account can log in
		// straight away.
		assertTrue(reg.isFinishing());
		assertEquals(StartUpMain.class, login("bob", "bob123").getClass());
	}

	@Test
	public void takenUserNameIsReported() {
		Activity reg = AppRun.start(RegisterActivity.class, null);
		type(reg, R.id.etUserName_text, "demo");
		String taken = reg.getString(R.string.register_toast1_string);
		// demo already exists on the server, so the name check answers with
		// register_toast1_string.
		leave(reg, R.id.etUserName_text, () -> taken.equals(toast()));
		assertEquals(taken, toast());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void registerBySmsThenLogIn() {
		// The zh-rCN qualifier selects the Chinese resources, and cnLoginScreen also sets the
		// default locale the app reads to pick CN.
		Activity reg = open(cnLoginScreen(), R.id.btn_register);
		assertFalse(reg.findViewById(R.id.email_text).isShown());
		type(reg, R.id.etUserName_text, "13712345678");
		leave(reg, R.id.etUserName_text, () -> !StubServer.requests("check_username").isEmpty());
		press(reg, R.id.btn_Rigstercode, R.string.code_success_string);
		type(reg, R.id.etPsw_text, "cn1234");
		type(reg, R.id.et_agin_Psw_text, "cn1234");
		// Types the code StubServer recorded for that number, as the user would after reading the
		// SMS.
		type(reg, R.id.etCode_text, StubServer.lastCode("13712345678"));
		agree(reg);
		press(reg, R.id.btnRegister, R.string.register_suc_string);
		assertEquals(StartUpMain.class, login("13712345678", "cn1234").getClass());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void wrongSmsCodeIsRefused() {
		Activity reg = open(cnLoginScreen(), R.id.btn_register);
		type(reg, R.id.etUserName_text, "13712345678");
		press(reg, R.id.btn_Rigstercode, R.string.code_success_string);
		type(reg, R.id.etPsw_text, "cn1234");
		type(reg, R.id.et_agin_Psw_text, "cn1234");
		// Always differs from the recorded code: 111111, or 222222 when 111111 is the recorded
		// one.
		type(reg, R.id.etCode_text, StubServer.lastCode("13712345678").equals("111111") ? "222222" : "111111");
		agree(reg);
		press(reg, R.id.btnRegister, R.string.forgetpwd_tost8_string);
		// The wrong code is refused before any register request reaches the server.
		assertTrue(StubServer.requests("register").isEmpty());
	}

	@Test
	public void forgotPasswordByMailThenLogIn() {
		Activity fp = open(AppRun.start(LoginActivity.class, null), R.id.btn_forget_password);
		assertEquals(ForgetPasswordActivity.class, fp.getClass());
		type(fp, R.id.etUserName_forget_text, "demo");
		type(fp, R.id.forget_email_text, "demo@example.com");
		// In EN the reset code goes by mail, so the address is filled in before the code is
		// requested.
		press(fp, R.id.btn_forget_email_code, R.string.regist_email_toast_4);
		type(fp, R.id.etCode_forget_text, StubServer.lastCode("demo@example.com"));
		type(fp, R.id.etPsw_forget_text, "reset99");
		type(fp, R.id.et_agin_Psw_forget_text, "reset99");
		press(fp, R.id.btnForget, R.string.forgetpwd_tost11_string);
		assertTrue(fp.isFinishing());
		assertEquals(StartUpMain.class, login("demo", "reset99").getClass());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void forgotPasswordBySmsThenLogIn() {
		Activity fp = open(cnLoginScreen(), R.id.btn_forget_password);
		// In CN the mail field is hidden, and the code goes to the phone number typed as the user
		// name.
		assertFalse(fp.findViewById(R.id.forget_email_text).isShown());
		type(fp, R.id.etUserName_forget_text, "13700137000");
		press(fp, R.id.btn_forget_code, R.string.code_success_string);
		type(fp, R.id.etCode_forget_text, StubServer.lastCode("13700137000"));
		type(fp, R.id.etPsw_forget_text, "reset77");
		type(fp, R.id.et_agin_Psw_forget_text, "reset77");
		press(fp, R.id.btnForget, R.string.forgetpwd_tost11_string);
		assertEquals(StartUpMain.class, login("13700137000", "reset77").getClass());
	}

	/** The app dates the code by its clock (instrumented here so that the test can move it on). */
	@Test
	@Config(instrumentedPackages = "com.app.obd.fragment")
	public void lateMailCodeIsRefused() {
		Activity fp = AppRun.start(ForgetPasswordActivity.class, null);
		type(fp, R.id.etUserName_forget_text, "demo");
		type(fp, R.id.forget_email_text, "demo@example.com");
		press(fp, R.id.btn_forget_email_code, R.string.regist_email_toast_4);
		type(fp, R.id.etCode_forget_text, StubServer.lastCode("demo@example.com"));
		type(fp, R.id.etPsw_forget_text, "reset99");
		type(fp, R.id.et_agin_Psw_forget_text, "reset99");
		// Moves the clock six minutes on between issuing the code and using it. The app then
		// refuses the code with forgetpwd_tost7_string and sends no reset_password.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
		press(fp, R.id.btnForget, R.string.forgetpwd_tost7_string);
		assertTrue(StubServer.requests("reset_password").isEmpty());
	}

	@Test
	public void privacyLinkShowsTheStandInPage() throws Exception {
		Activity page = open(AppRun.start(RegisterActivity.class, null), R.id.tvYingSiId);
		assertEquals(PrivacyPolicyActivity.class, page.getClass());
		// The WebView's shadow records the URL it was asked to load; the page is expected on port
		// 8007 of SERVER_HOST.
		String url = shadowOf((WebView) page.findViewById(R.id.webViewLayoutId)).getLastLoadedUrl();
		assertEquals("http://" + Constants.SERVER_HOST + ":8007/", url);
		// Fetches the URL over plain HTTP from the test JVM, to check that the server really
		// serves the page with status 200.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
			// The \A delimiter makes Scanner return the whole body as one token.
			assertTrue(s.useDelimiter("\\A").next().contains("Privacy policy"));
		}
	}

	@Test
	public void changedPasswordLogsIn() {
		Activity pw = open(settings(), R.id.password_layout);
		assertEquals(PasswordUpdateActivity.class, pw.getClass());
		type(pw, R.id.old_password, "123456");
		type(pw, R.id.new_password, "abc789");
		type(pw, R.id.agin_new_password, "abc789");
		// Password_suc confirms the change, and the next login with the new password shows it was
		// stored.
		press(pw, R.id.btnSend, R.string.Password_suc);
		assertEquals(StartUpMain.class, login("demo", "abc789").getClass());
	}

	@Test
	public void feedbackIsKeptByTheServer() {
		ConfigTools.setConfigValue("username", "demo");
		ConfigTools.setConfigValue("password", "123456");
		Activity main = launch(); // the automatic login
		((ListView) main.findViewById(R.id.id_listview_categories)).performItemClick(null, 5, 5);
		// Clicks row 5 of the right-hand menu with no row view, passing 5 as both position and id.
		Activity about = AppRun.next(main, 1000);
		assertEquals(AboutSettingActivity.class, about.getClass());
		Activity fb = open(about, R.id.feedback_layout);
		assertEquals(FeedbackActivity.class, fb.getClass());
		type(fb, R.id.feed_edit_text, "The map is slow");
		press(fb, R.id.btnSend, R.string.Submission_suc);
		List<JsonObject> sent = StubServer.requests("feed_back");
		assertEquals("The map is slow", sent.get(0).get("content").getAsString());
		// user_id 1 is the logged-in user's id, which the app also keeps under loginusinid.
		assertEquals("1", sent.get(0).get("user_id").getAsString());
		assertEquals("1", ConfigTools.getConfigValue("loginusinid", "0"));
	}

	@Test
	public void cancelledAccountClearsPrefsAndLeadsToTheLoginScreen() {
		Activity setting = settings();
		String device = ConfigTools.getConfigValue("deviceId", "");
		setting.findViewById(R.id.id_cancel_layout).performClick();
		// The cancel confirmation is a dialog, and its positiveButton confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		settle(setting::isFinishing);
		assertTrue(setting.isFinishing());
		assertEquals("", ConfigTools.getConfigValue("token", ""));
		assertEquals("", ConfigTools.getConfigValue("username", ""));
		// Cancelling clears the token and user name but keeps deviceId unchanged.
		assertEquals(device, ConfigTools.getConfigValue("deviceId", ""));
		assertEquals(LoginActivity.class, launch().getClass());
		// After cancellation the old credentials no longer log in.
		assertEquals(LoginActivity.class, login("demo", "123456").getClass());
	}

	@Test
	public void splashWithTokenReachesTheMainScreen() {
		// Splash receives a token as an intent extra and reaches the main screen with it, with no
		// user name or password.
		Intent i = new Intent(AppRun.app(), Splash.class).putExtra("token", "demo-token-0001");
		assertEquals(StartUpMain.class, AppRun.follow(AppRun.start(Splash.class, i), 2000).getClass());
		assertEquals("demo-token-0001", ConfigTools.getConfigValue("token", ""));
		settle(() -> !StubServer.requests("query_car_list").isEmpty());
		assertEquals("demo-token-0001", StubServer.requests("query_car_list").get(0).get("token").getAsString());
	}
}
