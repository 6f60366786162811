/*
 * Android Service that connects automatically to the default car's BLE device and verifies it.
 * onStart chooses the target MAC and user id from the stored car list, builds the handler and
 * gives it to the BluetoothController singleton. The handler reacts to message 2 (scanned device),
 * 6 (connection bundle), 4 (received text) and 1 and 5, which broadcast scan completion and
 * connection stop. scanningBle starts a scan and a 2-second timer whose writeBle sends the user id
 * while verification is pending. A reply whose first token is FF ends verification, stops the
 * timer and broadcasts the device. State is shared through static fields here and in Constants.
 */
package com.app.obd.bleutil;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.app.obd.app.TjbApp;
import com.app.obd.generations.StartUpMain;
import com.app.obd.model.CarItem;
import com.app.obd.setting.Recharge;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.StringUtil;
import com.app.obd.utils.Util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AutomaticBleService extends Service {


	public static BluetoothController bleCtrl;

	public Handler handler;


	/**
	 * Filled by message 2 with the matched target device and cleared at every scan start.
	 */
	public static ArrayList<EntityDevice> bleList = new ArrayList<EntityDevice>();

	public static boolean mConnectioStype = true;
	public static int mConnectio = 0;
	public static int mBleGrandTotal = 0;



	private int TIME=3000;
	public boolean mStopCcanning=true;

	public Timer timer=null;
	public  TimerTask timerTask=null;

	/**
	 * Saved from the message 6 bundle so that message 4 can broadcast which device passed
	 * verification.
	 */
	String mAddress = "";
	String mName = "";
	/**
	 * Set when a scan result matches the target MAC and cleared by scanning(); message 1 stops the
	 * scan itself only when no match has already stopped it.
	 */
	boolean deviceFound = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public boolean controlResult(String data){
		boolean stype=false;
		// Splits on single spaces and compares the first token to FF ignoring case. "ff 01 02"
		// gives true; "" gives false because its only token is empty.
		String [] carData =data.split(" ");
		String	name="FF";
		if (carData[0].toLowerCase().equals(name.toLowerCase())) {
			stype=true;
		}

		return stype;
	}


	@Override
	public void onDestroy() {
		Log.e("AutomaticBleService", "onDestroy");
		// Cancels the task, then the timer with purge, so no writeBle tick runs after destruction;
		// bleCtrl is assigned in onStart.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			// purge：清楚计划程序队列中已取消的任务
			timer.purge();
			timer = null;
		}
		mStopCcanning = false;
		bleCtrl.bleDisconnect();
	}

	public void bleDisconnectS() {
		Log.e("ConstantUtils", "bleCtrl:"+ bleCtrl);
		// Does nothing when onStart has not assigned bleCtrl. Otherwise it resets the connected
		// and verification flags, so the next connection is verified again.
		if (bleCtrl != null) {
			bleCtrl.bleDisconnect();
			mConnectioStype = true;
			StartUpMain.setMhoyr();
			Constants.mVerificationStype=true;
			Constants.BLESTYPE=false;
			Log.e("ConstantUtils", "断开连接或未连接成功");
			mStopCcanning = true;
		}

	}
	public void duankaiDisconnect(){
		mConnectioStype = true;
		Constants.BLESTYPE=false;
		Log.e("ConstantUtils", "断开连接或未连接成功");
		mStopCcanning = true;
		// Unlike bleDisconnectS, this does not call bleDisconnect; it resets the flags and starts
		// a new scan with its timer.
		scanningBle();
	}

	public   void init() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {

					case 1:
						Log.e("ConstantUtils", "停止");
						if(!deviceFound ) {
							bleCtrl.stopScanBLE();
						}
						Intent intent1 = new Intent("action.complete.connect");
						sendBroadcast(intent1);
						break;

					case 2:
						// Scan results are ignored once connected, or when onStart chose no target
						// MAC.
						if(!Constants.BLESTYPE) {
							BluetoothDevice device = (BluetoothDevice) msg.obj;
							Log.e("ConstantUtils", "更新蓝牙列表广播:"+ Constants.DEVBLEMAC + "...." + device.getAddress());
							if (Constants.DEVBLEMAC != null) {
								String  nameble = Util.getMacaddres(Constants.DEVBLEMAC);//获取蓝牙address
								Log.e("ConstantUtils", "nameble:" + nameble+"  device:"+device.getAddress());

								// The comparison ignores case, so upper- and lower-case hex
								// addresses match. On a match the scan stops and the device is
								// marked connectable.
								if (nameble .toLowerCase().equals(	device.getAddress().toLowerCase()) ) {
									Log.e("ConstantUtils", "nameble:========true======" );

									String blename = device.getName();
									String bleaddress = device.getAddress();
									EntityDevice temp = new EntityDevice();
									temp.setName(blename );
									temp.setAddress(bleaddress);
									bleList.add(temp);
									Constants.mConnectableDeviceStype = true;
									deviceFound = true;
									mStopCcanning = false;
									Constants.mBluetoothDialogStype = false;
									bleCtrl.stopScanBLE();
								}
							}
						}

						break;
					case 4:
						String mes = (String) msg.obj;

						if(StartUpMain.bleStringList!=null){
							StartUpMain.bleStringList.add("接受到蓝牙发送的消息:"+msg.obj.toString());
						}

						// Applies only while verification is pending. An FF reply clears the flag,
						// cancels the write timer and broadcasts the address and name saved by
						// message 6.
						if (Constants.mVerificationStype) {//如果有验证车牌的
							boolean sy = controlResult(mes);
							if (sy) {
								Constants.mVerificationStype = false;
								cancelTimerTask();
								Bundle bundle = new Bundle();
								bundle.putString("address", mAddress);
								bundle.putString("name", mName);
								Intent intentDevice = new Intent("action.connected.one.device");
								intentDevice.putExtras(bundle);
								sendBroadcast(intentDevice);
							}
						}


						// Away from the main interface, the latest data is kept in Constants as a
						// pending vehicle status. The raw message is broadcast in every case.
						if(!Constants.mMainInterface) {
							Constants.mVehicleStatusStype = true;//推送车辆状态消息
							Constants.mVehicleStatus = mes;//推送车辆状态数据
						}
						Intent mesDevice = new Intent("action.receive.message");
						mesDevice.putExtra("message", mes);
						sendBroadcast(mesDevice);
						break;
					case 5:
						Log.e("ConstantUtils", "WM_STOP_CONNECT=====3==\u6b62");
						Intent stopConnect = new Intent("action.stop.connect");
						sendBroadcast(stopConnect);
						mBleGrandTotal++;
						break;
					case 6://连接上某个设备
						Bundle bundleOne = (Bundle) msg.obj;
						mAddress =bundleOne.getString("address");
						mName= bundleOne.getString("name");
						Log.e("ConstantUtils", "连接上某个设备的消息:"+ mAddress+"..."+Constants.UserBleId);

						// Marks the link as connected, which makes message 2 ignore further scan
						// results.
						Constants.BLESTYPE = true;
						Constants.mDisconnectBle=false;
						Constants.mConnectableDeviceStype=true;
						break;
					default:
						break;
				}
			}
		};
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.e("AutomaticBleService", "onStart");
		Log.e("AutomaticBleService", "addd--------size-----------d:"+ConfigTools.getCarList().size());
		// With a configured default device id, the first car with that dev id supplies the MAC and
		// user id; if none matches, the earlier Constants values stay. Without a default, the
		// first car is used. Example: for cars A and B with the default set to B's id, B's MAC is
		// chosen.
		if (ConfigTools.getCarList() != null && ConfigTools.getCarList().size() >0) {
			Recharge.list = ConfigTools.getCarList();
			if (!StringUtil.isEmpty(ConfigTools.getConfigValue(Constants.Ble_default_Dev, ""))) {
				for (int k = 0;k<ConfigTools.getCarList().size();k++) {
					//这的rid不是用户信息里面的uid，是车辆的用户id
					if (ConfigTools.getConfigValue(Constants.Ble_default_Dev, "").equals(ConfigTools.getCarList().get(k).getDev_id())) {
						Constants.DEVBLEMAC = ConfigTools.getCarList().get(k).getMac();
						Constants.UserBleId = ConfigTools.getCarList().get(k).getUser_id();
						break;
					}
				}
			} else {
				Constants.DEVBLEMAC = ConfigTools.getCarList().get(0).getMac();
				Constants.UserBleId = ConfigTools.getCarList().get(0).getUser_id();
			}
			Log.e("AutomaticBleService", "addd-----------d:"+Constants.DEVBLEMAC+"...."+ConfigTools.getCarList().size());
		}
		// The handler must exist before it is handed to the controller below.
		init();

		bleCtrl = BluetoothController.getInstance();
		bleCtrl.setServiceHandler(handler);
		bleCtrl.initBLE();
	}

	/**
	 * 从system service中查询是否已经打开了GPS或网络定位的开关
	 *
	 * @param context
	 * @return true 表示开启
	 */
	public static boolean isLocServiceEnable(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (gps || network)
			return true;
		return false;
	}

	public boolean getBleStype() {
		boolean bluetoothStype = false;
		// Short-circuits: initBLE runs only when location is enabled, and isBleOpen only when
		// initBLE returned true.
		if (isLocServiceEnable(TjbApp.getInstance()) && BluetoothController.getInstance().initBLE()
				&& BluetoothController.getInstance().isBleOpen()) {
			bluetoothStype = true;
		}
		return bluetoothStype;
	}


	public void scanningBle() {

		StartUpMain.bleStringList.add("scanningBle-----------:");
		Log.e("AutomaticBleService", "addd-------------------d:"+ Constants.DEVBLEMAC+".........."+ Constants.UserBleId);
		StartUpMain.bleStringList.add("scanningBle-----DEVBLEMAC------:"+ Constants.DEVBLEMAC);
		// With no target MAC nothing is scanned, and StartUpMain.setMhoyrFlse is called instead.
		if(TextUtils.isEmpty(Constants.DEVBLEMAC)) {
			StartUpMain.setMhoyrFlse();
		} else{
			scanning();
			// An existing timer is reused. cancelTimerTask nulls a cancelled one because a
			// cancelled java.util.Timer cannot schedule new tasks.
			if (timer == null) {
				timer = new Timer();
			}
			// Cancels the previous task so that only the newly created one keeps writing on this
			// timer.
			if (null != timer && null != timerTask) {
				timerTask.cancel();
			}

			timerTask=new TimerTask() {
				@Override
				public void run() {
					try {
						if (!StringUtil.isEmpty(Constants.DEVBLEMAC)) {//如果有蓝牙地址
							writeBle();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			// First run after 2 s, then every 2 s until cancelTimerTask or onDestroy.
			timer.schedule(timerTask, 2000, 2000);
		}


	}

	public void cancelTimerTask(){
		if(null!=timer&&null!=timerTask) {
			timerTask.cancel();
			timer.cancel();
			timer=null;
			timerTask=null;
		}
	}



	public void writeBle() {//发送连接数据
		if (Constants.mVerificationStype) {
			// Starts a new thread on each tick, and only while verification is pending; the write
			// sends the user id chosen in onStart.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.e("AutomaticBleService", "开始扫描");
					boolean canSend = bleCtrl.isReadyToWrite();
					Constants.mBleSendDataStype = canSend;
					if (canSend) {
						bleCtrl.write(Constants.UserBleId);
					}else {
						// When the controller reports it cannot send, the link is treated as lost
						// and scanning restarts on the main thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								duankaiDisconnect();
							}
						});

					}
				}
			}).start();
		}
	}

	public void scanning() {//开始扫描
		// Resetting the flag and the list lets message 2 record a match again in this scan.
		deviceFound = false;
		bleList.clear();

		new Thread(new Runnable() {
			@Override
			public void run() {
				BluetoothController.getInstance().startScanBLE();
			}
		}).start();
	}


	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			Log.e("AutomaticBleService", "开始扫描");
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

		}
	}

}
