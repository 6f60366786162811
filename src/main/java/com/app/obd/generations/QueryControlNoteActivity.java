/*
 * Lets the user pick a vehicle, a record category and a date range, then opens GridActivity with
 * those choices as extras. The date fields start at today's date, which getWeek writes into static
 * fields before initViews reads them. New dates arrive through a broadcast with action "AGE",
 * whose "mode" extra picks the start or end field. The radio group keeps control_str equal to one
 * entry of the spControl array, and checkData must pass before sending because it builds the
 * startDate and endDate strings that the intent carries.
 */
package com.app.obd.generations;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.app.obd.adapter.DistanceAdapter;
import com.app.obd.app.TjbApp;
import com.app.obd.model.CarItem;
import com.app.obd.model.DistanceResponseModel;
import com.app.obd.scrollerpicker.SelectBirthday;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.LogUtil;
import com.app.obd.utils.StringUtil;
import com.app.obd.utils.UIUtil;
import com.app.obd.view.AutomaticWrapRadioGroup;
import com.app.obd.view.SingleSelectionDialog;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class QueryControlNoteActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

	private static final String TAG = QueryControlNoteActivity.class.getSimpleName();
	/**
	 * Created with the activity so that the same object registered in onCreate is the one
	 * unregistered in onDestroy.
	 */
	private Receiver receiver = new Receiver();	
	private TextView tvTotalMile;
	private TextView spCarList;
	private TableRow trTotalMile;
	SelectBirthday birth;
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> SensitivityAdapter;
	private DistanceAdapter resultAdapter;
	private List<DistanceResponseModel> resultList;
	private Dialog resultDialog;
	private Button btnSend;
	private EditText etStartDate;
	private EditText etEndDate;
	private ListView lvDistanceResult;
	private String[] carNameArray;
	private String[] carCodeArray;
	private String selectCarName;
	private String selectCarId;
	private String startDate;
	private String endDate;
	/**
	 * Category text sent as the "state" extra; initViews replaces this empty default with the
	 * first spControl entry.
	 */
	private String control_str="";
	private String[] ControlSateArray;
	/**
	 * Static, so shared by all instances: getWeek writes these and initViews reads them, so
	 * getWeek has to run first.
	 */
	private static String mYear;
	private static String mMonth;
	private static String mDay;
	private static String mWay;
	private SingleSelectionDialog dialogCarSelect;
	public RadioButton rb_all, rb_alarm, rb_control, rb_state;
	public AutomaticWrapRadioGroup rbgroup_control;
	/**
	 * Parts of the start and end date texts after splitting on "-", padded in place by checkData.
	 */
	public String[] sd, ed;
	public TjbApp app;

	/**
	 * Reads the current date in a fixed GMT+8 zone and pads month and day to two digits, so month
	 * 3 becomes "03". It maps DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a Chinese
	 * weekday character and returns it after the word for week.
	 */
	public static String getWeek() {
		final Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
		// Calendar.MONTH counts from 0, so one is added before padding.
		mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
		if(Integer.parseInt(mMonth)<10){
			mMonth="0"+mMonth;
		}
		mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
		if(Integer.parseInt(mDay)<10){
			mDay="0"+mDay;
		}
		mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(mWay)) {
			mWay = "天";
		} else if ("2".equals(mWay)) {
			mWay = "一";
		} else if ("3".equals(mWay)) {
			mWay = "二";
		} else if ("4".equals(mWay)) {
			mWay = "三";
		} else if ("5".equals(mWay)) {
			mWay = "四";
		} else if ("6".equals(mWay)) {
			mWay = "五";
		} else if ("7".equals(mWay)) {
			mWay = "六";
		}
		return "星期" + mWay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_control_layout);
		ConfigTools.getSharedPreferences(this);
		// Only the side effect on the static date fields is used here; the returned weekday text
		// is dropped.
		getWeek();
		// The receiver writes to the date fields, but registered receivers run on the main thread,
		// so no delivery can come before initViews finishes in this same call.
		registerReceiver(receiver, new IntentFilter("AGE"));
		this.app = (TjbApp) this.getApplicationContext();
		
		initViews();
		// If the app's car list is null, setSPData returns early and the name and code arrays stay
		// null.
		setSPData(app.getList());
	}

	private void initViews(){
		this.btnTitleLeft = (Button)this.findViewById(R.id.btnTitleLeft);
		this.btnTitleRight = (Button)this.findViewById(R.id.btnTitleRight);
		this.btnTitleLeft.setVisibility(View.VISIBLE);
		this.btnTitleLeft.setOnClickListener(this);
		this.btnTitleRight.setVisibility(View.INVISIBLE);
		this.tvTitleText = (TextView)this.findViewById(R.id.tvTitleText);
		this.tvTitleText.setText(this.getResources().getString(R.string.Vehicle_record));
		
		btnSend = (Button)findViewById(R.id.btnSend);
		
		spCarList = (TextView)this.findViewById(R.id.spCarList);
		etStartDate = (EditText)findViewById(R.id.etStartDate);
		etEndDate = (EditText)findViewById(R.id.etEndDate);
		rbgroup_control = (AutomaticWrapRadioGroup) findViewById(R.id.rbgroup_control);
		rb_all = (RadioButton) findViewById(R.id.rb_all);
		rb_alarm = (RadioButton) findViewById(R.id.rb_alarm);
		rb_control = (RadioButton) findViewById(R.id.rb_control);
		rb_state = (RadioButton) findViewById(R.id.rb_state);
		rbgroup_control.setOnCheckedChangeListener(this);
		etStartDate.setText(mYear+"-"+mMonth+"-"+mDay);
		etEndDate.setText(mYear+"-"+mMonth+"-"+mDay);
		
		
		etStartDate.setOnClickListener(this);
		etEndDate.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		spCarList.setOnClickListener(this);
		
		ControlSateArray=getResources().getStringArray(R.array.spControl);
		// Until a radio button is checked, the first category entry is the one sent.
		control_str=ControlSateArray[0];
	}
	
	/**
	 * Takes the first model with a non-empty mileage as the total, shows it, and removes it so it
	 * does not appear as a row. The break right after remove ends the loop before the iterator
	 * moves on. resultList and distanceList are the same list object, so the adapter gets the list
	 * without that entry.
	 */
	private void setResult(List<DistanceResponseModel> distanceList){
		resultList = distanceList;
		for(DistanceResponseModel model:resultList){
			if(!StringUtil.isEmpty(model.getMileage())){
				tvTotalMile.setText(model.getMileage());
				trTotalMile.setVisibility(View.VISIBLE);
				resultList.remove(model);
				break;
			}
		}
		resultAdapter = new DistanceAdapter(this,distanceList);
		lvDistanceResult.setAdapter(resultAdapter);
		UIUtil.setListViewHeight(lvDistanceResult);
	}
	
	/**
	 * With a null or empty car list it only shows a toast. Otherwise it opens a single-choice
	 * dialog with item 0 preselected, and a tap stores the matching code and shows the name.
	 */
	public void showCarSelectDialog(){
		if(app.getList()==null||app.getList().size()==0){
			DialogUtil.toast(this, getResources().getString(R.string.car_list_null));
		}else{
			dialogCarSelect = new SingleSelectionDialog.Builder(this)
			    .setTitle(this.getResources().getString(R.string.select_car1))
			    .setSingleChoiceItems(carNameArray, 0, new DialogInterface.OnClickListener() {
			      @Override
			      public void onClick(final DialogInterface dialog, int which) {
			        selectCarId = carCodeArray[which];
			        QueryControlNoteActivity.this.spCarList.setText(carNameArray[which]);
			        dialogCarSelect.dismiss();
			      }
			    }).create();
			dialogCarSelect.show();
		}
	}
	
	/**
	 * Fills both arrays index for index from the same list, so the dialog's "which" index finds
	 * the matching dev_id in carCodeArray.
	 */
	public void setSPData(List<CarItem> list){
		if(list==null){
			return;
		}else{
			int num=list.size();
			carNameArray=new String[num];
			carCodeArray=new String[num];
			if(num>0){
				carNameArray[0]=getResources().getString(R.string.select_car);
			}
			for(int i=0; i<num; i++){
				carNameArray[i]=list.get(i).getDev_car_number();
				carCodeArray[i]=list.get(i).getDev_id();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnSend){
			if(checkData()){
				Intent it = new Intent(this, GridActivity.class);
				// If no car was picked in the dialog, Constants.CAR_ID is sent instead.
				it.putExtra("carid", selectCarId != null ? selectCarId : Constants.CAR_ID);
				it.putExtra("state", control_str);
				it.putExtra("startdate", startDate);
				it.putExtra("enddate", endDate);
				startActivity(it);
				LogUtil.logD(TAG,"send Maintenance infomation to servier");
			}
		} else if (id == R.id.etStartDate) {
			// Modes 1 and 2 match the "mode" values the receiver uses to choose the start or end
			// field.
			birth = new SelectBirthday(QueryControlNoteActivity.this);
			// 设置层级
			birth.showAtLocation(findViewById(R.id.root3), Gravity.BOTTOM, 0, 0);
			birth.setMode(1);
		} else if (id == R.id.etEndDate) {
			birth = new SelectBirthday(QueryControlNoteActivity.this);
			// 设置层级
			birth.showAtLocation(findViewById(R.id.root3), Gravity.BOTTOM, 0, 0);
			birth.setMode(2);
		}else if(id==R.id.btnTitleLeft){
			finish();
		}else if(id==R.id.spCarList){
			showCarSelectDialog();
		}
	}

	/**
	 * Pads each date's month and day to two digits, then adds " 00:00:00" to the start and "
	 * 23:59:59" to the end, so the range covers whole days. It returns false after a toast if
	 * either field is empty or the comparison fails. startDate is overwritten even when the end
	 * date is then rejected.
	 */
	private boolean checkData(){
		boolean result = false;
		startDate = etStartDate.getText().toString();
		if(StringUtil.isEmpty(startDate)){
			DialogUtil.toast(this, this.getResources().getString(R.string.fill_next_time));
		}else{
			sd=startDate.split("-");
			if(sd[1].length()==1){
				sd[1]="0"+sd[1];
			}
			if(sd[2].length()==1){
				sd[2]="0"+sd[2];
			}
			startDate = sd[0]+"-"+sd[1]+"-"+sd[2];
			startDate = startDate+" 00:00:00";
			endDate = etEndDate.getText().toString();
			if(StringUtil.isEmpty(endDate)){
				DialogUtil.toast(this, this.getResources().getString(R.string.fill_next_time));
			}else{
				ed=endDate.split("-");
				if(ed[1].length()==1){
					ed[1]="0"+ed[1];
				}
				if(ed[2].length()==1){
					ed[2]="0"+ed[2];
				}
				endDate = ed[0]+"-"+ed[1]+"-"+ed[2];
				endDate = endDate+" 23:59:59";
				if(!StringUtil.isEmpty(etStartDate.getText().toString())&&!StringUtil.isEmpty(etEndDate.getText().toString())){
					// Compares the raw field texts, not the padded strings; a negative result from
					// StringUtil.compare_date refuses the query.
					if(StringUtil.compare_date(etStartDate.getText().toString(), etEndDate.getText().toString())<0){
						DialogUtil.toast(this, this.getResources().getString(R.string.error_time));
						return result;
					}
				}
				result = true;
			}
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; leaving it out would leak the receiver past the
		// activity.
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
		case R.id.rb_all:
			rb_all.setChecked(true);
			control_str=ControlSateArray[0];
			break;
		case R.id.rb_alarm:
			rb_alarm.setChecked(true);
			control_str=ControlSateArray[1];
			break;
		case R.id.rb_control:
			rb_control.setChecked(true);
			control_str=ControlSateArray[2];
			break;
		case R.id.rb_state:
			rb_state.setChecked(true);
			control_str=ControlSateArray[3];
			break;
		}
	}

	/**
	 * A missing "mode" reads as 0, which matches neither branch, so that broadcast is ignored. The
	 * "AGE" text goes into the field unchanged, and checkData pads it later.
	 */
	class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("AGE".equals(intent.getAction())) {
				if (intent.getIntExtra("mode", 0) == 1) {
					String age = intent.getStringExtra("AGE");
					etStartDate.setText(age);
				} else if (intent.getIntExtra("mode", 0) == 2) {
					String age = intent.getStringExtra("AGE");
					etEndDate.setText(age);
				}
			}
		}
	}
}
