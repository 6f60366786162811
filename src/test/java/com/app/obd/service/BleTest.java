/*
 * Scripts Robolectric's Bluetooth shadows as the car's module and checks the app's BLE link, the
 * tyre panel fed from module frames, and the classic-socket server. connect goes from device
 * selection through scanning, GATT connection and service discovery until the app writes its key
 * word, and it leaves the gatt and its characteristic in fields. moduleSends then delivers frames
 * through that characteristic as notifications. RemoteRun.waitFor mixes real time with app time
 * because some replies and timers run on other threads, and tearDown clears the static state those
 * timers read.
 */
package com.app.obd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.obd.AppRun;
import com.app.obd.app.TjbApp;
import com.app.obd.bleutil.BluetoothController;
import com.app.obd.generations.R;
import com.app.obd.generations.StartUpMain;
import com.app.obd.model.TaiYaModel;
import com.app.obd.setting.EquipmentSelectionActivity;
import com.app.obd.utils.BleCarControlServerUtil;
import com.app.obd.utils.Constants;
import com.app.obd.view.BleCarRemoteFragment1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** J51 the Bluetooth link with the car's module (Robolectric's Bluetooth shadows scripted as the module), J56 the tyre panel, J61 the classic server; a verification that never comes. */
@RunWith(RobolectricTestRunner.class)
public class BleTest {
	private static final String MAC = "C8:FD:19:4A:10:01";
	/**
	 * Both fields are set by connect and used by moduleSends, so they stay null in tests that
	 * never connect.
	 */
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic ch;

	@Before
	public void setUp() {
		RemoteRun.begin();
		// The tyre model is static in TjbApp, so each test gets a fresh one.
		TjbApp.taiyaModel = new TaiYaModel();
		// The adapter is enabled so the app's switch can start a scan.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void tearDown() {
		// the app's own timers (key resend, 13-s connect wait) outlive a test: leave them nothing to act on
		Constants.mVerificationStype = false;
		BleCarRemoteFragment1.progressDialog = null;
	}

