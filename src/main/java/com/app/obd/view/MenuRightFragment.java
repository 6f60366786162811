/*
 * Shows a side menu as a list of six localized entries, with a header area that opens
 * SettingActivity and an exit button that asks for confirmation. onAttach stores the host as
 * StartUpMain and builds the entry list. onCreateView needs that list, so the attach step must
 * come first. Each list position is mapped to a target activity in iClick's switch, so the order
 * of the strings must match the case numbers. The view is inflated and wired once and then cached
 * in mView. Later onCreateView calls return the same view.
 */
package com.app.obd.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.app.obd.generations.Car_Fuction_Setting_Activity;
import com.app.obd.generations.Carlist;
import com.app.obd.generations.Location;
import com.app.obd.generations.LocationGoogle;
import com.app.obd.generations.R;
import com.app.obd.generations.Setting;
import com.app.obd.generations.StartUpMain;
import com.app.obd.generations.StateSwitchActivity;
import com.app.obd.setting.AboutSettingActivity;
import com.app.obd.setting.SettingActivity;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.LogUtil;
import com.app.obd.utils.Util;

import java.util.Arrays;
import java.util.List;

public class MenuRightFragment extends Fragment {

	/**
	 * Cast in onAttach, so a host that is not StartUpMain throws a ClassCastException at attach
	 * time.
	 */
	private StartUpMain mActivity;
	private View mView;

	private List<String> mDatas;
	private ListView mCategories;
	private ListAdapter mAdapter;
	private RelativeLayout mycenter_layout;
	private Button menu_exit_button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// Inflation and listener wiring happen only the first time; later calls reuse the same
		// view.
		if (mView == null) {
			initView(inflater, container);
		}
		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (StartUpMain) activity;
		// The position of each string is the case number it triggers in iClick: 0 car list, 1
		// location, 2 function settings, 3 state switch, 4 settings, 5 about.
		mDatas = Arrays.asList(new String[] {
				mActivity.getString(R.string.Vehiclelist),
				mActivity.getString(R.string.menu1),

				mActivity.getString(R.string.fuction_setting_str),
				
				mActivity.getString(R.string.state_switch_str),
				mActivity.getString(R.string.Morefunction_string),
				mActivity.getString(R.string.About_us)});
	}
	// initialize view
	private void initView(LayoutInflater inflater, ViewGroup container) {
		
		LogUtil.logV("LocationGoogle", "initVieweee");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.right_menu, container, false);
		mCategories 	  = (ListView) 	mView.findViewById(R.id.id_listview_categories);
		mycenter_layout   = (RelativeLayout)mView.findViewById(R.id.mycenter_layout);
		menu_exit_button  = (Button)mView.findViewById(R.id.menu_exit_button);
		// Each entry is placed in the tv_bodysymptoms TextView of menu_list_item, and mDatas must
		// already be filled by onAttach.
		mAdapter =new ArrayAdapter<String>(
				getActivity(),
				R.layout.menu_list_item, R.id.tv_bodysymptoms, mDatas);

			mCategories.setAdapter(mAdapter);
		// click listioner
			mCategories.setOnItemClickListener(iClick);
			mycenter_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity.getApplicationContext(),SettingActivity.class);
				mActivity.startActivity(intent);
			}
			
		});
		// exit Alert and exit button
		menu_exit_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				CustomDialog1.Builder builder = new CustomDialog1.Builder(mActivity);
			    builder.setMessage(getResources().getString(R.string.toast_str5));
				builder.setTitle(getResources().getString(R.string.alert_setting_1));
				// The confirming action is attached through setNegativeButton with the ok label,
				// while the cancel label goes on the positive button and only dismisses.
				builder.setNegativeButton(R.string.ok,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								if(dialog!=null){
								dialog.dismiss();
								}
								// open the MainActivity action, then kill the app
								Intent intent = new Intent("com.smt.dreamlife.MainActivity");
								mActivity.startActivity(intent);
								Util.KillApp();
							}
						});
				builder.setPositiveButton(R.string.cancel,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								if(dialog!=null){
									dialog.dismiss();
									}
							}
						});
				builder.create().show();
				
			}
		});
	}
	
	// item listioner 
	public AdapterView.OnItemClickListener iClick=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// arg2 is the clicked position, matching the index in mDatas.
			switch(arg2){
			case 0:
			{
				Intent intent = new Intent(mActivity,Carlist.class);
				startActivity(intent);
			}
				break;
			case 1:
			{	
				
				LogUtil.logV("LocationGoogle", "onItemClick");
				// The stored LOCALE_LANGUAGE config, defaulting to Constants.LOCALE_LANGUAGE,
				// selects the map screen: "CN" opens Location, and any other value opens
				// LocationGoogle.
				if(ConfigTools.getConfigValue("LOCALE_LANGUAGE", Constants.LOCALE_LANGUAGE).equals("CN")){
					Intent intent = new Intent(mActivity,Location.class);
					mActivity.startActivity(intent);
				}else{
					LogUtil.logV("LocationGoogle", "intent");
					Intent intent = new Intent(mActivity,LocationGoogle.class);
					mActivity.startActivity(intent);
				}
				
			}
				break;
			case 2:
			{
				// The screen opens only when mActivity.check_add_Car() returns true; otherwise the
				// tap does nothing here.
				if(mActivity.check_add_Car()){
					Intent intent = new Intent(mActivity,Car_Fuction_Setting_Activity.class);
					mActivity.startActivity(intent);
				}
			}
				break;
			case 3:
			{
				// The same check_add_Car gate as position 2 applies here.
				if(mActivity.check_add_Car()){
					Intent intent = new Intent(mActivity,StateSwitchActivity.class);
					mActivity.startActivity(intent);
				}
			}
				break;
				
			case 4:
			{	
				Intent intent = new Intent(mActivity,Setting.class);
				mActivity.startActivity(intent);
			}
				break;
			case 5:
			{	
				Intent intent2 = new Intent(mActivity,AboutSettingActivity.class);
				mActivity.startActivity(intent2);
			}
				break;
			}
			
		
		}
	};
}
