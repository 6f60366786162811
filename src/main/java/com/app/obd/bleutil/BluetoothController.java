/*
 * Wraps the platform Bluetooth LE adapter as one shared controller that scans, opens a GATT
 * connection, finds one characteristic and then reads, writes and receives notifications through
 * it. Results reach the caller only as Messages on the Handler given to setServiceHandler. Code 2
 * is sent for each named device seen while scanning, 3 on connect, 4 for notified data as hex
 * text, 5 on disconnect or failure and 6 once service discovery ends; code 1 follows three seconds
 * after a scan starts. The call order is initBLE or isBleOpen, then setServiceHandler, then a
 * connect method. Discovery then runs inside the GATT callback and fills the static characteristic
 * that write and read need.
 */
package com.app.obd.bleutil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.app.obd.app.TjbApp;
import com.app.obd.generations.StartUpMain;
import com.app.obd.utils.Constants;

import java.util.Iterator;
import java.util.List;

public class BluetoothController {

	public String TAG = "BluetoothController";

	private BluetoothAdapter bleAdapter;
	private String deviceAddress;

	private Handler serviceHandler;

	private static BluetoothController instance = null;

	private BluetoothController() {
	}

	/**
	 * Every later call returns the same controller, so the adapter, address and handler set
	 * through it are shared by all callers.
	 */
	public static BluetoothController getInstance() {
		if (instance == null) {
			instance = new BluetoothController();
		}
		return instance;
	}

	/**
	 * 初始化蓝牙适配器
	 */
	public boolean initBLE() {
		// getDefaultAdapter yields null on a device without Bluetooth, which is the false case
		// returned here. The scan and connect methods dereference this field, so it must be set
		// before they run.
		this.bleAdapter = BluetoothAdapter.getDefaultAdapter();
		return bleAdapter != null;
	}

	public void setServiceHandler(Handler serviceHandler) {
		this.serviceHandler = serviceHandler;
	}

	public void startScanBLE() {
		stopStype = true;
		this.bleAdapter.startLeScan(this.bleScanCallback);
		if (this.serviceHandler != null) {
			// Message 1 is queued for 3000 ms after the scan starts. The scan itself ends only
			// through stopScanBLE, which passes the same callback object.
			this.serviceHandler.sendEmptyMessageDelayed(1, 3000L);
		}
	}
	 
	public void stopScanBLE() {
		this.bleAdapter.stopLeScan(this.bleScanCallback);
	}
	 

	/**
	 * With no adapter held yet, this fetches one first. Either way it reports whether the adapter
	 * is enabled.
	 */
	public boolean isBleOpen() {
		if (this.bleAdapter == null) {
			initBLE();
			return this.bleAdapter != null && this.bleAdapter.isEnabled();
		} else {
			return this.bleAdapter.isEnabled();
		}
	}

	public void connect(EntityDevice device) {
		this.deviceAddress = device.getAddress();
		this.deviceName = device.getName();
		Log.e("connect", "deviceAddress:" + deviceAddress);
		Log.e("connect", "deviceName:" + deviceName);
		BluetoothDevice localBluetoothDevice = this.bleAdapter.getRemoteDevice(device.getAddress());
		// The old GATT is disconnected here but not closed; its close happens in
		// onConnectionStateChange when that disconnect is reported.
		if (this.bleGatt != null) {
			this.bleGatt.disconnect();
		}
		this.bleGatt = null;
		if (this.bleGattCallback != null) {
			Log.e("connect", "bleGattCallback:-----");
			// autoConnect is true here, unlike the other connect methods, so the platform waits
			// for the device to come in range instead of making a direct attempt.
			this.bleGatt = localBluetoothDevice.connectGatt(TjbApp.getInstance(), true, this.bleGattCallback);
		}

	}
	
