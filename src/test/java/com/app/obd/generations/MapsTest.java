package com.app.obd.generations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.app.obd.AppRun;
import com.app.obd.adapter.CustomInfoWindowAdapter;
import com.app.obd.model.CarLocationItem;
import com.app.obd.setting.AboutSettingActivity;
import com.app.obd.setting.ServiceNetworkActivity;
import com.app.obd.utils.AppUtil;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.GDLocationUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Map screens: live position, follow, one-day trail, my position, geofence and service outlets (J23–J28, J60). */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
	/** The seed car's newest fix (WGS-84) and its fence centre. */
	private static final LatLng CAR = new LatLng(22.5431, 114.0579);
	/** Where the seed's unbound car 10002 (no plate) is parked. */
	private static final LatLng CAR2 = new LatLng(22.5526, 114.1226);
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() {
		AppRun.grantPermissions();
		StubServer.start();
		StubServer.reset();
		Constants.CAR_ID = "";
		// the info window's address cache lives as long as the process
		CustomInfoWindowAdapter.item = null;
		CustomInfoWindowAdapter.lat_address = 0;
		CustomInfoWindowAdapter.lng_address = 0;
		address("1 Shennan Road Futian");
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		// closes the map screens, so their polling threads stop before the next test
		for (ActivityController<?> c : screens) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		screens.clear();
		// lets the last requests (the map screen sends one on leaving) reach the stand-in before the next test
		AppRun.run(200);
		sleep(300);
	}

	/** Starts the app with the seed user's stored login (auto login) and waits on the main screen for the car list. */
	private static StartUpMain main() {
		ConfigTools.getSharedPreferences(AppRun.app());
		ConfigTools.setConfigValue("username", "demo");
		ConfigTools.setConfigValue("password", "123456");
		Activity shown = AppRun.start(SplashActivity.class, null);
		for (long end = System.currentTimeMillis() + 10000; !(shown instanceof StartUpMain) && System.currentTimeMillis() < end;) {
			Activity next = AppRun.next(shown, 500);
			shown = next != null ? next : shown;
		}
		assertEquals(StartUpMain.class, shown.getClass());
		until(() -> Constants.CAR_ID.equals("10001"), 5000);
		return (StartUpMain) shown;
	}

	/** Presses a row of the main screen's right menu. */
	private static void menu(StartUpMain main, int row) {
		AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.id_listview_categories);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Starts the screen that from has just opened (it must be cls); the controller drives its life cycle. */
	private static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> cls) {
		ActivityController<T> c = created(from, cls).start().postCreate(null).resume().visible();
		AppRun.run(300);
		return c;
	}

	/** As opened, but only created: the replies to what onCreate sent are not handled yet. */
	private static <T extends Activity> ActivityController<T> created(Activity from, Class<T> cls) {
		Intent i = shadowOf(AppRun.app()).getNextStartedActivity();
		if (i == null) {
			i = shadowOf(from).getNextStartedActivity();
		}
		assertEquals(cls.getName(), i.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, i).create();
		screens.add(c);
		return c;
	}

	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		return opened(from, cls).get();
	}

	/** Runs the app clock until done holds (about ms of it). */
	private static void until(BooleanSupplier done, long ms) {
		for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) {
			AppRun.run(100);
			sleep(20);
		}
		assertTrue("condition not met in " + ms + " ms", done.getAsBoolean());
	}

	/** As until, for polling threads that sleep in real time: about ms of real time. */
	private static void untilReal(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			AppRun.run(100);
			sleep(40);
		}
		assertTrue("condition not met in " + ms + " ms", done.getAsBoolean());
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private static AMap amap(Activity a) {
		return ((MapView) a.findViewById(R.id.map)).getMap();
	}

	private static GoogleMap gmap(Activity a) {
		return ((com.google.android.gms.maps.MapView) a.findViewById(R.id.map)).getMap();
	}

	private static Marker marker(AMap map, String titleStart) {
		for (Marker m : map.getMarkers()) {
			if (m.getTitle() != null && m.getTitle().startsWith(titleStart)) {
				return m;
			}
		}
		return null;
	}

	private static Marker marker(AMap map, LatLng wgs) {
		for (Marker m : map.getMarkers()) {
			if (m.getPosition().toString().equals(gcj(wgs.latitude, wgs.longitude))) {
				return m;
			}
		}
		return null;
	}

	private static List<Marker> markers(AMap map, int icon) {
		List<Marker> l = new ArrayList<Marker>();
		for (Marker m : map.getMarkers()) {
			if (m.getOptions().getIcon() != null && m.getOptions().getIcon().getResId() == icon) {
				l.add(m);
			}
		}
		return l;
	}

	private static com.google.android.gms.maps.model.Marker gmarker(GoogleMap map, int icon) {
		for (com.google.android.gms.maps.model.Marker m : map.getMarkers()) {
			if (m.getOptions().getIcon() != null && m.getOptions().getIcon().getResId() == icon) {
				return m;
			}
		}
		return null;
	}

	private static com.google.android.gms.maps.model.Marker gmarker(GoogleMap map, String position) {
		for (com.google.android.gms.maps.model.Marker m : map.getMarkers()) {
			if (m.getPosition().toString().equals(position)) {
				return m;
			}
		}
		return null;
	}

	private static String gcj(double lat, double lng) {
		return AppUtil.transformFromWGSToGCJ(new LatLng(lat, lng)).toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static JsonObject last(String func) {
		List<JsonObject> l = StubServer.requests(func);
		return l.get(l.size() - 1);
	}

	/** What the geocoders (AMap's and Android's) answer for any point. */
	private static void address(String line) {
		Address a = new Address(Locale.US);
		a.setAddressLine(0, line);
		shadowOf(GeocodeSearch.getGeocoder(AppRun.app())).setFromLocation(Collections.singletonList(a));
	}

	/** The phone's own fix from its GPS. */
	private static void myFix(double lat, double lng) {
		android.location.Location l = new android.location.Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	private static void cn() {
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
	}

	/** Picks a day in the date dialog that the date button opens. */
	private static void pickDate(Activity a, String day) {
		a.findViewById(R.id.etStartDate).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String[] p = day.split("-");
		d.updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.run(100);
		assertEquals(day, text(a, R.id.etStartDate));
	}

	/** Today in GMT+08:00, the day of the fixes that the stand-in is given now. */
	private static String today() {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		day.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return day.format(new Date());
	}

	/** The AMap screen from the main screen's right menu, once it shows the car. */
	private ActivityController<Location> openCnMap() {
		cn();
		StartUpMain main = main();
		menu(main, 1);
		ActivityController<Location> c = opened(main, Location.class);
		AMap map = amap(c.get());
		until(() -> marker(map, "SZ-D1001") != null, 3000);
		return c;
	}

	// J23 (AMap): right menu row 1 opens the map; markers from query_dev_gpsdata, the follow-up refresh, the pick of a
	// second car and its geocoded address, which stays its own when the car-state service makes car 1 the adapter's item.
	@Test
	@Config(qualifiers = "zh-rCN")
	public void liveMarkersWithAddressAndCarPick() throws Exception {
		CarsTest.bind("demo", "123456", "862800050010002");
		ActivityController<Location> c = openCnMap();
		Location loc = c.get();
		AMap map = amap(loc);
		until(() -> StubServer.requests("query_dev_gpsdata").stream().anyMatch(q -> q.get("isFirstRequest").getAsString().equals("0")), 3000);
		assertEquals("1", StubServer.requests("query_dev_gpsdata").get(0).get("isFirstRequest").getAsString());
		assertEquals("10001,10002,", StubServer.requests("query_dev_gpsdata").get(0).get("dev_id_arr").getAsString());
		Marker car = marker(map, "SZ-D1001");
		assertEquals(gcj(CAR.latitude, CAR.longitude), car.getPosition().toString());
		assertEquals(R.drawable.location_mark_on, car.getOptions().getIcon().getResId());
		assertTrue(car.isInfoWindowShown());

		loc.findViewById(R.id.btn_car_location).performClick();
		int tracks = StubServer.requests("DevTrack").size();
		DeviceSettingsTest.pick(1);
		until(() -> StubServer.requests("DevTrack").size() > tracks, 3000);
		until(() -> marker(map, CAR2) != null && text(marker(map, CAR2).getInfoWindow(), R.id.tvSnippet).equals("Address: 1 Shennan Road Futian"), 5000);
		Marker car2 = marker(map, CAR2);
		assertTrue(car2.isInfoWindowShown());
		assertEquals("10002", last("DevTrack").get("dev_id").getAsString());
		assertEquals("30", last("DevTrack").get("interval_seconds").getAsString());

		// every 30 s the car-state service makes the current car (car 1) the adapter's item; a redraw keeps car 2's address
		CarLocationItem current = new CarLocationItem();
		current.setGps_lat(CAR.latitude);
		current.setGps_lng(CAR.longitude);
		CustomInfoWindowAdapter.item = current;
		address("9 Other Road");
		c.pause().resume();
		until(() -> marker(map, CAR2) != null && marker(map, CAR2) != car2, 3000);
		AppRun.run(300);
		assertEquals("Address: 1 Shennan Road Futian", text(marker(map, CAR2).getInfoWindow(), R.id.tvSnippet));
	}

	// J23 (Google): the same row in en-US opens the Google screen: a car pick before the positions arrive, the car's marker,
	// its window, the 30 s refresh, and a pick of car 2 during an address lookup, with car 2's base-station fix.
	@Test
	public void liveMarkerOnGoogleMap() throws Exception {
		CarsTest.bind("demo", "123456", "862800050010002");
		StartUpMain main = main();
		menu(main, 1);
		ActivityController<LocationGoogle> c = created(main, LocationGoogle.class);
		c.get().findViewById(R.id.btn_car_location).performClick();
		DeviceSettingsTest.pick(0);
		assertTrue(ShadowToast.showedToast("Vehicle positions have not loaded yet"));
		LocationGoogle loc = c.start().postCreate(null).resume().visible().get();
		GoogleMap map = gmap(loc);
		until(() -> gmarker(map, gcj(CAR.latitude, CAR.longitude)) != null, 3000);
		com.google.android.gms.maps.model.Marker car = gmarker(map, gcj(CAR.latitude, CAR.longitude));
		// the screen asks Android's own Geocoder, which has no addresses here
		until(() -> text(car.getInfoWindow(), R.id.txt_window_address).equals("Address: No address found"), 3000);
		assertTrue(car.isInfoWindowShown());
		assertEquals("SZ-D1001", text(car.getInfoWindow(), R.id.txt_window_phone));

		// the screen asks again every 30 s and moves the marker to the new fix; that fix's address lookup is held
		List<Runnable> lookups = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(lookups::add);
		StubServer.addFix("10001", 22.5500, 114.0700, 20, "0");
		AppRun.run(30000);
		until(() -> gmarker(map, gcj(22.55, 114.07)) != null, 3000);
		assertEquals(1, map.getMarkers().size());

		// car 2 is picked before that lookup ends; its base-station fix is shown where the map draws that point
		StubServer.addFix("10002", 22.5530, 114.1230, 0, "8");
		loc.findViewById(R.id.btn_car_location).performClick();
		DeviceSettingsTest.pick(1);
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertFalse(lookups.isEmpty());
		lookups.forEach(Runnable::run);
		until(() -> loc.findViewById(R.id.btn_lps).getVisibility() == View.VISIBLE, 3000);
		assertNotNull(gmarker(map, gcj(CAR2.latitude, CAR2.longitude)));
		loc.findViewById(R.id.btn_lps).performClick();
		assertNotNull(gmarker(map, gcj(22.5530, 114.1230)));
	}

	// J23 and J25 with a car that has sent no fix yet: picking it shows no marker; after its first fix, its trail is
	// that point with a start marker alone; leaving the screen ends its poll.
	@Test
	public void googleMapCarWithoutFixThenOneFix() throws Exception {
		CarsTest.bind("demo", "123456", "862800050010004");
		StartUpMain main = main();
		menu(main, 1);
		ActivityController<LocationGoogle> c = opened(main, LocationGoogle.class);
		GoogleMap map = gmap(c.get());
		until(() -> gmarker(map, gcj(CAR.latitude, CAR.longitude)) != null, 3000);
		int polls = polls();
		c.get().findViewById(R.id.btn_car_location).performClick();
		DeviceSettingsTest.pick(1);
		until(() -> polls() > polls, 3000);
		sleep(300);
		AppRun.run(300);
		assertTrue(map.getMarkers().isEmpty());

		StubServer.addFix("10004", 22.5600, 114.1300, 0, "0");
		c.get().findViewById(R.id.track_image).performClick();
		pickDate(c.get(), today());
		c.get().findViewById(R.id.btnSend).performClick();
		until(() -> gmarker(map, R.drawable.mark_start) != null, 3000);
		assertEquals(gcj(22.56, 114.13), gmarker(map, R.drawable.mark_start).getPosition().toString());
		assertNull(gmarker(map, R.drawable.mark_end));

		c.pause().stop().destroy();
		AppRun.run(300);
		int left = polls();
		AppRun.run(35000);
		sleep(500);
		assertEquals(left, polls());
	}

	/** The map screen's position polls for both cars. */
	private static int polls() {
		return (int) StubServer.requests("query_dev_gpsdata").stream().filter(q -> q.get("dev_id_arr").getAsString().equals("10001,10004,")).count();
	}

	// J24: follow mode draws the car's line, which grows with each new fix; after a pick, the picked car's line.
	@Test
	@Config(qualifiers = "zh-rCN")
	public void followLineGrowsWithEachFix() throws Exception {
		CarsTest.bind("demo", "123456", "862800050010002");
		Location loc = openCnMap().get();
		AMap map = amap(loc);
		loc.findViewById(R.id.online_follow_image).performClick();
		until(() -> !map.getPolylines().isEmpty(), 3000);
		assertEquals("5", last("DevTrack").get("interval_seconds").getAsString());
		assertEquals("1000", last("DevTrack").get("interval_times").getAsString());
		StubServer.addFix("10001", 22.5500, 114.0700, 40, "0");
		untilReal(() -> map.getPolylines().get(map.getPolylines().size() - 1).getPoints().size() == 2, 8000);
		Polyline line = map.getPolylines().get(map.getPolylines().size() - 1);
		assertEquals(gcj(CAR.latitude, CAR.longitude), line.getPoints().get(0).toString());
		assertEquals(gcj(22.55, 114.07), line.getPoints().get(1).toString());
		assertEquals(0xFFFF0000, line.getOptions().getColor());
		Marker car = marker(map, "SZ-D1001");
		assertEquals(gcj(22.55, 114.07), car.getPosition().toString());
		assertTrue(car.isInfoWindowShown());

		loc.findViewById(R.id.btn_car_location).performClick();
		DeviceSettingsTest.pick(1);
		untilReal(() -> map.getPolylines().stream().anyMatch(l -> l.getPoints().toString().equals("[" + gcj(CAR2.latitude, CAR2.longitude) + "]")), 10000);
		assertTrue(marker(map, CAR2).isInfoWindowShown());
	}

	// J25 (AMap) with its rules: one day's trail in speed-coloured segments, start and end markers, and the
	// 08:45-12:10 stop marked (its hours parse as 24-hour times).
	@Test
	@Config(qualifiers = "zh-rCN")
	public void oneDayTrailWithSpeedBandsAndStop() {
		Location loc = openCnMap().get();
		AMap map = amap(loc);
		loc.findViewById(R.id.track_image).performClick();
		pickDate(loc, "2026-12-17");
		loc.findViewById(R.id.btnSend).performClick();
		until(() -> !map.getPolylines().isEmpty(), 3000);
		JsonObject q = last("query_paging_history_trace");
		assertEquals("10001", q.get("dev_id").getAsString());
		assertEquals("2026-12-18", q.get("endtime").getAsString());

		// speeds 0 32 48 57 61 54 46 38 0 | 0 32 48 57 61 54 46 38 0: green, violet, blue, violet, green, violet, blue, violet, green
		int green = loc.getResources().getColor(R.color.line_green), violet = loc.getResources().getColor(R.color.line_violet),
				blue = loc.getResources().getColor(R.color.line_blue);
		int[] colours = { green, violet, blue, violet, green, violet, blue, violet, green };
		assertEquals(colours.length, map.getPolylines().size());
		for (int i = 0; i < colours.length; i++) {
			assertEquals("segment " + i, colours[i], map.getPolylines().get(i).getOptions().getColor());
			assertEquals(10f, map.getPolylines().get(i).getOptions().getWidth(), 0);
		}
		assertEquals(gcj(22.5431, 114.0579), markers(map, R.drawable.mark_start).get(0).getPosition().toString());
		assertEquals(1, markers(map, R.drawable.mark_end).size());
		List<Marker> stops = markers(map, R.drawable.mark_now);
		assertEquals(1, stops.size());
		assertEquals(gcj(22.5333, 113.9304), stops.get(0).getPosition().toString());
		assertTrue(stops.get(0).getTitle(), stops.get(0).getTitle().contains("2026-12-17 08:45:07"));
		assertTrue(stops.get(0).getTitle(), stops.get(0).getTitle().contains("2026-12-17 12:10:59"));
	}

	// J25 (Google) with its rules: the faster bands (90-119 red, 120 and up black), a stop shorter than 30 min left unmarked,
	// and the trail of a second car picked in trail mode.
	@Test
	public void googleTrailBandsAndShortStop() throws Exception {
		StubServer.addFix("10001", 22.5600, 114.1000, 95, "0");
		StubServer.addFix("10001", 22.5700, 114.1100, 130, "0");
		StubServer.addFix("10001", 22.5700, 114.1100, 0, "0");
		StubServer.addFix("10001", 22.5800, 114.1200, 10, "0");
		CarsTest.bind("demo", "123456", "862800050010002");
		StubServer.addFix("10002", CAR2.latitude, CAR2.longitude, 0, "0");
		StubServer.addFix("10002", 22.5600, 114.1300, 20, "0");
		StartUpMain main = main();
		menu(main, 1);
		LocationGoogle loc = open(main, LocationGoogle.class);
		GoogleMap map = gmap(loc);
		until(() -> !map.getMarkers().isEmpty(), 3000);
		loc.findViewById(R.id.track_image).performClick();
		pickDate(loc, today());
		loc.findViewById(R.id.btnSend).performClick();
		until(() -> !map.getPolylines().isEmpty(), 3000);
		List<com.google.android.gms.maps.model.Polyline> lines = map.getPolylines();
		int n = lines.size();
		assertEquals(loc.getResources().getColor(R.color.line_red), lines.get(n - 3).getOptions().getColor());
		assertEquals(loc.getResources().getColor(R.color.line_black), lines.get(n - 2).getOptions().getColor());
		assertEquals(loc.getResources().getColor(R.color.line_green), lines.get(n - 1).getOptions().getColor());
		assertEquals(2, lines.get(n - 2).getPoints().size());
		assertNotNull(gmarker(map, R.drawable.mark_end));
		for (com.google.android.gms.maps.model.Marker m : map.getMarkers()) {
			assertFalse(m.getTitle(), m.getPosition().toString().equals(gcj(22.57, 114.11)));
		}

		// car 2 picked: a tap on the start marker of its trail opens that marker's window
		loc.findViewById(R.id.btn_car_location).performClick();
		DeviceSettingsTest.pick(1);
		pickDate(loc, today());
		loc.findViewById(R.id.btnSend).performClick();
		until(() -> gmarker(map, gcj(CAR2.latitude, CAR2.longitude)) != null, 3000);
		com.google.android.gms.maps.model.Marker start = gmarker(map, R.drawable.mark_start);
		assertEquals(gcj(CAR2.latitude, CAR2.longitude), start.getPosition().toString());
		map.performMarkerClick(start);
		assertTrue(start.isInfoWindowShown());
	}

	// J26: my position, the base-station overlay, map type, traffic and zoom.
	@Test
	@Config(qualifiers = "zh-rCN")
	public void myPositionOverlayAndMapControls() {
		ActivityController<Location> c = openCnMap();
		Location loc = c.get();
		AMap map = amap(loc);

		myFix(22.6000, 114.2000);
		AppRun.run(300);
		loc.findViewById(R.id.btn_person_location).performClick();
		Marker me = marker(map, "demo,");
		assertEquals(new LatLng(22.6, 114.2).toString(), me.getPosition().toString());
		assertTrue(me.getTitle(), me.getTitle().endsWith(",1ShennanRoadFutian"));
		assertEquals(new LatLng(22.6, 114.2).toString(), map.getCameraPosition().target.toString());
		loc.findViewById(R.id.btn_person_location).performClick();
		assertNull(marker(map, "demo,"));

		// a base-station fix after the GPS one: the overlay button appears and shows that fix with its address; my position stays hidden
		assertEquals(View.GONE, loc.findViewById(R.id.btn_lps).getVisibility());
		StubServer.addFix("10001", 22.5450, 114.0600, 0, "8");
		c.pause().resume();
		until(() -> loc.findViewById(R.id.btn_lps).getVisibility() == View.VISIBLE, 3000);
		loc.findViewById(R.id.btn_lps).performClick();
		AppRun.run(300);
		assertEquals(View.VISIBLE, loc.findViewById(R.id.keylotionjz).getVisibility());
		assertEquals("1 Shennan Road Futian", text(loc, R.id.keylotionjz));
		assertEquals(1, markers(map, R.drawable.location_mark_jz).size());
		assertEquals(gcj(22.5450, 114.0600), markers(map, R.drawable.location_mark_jz).get(0).getPosition().toString());
		assertEquals(gcj(CAR.latitude, CAR.longitude), marker(map, "SZ-D1001").getPosition().toString());
		assertNull(marker(map, "demo,"));

		loc.findViewById(R.id.btn_map_choice).performClick();
		assertEquals(View.VISIBLE, loc.findViewById(R.id.map_choice_layout).getVisibility());
		loc.findViewById(R.id.radio_btn_satellite_map).performClick();
		assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
		loc.findViewById(R.id.radio_btn_transit_map).performClick();
		assertEquals(AMap.MAP_TYPE_NAVI, map.getMapType());
		loc.findViewById(R.id.btn_close).performClick();
		assertEquals(View.GONE, loc.findViewById(R.id.map_choice_layout).getVisibility());
		((CheckBox) loc.findViewById(R.id.btn_road)).setChecked(true);
		assertTrue(map.isTrafficEnabled());
		float zoom = map.getCameraPosition().zoom;
		loc.findViewById(R.id.img_map_jia).performClick();
		assertEquals(zoom + 1, map.getCameraPosition().zoom, 0.01);
		loc.findViewById(R.id.img_map_jian).performClick();
		loc.findViewById(R.id.img_map_jian).performClick();
		assertEquals(zoom - 1, map.getCameraPosition().zoom, 0.01);
	}

	/** Right menu, More functions, grid item 11 (geofence). */
	private static Activity fenceScreen(Class<? extends Activity> cls) {
		StartUpMain main = main();
		menu(main, 4);
		Setting setting = open(main, Setting.class);
		AppRun.untilGridIdle(setting);
		AdapterView<?> grid = (AdapterView<?>) setting.findViewById(R.id.gvSetting);
		grid.performItemClick(grid.getAdapter().getView(11, null, grid), 11, 11);
		return open(setting, cls);
	}

	// J27 (AMap): the stored fence is shown; a new centre, radius and type are set (sent, polled to success), then the fence is deleted.
	@Test
	@Config(qualifiers = "zh-rCN")
	public void geofenceSetAndDelete() {
		cn();
		WeiLanActivity w = (WeiLanActivity) fenceScreen(WeiLanActivity.class);
		AMap map = amap(w);
		until(() -> !map.getCircles().isEmpty() && !map.getMarkers().isEmpty(), 3000);
		assertEquals(gcj(22.5431, 114.0579), map.getCircles().get(0).getCenter().toString());
		assertEquals(500, map.getCircles().get(0).getRadius(), 0);
		assertEquals("Radius: 500m", text(w, R.id.txt_curr_wei));

		LatLng centre = new LatLng(22.5600, 114.0800);
		map.performMapClick(centre);
		((SeekBar) w.findViewById(R.id.seek_weilan)).setProgress(600);
		w.findViewById(R.id.img_wei_jia).performClick();
		w.findViewById(R.id.rd_switch_in).performClick();
		assertEquals(centre.toString(), map.getCircles().get(0).getCenter().toString());
		assertEquals(900, map.getCircles().get(0).getRadius(), 0);
		w.findViewById(R.id.btn_confirm).performClick();
		until(() -> ShadowToast.showedToast("Geofence setting succeeded"), 5000);
		JsonObject q = last("SendDevCircleFence");
		assertEquals(1, q.get("cwType").getAsInt());
		assertEquals(3, q.get("modeltype").getAsInt());
		assertEquals(900, q.get("radius").getAsInt());
		assertEquals(centre.toString(), gcj(q.get("lat").getAsDouble(), q.get("lng").getAsDouble()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		w.findViewById(R.id.btn_close).performClick();
		until(() -> ShadowToast.showedToast("Geofence removal succeeded"), 5000);
		assertEquals(0, last("SendDevCircleFence").get("cwType").getAsInt());
		assertTrue(map.getCircles().isEmpty());
	}

	// J27 (Google): the stored fence and the car; a tap on the car makes it the centre; set, polled to success.
	@Test
	public void googleGeofenceCentredOnTheCar() {
		WeiLanGoogleActivity w = (WeiLanGoogleActivity) fenceScreen(WeiLanGoogleActivity.class);
		GoogleMap map = gmap(w);
		until(() -> !map.getCircles().isEmpty() && !map.getMarkers().isEmpty(), 3000);
		assertEquals(500, map.getCircles().get(0).getRadius(), 0);
		com.google.android.gms.maps.model.Marker car = map.getMarkers().get(0);
		map.performMapClick(new com.google.android.gms.maps.model.LatLng(22.6, 114.1));
		map.performMarkerClick(car);
		assertEquals(car.getPosition().toString(), map.getCircles().get(0).getCenter().toString());
		w.findViewById(R.id.btn_confirm).performClick();
		until(() -> ShadowToast.showedToast("Geofence setting succeeded"), 5000);
		JsonObject q = last("SendDevCircleFence");
		assertEquals(1, q.get("modeltype").getAsInt());
		assertEquals(CAR.latitude, q.get("lat").getAsDouble(), 0.00002);
		assertEquals(CAR.longitude, q.get("lng").getAsDouble(), 0.00002);
	}

	// Fence rules: no type or no centre sends nothing; a refused command leaves the screen free for the next one.
	@Test
	@Config(qualifiers = "zh-rCN")
	public void fenceNeedsTypeAndCentreAndRecoversFromRefusal() {
		cn();
		WeiLanActivity w = (WeiLanActivity) fenceScreen(WeiLanActivity.class);
		AMap map = amap(w);
		until(() -> !map.getCircles().isEmpty(), 3000);
		w.findViewById(R.id.rd_switch_out).performClick();
		w.findViewById(R.id.btn_confirm).performClick();
		assertTrue(ShadowToast.showedToast("Please choose an entry alarm, an exit alarm or both"));
		w.findViewById(R.id.rd_switch_out).performClick();
		w.findViewById(R.id.btn_close).performClick();
		until(() -> ShadowToast.showedToast("Geofence removal succeeded"), 5000);
		w.findViewById(R.id.btn_confirm).performClick();
		assertTrue(ShadowToast.showedToast("Please tap the map to set the fence center"));
		int sent = StubServer.requests("SendDevCircleFence").size();

		map.performMapClick(new LatLng(22.56, 114.08));
		ConfigTools.setConfigValue("token", "expired");
		w.findViewById(R.id.btn_confirm).performClick();
		until(() -> ShadowToast.showedToast("Geofence setting failed"), 3000);
		ConfigTools.setConfigValue("token", "demo-token-0001");
		w.findViewById(R.id.btn_confirm).performClick();
		until(() -> ShadowToast.showedToast("Geofence setting succeeded"), 5000);
		assertEquals(sent + 2, StubServer.requests("SendDevCircleFence").size());
	}

	// J28: About, service outlets: a marker per outlet from query_distributor with its window, my position, and a tap centres on the outlet.
	@Test
	@Config(qualifiers = "zh-rCN")
	public void serviceOutlets() {
		cn();
		myFix(22.5400, 114.0500);
		StartUpMain main = main();
		menu(main, 5);
		AboutSettingActivity about = open(main, AboutSettingActivity.class);
		about.findViewById(R.id.service_network_layout).performClick();
		ServiceNetworkActivity s = open(about, ServiceNetworkActivity.class);
		AMap map = amap(s);
		until(() -> markers(map, R.drawable.service_network_location_bg).size() == 2, 3000);
		Marker futian = marker(map, "Futian Service Centre,0755-83000001,88 Shennan Road Futian Shenzhen");
		assertEquals(gcj(22.5478, 114.0853), futian.getPosition().toString());
		assertTrue(futian.isInfoWindowShown());
		Marker me = markers(map, R.drawable.location_mark_person).get(0);
		assertEquals(new LatLng(22.54, 114.05).toString(), me.getPosition().toString());

		// the screen's own move on a tap (the map's default one, which follows, would hide it)
		assertFalse(s.onMarkerClick(futian));
		assertEquals(futian.getPosition().toString(), map.getCameraPosition().target.toString());
		assertEquals(15, map.getCameraPosition().zoom, 0);
		map.performMarkerClick(futian);
		assertEquals("Address: 88 Shennan Road Futian Shenzhen", text(futian.getInfoWindow(), R.id.tvSnippet));
	}

	// J60: GDLocationUtil's one-shot fix through the AMap location client; later calls answer from its cache.
	@Test
	public void oneShotFix() {
		GDLocationUtil util = GDLocationUtil.getInstance();
		util.init(AppRun.app());
		final List<android.location.Location> got = new ArrayList<android.location.Location>();
		util.getLocation(got::add);
		myFix(22.5400, 114.0500);
		AppRun.run(300);
		assertEquals(1, got.size());
		assertEquals(22.54, got.get(0).getLatitude(), 1e-9);
		myFix(22.6000, 114.1000);
		AppRun.run(300);
		util.getLocation(got::add);
		assertEquals(2, got.size());
		assertEquals(22.54, got.get(1).getLatitude(), 1e-9);
	}
}
