/*
 * Lets the user pick which of the account's cars is the active control target. setSPData copies
 * app.getList() into parallel arrays indexed like that list. initValues shows the names in a
 * single-choice list with the last chosen position highlighted. onItemClick turns a position into
 * the current car: it updates Constants and the app, drops the Bluetooth link when the new car has
 * a different MAC, persists the choice through ConfigTools, and adds the car to the saved car list
 * if its device ID is new. onPause writes the six reminder flags held in Constants back to the
 * config store.
 */
package com.app.obd.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.obd.adapter.SingleSelectionAdapter;
import com.app.obd.bleutil.AutomaticBleService;
import com.app.obd.generations.BaseActivity;
import com.app.obd.generations.R;
import com.app.obd.model.CarItem;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;

import java.util.HashMap;
import java.util.List;

public class EquipmentSelectionActivity extends BaseActivity implements
		View.OnClickListener ,AdapterView.OnItemClickListener{
	private ListView listView;
	private SingleSelectionAdapter adapter;
	private String[] beans = { "1", "2", "3", "4", "5","6", "7", "8", "9", "10", "11", "12", "13" };
	private String[]carNameArray;
	private String[]carCodeArray;
	private String[]carSNArray;
	private String[]bleUserIdArray;
	private String[]bleMacArray;
	public HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equ_selection_activity_layout);
		initView();
		initValues();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		ConfigTools.setConfigValue("vibration_alarm", Constants.vibration_alarm);
		ConfigTools.setConfigValue("door_not_closed_remind", Constants.door_not_closed_remind);
		ConfigTools.setConfigValue("car_not_lock_remind", Constants.car_not_lock_remind);
		ConfigTools.setConfigValue("not_start_remind", Constants.not_start_remind);
		ConfigTools.setConfigValue("speed_add_remind", Constants.speed_add_remind);
		ConfigTools.setConfigValue("speed_subtract_remind", Constants.speed_subtract_remind);
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	public void initView() {
		 
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setOnClickListener(this);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		listView = (ListView) findViewById(R.id.dev_listView);

	}

	public void initValues() {
		// setSPData must run first, because the adapter below is built from carNameArray.
		setSPData(app.getList());
		ConfigTools.getSharedPreferences(this);
		tvTitleText.setText(getString( R.string.equ_select_str));
		// With a null or empty list, no adapter or item listener is set, so nothing can be chosen.
		// Constants.ITEM_POSITION, written by onItemClick, re-highlights the previous pick.
		if (carNameArray != null && carNameArray.length!=0) {
			adapter = new SingleSelectionAdapter(this, carNameArray);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			adapter.select(Constants.ITEM_POSITION);
		} 
	}

	

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTitleLeft:
			finish();
			break;
		default:
			break;
		}

	}
	/**
	 * Every array gets list.size() slots, and slot i describes list.get(i), so one adapter
	 * position indexes all of them and app.getList() alike. A null list leaves the arrays
	 * unchanged.
	 */
	public void setSPData(List<CarItem> list) {
		if ( list!= null) {
					int num=list.size(); 
					carNameArray = new String[num];
					carCodeArray = new String[num];
					carSNArray=new String[num];
					bleUserIdArray=new String[num];
					bleMacArray=new String[num];
					if (num > 0) {
						carNameArray[0] = getResources().getString(R.string.select_car);
					}
					for (int i = 0; i < num; i++) {
						carNameArray[i]=list.get(i).getDev_car_number();
						carCodeArray[i]=list.get(i).getDev_id();
						carSNArray[i]=list.get(i).getDev_SN();
						bleUserIdArray[i]=list.get(i).getUser_id();
						bleMacArray[i]=list.get(i).getMac();
					}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the clicked position, used as the shared index into the arrays and into
		// app.getList().
		adapter.select(arg2);
		app.setControlTarget(carCodeArray[arg2]);
		Constants.CAR_ID=carCodeArray[arg2];
		Constants.CAR_NUM=carNameArray[arg2];
		Constants.Dev_SN=carSNArray[arg2];
		Constants.position=arg2;
		Constants.ITEM_POSITION = arg2;
		Toast toast=Toast.makeText(
				getApplicationContext(),
				getResources().getString(
						R.string.menu_name_modify_password)
						+ carNameArray[arg2] +getResources().getString(
								R.string.master_vehicle_suc), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		setResult(RESULT_OK);
		
		app.setControlTarget(carCodeArray[arg2]);
		Log.e("YANG", "CAR_ID＝"+Constants.CAR_ID);

		// Read from the same list the arrays were built from, so it is the car at arg2.
		CarItem carItems=app.getList().get(arg2);
		Log.e("YANG","Constants.UserBleId＝"+bleUserIdArray[arg2]+"...."+Constants.UserBleId+"====="+carSNArray[arg2]+"..."+app.getList().size());
		// 切换到不同蓝牙设备时断开当前连接
		if(Constants.DEVBLEMAC!=null&&!Constants.DEVBLEMAC.equals(bleMacArray[arg2])){
			// The comparison above uses the old MAC, so it must run before DEVBLEMAC is
			// overwritten below. A null DEVBLEMAC skips the disconnect. The disconnect runs on a
			// new thread, so the click handler carries on at once.
			new Thread(){
				@Override
				public void run(){
					(new AutomaticBleService()).bleDisconnectS();
				}
			}.start();
			
		}else{
			Log.e("YANG","Constants.UserBleId＝"+"///////////");
		}
			

		
		 // These lines overwrite the values set above with the same car's fields, read from
		 // carItems, and also store its MAC and user BLE id.
		 Constants.CAR_NUM=carItems.getDev_car_number();
		Constants.DEVBLEMAC=carItems.getMac();
		Constants.UserBleId=carItems.getUser_id();
		Constants.Dev_SN=carItems.getDev_SN();
		Constants.CAR_ID=carItems.getDev_id();// 设备ID号
		// The chosen device ID is stored with the username as its key, so each account keeps its
		// own car. The position goes under the key "postion".
		ConfigTools.setConfigValue(Constants.username, Constants.CAR_ID);
	Log.e("rmyzx","Constants.username="+Constants.username+"---carid="+Constants.CAR_ID+"set--+"+ConfigTools.getConfigValue(Constants.username, ""));
		ConfigTools.setConfigValue("postion", arg2);
		ConfigTools.setConfigValue(Constants.car_number,
				carItems.getDev_car_number());
		ConfigTools.setConfigValue(Constants.Ble_default_Dev,
				carItems.getDev_id());
		ConfigTools.setConfigValue("DEV_SN", carItems.getDev_SN());				
			List<CarItem> savedCars=ConfigTools.getCarList();
			// stype is true when no saved car has this device ID, so a car is appended and the
			// list saved only once per ID.
			boolean stype=returnList(savedCars, carItems.getDev_id());
			if(stype){
				savedCars.add(carItems);
				Log.e("savedCars", "savedCars:"+savedCars.size());
				ConfigTools.saveCarList(this, savedCars);
			}
		
		Log.e("savedCars", "ConfigTools:"+ConfigTools.getCarList().size()+"..."+stype+"..."+Constants.DEVBLEMAC);
		// RESULT_OK was already set above, so the caller sees the choice as made when this screen
		// closes.
		finish();
	}
	/**
	 * Linear scan by device ID. It returns true for an empty list or when no entry matches, and
	 * false at the first match.
	 */
	public boolean returnList(List<CarItem>cList,String Dev_id){
		boolean stype=true;
		for(int i=0;i<cList.size();i++){
			if(cList.get(i).getDev_id().equals(Dev_id)){
				stype=false;
				break;
			}
		}
		return stype;
	}
	/**
	 * Removes later entries whose device ID repeats an earlier one, keeping the first occurrence
	 * and editing the passed list in place. j runs from the end so that removals don't shift
	 * indices still to be visited; for example, ids A, B, A, A become A, B.
	 */
	public static List<CarItem> removeDuplicate(List<CarItem> list)  {     
	    for ( int i  =   0 ; i  <  list.size()  -   1 ; i ++ )  {      
	        for ( int j  = list.size()  -   1 ; j  >  i; j -- )  {      
	            if (list.get(j).getDev_id().equals( list.get(i).getDev_id()))  {      
	            	list.remove(j);       
	            }           
	        }      
	    }     
	    return list;     
	}   
}