	/** Picks the car, taps the BLE switch and lets the module be found and connected; returns once the app writes its key word. */
	private StartUpMain connect() {
		final StartUpMain main = RemoteRun.main();
		Activity pick = AppRun.start(EquipmentSelectionActivity.class, null);
		((ListView) pick.findViewById(R.id.dev_listView)).performItemClick(null, 0, 0);
		// Selecting the first row stores its address as the module to look for.
		assertEquals(MAC, Constants.DEVBLEMAC);

		main.findViewById(R.id.ble_fd_image).performClick();
		// The BLE switch asks for confirmation in a dialog, and its positive button starts the
		// scan.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Waits until the app has registered an LE scan callback, or 3 s pass.
		assertTrue(RemoteRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(adapter).getLeScanCallbacks().isEmpty();
			}
		}, 3000));
		BluetoothDevice module = adapter.getRemoteDevice(MAC);
		shadowOf(module).setName("OBD-KEY");
		// The scan result is delivered to the registered callback directly, with a name set on the
		// device and a signal strength of -40.
		shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(module, -40, new byte[0]);
		// This gives the app time to act on the scan result; its gatt is read next and must exist
		// by then.
		AppRun.run(3500);

		// The app keeps its gatt in a private static field, which is read here by reflection.
		gatt = ReflectionHelpers.getStaticField(BluetoothController.class, "bleGatt");
		assertNotNull(gatt);
		// The service offers one characteristic that can be written, read and notified; it is made
		// discoverable before the connection change is reported.
		BluetoothGattService service = new BluetoothGattService(UUID.fromString("00aabba1-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		ch = new BluetoothGattCharacteristic(UUID.fromString("0000fb90-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
		service.addCharacteristic(ch);
		shadowOf(gatt).addDiscoverableService(service);
		// Reports a successful connection to the app's gatt callback.
		shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		AppRun.run(200);
		// BLESTYPE being set shows the app saw the connection.
		assertTrue(Constants.BLESTYPE);
		// The key word is the last write after discovery; up to 6 s of real time are allowed for
		// it.
		assertTrue(RemoteRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				byte[] w = shadowOf(gatt).getLatestWrittenBytes();
				return w != null && "UB10001".equals(new String(w));
			}
		}, 6000));
		return main;
	}

	private void moduleSends(int... frame) {
		// Frames are given as ints so values above 127 can be written; the cast keeps the low
		// eight bits, so 0xFF becomes the byte -1.
		byte[] b = new byte[frame.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) frame[i];
		}
		ch.setValue(b);
		// Delivers the frame as a notification through the app's own gatt callback.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
		AppRun.run(300);
	}

	@Test
	public void moduleVerifiesTheKeyAndThePageShowsTheLinkSendsOverItAndLogsIt() {
		StartUpMain main = connect();
		// The frame FF 01 verifies the key: after it the link counts as connected and the wait
		// dialog is closed.
		moduleSends(0xFF, 0x01);
		assertTrue(Constants.mConnectedToTheDeviceStype);
		assertFalse(BleCarRemoteFragment1.progressDialog.isShowing());
		assertEquals(R.drawable.checkbox_on, RemoteRun.background(main.findViewById(R.id.ble_fd_image)));

		// With the link up, the lock command goes over Bluetooth: the last bytes written are the
		// lock data, and no UDP request is made.
		main.findViewById(R.id.img_lockId).performClick();
		AppRun.run(1000);
		assertEquals(Constants.data1_lock, new String(shadowOf(gatt).getLatestWrittenBytes()));
		assertTrue(StubServer.requests("udp").isEmpty());

		// The log popup lists the key word, the received frame in hex and the lock data. Its
		// button closes the popup and empties the shared log list.
		main.findViewById(R.id.Ceseimage).performClick();
		PopupWindow log = shadowOf(AppRun.app()).getLatestPopupWindow();
		assertTrue(log.isShowing());
		String text = ((TextView) log.getContentView().findViewById(R.id.tvValueId)).getText().toString();
		assertTrue(text, text.contains("UB10001") && text.contains("FF 01") && text.contains(Constants.data1_lock));
		log.getContentView().findViewById(R.id.btnButId).performClick();
		assertFalse(log.isShowing());
		assertTrue(StartUpMain.bleStringList.isEmpty());

		// Tapping the switch again turns BLE off and shows the unchecked background.
		main.findViewById(R.id.ble_fd_image).performClick();
		assertFalse(Constants.mBleSwitch);
		assertEquals(R.drawable.checkbox_off, RemoteRun.background(main.findViewById(R.id.ble_fd_image)));
	}

	@Test
	public void withoutTheModulesVerificationTheKeyIsResentAndTheLinkNeverShows() {
		// The start time is taken before connect, because the 13 s wait counts from the tap.
		final long start = System.currentTimeMillis();
		final StartUpMain main = connect();
		// A frame of 01 02 leaves the key unverified.
		moduleSends(0x01, 0x02);
		// the connect wait (13 s after the tap) ends with a failure notice
		assertTrue(RemoteRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than 14 s must have passed since the start, so an earlier failure toast
				// cannot satisfy the wait.
				return System.currentTimeMillis() - start > 14000 && main.getString(R.string.ble_connect_fail).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 20000));
		// Each write of the key word is logged as a line ending in it; at least three such lines
		// show the key was resent while waiting.
		int writes = 0;
		// The list is copied first because the app's threads may add to it during the loop.
		for (String line : new ArrayList<String>(StartUpMain.bleStringList)) {
			writes += line.endsWith("UB10001") ? 1 : 0;
		}
		assertTrue("writes " + writes, writes >= 3);
		assertFalse(Constants.mConnectedToTheDeviceStype);
		assertFalse(BleCarRemoteFragment1.progressDialog.isShowing());
		assertNotEquals(R.drawable.checkbox_on, RemoteRun.background(main.findViewById(R.id.ble_fd_image)));
	}

	@Test
	public void afterLoginTheSwitchScansForTheCurrentCarsModule() {
		StartUpMain main = RemoteRun.main();
		// After login, the current car's module address and key word are already set, without
		// using the selection screen.
		assertEquals(MAC, Constants.DEVBLEMAC);
		assertEquals("UB10001", Constants.UserBleId);
		main.findViewById(R.id.ble_fd_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(RemoteRun.waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty(), 3000));
	}

	@Test
	public void withoutAModuleToLookForTheWaitDialogCloses() {
		// The second account has no car, so there is no module to look for.
		Activity a = AppRun.login("13700137000", "cn0000");
		for (int i = 0; i < 5 && !(a instanceof StartUpMain); i++) {
			a = AppRun.follow(a, 5000);
		}
		a.findViewById(R.id.ble_fd_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		AppRun.run(200);
		// The failure toast appears, and the wait dialog is closed.
		assertTrue(ShadowToast.showedToast(a.getString(R.string.ble_connect_fail)));
		assertFalse(BleCarRemoteFragment1.progressDialog.isShowing());
	}

	@Test
	public void tyreFrameFromTheModuleFillsTheTyrePanel() {
		StartUpMain main = connect();
		// The key is verified before the tyre frame is sent.
		moduleSends(0xFF, 0x01);
		// pressures 95, 96, 60, 95 (x 3.144 kPa) and temperatures 90, 91, 92, 93 (-55 C)
		moduleSends(0xC1, 0x01, 0x5F, 0x5A, 0x60, 0x5B, 0x3C, 0x5C, 0x5F, 0x5D);
		// Pressure 95 × 3.144 = 298.68 kPa, shown as 2.99 bar; back left's 60 × 3.144 = 188.64 kPa
		// gives 1.89.
		assertEquals(2.99, TjbApp.taiyaModel.getFrontLeftPressure(), 0.001);
		assertEquals(1.89, TjbApp.taiyaModel.getBackLeftPressure(), 0.001);
		String bar = main.getString(R.string.bar), celsius = main.getString(R.string.celsius);
		assertEquals("2.99" + bar, ((TextView) main.findViewById(R.id.taiya_front_left_P)).getText().toString());
		// The temperature byte 90 minus 55 gives 35 C; back right's 93 gives 38.
		assertEquals("35" + celsius, ((TextView) main.findViewById(R.id.taiya_front_left_T)).getText().toString());
		// 96 × 3.144 = 301.84 kPa, shown as 3.02 bar.
		assertEquals("3.02" + bar, ((TextView) main.findViewById(R.id.taiya_front_right_P)).getText().toString());
		assertEquals("1.89" + bar, ((TextView) main.findViewById(R.id.taiya_back_left_P)).getText().toString());
		assertEquals("38" + celsius, ((TextView) main.findViewById(R.id.taiya_back_right_T)).getText().toString());
		// before any save the limits are the tyre screen's defaults (1.8-3.0 bar, 75 C): only 3.02 bar is abnormal
		assertEquals(R.drawable.bg_taiya_normal, RemoteRun.background(main.findViewById(R.id.taiya_front_left_bg)));
		assertEquals(R.drawable.bg_taiya_abnormal, RemoteRun.background(main.findViewById(R.id.taiya_front_right_bg)));
	}

	@Test
	public void classicServerHandsReceivedBytesToItsHandlerAndSends() throws Exception {
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Each message is copied with Message.obtain because the looper recycles the
				// original once handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BleCarControlServerUtil server = new BleCarControlServerUtil(handler, adapter, "OBD", "00001101-0000-1000-8000-00805F9B34FB", null);
		// initView starts listening; WAITING_CONNECT is reported once the server socket exists.
		server.initView();
		assertTrue(RemoteRun.waitFor(seen(got, BleCarControlServerUtil.WAITING_CONNECT), 3000));
		// The listening socket is private, so it is read by reflection to let a client connect
		// through its shadow.
		BluetoothServerSocket listening = ReflectionHelpers.getField(server, "mServerSocket");
		BluetoothSocket socket = shadowOf(listening).deviceConnected(adapter.getRemoteDevice("11:22:33:44:55:66"));
		assertTrue(RemoteRun.waitFor(seen(got, BleCarControlServerUtil.STATUS_CONNECT), 3000));

		// The bytes are sent with a trailing space; message 25 then carries the text without it.
		shadowOf(socket).getInputStreamFeeder().write("LOCK ".getBytes());
		assertTrue(RemoteRun.waitFor(seen(got, 25), 3000));
		for (Message m : got) {
			if (m.what == 25) {
				assertEquals("LOCK", m.obj);
			}
		}
		// sendMessageHandle writes the text to the socket as is: exactly two bytes come out,
		// followed by message 28.
		server.sendMessageHandle("OK");
		byte[] out = new byte[2];
		assertEquals(2, shadowOf(socket).getOutputStreamSink().read(out));
		assertEquals("OK", new String(out));
		assertTrue(RemoteRun.waitFor(seen(got, 28), 1000));
	}

	/**
	 * A condition for waitFor that holds once any received message has the given code.
	 */
	private static Callable<Boolean> seen(final List<Message> got, final int what) {
		return new Callable<Boolean>() {
			public Boolean call() {
				for (Message m : got) {
					if (m.what == what) {
						return true;
					}
				}
				return false;
			}
		};
	}
}
