/*
 * Lets the user pick a vehicle, choose a vibration alarm level and enter a delay, then posts a
 * SetDevVibrate request to the server and polls until the device reports the outcome. A single
 * Volley listener (onResponse) handles both the initial command reply and every later
 * query_operator_result reply, branching on the "func" field. After the command is accepted,
 * cmd_index_runnable queries every 2 seconds through query_handler, and Update_Handler stops the
 * loop on timeout. The chosen level (setnum) and delay are saved to ConfigTools only after the
 * device confirms success, and initViews reads them back to restore the form.
 */
package com.app.obd.generations;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AlarmSettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,Response.Listener<JSONObject>,Response.ErrorListener, View.OnClickListener{
	private static final String TAG=AlarmSettingActivity.class.getSimpleName();
	private Button btnSend;
	private TextView spCarList;
	private EditText etGap;
	/**
	 * Parallel arrays filled by setSPData: index i holds the display number and the device id of
	 * the same car.
	 */
	private String[] carNameArray,carCodeArray;
	private String selectCarId;
	private SingleSelectionDialog dialogCarSelect;
	private RadioGroup radiogroup_linmindu;
	private RadioButton radio_high,radio_middle,radio_low,radio_max_high,radio_close_linmindu,radio_max_low;
	private String delaytime ;
	/**
	 * Level string sent as "level"; set from the stored config in initViews and from the radio
	 * group afterwards.
	 */
	private String setnum ="0";
	private ProgressDialog progressDialog; 
	public TjbApp app;
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> SensitivityAdapter;
	private String[] SensitivityNameArray;
	
	private String[] SensitivityCodeArray;
	public RequestQueue mQueue;
	/**
	 * Created in a field initializer, so it is bound to the main looper; the polling runnable and
	 * its UI work run on the UI thread.
	 */
	public Handler query_handler = new Handler();
	/**
	 * Counts polling queries since the last command was accepted; it is compared with
	 * Constants.QURY_TIME for the timeout.
	 */
	public int query_count = 0;
	/**
	 * Server-issued index of the pending command, copied from the SetDevVibrate reply and sent
	 * with each status query.
	 */
	public String cmd_index = "";
	public Update_Handler Update_Handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_setting_layout);
		ConfigTools.getSharedPreferences(this);
		app=(TjbApp) getApplicationContext();
		mQueue=TjbApp.requestQueue;
		
		initViews();
		// The car arrays must be built before showCarSelectDialog can index them.
		setSPData(app.getList());
		Update_Handler = new Update_Handler(AlarmSettingActivity.this);
	}
	private void initViews() {
		btnTitleLeft=(Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight=(Button) findViewById(R.id.btnTitleRight);
		tvTitleText=(TextView) findViewById(R.id.tvTitleText);
		btnSend=(Button) findViewById(R.id.btnSend);
		spCarList=(TextView) findViewById(R.id.spCarList);
		etGap=(EditText) findViewById(R.id.etGap);
		radiogroup_linmindu=(RadioGroup)this.findViewById(R.id.radiogroup_linmindu);
		radio_high=(RadioButton)this.findViewById(R.id.radio_high);
		radio_middle=(RadioButton)this.findViewById(R.id.radio_middle);
		radio_low=(RadioButton)this.findViewById(R.id.radio_low);
		radio_max_low=(RadioButton)this.findViewById(R.id.radio_max_low);
		radio_max_high=(RadioButton)this.findViewById(R.id.radio_max_high);
		radio_close_linmindu=(RadioButton)this.findViewById(R.id.radio_close_linmindu);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleRight.setVisibility(View.INVISIBLE);
		tvTitleText.setText(getString(R.string.Alarm_setting));
		btnSend.setOnClickListener(this);
		spCarList.setOnClickListener(this);
		btnTitleLeft.setOnClickListener(this);
		radiogroup_linmindu.setOnCheckedChangeListener(this);
		SensitivityNameArray=this.getResources().getStringArray(R.array.spSensitivity);
		SensitivityCodeArray=this.getResources().getStringArray(R.array.spSensitivityValue);
		
		
		// Maps the stored level onto a radio button; for example, a stored "5" checks radio_middle
		// and sets setnum to "5". Values outside 0, 1, 3, 5, 7 and 9 check nothing and leave
		// setnum at "0".
		int Level=Integer.parseInt(ConfigTools.getConfigValue("devVibrateLevel", "0").toString());
		switch(Level)
		{
		case 0:radio_close_linmindu.setChecked(true); setnum="0";
			break;
		case 1: radio_max_low.setChecked(true);  setnum="1";
		break;
        case 3: radio_low.setChecked(true);	 setnum="3";	
    	break;
        case 5: radio_middle.setChecked(true);setnum="5";
    	break;
        case 7: radio_high.setChecked(true);	setnum="7";
    	break;
        case 9: radio_max_high.setChecked(true);	setnum="9";
    	break;
	  default:
	  break;
		}
		
		etGap.setText(ConfigTools.getConfigValue("devVibrateDelayTime", "").toString());
	}
	/**
	 * Returns true only when a level string is present and the delay field is non-empty, and it
	 * stores the delay text in delaytime for sendInfo and saveValue.
	 */
	private boolean checkData(){
		boolean flag=false;
		

		if (StringUtil.isEmpty(setnum)){
			DialogUtil.toast(this, getString(R.string.Selective_sensitivity));
		}
		else{
			delaytime=etGap.getText().toString();
			if (StringUtil.isEmpty(delaytime)){
				DialogUtil.toast(this, getString(R.string.Fill_interval));
			}else{
				flag=true;
			}
		}
		return flag;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btnSend:
			if (checkData()){
				sendInfo();
				LogUtil.logD(TAG, "send Alarm infomation to servier");
			}			
			break;
		case R.id.btnTitleLeft:
			finish();
			break;
		case R.id.spCarList:
			showCarSelectDialog();
			break;
		}
	}

	/**
	 * 向服务器发送信息
	 */
	private void sendInfo() {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "SetDevVibrate");
		// Falls back to Constants.CAR_ID when no car was picked in the dialog.
		String devId = selectCarId != null ? selectCarId : Constants.CAR_ID;
		req.put("dev_id", devId);
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("level",setnum);
		// The interval is fixed at 5 seconds; only the level and the delay in minutes come from
		// the form.
		req.put("interval_seconds", "5");
		req.put("delayinterval_mins", delaytime);
		
		// With an empty car id nothing is sent and the user is asked to select a car.
		if (!devId.equals(""))
		{
			JSONObject json1 = new JSONObject(req); 
			doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
		}
		else
		{
			DialogUtil.toast(this, getResources().getString(R.string.select_car1));
		}
	}
	
	private void doJsonObjectRequest(String url,JSONObject json1) {
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url, json1, this, this);
		// Sets a 20000 ms timeout, 0 retries and a backoff multiplier of 1.0, so a failed send or
		// status query is not repeated by Volley.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		// Tags the request with LoginControl's simple name, so cancelling that tag on the shared
		// queue also drops these requests.
		jsonObjectRequest.setTag(LoginControl.class.getSimpleName());
		mQueue.add(jsonObjectRequest);
	}
	/**
	 * 设置选择汽车列表
	 * @param list
	 */
	public void setSPData(List<CarItem> list){
		if(list!=null){
			int num=list.size();
			carNameArray=new String[num];
			carCodeArray=new String[num];
			if (num > 0) {
				carNameArray[0] = getResources().getString(R.string.select_car);
			}
			// Each car contributes its number to the dialog labels and its device id at the same
			// index, so a dialog choice maps straight to an id.
			for (int i=0;i<num;i++){			
				carNameArray[i]=list.get(i).getDev_car_number();
				carCodeArray[i]=list.get(i).getDev_id();
			}
		}
	}
	/**
	 * 设置选择汽车列表对话框
	 */
	public void showCarSelectDialog(){
		// Checks the live application list, not the arrays, so the dialog is refused when the app
		// holds no cars.
		if(app.getList()==null||app.getList().size()==0){
			DialogUtil.toast(this, getResources().getString(R.string.car_list_null));
			return;
		}
		dialogCarSelect=new SingleSelectionDialog.Builder(this)
		.setTitle(getResources().getString(R.string.select_car1))
		.setSingleChoiceItems(carNameArray, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// "which" indexes both arrays, which setSPData sized to the same list.
				selectCarId=carCodeArray[which];
				spCarList.setText(carNameArray[which]);
				dialogCarSelect.dismiss();
			}
		})
		.create();		
		dialogCarSelect.show();		
	}
	@Override
	public void uiCall(Object... params) {
		// Handles a MSG routed with code 0: code 1 with body "0" is a failure, any other body is a
		// JSON list whose first CommonMethordItem is handed to app.queryResult, and a code other
		// than 1 shows the message text.
		if(params[0]!=null){
			MSG obj=(MSG)params[0];
			if(obj.getRouteCode()==0){
				if (obj.getCode()==1){			
					if(obj.getMsg().equals("0")){
						DialogUtil.toast(this, getString(R.string.Submission_failure));
					}else{
						LogUtil.log(TAG, obj.getMsg());
						String liststr=obj.getMsg();
						Type type=new TypeToken<ArrayList<CommonMethordItem>>(){}.getType();
						ArrayList<CommonMethordItem> ccList=gson.fromJson(liststr, type);
						CommonMethordItem item = ccList.get(0);
						DialogUtil.toast(this,getResources().getString(R.string.method_alarm_set)+ getResources().getString(R.string.response_send_success));
						app.queryResult(item.getResult(), getResources().getString(R.string.method_alarm_set), item.getSenduserid());
					}
				}else{
					DialogUtil.toast(this, obj.getMsg());
				}
			}	
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtil.toast(this, getResources().getString(R.string.response_send_fail));
	}


	@Override
	public void onResponse(JSONObject response) {
		Log.e(TAG,"onResponse:"+response.toString());
		try
        {
             // Status code "0" means the server accepted the request; "func" then tells which of
             // the two requests this reply answers.
             if(String.valueOf(response.get("status_code")).equals("0"))       //状态码  0  表示执行成功   
              {
                   String fun=(String)response.get("func");
                   if (fun.equals("SetDevVibrate"))
                   {
                      cmd_index=String.valueOf(response.get("cmd_index"));
                      // Closes any earlier dialog, cancels a pending poll and resets the counter,
                      // so a resend starts one fresh polling loop instead of two.
                      closeProgressDialog();
                      query_handler.removeCallbacks(cmd_index_runnable);
                      query_count = 0;
                      progressDialog = ProgressDialog.show(this, getResources().getString(R.string.Send_data),
              				getResources().getString(R.string.Update_data), false);
                      progressDialog.setCancelable(true);
                      // The first query runs immediately; the runnable then reposts itself every
                      // 2000 ms.
                      query_handler.post(this.cmd_index_runnable);
                      DialogUtil.toast(this, getResources().getString(R.string.method_alarm_set)+ getResources().getString(R.string.response_send_success));  
                   } 
                   else if (fun.equals("query_operator_result"))
                   {
                       String liststr=response.getString("data");
                       Type type=new TypeToken<ArrayList<OperationResponse>>(){}.getType();
                       ArrayList<OperationResponse> ccList=gson.fromJson(liststr,type);
                       OperationResponse item = ccList.get(0);
                       // Cmd_result "1" does nothing, so the loop keeps polling; "2" and "3" end
                       // it.
                       if (item.getCmd_result().equals("1"))
                       {
                      	 
                       }
                       else if (item.getCmd_result().equals("2"))
                       {
                    	    query_count = 0;
                    	    query_handler.removeCallbacks(cmd_index_runnable);
                       	 	closeProgressDialog();
                       	    DialogUtil.toast(this,getResources().getString(R.string.method_alarm_set)+ getResources().getString(R.string.suc_str));
                       	    // The level and delay are persisted only on confirmed success, so the
                       	    // next visit restores what the device accepted.
                       	    saveValue();  //保存设置的值  
                       }
                       else if (item.getCmd_result().equals("3"))
                       {
                    	   query_count = 0;
                    	   query_handler.removeCallbacks(cmd_index_runnable);
                           closeProgressDialog(); 
                           DialogUtil.toast(this,getResources().getString(R.string.method_alarm_set)+ getResources().getString(R.string.fail_str));
                       }
                   }
              } 
             else 
              {
                    DialogUtil.toast(this, getString(R.string.response_send_fail));
               }
        } 
        catch (Exception e1)
        {
           // Any parse or type error in the reply, such as a missing key or an empty data list, is
           // printed and otherwise ignored, which leaves polling running.
           e1.printStackTrace();
        }
	}
	
	/**
	 * Reposts itself before querying, so the loop continues until a terminal result, a timeout or
	 * onDestroy removes it. The timeout fires on run QURY_TIME+1, about 2×QURY_TIME seconds after
	 * the first query.
	 */
	Runnable cmd_index_runnable = new Runnable() {  
        @Override  
         public void run()
        {  
           query_handler.postDelayed(cmd_index_runnable, 2000); 
           query_count ++;
           query_operator_result(cmd_index); 
           if(query_count > Constants.QURY_TIME)
           {
               Message msg = new Message();
               Bundle b = new Bundle();  
               b.putInt("Fail_Message",1); 
               msg.setData(b);
               // The timeout goes through Update_Handler, which resets the counter, closes the
               // dialog and removes the pending runnable.
               Update_Handler.sendMessage(msg); 
           }
        }  
    };  

	@Override
	
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		switch(checkedId){
		// Assigns the same level codes as initViews: close 0, max low 1, low 3, middle 5, high 7,
		// max high 9.
		case R.id.radio_close_linmindu: radio_close_linmindu.setChecked(true); setnum="0";
		break;
        case R.id.radio_max_high: radio_max_high.setChecked(true);	setnum="9";	
    	break;
        case R.id.radio_high: radio_high.setChecked(true);	setnum="7";
    	break;
        case R.id.radio_middle: radio_middle.setChecked(true);setnum="5";	
    	break;
        case R.id.radio_low: radio_low.setChecked(true); setnum="3";	
    	break;
        case R.id.radio_max_low: radio_max_low.setChecked(true);  setnum="1";	
    	break;
		}	
	}
	
	public void saveValue()
	{
		ConfigTools.setConfigValue("devVibrateLevel",setnum);
        ConfigTools.setConfigValue("devVibrateDelayTime", delaytime);
	}
	 @Override
     protected void onDestroy()
     {
        super.onDestroy();
        // Stops the self-reposting poll so it cannot send queries or show toasts after the
        // activity is gone.
        query_handler.removeCallbacks(cmd_index_runnable);  
        closeProgressDialog(); 
     }
    /**
     * Sends the status query through doJsonObjectRequest, so the reply arrives in onResponse under
     * func "query_operator_result".
     */
    private void query_operator_result(String cmd_index)
    {
        HashMap<String, Object> req=new HashMap<String, Object>();
        req.put("func", "query_operator_result");
        req.put("token", ConfigTools.getConfigValue("token", "0"));
        req.put("cmd_index", cmd_index);
        JSONObject json1 = new JSONObject(req); 
 	    doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
     
    }
    
    class Update_Handler extends Handler  
    { 
        
		/**
		 * Used only for the timeout toast; it is set by the one-argument constructor that onCreate
		 * uses.
		 */
		private Activity context;  
	    public Update_Handler() {  
	      }  
		  public Update_Handler(Activity context) {  
		        this.context = context;  
		    }  
	    @Override  
	    public void handleMessage(Message msg) {  
	    	super.handleMessage(msg);  
	    	int Fail_Message = msg.getData().getInt("Fail_Message");
	    	if(Fail_Message == 1)
	    	{
	    		query_count = 0;
	    		closeProgressDialog();
	    		query_handler.removeCallbacks(cmd_index_runnable);
	    		DialogUtil.toast(context, getResources().getString(R.string.method_alarm_set)+ getResources().getString(R.string.time_out_str));  
	    	}
	    }  
    } 
    public void closeProgressDialog()
    {
    	// Dismisses without clearing the field, so later calls dismiss the same dialog again.
    	if (progressDialog != null)
    	{
			progressDialog.dismiss();

		}
    }

}