	public void connectV(String address) {
		// Clears the shared connected flag before a new attempt. The name is blank because only an
		// address is known, so messages 3 and 6 carry an empty name.
		Constants.mBleConnect=false;
		this.deviceAddress = address;
		this.deviceName ="";
		BluetoothDevice localBluetoothDevice = this.bleAdapter.getRemoteDevice(address);
		if (this.bleGatt != null) {
			this.bleGatt.disconnect();
		}
		this.bleGatt = null;
		Log.d(TAG, "设备没找到，不能连接");
		if (this.bleGattCallback != null) {
			StartUpMain.bleStringList.add("getInstance---:" );
			this.bleGatt = localBluetoothDevice.connectGatt(TjbApp.getInstance(), false, this.bleGattCallback);
		}else{
			StartUpMain.bleStringList.add("连接失败:" );
		}

	}

	public void connect(BluetoothDevice device) {
		Constants.mBleConnect=false;
		this.deviceAddress = device.getAddress();
		this.deviceName = device.getName();
		BluetoothDevice localBluetoothDevice = this.bleAdapter.getRemoteDevice(device.getAddress());
		if (this.bleGatt != null) {
			this.bleGatt.disconnect();
		}
		this.bleGatt = null;
		if (this.bleGattCallback != null) {
			this.bleGatt = localBluetoothDevice.connectGatt(TjbApp.getInstance(), false, this.bleGattCallback);
		}

	}
	
	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 * 
	 * @param address
	 *            The device address of the destination device.
	 * 
	 * @return Return true if the connection is initiated successfully. The
	 *         connection result is reported asynchronously through the
	 *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *         callback.
	 */
	public boolean connect(final String address) {
		boolean connect = true;
		// With the same address and a held GATT, the existing object is reused through
		// BluetoothGatt.connect and its result is returned. Any other address opens a fresh GATT
		// and records the address for later calls.
		if (this.bleAdapter == null || address == null) {
			Log.d(TAG,"BluetoothAdapter不能初始化 or 未知 address.");
			return false;
		}else if (deviceAddress != null && address.equals(deviceAddress)&& this.bleGatt != null) {
			Log.d(TAG,"尝试使用现在的 mBluetoothGatt连接.");
			if (!this.bleGatt.connect()) {
				connect = false;
			}
		} else {
			BluetoothDevice device = this.bleAdapter.getRemoteDevice(address);
			if (device == null) {
				Log.d(TAG, "设备没找到，不能连接");
				connect = false;
			}else{
				// We want to directly connect to the device, so we are setting
				// the autoConnect parameter to false.
				this.bleGatt = device.connectGatt(TjbApp.getInstance(), false, this.bleGattCallback);
				Log.d(TAG, "尝试新的连接.");
				deviceAddress = address;
			}
			 
		}
		return connect;
	}

