/*
 * Lets the user set a vehicle's periodic credential check (three credential types, each with a
 * next-check date, a year interval and an on/off alert status) and sends it to the server as a
 * "SetDevYearCheck" JSON POST through the shared Volley queue. The flow is onClick, then
 * checkData, sendInfo and doJsonObjectRequest; the activity itself receives every Volley reply in
 * onResponse and onErrorResponse. A "0" status_code reply carrying a cmd_index starts
 * cmd_index_runnable, which polls "query_operator_result" every 2 s until onResponse sees a final
 * result or Update_Handler reports a timeout. Only on a confirmed success does saveValue store the
 * date and interval under the type's config keys, which onCheckedChanged and initViews read back
 * into the form.
 */
package com.app.obd.generations;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.control.LoginControl;
import com.app.obd.model.CarItem;
import com.app.obd.model.CommonMethordItem;
import com.app.obd.model.OperationResponse;
import com.app.obd.scrollerpicker.SelectBirthday;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.LogUtil;
import com.app.obd.utils.MSG;
import com.app.obd.utils.StringUtil;
import com.app.obd.view.SingleSelectionDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Volley listeners itself, so the submit request and every poll share one
 * onResponse, which tells them apart by the "func" field of the reply.
 */
public class CredentialCheckActivity extends BaseActivity implements
        Response.Listener<JSONObject>, Response.ErrorListener, View.OnClickListener, AdapterView.OnItemSelectedListener,CompoundButton.OnCheckedChangeListener{
    private static final String TAG = CredentialCheckActivity.class
            .getSimpleName();
    private Button btnSend;
    private EditText spYear;
    private TextView spCarList;

    private RadioButton rdDriving;
    private RadioButton rdDrivingCar;
    private RadioButton rdSafety;

    private EditText etNextDate;
    private ImageView zjnj_switch;
    /**
     * Alert status sent to the server; "1" while isSwitch is true, "0" after the switch image is
     * toggled off.
     */
    private String status = "1";
    /**
     * "0", "1" or "2" for rdDriving, rdDrivingCar and rdSafety; selects both the stored config
     * keys and the "nj_type" request value.
     */
    private String credentialType = "0";
    /**
     * Device id chosen in the car dialog; while null, sendInfo falls back to Constants.CAR_ID.
     */
    private String selectCarId;
    /**
     * Interval in years as typed text, read from spYear when Send is pressed and checked by
     * checkData.
     */
    private String yearGap;
    private String nextDate;

    /**
     * Parallel arrays built by setSPData: the name at an index belongs to the device id at the
     * same index.
     */
    private String[] carNameArray;
    private String[] carCodeArray;

    private SingleSelectionDialog dialogCarSelect;
    private ArrayAdapter<String> adapter;

    public boolean isSwitch=true;
    public RequestQueue mQueue;
    private ProgressDialog progressDialog;
    public TjbApp app;
    public String mYear;
    
    /**
     * Runs cmd_index_runnable; removing its callbacks here is the only way polling stops.
     */
    public  Handler query_handler=new Handler();
    /**
     * Number of polls since the last reset; it is reset to 0 whenever polling starts or ends.
     */
    public  int query_count=0;
    /**
     * Command index returned by the accepted SetDevYearCheck reply, and sent with every poll.
     */
    public String cmd_index = "";
    public Update_Handler Update_Handler;
    
    /**
     * Receives the timeout message posted by cmd_index_runnable once query_count passes
     * Constants.QURY_TIME, then ends polling and shows the timeout toast.
     */
    class Update_Handler extends Handler
    {
    	
    	private 	Activity context;
    	public   Update_Handler(){};
    	
    	public  Update_Handler(Activity context){
    	this.context=context;
    	}
       @Override
       public void handleMessage(Message msg) {
               super.handleMessage(msg); 
               	Bundle data=msg.getData();
               	int res=  data.getInt("Fail_Message");
               	// Only a Fail_Message value of 1 is acted on; other messages are ignored.
               	if(res==1)
               	{
                      query_count=0;
                      closeProgressDialog();
                      query_handler.removeCallbacks(cmd_index_runnable);
                      DialogUtil.toast(context,getResources().getString(R.string.method_credential_check_str)+getResources().getString(R.string.time_out_str));
               	}
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credential_check_activity);
        ConfigTools.getSharedPreferences(this);
        // The receiver copies the "AGE" extra of an "AGE" broadcast into the next-date field.
        this.registerReceiver(new Receiver(), new IntentFilter("AGE"));
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        mYear=String.valueOf(c.get(Calendar.YEAR));
        app=(TjbApp)getApplicationContext();
        mQueue=TjbApp.requestQueue;
        initViews();
        // Requires initViews to have run first, because setSPData reads resources and fills the
        // arrays used by the car dialog.
        setSPData(app.getList());
        // Must exist before any poll can reach its timeout; polling begins only after a server
        // reply, which comes after onCreate.
        Update_Handler=new Update_Handler(this);
    }

    public void initViews() {
        btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
        btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
        btnTitleLeft.setVisibility(View.VISIBLE);
        btnTitleLeft.setText("");
        btnTitleLeft.setOnClickListener(this); 
        btnTitleRight.setVisibility(View.INVISIBLE);
        tvTitleText = (TextView) findViewById(R.id.tvTitleText);
        tvTitleText.setText(getString(R.string.method_credential_check));
        btnSend=(Button)findViewById(R.id.btnSend);
        spYear=(EditText)findViewById(R.id.spYear);
        spCarList=(TextView)findViewById(R.id.spCarList);
        etNextDate=(EditText)findViewById(R.id.etNextDate);
        zjnj_switch=(ImageView)findViewById(R.id.zjnj_switch);

        rdDriving		=(RadioButton)findViewById(R.id.rdDriving);
        rdDrivingCar 	=(RadioButton)findViewById(R.id.rdDrivingCar);
        rdSafety 		=(RadioButton)findViewById(R.id.rdSafety);
        rdDriving.setOnCheckedChangeListener(this);
        rdDrivingCar.setOnCheckedChangeListener(this);
        rdSafety.setOnCheckedChangeListener(this);
        
        etNextDate.setOnClickListener(this);
        btnSend.setOnClickListener(this); 
        spCarList.setOnClickListener(this);
        zjnj_switch.setOnClickListener(this);
        // Driving is the type selected at start, so the form opens with the values last saved for
        // type "0", or empty text when none were saved.
        setEditdate(ConfigTools.getConfigValue("devStrDrivingPerieNextCheckDateTime", ""),
        ConfigTools.getConfigValue("devStrDrivingPerieInteralTime", ""));
    }
    public void setSPYear() {
    	
    }
    /**
     * A null list leaves both arrays untouched; otherwise both are sized to the car count, giving
     * empty arrays for an empty list.
     */
    public void setSPData(List<CarItem> carList) {
    	if(carList!=null){
            int carCount=carList.size();
            carNameArray=new String[carCount];
            carCodeArray=new String[carCount];
            if(carCount>0)
            	carNameArray[0]=getResources().getString(R.string.select_car);
            for(int idx=0;idx<carCount;idx++){
            	carNameArray[idx]=carList.get(idx).getDev_car_number();
            	carCodeArray[idx]=carList.get(idx).getDev_id();
            }
    	}
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int idx=buttonView.getId();
		// Only the newly checked button acts, so the uncheck event from the previous button does
		// not overwrite credentialType.
		if(isChecked){
			if(idx==R.id.rdDriving){
				credentialType = "0"; 
				 setEditdate(ConfigTools.getConfigValue("devStrDrivingPerieNextCheckDateTime", ""),
				        		ConfigTools.getConfigValue("devStrDrivingPerieInteralTime", ""));
			} else if(idx==R.id.rdDrivingCar){
				credentialType = "1"; 
				 setEditdate(ConfigTools.getConfigValue("devStrDrivingLiceenseNextCheckDateTime", ""),
				        		ConfigTools.getConfigValue("devStrDrivingLiceenseInteralTime", ""));
			} else if(idx==R.id.rdSafety){
				credentialType = "2"; 
				 setEditdate(ConfigTools.getConfigValue("devStrInsuranceNextCheckDateTime", ""),
				        		ConfigTools.getConfigValue("devStrInsuranceInteralTime", ""));
			}
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int post, long id) {
		int idx=parent.getId();
		if(idx==R.id.spCarList){
			// Position 0 clears the selection and later positions are shifted by one; for example,
			// position 2 selects carCodeArray[1].
			if(post!=0){
				selectCarId=carCodeArray[post-1];
			} else {
				selectCarId=null;
			}
		} else if(idx==R.id.spYear){
				// Position 0 maps to an interval of "1", position 4 to "5".
				yearGap=""+(post+1);
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

    @Override
    public void onClick(View v) {
    	int id=v.getId();
    	if(id==R.id.btnSend){
    		// The interval is re-read from the text field on every send, replacing any value set
    		// by onItemSelected.
    		yearGap=spYear.getText().toString();
    		if(checkData()){
    			sendInfo();
    			LogUtil.logD(TAG, "send Maintenance infomation to servier");
    		}
    	}
        else if(id==R.id.zjnj_switch){
            // isSwitch and status are flipped together so that the image, the flag and the sent
            // value stay in step.
            if(isSwitch){
                isSwitch=false;
                status = "0"; 
                zjnj_switch.setImageResource(R.drawable.checkbox_off);
            } else {
                status = "1";  
                zjnj_switch.setImageResource(R.drawable.checkbox_on);
                isSwitch=true;
            }
        }  else if(id==R.id.etNextDate){
        	// The date field opens a bottom popup anchored to the main_creden layout instead of
        	// the keyboard.
        	birth = new SelectBirthday(CredentialCheckActivity.this);
        	birth.showAtLocation(findViewById(R.id.main_creden),Gravity.BOTTOM, 0, 0);
        } else if(id==R.id.btnTitleLeft){
        	finish();
		} else if(id==R.id.spCarList){
			showCarSelectDialog();
		}
    }
    

    public void showCarSelectDialog() {
		// With no cars in the app list, a toast is shown and no dialog is built, so the array
		// lookups in the click handler never run against an empty list.
		if((app.getList()==null)||(app.getList().size()==0)){
			DialogUtil.toast(this, getResources().getString(R.string.car_list_null));
			return;
		}
		dialogCarSelect=new SingleSelectionDialog.Builder(this)
						.setTitle(getResources().getString(R.string.select_car1))
						.setSingleChoiceItems(carNameArray, 0, new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog index reads the arrays without an offset, unlike
								// onItemSelected, which subtracts one.
								selectCarId=carCodeArray[which];
								spCarList.setText(carNameArray[which]);
								dialogCarSelect.dismiss();
							}
						}).create();
		dialogCarSelect.show();
	}
    
    private void showDialog(){
		Calendar c=Calendar.getInstance();
		int year=c.get(Calendar.YEAR);
		int monthOfYear=c.get(Calendar.MONTH);
		int dayOfMonth=c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog date= new DatePickerDialog(CredentialCheckActivity.this, new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							// Calendar months start at 0, so the month is raised by one before
							// formatting; January arrives as 0 and is passed as 1.
							etNextDate.setText(StringUtil.formatDasulianwangring(year,monthOfYear+1,dayOfMonth));
						}
					},year , monthOfYear, dayOfMonth);
		date.show();
	}

    /**
     * status 0:关; 1:开。
     */
    private void sendInfo() {
    	HashMap<String, Object> req=new HashMap<String, Object>();
		req.put("func", "SetDevYearCheck");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		// An explicit choice from the car dialog wins; otherwise the app's current car id from
		// Constants is used.
		String devId = selectCarId != null ? selectCarId : Constants.CAR_ID;
		req.put("dev_id", devId);
		req.put("next_time", nextDate);
		req.put("nj_type", credentialType);
		req.put("interval_year", yearGap);
		req.put("status", status);
		// With an empty car id nothing is sent and the user is asked to select a car.
		if(!devId.equals("")){
			JSONObject json1 = new JSONObject(req);
			doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
			// the token is kept out of the log
			JSONObject logged = new JSONObject(req);
			logged.remove("token");
			Log.e(TAG, "JSONObject:" + logged.toString());
		} else {
			DialogUtil.toast(this, getResources().getString(R.string.select_car1));
		}
	}
    
    private void doJsonObjectRequest(String url, JSONObject json) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, 
				url, 
				json,
				this, 
				this);
		// 20 s timeout with 0 retries, so a slow or failed request reaches onErrorResponse once
		// rather than being sent again.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, 1.0f));
		// Every request from this screen carries the LoginControl simple name as its Volley tag,
		// which the queue can use to cancel them together.
		jsonObjectRequest.setTag(LoginControl.class.getSimpleName());
		mQueue.add(jsonObjectRequest);
	}

	@Override
	public void uiCall(Object... params) {
		// A null first argument is ignored; otherwise the argument is treated as a MSG and handled
		// only when its route code is 0.
		if (params[0] == null)
			return;
		MSG obj = (MSG) params[0];
		if (obj.getRouteCode() == 0) {
			if (obj.getCode() == 1) {
				// A message body of "0" means the submission was refused; any other body is parsed
				// as a JSON list and only its first item is used.
				if (obj.getMsg().equals("0")) {
					DialogUtil.toast(this,getString(R.string.Submission_failure));
				} else {
					LogUtil.log(TAG, obj.getMsg());
					String liststr = obj.getMsg();
					Type type = new TypeToken<ArrayList<CommonMethordItem>>() {
					}.getType();
					ArrayList<CommonMethordItem> ccList = gson.fromJson(liststr,type);
					CommonMethordItem item = ccList.get(0);
					DialogUtil.toast(this,getResources().getString(R.string.method_credential_check) + getResources().getString(R.string.response_send_success));
					app.queryResult(item.getResult(),
							getResources().getString(R.string.method_credential_check),
							item.getSenduserid());
				}
			} else {
				DialogUtil.toast(this, obj.getMsg());
			}
		}
	}
    private boolean checkData() {
        boolean result = false;
        nextDate=etNextDate.getText().toString();
        if(StringUtil.isEmpty(nextDate)){
            DialogUtil.toast(this, getString(R.string.fill_next_time));
        } else if(StringUtil.isEmpty(yearGap)){
            DialogUtil.toast(this, getString(R.string.Fill_interval));
        } else if(yearGap.length()>5||Integer.parseInt(yearGap)<1|Integer.parseInt(yearGap)>65534){
        	DialogUtil.toast(this, getResources().getString(R.string.Fill_interval2));
        } else if(StringUtil.isEmpty(credentialType)){
            DialogUtil.toast(this, getString(R.string.type_of_document));
        }else if(StringUtil.isEmpty(status)){
            DialogUtil.toast(this, getString(R.string.Alert_state));
        }else {
            result = true;
        }
        return result;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtil.toast(this, getString(R.string.response_send_fail));
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.e(TAG, "onResponse:" + response.toString());
        try {
            // Both fields are read before branching; a missing key throws JSONException, which is
            // caught below, so nothing else happens for that reply.
            String status_code = String.valueOf(response.get("status_code"));
            String fun_str = String.valueOf(response.get("func"));
            if (status_code.equals("0")) {
            	if(fun_str.equals("SetDevYearCheck")){
            		 cmd_index=String.valueOf ( response.get("cmd_index"));
                     // Any earlier poll and its dialog are cleared first so that only one poll
                     // loop runs, with query_count starting again at 0.
                     closeProgressDialog();
                     query_handler.removeCallbacks(cmd_index_runnable);
                     query_count = 0;
                     progressDialog=ProgressDialog.show(this, getResources().getString(R.string.wating_text), getResources().getString(R.string.Send_data), false);
                     progressDialog.setCancelable(true);
                     query_handler.post(cmd_index_runnable);
                     DialogUtil.toast(this, getResources().getString(R.string.method_credential_check_str)+getResources().getString(R.string.response_send_success));
            	}
            	else if(fun_str.equals("query_operator_result")){
            		String liststr = response.getString("data");
					Type type = new TypeToken<ArrayList<OperationResponse>>() {}.getType();
					ArrayList<OperationResponse> ccList = gson.fromJson(liststr,type);
					OperationResponse item = ccList.get(0);
					// Cmd_result "2" is success and "3" is failure; any other value leaves the
					// loop polling until a final result or the timeout.
					if(item.getCmd_result().equals("2")){
					query_count=0;
	                query_handler.removeCallbacks(cmd_index_runnable);
	                closeProgressDialog();
	                DialogUtil.toast(this, getResources().getString(R.string.method_credential_check_str)+getResources().getString(R.string.suc_str));
	                // Values are stored only once the device has confirmed, so the form keeps
	                // showing the last accepted settings.
	                saveValue();
	                }
	                else if(item.getCmd_result().equals("3")){
	                query_count=0;
	                query_handler.removeCallbacks(cmd_index_runnable);
	                closeProgressDialog();
	                DialogUtil.toast(this, getResources().getString(R.string.method_credential_check_str)+getResources().getString(R.string.fail_str));
	                }
            	}
			} else {
				// A poll rejected by the server ends polling as a failure, while a rejected submit
				// only shows the send-failure toast.
				if(fun_str.equals("query_operator_result"))
            	{
            		query_count=0;
                    query_handler.removeCallbacks(cmd_index_runnable);
                    closeProgressDialog();
                    DialogUtil.toast(this, getResources().getString(R.string.method_credential_check_str)+getResources().getString(R.string.fail_str));
            	}
				else
					DialogUtil.toast(this, getResources().getString(R.string.response_send_fail));
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	public void saveValue()
	{
		// Writes to the same keys that onCheckedChanged reads for this type, so selecting the type
		// again shows the saved date and interval.
		if(credentialType.equals("0"))
		{
            ConfigTools.setConfigValue("devStrDrivingPerieNextCheckDateTime", nextDate);
            ConfigTools.setConfigValue("devStrDrivingPerieInteralTime", yearGap);
		}
		else if(credentialType.equals("1"))
		{
			ConfigTools.setConfigValue("devStrDrivingLiceenseNextCheckDateTime", nextDate);
            ConfigTools.setConfigValue("devStrDrivingLiceenseInteralTime", yearGap);
		}
		else if(credentialType.equals("2"))
		{
			ConfigTools.setConfigValue("devStrInsuranceNextCheckDateTime", nextDate);
            ConfigTools.setConfigValue("devStrInsuranceInteralTime", yearGap);
		}
	}

    class Receiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an intent whose action is "AGE" updates the date field.
            if ("AGE".equals(intent.getAction())) {
                String age = intent.getStringExtra("AGE");
                etNextDate.setText(age);
            	
            }

        }

    }
    /**
     * 间隔年检，下次年检 设定值更新
     */
    public void setEditdate(String str,String str2)
    {
    	// Both fields take the stored text as given, an empty string when nothing was saved.
    	etNextDate.setText(str);
    	spYear.setText(str2);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting poll so it cannot keep sending requests after the activity is
        // destroyed.
        query_handler.removeCallbacks(cmd_index_runnable);
        closeProgressDialog();
    }
    public void closeProgressDialog(){
    	if(progressDialog!=null)
    		progressDialog.dismiss();
    }   
    Runnable cmd_index_runnable = new Runnable() {
		@Override
		public void run() {
			// Re-posts itself before polling, so the loop continues every 2 s until
			// removeCallbacks cancels it, as the success, failure and timeout paths do.
			query_handler.postDelayed(cmd_index_runnable, 2000);
			query_count++;
			query_operator_result(cmd_index);
			// The poll that pushes the count past Constants.QURY_TIME still goes out; the timeout
			// message then stops the loop on the main thread.
			if(query_count>Constants.QURY_TIME)
			{
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("Fail_Message", 1);  
			msg.setData(data);
			Update_Handler.sendMessage(msg);
			}
		}
    };

	/**
	 * The poll reply also arrives in onResponse, where its "func" value of "query_operator_result"
	 * selects the result-checking branch.
	 */
	private void query_operator_result(String cmd_index) {

		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_operator_result");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("cmd_index", cmd_index);
		
		JSONObject json1 = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);

	}
    private SelectBirthday birth;

}
