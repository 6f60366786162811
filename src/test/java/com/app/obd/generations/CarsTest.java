/*
 * Tests the car screens against StubServer under Robolectric: listing, adding by typed or scanned
 * serial, filling and editing details, deleting, choosing the current car, service expiry with
 * recharge and payment, maintenance settings and SIM binding. Each test logs in through the real
 * login screen, which leaves the main screen in the main field for the helpers that open menus
 * from it. Screens are started by hand from the intent the previous screen asked for. await runs
 * the app while server threads reply and fails after 20 s. bind posts to the server directly to
 * prepare accounts before the app sees them.
 */
package com.app.obd.generations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.alipay.sdk.app.PayTask;
import com.app.obd.AppRun;
import com.app.obd.control.LoginControl;
import com.app.obd.app.TjbApp;
import com.app.obd.erweima.MipcaActivityCapture;
import com.app.obd.messagequeue.MessageManager;
import com.app.obd.model.CarItem;
import com.app.obd.pay.PayOrderctivity;
import com.app.obd.setting.EquipmentSelectionActivity;
import com.app.obd.setting.Recharge;
import com.app.obd.setting.SettingActivity;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.view.SlideListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** J15–J22 and J58: the car list, adding, editing and deleting cars, the current car, service expiry and recharge, maintenance, SIM binding. */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {

	/**
	 * Set by login and read by the menu helpers, so every test logs in before using them.
	 */
	private StartUpMain main;

	@Before
	public void setUp() {
		AppRun.begin();
		DialogUtil.mToast = null;
		// Carlist.isCarinof is static, so it is reset to keep one test's value out of the next.
		Carlist.isCarinof = false;
	}

	/** Lets the app run until the condition holds: replies from the stand-in take real time, more so on a busy machine. */
	private static void await(BooleanSupplier done) {
		// Fails the test with "timed out" once 20 s of wall time pass. Each round runs 100 ms of
		// app time, then sleeps 20 ms so the server threads can reply.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			AppRun.run(100);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Waits until the car screens' requests (tagged as LoginControl's) have had their replies, including those the replies led to. */
	private static void settle() {
		// Reads the set of in-flight requests from the shared TjbApp Volley queue by reflection.
		// The set is locked below because Volley adds and removes requests from its own threads.
		Set<Request<?>> pending = ReflectionHelpers.getField(TjbApp.requestQueue, "mCurrentRequests");
		BooleanSupplier idle = () -> {
			synchronized (pending) {
				for (Request<?> r : pending) {
					// Only requests tagged with LoginControl's simple name count; requests with
					// any other tag never hold up the wait.
					if (LoginControl.class.getSimpleName().equals(r.getTag())) {
						return false;
					}
				}
				return true;
			}
		};
		// Waits for idle three times, with 300 ms of app time in between, because a reply can
		// queue a new request. For example, choosing a brand loads its models, so a single idle
		// moment is not enough.
		for (int i = 0; i < 2; i++) {
			await(idle);
			AppRun.run(300);
		}
		await(idle);
	}

	private Intent started(Activity from) {
		// The intent may be recorded on the application or on the activity, depending on which
		// context started it, so both are checked; reading an intent consumes it.
		Intent i = shadowOf(AppRun.app()).getNextStartedActivity();
		return i != null ? i : shadowOf(from).getNextStartedActivity();
	}

	/** Waits for the screen that the given one opens, and starts it. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent[] i = new Intent[1];
		// The one-element array lets the lambda hand back the intent it found, since a lambda may
		// only capture effectively final locals.
		await(() -> (i[0] = started(from)) != null);
		assertEquals(expected.getName(), i[0].getComponent().getClassName());
		// Robolectric does not start the requested activity itself, so it is built here from the
		// same intent, keeping its extras.
		return (T) AppRun.start(expected, i[0]);
	}

	private void login(String user, String password) {
		LoginActivity login = AppRun.start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.etUserName)).setText(user);
		((EditText) login.findViewById(R.id.etPsw)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		// Login passes through Main before StartUpMain, and both hops are checked by class.
		main = next(next(login, Main.class), StartUpMain.class);
		// Waits until the car list loaded after login is in the app, so that later steps can rely
		// on it.
		await(() -> ((TjbApp) main.getApplication()).getList() != null);
	}

	/** Main screen's right menu, row 0 → Carlist (kept as a controller so it can be resumed). */
	private ActivityController<Carlist> carlist() {
		((ListView) main.findViewById(R.id.id_listview_categories)).performItemClick(null, 0, 0);
		// Row 0 is clicked with no row view, position and id both 0.
		Intent[] i = new Intent[1];
		await(() -> (i[0] = started(main)) != null);
		assertEquals(Carlist.class.getName(), i[0].getComponent().getClassName());
		ActivityController<Carlist> c = Robolectric.buildActivity(Carlist.class, i[0]).setup();
		// Ready once the brand list is in the app and the car list has a view for every row.
		await(() -> c.get().app.getCarBrandList() != null && shown(rows(c.get())));
		return c;
	}

	private SlideListView rows(Activity list) {
		return (SlideListView) list.findViewById(R.id.lvCarList);
	}

	/** The list's rows are laid out. */
	private static boolean shown(ListView lv) {
		// A null adapter counts as laid out, for a list with no cars; otherwise every adapter item
		// must have a child view.
		return lv.getAdapter() == null || lv.getChildCount() == lv.getAdapter().getCount();
	}

	/** Types a serial into the add dialog and presses its add button. */
	private Dialog add(Carlist list, String serial) {
		list.findViewById(R.id.main_image_add_dv).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.ed_imei)).setText(serial);
		// The add action sits on negativeButton. The dialog is returned so tests can check whether
		// it closed.
		add.findViewById(R.id.negativeButton).performClick();
		return add;
	}

	/** Swipes the row to the left, which shows its delete view, and presses it. */
	private void swipeAndDelete(SlideListView lv, int row) {
		View v = lv.getChildAt(row);
		// Starts at 80% of the list width, level with the row's middle, then moves left 60 and
		// then 150 pixels within 100 ms. On a 480-pixel list, for example, x goes 384, 324, 234.
		float y = v.getTop() + v.getHeight() / 2f, x = lv.getWidth() * 0.8f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 60, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 150, y, 0));
		View delete = lv.getChildAt(row).findViewById(R.id.delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// While a row's delete view is open the list takes no item clicks, which canClick reports.
		assertFalse(lv.canClick());
		delete.performClick();
	}

	private static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	/** The spinner lists these items, first and count. */
	private static boolean lists(Spinner sp, String first, int count) {
		// Checks the first item and the count together, e.g. years starting at 2019 with 4
		// entries.
		return sp.getCount() == count && first.equals(sp.getItemAtPosition(0));
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		// The latest toast text is a CharSequence, or null when none was shown; it is turned into
		// a String so tests can compare with equals.
		return t == null ? null : t.toString();
	}

	private static JsonObject post(JsonObject body) throws Exception {
		// Posts the JSON body directly to Constants.EN_SERVER_URI from the test JVM, bypassing the
		// app.
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.EN_SERVER_URI).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			// Reads the whole reply via the \A delimiter and parses it as one JSON object.
			return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
		}
	}

	/** Binds the serial to the account straight through the server, as another phone of the account would. */
	static void bind(String user, String password, String serial) throws Exception {
		JsonObject q = new JsonObject();
		q.addProperty("func", "user_login");
		q.addProperty("user_name", user);
		q.addProperty("password", password);
		// The same object is reused. The login reply's token is added, then func is switched, so
		// the second post binds the serial under that token with the user name and password still
		// present.
		q.addProperty("token", post(q).get("token").getAsString());
		q.addProperty("func", "binding_device");
		q.addProperty("IMEI", serial);
		// the area code that the seed's Hangzhou car asks for; the other cars take any
		q.addProperty("zip_code", "0571");
		// Setup requires status_code 0 from the bind; any other value fails the test before the
		// app is involved.
		assertEquals(0, post(q).get("status_code").getAsInt());
	}

	@Test
	public void listShowsTheAccountsCars() {
		login("demo", "123456");
		// The count of message clients before Carlist opens must come back after it is destroyed,
		// so the screen must remove what it registered.
		int clients = MessageManager.getClientList().size();
		ActivityController<Carlist> c = carlist();
		Carlist list = c.get();
		assertTrue(AppRun.texts(rows(list)).contains("SZ-D1001"));
		assertTrue(AppRun.texts(rows(list)).contains("862800050010001"));
		// demo has exactly one car on the server, shown by plate and serial.
		assertEquals(1, rows(list).getAdapter().getCount());
		c.pause().stop().destroy();
		assertEquals(clients, MessageManager.getClientList().size());
	}

	@Test
	public void locatorOnTheAccountIsNeitherListedNorTheCurrentCar() throws Exception {
		// The serial bound here is expected to neither replace the title's current car nor join
		// the app's car list.
		bind("alice", "alice123", "862800050010005");
		login("alice", "alice123");
		assertEquals("SZ-A2006", text(main, R.id.car_tvTitleText));
		assertEquals(1, ((TjbApp) main.getApplication()).getList().size());
	}

	@Test
	public void addCarByTypedSerialThenFillItsInfo() {
		login("demo", "123456");
		ActivityController<Carlist> c = carlist();
		Dialog dialog = add(c.get(), "862800050010002");
		// A serial the server accepts leads straight to CarInfoActivity and closes the add dialog.
		CarInfoActivity info = next(c.get(), CarInfoActivity.class);
		assertFalse(dialog.isShowing());
		settle();
		// Brand, model and year are chained spinners: each choice triggers a request for the next
		// list, so settle runs after every selection. Before any choice the years start at 2019
		// with 4 entries. Brand 1 gives 2 models starting with Civic, and model 1 gives 3 years
		// starting with 2021.
		assertTrue(lists(spinner(info, R.id.sp_car_outputTime), "2019", 4));
		spinner(info, R.id.sp_car_brands).setSelection(1);
		settle();
		assertTrue(lists(spinner(info, R.id.sp_car_models), "Civic", 2));
		spinner(info, R.id.sp_car_models).setSelection(1);
		settle();
		assertTrue(lists(spinner(info, R.id.sp_car_outputTime), "2021", 3));
		spinner(info, R.id.sp_car_outputTime).setSelection(2);
		// Index 2 of the year list that starts at 2021 shows 2023 once the spinner redraws. The
		// saved request then reads Honda, Accord, 2023.
		await(() -> "2023".equals(((TextView) spinner(info, R.id.sp_car_outputTime).getSelectedView()).getText().toString()));
		((EditText) info.findViewById(R.id.et_car_num)).setText("SZ-N2002");
		((EditText) info.findViewById(R.id.et_car_ownerPhone)).setText("13800138001");
		// Saving closes the screen and shows vehicle_save_suc.
		info.findViewById(R.id.main_image_edit).performClick();
		await(() -> info.isFinishing());
		assertEquals(info.getString(R.string.vehicle_save_suc), toast());
		List<JsonObject> saved = StubServer.requests("modify_Additional");
		JsonObject data = saved.get(0).getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("Honda", data.get("car_brands").getAsString());
		assertEquals("Accord", data.get("car_models").getAsString());
		assertEquals("2023", data.get("car_outputTime").getAsString());
		// After the save, the owner's phone goes to the device in a separate
		// SetDevMasterAndSlaveNum request.
		await(() -> !StubServer.requests("SetDevMasterAndSlaveNum").isEmpty());
		assertEquals("13800138001", StubServer.requests("SetDevMasterAndSlaveNum").get(0).get("number").getAsString());
		// Pausing and resuming Carlist reloads it, and the new car then sits at index 1.
		c.pause().resume();
		await(() -> rows(c.get()).getAdapter().getCount() == 2);
		assertEquals("SZ-N2002", ((CarItem) rows(c.get()).getAdapter().getItem(1)).getDev_car_number());
	}

	@Test
	public void carInfoLeftUnsavedSendsNoMasterNumber() {
		login("demo", "123456");
		ActivityController<Carlist> c = carlist();
		add(c.get(), "862800050010002");
		CarInfoActivity info = next(c.get(), CarInfoActivity.class);
		settle();
		// Recreating the screen without saving must not send SetDevMasterAndSlaveNum.
		info.recreate();
		AppRun.run(500);
		settle();
		assertTrue(StubServer.requests("SetDevMasterAndSlaveNum").isEmpty());
	}

	@Test
	public void emptySerialSendsNothingAndLeavesNoWaitDialog() {
		login("demo", "123456");
		Carlist list = carlist().get();
		Dialog dialog = add(list, "");
		// An empty serial leaves the add dialog open and still the latest one, so no wait dialog
		// replaced it, and no binding_device request is sent.
		AppRun.run(500);
		assertTrue(dialog.isShowing());
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		assertTrue(StubServer.requests("binding_device").isEmpty());
	}

	@Test
	public void bindOutsideTheAreaShowsTheAreaCode() {
		login("demo", "123456");
		Carlist list = carlist().get();
		Dialog dialog = add(list, "862800050010004");
		// The reply is awaited as a new showing dialog that no longer holds the wait text. Its
		// message is bind_out_of_range followed by the area code 0571.
		await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()
				&& !AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(list.getString(R.string.wait)));
		List<String> shown = AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains(list.getString(R.string.bind_out_of_range) + "0571"));
		// No screen was started, so the car was not added.
		assertNull(started(list));
	}

	@Test
	public void addCarByQrCode() throws Exception {
		login("demo", "123456");
		Carlist list = carlist().get();
		list.findViewById(R.id.main_image_add_dv).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.image_erweima).performClick();
		Intent scan = shadowOf(list).getNextStartedActivityForResult().intent;
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		// Encodes the serial as a 640 by 480 QR code in a YUV 4:2:0 preview frame: 307200 luma
		// bytes followed by half as many chroma bytes, 460800 in all.
		BitMatrix m = new QRCodeWriter().encode("862800050010003", BarcodeFormat.QR_CODE, 640, 480);
		byte[] frame = new byte[640 * 480 * 3 / 2];
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// Dark modules become luma 0 and light ones 255, so the decoder sees black on
				// white.
				frame[y * 640 + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		for (int i = 640 * 480; i < frame.length; i++) {
			// Chroma bytes of 128 carry no colour.
			frame[i] = (byte) 128;
		}
		// Reads the capture screen's private camera field so that its shadow can feed the frame to
		// the preview callback, as a real camera would.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// The scan result is handed back to Carlist by hand, which puts the serial into the
		// still-open add dialog.
		shadowOf(list).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("862800050010003", ((EditText) add.findViewById(R.id.ed_imei)).getText().toString());
	}

	@Test
	public void editCarDetails() {
		login("demo", "123456");
		ActivityController<Carlist> c = carlist();
		SlideListView lv = rows(c.get());
		// Clicking row 0 opens that car's details.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		CarDetailActivity detail = next(c.get(), CarDetailActivity.class);
		settle();
		assertTrue(lists(spinner(detail, R.id.sp_car_outputTime), "2019", 4));
		assertEquals("SZ-D1001", text(detail, R.id.et_car_num));
		assertEquals("2021", ((TextView) spinner(detail, R.id.sp_car_outputTime).getSelectedView()).getText().toString());
		// Pressed twice, once before the plate is typed and once after; the second press brings
		// the save toast.
		detail.findViewById(R.id.main_image_edit).performClick();
		((EditText) detail.findViewById(R.id.et_car_num)).setText("SZ-E1001");
		detail.findViewById(R.id.main_image_edit).performClick();
		await(() -> detail.getString(R.string.vehicle_save_suc).equals(toast()));
		// Saving the current car also updates the plate stored under Constants.car_number.
		assertEquals("SZ-E1001", ConfigTools.getConfigValue(Constants.car_number, ""));
		detail.finish();
		// Closing the details and resuming the list reloads it with the new plate.
		c.pause().resume();
		await(() -> AppRun.texts(rows(c.get())).contains("SZ-E1001"));
	}

	@Test
	public void deleteCarReloadsTheList() {
		login("demo", "123456");
		Carlist list = carlist().get();
		swipeAndDelete(rows(list), 0);
		// With demo's only car gone, the list drops its adapter.
		await(() -> rows(list).getAdapter() == null);
		assertEquals(list.getString(R.string.delete_suc), toast());
		assertEquals("862800050010001", StubServer.requests("unBinding_device").get(0).get("IMEI").getAsString());
		// Deleting the current car clears Constants.CAR_ID.
		assertEquals("", Constants.CAR_ID);
	}

	@Test
	public void deleteIsRefusedWhileBound() {
		login("alice", "alice123");
		Carlist list = carlist().get();
		swipeAndDelete(rows(list), 0);
		AppRun.run(500);
		Dialog message = ShadowDialog.getLatestDialog();
		// alice's car is refused: delete_error shows in a dialog, no unBinding_device request
		// leaves the app, and the row stays.
		assertTrue(AppRun.texts(message.getWindow().getDecorView()).contains(list.getString(R.string.delete_error)));
		assertTrue(StubServer.requests("unBinding_device").isEmpty());
		assertEquals(1, rows(list).getAdapter().getCount());
	}

	@Test
	public void chooseTheCurrentCarThenScreensSendIt() throws Exception {
		// A second car is bound first, so the choice list has two rows.
		bind("demo", "123456", "862800050010003");
		login("demo", "123456");
		main.findViewById(R.id.mycenter_layout).performClick();
		SettingActivity settings = next(main, SettingActivity.class);
		settings.findViewById(R.id.dev_select_layout).performClick();
		EquipmentSelectionActivity choose = next(settings, EquipmentSelectionActivity.class);
		ListView lv = (ListView) choose.findViewById(R.id.dev_listView);
		await(() -> shown(lv));
		assertEquals(2, lv.getCount());
		// Row 1 is the newly bound serial. Choosing it closes the screen and sets car id 10003 in
		// Constants and in ConfigTools under the user name, with DEV_SN holding the serial.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertTrue(choose.isFinishing());
		assertEquals("10003", Constants.CAR_ID);
		assertEquals("10003", ConfigTools.getConfigValue("demo", ""));
		assertEquals("862800050010003", ConfigTools.getConfigValue("DEV_SN", ""));
		// The new car has no maintenance interval yet, so the empty string marks its settings as
		// loaded. The SetDevMaintain sent afterwards must carry dev_id 10003.
		Activity maintenance = fromSettingGrid(0, "");
		((EditText) maintenance.findViewById(R.id.etStartDate)).setText("2027-1-1");
		((EditText) maintenance.findViewById(R.id.etMaintenanceDistance)).setText("5000");
		((EditText) maintenance.findViewById(R.id.etMaintenanceCycle)).setText("6");
		maintenance.findViewById(R.id.btnSend).performClick();
		await(() -> !StubServer.requests("SetDevMaintain").isEmpty());
		assertEquals("10003", StubServer.requests("SetDevMaintain").get(0).get("dev_id").getAsString());
	}

	@Test
	public void serviceExpiryAndRechargeShowTheAlipayAnswer() {
		login("demo", "123456");
		main.findViewById(R.id.mycenter_layout).performClick();
		SettingActivity settings = next(main, SettingActivity.class);
		settings.findViewById(R.id.recharge_layout).performClick();
		ServiceCarActivity service = next(settings, ServiceCarActivity.class);
		ListView lv = (ListView) service.findViewById(R.id.car_service_time);
		// Waits for the list filled from the server reply; 2027/04/18 is the expiry expected for
		// demo's car.
		await(() -> lv.getAdapter() != null && shown(lv));
		assertTrue(AppRun.texts(lv).contains("2027/04/18"));
		lv.getChildAt(0).findViewById(R.id.ib_chong_zhi).performClick();
		Recharge recharge = next(service, Recharge.class);
		recharge.findViewById(R.id.button_add).performClick();
		PayOrderctivity pay = next(recharge, PayOrderctivity.class);
		// The payment answer is read from PayTask's static resultStatus. 9000 is set for this
		// payment, and finally puts back 4000 so later tests start from that value.
		ReflectionHelpers.setStaticField(PayTask.class, "resultStatus", "9000");
		try {
			pay.findViewById(R.id.pay).performClick();
			await(() -> pay.findViewById(R.id.close_this).getVisibility() == View.VISIBLE);
		} finally {
			ReflectionHelpers.setStaticField(PayTask.class, "resultStatus", "4000");
		}
		// The order carries the current car's serial and an amount of 60.
		JsonObject order = StubServer.requests("submit_order").get(0).getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("862800050010001", order.get("dev_sn").getAsString());
		assertEquals("60", order.get("pay_money").getAsString());
		assertEquals(pay.getString(R.string.pay_result_paid), text(pay, R.id.order_state));
		assertFalse(pay.getString(R.string.order_fail_string).equals(toast()));
	}

	/** Main screen's right menu → Setting grid (which loads the device's settings) → the given cell's screen. */
	private Activity fromSettingGrid(int cell, String maintainInterval) {
		((ListView) main.findViewById(R.id.id_listview_categories)).performItemClick(null, 4, 4);
		// Row 4 of the right menu opens Setting. The test waits for its grid to go idle and for
		// devMaintainInterval to reach the expected value before opening the cell.
		Setting setting = next(main, Setting.class);
		AppRun.untilGridIdle(setting);
		await(() -> ConfigTools.getConfigValue("devMaintainInterval", "").equals(maintainInterval));
		((GridView) setting.findViewById(R.id.gvSetting)).performItemClick(null, cell, cell);
		return next(setting, MainTenanceActivity.class);
	}

	private Activity maintenance() {
		login("demo", "123456");
		// demo's car has a stored interval of 6, so reaching that value marks the settings as
		// loaded.
		return fromSettingGrid(0, "6");
	}

	@Test
	public void maintenanceIsSentPolledAndSaved() {
		Activity m = maintenance();
		// The fields show the values the server holds: start 2026-06-01, distance 5000, cycle 6.
		assertEquals("2026-06-01", text(m, R.id.etStartDate));
		assertEquals("5000", text(m, R.id.etMaintenanceDistance));
		assertEquals("6", text(m, R.id.etMaintenanceCycle));
		m.findViewById(R.id.etStartDate).performClick();
		PopupWindow popup = shadowOf(AppRun.app()).getLatestPopupWindow();
		((DatePicker) popup.getContentView().findViewById(R.id.datePicker)).updateDate(2027, 0, 15);
		popup.getContentView().findViewById(R.id.btnConfirm).performClick();
		await(() -> text(m, R.id.etStartDate).equals("2027-01-15"));
		((EditText) m.findViewById(R.id.etMaintenanceDistance)).setText("8000");
		m.findViewById(R.id.btnSend).performClick();
		// showedToast checks every toast shown, not only the latest. Success stores the new start
		// date and the distance 8000.
		await(() -> ShadowToast.showedToast(m.getString(R.string.method_maintenance_str) + m.getString(R.string.suc_str)));
		assertEquals("2027-01-15", ConfigTools.getConfigValue("devStrMaintainStartDateTime", ""));
		assertEquals("8000", ConfigTools.getConfigValue("devMaintainIntervalMilage", ""));
	}

	@Test
	public void maintenanceRefusedByTheDeviceIsNotSaved() {
		Activity m = maintenance();
		((EditText) m.findViewById(R.id.etMaintenanceDistance)).setText("9000");
		// The next device command answers with result 3. The app reports it with fail_str and
		// keeps the stored 5000.
		StubServer.nextCommandResult("3");
		m.findViewById(R.id.btnSend).performClick();
		await(() -> ShadowToast.showedToast(m.getString(R.string.method_maintenance_str) + m.getString(R.string.fail_str)));
		assertEquals("5000", ConfigTools.getConfigValue("devMaintainIntervalMilage", ""));
	}

	@Test
	public void maintenanceWithoutAnAnswerTimesOut() {
		Activity m = maintenance();
		((EditText) m.findViewById(R.id.etMaintenanceDistance)).setText("9000");
		// With result 1 the app ends with time_out_str, again keeping 5000.
		StubServer.nextCommandResult("1");
		m.findViewById(R.id.btnSend).performClick();
		await(() -> ShadowToast.showedToast(m.getString(R.string.method_maintenance_str) + m.getString(R.string.time_out_str)));
		assertEquals("5000", ConfigTools.getConfigValue("devMaintainIntervalMilage", ""));
	}

	@Test
	public void bindSimDialogGetsTheReply() {
		login("demo", "123456");
		// The dialog is built and shown on the main screen directly, not reached through a menu.
		BindSIMDialog dialog = new BindSIMDialog(main);
		dialog.show();
		((EditText) dialog.findViewById(R.id.etMainAccount)).setText("13800138009");
		dialog.findViewById(R.id.btnCorfirm).performClick();
		await(() -> main.getString(R.string.Binding_success).equals(toast()));
		JsonObject sent = StubServer.requests("PMETHOD:BDMETHOD").get(0);
		// The request carries the current car code 10001, the typed number and the user id 1.
		assertEquals("10001", sent.get("carcodes").getAsString());
		assertEquals("13800138009", sent.get("bindnumber").getAsString());
		assertEquals("1", sent.get("loginusinid").getAsString());
	}

	@Test
	public void bindSimRefusedByTheServerReportsTheFailure() {
		login("demo", "123456");
		BindSIMDialog dialog = new BindSIMDialog(main);
		dialog.show();
		((EditText) dialog.findViewById(R.id.etMainAccount)).setText("12");
		dialog.findViewById(R.id.btnCorfirm).performClick();
		await(() -> main.getString(R.string.Binding_failure).equals(toast()));
	}
}