	BluetoothAdapter.LeScanCallback bleScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String name = device.getName();
			// Devices with a null or empty name are dropped. A device seen repeatedly is sent each
			// time, since nothing here removes duplicates.
			if (name != null && serviceHandler != null && !name.isEmpty()) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = device;
				serviceHandler.sendMessage(msg);
			}
		}

	};

	private String deviceName;

	 
	public static boolean stopStype=true;
	/**
	 * These callbacks run on a Binder thread. Results are handed to serviceHandler as Messages, so
	 * the handler's own thread processes them.
	 */
	public  BluetoothGattCallback bleGattCallback=new  BluetoothGattCallback()
	{

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			byte[] values = characteristic.getValue();	 
			if (serviceHandler != null){
				Message localMessage = new Message();
			    localMessage.what = 4;
			    // Message 4 carries the value as space-separated upper-case hex from
			    // bytesToString.
			    localMessage.obj =  bytesToString(values);
				serviceHandler.sendMessage(localMessage);
			}
			Log.e("TEST", bytesToString(values)+"........1.........");
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.e("onCharacteristicRead", "oldStatusdddd:" + "eee" + "........2.........");
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.e("onCharacteristicWrite", "oldStatusdddd:" + "........3.........");
		}

		// status is the operation's status and newState the new connection state. Status 133 is
		// checked first, so it wins even when the state is connected.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.e("onConnectionStateChange", "status=========9==========:" + status + "  newState:" + newState+ "........4.........");
			String log="";
			log=log+status+".."+newState;
			
			if (status == 133) {
				log=log+"=/=断开连接";
				StartUpMain.bleStringList.add(log);
				// serviceHandler is used without a null check in every branch, so it must be set
				// before any connect call.
				serviceHandler.sendEmptyMessage(5);
				gatt.disconnect();
				gatt.close();
				// The field is cleared only if it still points at this GATT, so a late callback
				// from an older connection cannot wipe out a newer one.
				if (bleGatt == gatt) bleGatt = null;
			} else if (newState == BluetoothProfile.STATE_CONNECTED) {
				log=log+"==连接成功";
				Message localMessage = new Message();
				localMessage.what = 3;
				Bundle bundle = new Bundle();
				bundle.putString("address", deviceAddress);
				bundle.putString("name", deviceName);
				localMessage.obj = bundle;
				serviceHandler.sendMessage(localMessage);
				// Discovery starts only after a connected report. Its result arrives in
				// onServicesDiscovered, which locates the characteristic.
				gatt.discoverServices();
				StartUpMain.bleStringList.add(log);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				log=log+"==断开连接0";
				StartUpMain.bleStringList.add(log);
				serviceHandler.sendEmptyMessage(5);
				gatt.disconnect();
				gatt.close();
				if (bleGatt == gatt) bleGatt = null;
			} else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTING
					|| newState == BluetoothProfile.STATE_DISCONNECTED) {
				log=log+"==断开连接";
				StartUpMain.bleStringList.add(log);
				serviceHandler.sendEmptyMessage(5);
				gatt.disconnect();
				gatt.close();
				if (bleGatt == gatt) bleGatt = null;
			} else gatt.disconnect();
				
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			Log.e("onConnectionStateChange", "onServicesDiscovered=========23========:");
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			Log.e("onDescriptorWrite", "status:" + status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi,
				int status) {
			Log.e("onConnectionStateChange", "onServicesDiscovered=========22========:");
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			Log.e("onConnectionStateChange", "onServicesDiscovered=========21========:");
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			StartUpMain.bleStringList.add("onServicesDiscovered----3---");
			// Set before findService, so the flag is true even when no matching characteristic is
			// found.
			Constants.mVerificationStype=true;
			Log.e("onConnectionStateChange", "onServicesDiscovered=========9==========:");
			findService(gatt.getServices());
		}
	 
	};

	/**
	 * Static and shared by the class; write, read and findService act only when it is non-null.
	 */
	static BluetoothGatt bleGatt;
	 

	/**
	 * Returns false without writing when discovery has not found the characteristic or no GATT is
	 * held. A true result only means the platform accepted the write; its outcome comes to
	 * onCharacteristicWrite.
	 */
	public boolean write(byte[] paramArrayOfByte) {
		boolean f= false;
		if (this.bleGattCharacteristic != null && this.bleGatt != null) {
			this.bleGattCharacteristic.setValue(paramArrayOfByte);
			f = this.bleGatt.writeCharacteristic(this.bleGattCharacteristic);
		}
		return f;
	}
	
	public boolean isReadyToWrite(){
		boolean f= false;
		if (this.bleGattCharacteristic != null && this.bleGatt != null) {
			f=true;
		}
		return f;
	}
	/**
	 * The value read arrives in onCharacteristicRead, which only logs it, so nothing reaches the
	 * handler.
	 */
	public   void read() {
		if (this.bleGattCharacteristic != null && this.bleGatt != null) {
			StartUpMain.bleStringList.add("读取------");
			this.bleGatt.readCharacteristic(this.bleGattCharacteristic);
		}
	}
 
	/**
	 * Follows the same rules as the byte form, and also adds the string to the shared log list.
	 */
	public  boolean write( String str) {
		boolean f= false;
		if (bleGattCharacteristic != null && bleGatt != null) {
			StartUpMain.bleStringList.add("传输数据:"+ str);
			bleGattCharacteristic.setValue(str);
			f=bleGatt.writeCharacteristic(bleGattCharacteristic);
		}
		return f;
	}
 
	/**
	 * Static and reset by each findService; it stays null when the service or characteristic is
	 * absent.
	 */
	static BluetoothGattCharacteristic bleGattCharacteristic;
	
 
	
	/**
	 * Each byte becomes two upper-case hex digits and a space, and & 0xFF maps negative bytes into
	 * 0..255. For example, {0x0A, (byte)0xFF} gives "0A FF " with a trailing space, and an empty
	 * array gives "".
	 */
	public static String bytesToString(byte[] bytes) {
		char[] hexArray = "0123456789ABCDEF".toCharArray();
		char[] hexChars = new char[bytes.length * 2];
		int v;
		StringBuilder sb = new StringBuilder();
		for (int j = 0; j < bytes.length; j++) {
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
			sb.append(hexChars[j * 2]);
			sb.append(hexChars[j * 2 + 1]);
			sb.append(' ');
		}
		return sb.toString();
	};
	
	/**
	 * Drops both the GATT and the adapter, so initBLE or isBleOpen must run again before scanning
	 * or connecting. Returns false when no GATT was held.
	 */
	public boolean bleDisconnect(){
		boolean connectstype=true;
		Log.e("bleDisconnect", "bleDisconnect:" );
		if(bleGatt!=null){
			Constants.mDisconnectBle=true;
			bleGatt.disconnect();
			bleGatt=null;
			bleAdapter=null;
			Log.e("disconnect", "disconnect:---" );
		}else{
			connectstype=false;
		}
		return connectstype;
	};
	
	/**
	 * 搜索服务
	 * @param services
	 */
	public void findService(List<BluetoothGattService> services) {
		// Cleared first so a characteristic from a previous connection is never reused.
		bleGattCharacteristic = null;
		Iterator<BluetoothGattService> bluetoothGattServiceIterator = services.iterator();
		Log.e("findService", "findService==========" + bluetoothGattServiceIterator.hasNext());
		    while (bluetoothGattServiceIterator.hasNext()){
				BluetoothGattService localBluetoothGattService = bluetoothGattServiceIterator.next();
				Log.e("findService", "localBluetoothGattService==========" + localBluetoothGattService.getUuid());
				if (localBluetoothGattService.getUuid().toString().equalsIgnoreCase("00AABBA1-0000-1000-8000-00805F9B34FB"))
				{	
					List<BluetoothGattCharacteristic> characteristics=localBluetoothGattService.getCharacteristics();
					Iterator<BluetoothGattCharacteristic> characteristicIterator=characteristics.iterator();
					// In that service, the first characteristic whose UUID matches is kept; both
					// comparisons ignore the case of the UUID text.
					while (characteristicIterator.hasNext()) {
						
						BluetoothGattCharacteristic	 localBluetoothGattCharacteristic = characteristicIterator.next() ;
						Log.e("getUuid", "getUuid==========" + localBluetoothGattCharacteristic.getUuid());
						if(localBluetoothGattCharacteristic.getUuid().toString().equalsIgnoreCase("0000FB90-0000-1000-8000-00805F9B34FB")){
							bleGattCharacteristic=localBluetoothGattCharacteristic;
							break;
						}
					}
					// Only the first matching service is searched
					break;
				}
			}
				
			if (bleGattCharacteristic != null && bleGatt != null) {
				// This only enables local delivery to onCharacteristicChanged; no descriptor is
				// written here.
				bleGatt.setCharacteristicNotification(bleGattCharacteristic, true);
			}
		 
		String log="==可以发送数据";
		
		Message localMessage = new Message();
		localMessage.what = 6;
		Bundle bundle = new Bundle();
		bundle.putString("address", deviceAddress);
		bundle.putString("name", deviceName);
		localMessage.obj = bundle;
		// Message 6 is sent even when no characteristic was found; isReadyToWrite tells whether
		// one was.
		serviceHandler.sendMessage(localMessage);
		StartUpMain.bleStringList.add(log);
	 
	}
	
}
