/*
 * Shows pressure and temperature readings for four wheel positions held in TjbApp.taiyaModel, and
 * flags each position whose values fall outside configured limits. On attach the fragment hands
 * its handler to the host StartUpMain. A message with what 15 on that handler runs updateTaiya,
 * which reads the shared model, fills the text views and recolours each position's background and
 * label. findViews must have run in onCreateView before updates can land. onDetach drops pending
 * messages and unregisters the handler, and tapping the settings image opens TaiYaSettingActivity.
 */
package com.app.obd.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.obd.app.TjbApp;
import com.app.obd.generations.R;
import com.app.obd.generations.StartUpMain;
import com.app.obd.generations.TaiYaSettingActivity;

/**
 * 胎压
 */
public class CarRemoteFragment2 extends Fragment implements View.OnClickListener{

	private StartUpMain mActivity;
	public String str;
	private View view;
	
	private ImageView taiyaFrontLeftImg,taiyaFrontRightImg,taiyaBackLeftImg,taiyaBackRightImg;
	private TextView taiyaFrontLeftLabel,taiyaFrontRightLabel,taiyaBackLeftLabel,taiyaBackRightLabel;
	private TextView taiyaFrontLeftT,taiyaFrontRightT,taiyaBackLeftT,taiyaBackRightT;
	private TextView taiyaFrontLeftP,taiyaFrontRightP,taiyaBackLeftP,taiyaBackRightP;
	public LinearLayout taiya_front_left_bg,taiya_back_left_bg,taiya_front_right_bg,taiya_back_right_bg;
	public TextView taiya_front_left_text,taiya_back_left_text,taiya_front_right_text,taiya_back_right_text;
	private ImageView  mImgTaiyaSetting;
	
	TextView textView1;	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment, and updateTaiya runs on that thread. Only what 15 is handled; any
	 * other code is ignored.
	 */
	Handler handler = new Handler(){   
	    public void handleMessage(Message msg) {   
	         switch (msg.what) {  
	        	 case 15:	        		  
	        		 updateTaiya();
	        		 break;
	         }   
	    }   
	};  
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.e("CarRemoteFragment2", "onCreateView");
    	// Inflated with a null parent, so the root's layout params are not resolved against a
    	// container. The result is kept in view because findViews looks up every widget from it.
    	view = inflater.inflate(R.layout.activity_main_car2, null);
    
    	initValues();
    	// findViews must run before setListeners, which dereferences mImgTaiyaSetting.
    	findViews();

        setValues();
        setListeners();
       	
		return view;
    }
        
    public void setText(String str){
    	this.str=str;
    }
    
    private void initValues() {

    }

    /** 初始化控件 **/
    private void findViews() {
    	taiya_front_left_bg=(LinearLayout)view.findViewById(R.id.taiya_front_left_bg);
    	taiya_back_left_bg=(LinearLayout)view.findViewById(R.id.taiya_back_left_bg);
    	taiya_front_right_bg=(LinearLayout)view.findViewById(R.id.taiya_front_right_bg);
    	taiya_back_right_bg=(LinearLayout)view.findViewById(R.id.taiya_back_right_bg);
    	
    	taiya_front_left_text=(TextView)view.findViewById(R.id.taiya_front_left_text);
    	taiya_back_left_text=(TextView)view.findViewById(R.id.taiya_back_left_text);
    	taiya_front_right_text=(TextView)view.findViewById(R.id.taiya_front_right_text);
    	taiya_back_right_text=(TextView)view.findViewById(R.id.taiya_back_right_text);
    	
    	taiyaFrontLeftT=(TextView)view.findViewById(R.id.taiya_front_left_T);
    	taiyaFrontLeftP=(TextView)view.findViewById(R.id.taiya_front_left_P); 
    	taiyaFrontLeftLabel=(TextView)view.findViewById(R.id.taiya_front_left_label); 
    	taiyaFrontLeftImg=(ImageView)view.findViewById(R.id.taiya_front_left_img);
    	taiyaFrontRightT=(TextView)view.findViewById(R.id.taiya_front_right_T);
    	taiyaFrontRightP=(TextView)view.findViewById(R.id.taiya_front_right_P);
    	taiyaFrontRightLabel=(TextView)view.findViewById(R.id.taiya_front_right_label); 
    	taiyaFrontRightImg=(ImageView)view.findViewById(R.id.taiya_front_right_img);
    	
    	taiyaBackLeftT=(TextView)view.findViewById(R.id.taiya_back_left_T);
    	taiyaBackLeftP=(TextView)view.findViewById(R.id.taiya_back_left_P); 
    	taiyaBackLeftLabel=(TextView)view.findViewById(R.id.taiya_back_left_label); 
    	taiyaBackLeftImg=(ImageView)view.findViewById(R.id.taiya_back_left_img);
    	taiyaBackRightT=(TextView)view.findViewById(R.id.taiya_back_right_T);
    	taiyaBackRightP=(TextView)view.findViewById(R.id.taiya_back_right_P);
    	taiyaBackRightLabel=(TextView)view.findViewById(R.id.taiya_back_right_label); 
    	taiyaBackRightImg=(ImageView)view.findViewById(R.id.taiya_back_right_img); 
    	mImgTaiyaSetting = (ImageView) view.findViewById(R.id.img_taiya_setting);
    }
    
    private void setValues() {

    }

    /** 设置监听器 **/
    private void setListeners() {
    	   mImgTaiyaSetting.setOnClickListener(this);
	}
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// The cast throws ClassCastException if the host is not StartUpMain, so this fragment only
    	// works inside that activity.
    	mActivity = (StartUpMain) activity;
    	// Registration happens before onCreateView, so a message can arrive while the view fields
    	// are still null. The catch in updateTaiya absorbs the resulting NullPointerException.
    	mActivity.setHandler2(handler);
    	Log.e("CarRemoteFragment2", "onAttach");
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	Log.e("CarRemoteFragment2", " onActivityCreated");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Log.e("CarRemoteFragment2", "onCreate");
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Log.e("CarRemoteFragment2", "onDestroy");
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	Log.e("CarRemoteFragment2", "onDestroyView");
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    	// Queued messages are removed first and the activity's reference is cleared after, so a
    	// late message cannot run updateTaiya after detach.
    	handler.removeCallbacksAndMessages(null);
    	mActivity.setHandler2(null);
    	Log.e("CarRemoteFragment2", "onDetach");
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	Log.e("CarRemoteFragment2", "onPause");
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	Log.e("CarRemoteFragment2", "onResume");
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	Log.e("CarRemoteFragment2", "onStart");
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	Log.e("CarRemoteFragment2", "onStop");
    }
    
    public  void updateTaiya()
    {
    	try {
    		// isAdded guards getResources, which needs an attached host. If the model is null
    		// nothing changes and the last values stay on screen.
    		if (TjbApp.taiyaModel !=null && isAdded()) {
    			 // Pressure is concatenated as-is with the bar unit string. Temperatures below are
    			 // cast to int, which truncates, so 69.9 shows as 69 followed by the celsius
    			 // string. The cast is for display only; the limit checks compare the unrounded
    			 // value.
    			 taiyaFrontLeftP.setText(TjbApp.taiyaModel.getFrontLeftPressure()+getResources().getString(R.string.bar));
				 taiyaFrontLeftT.setText((int)TjbApp.taiyaModel.getFrontLeftTemperature()+getResources().getString(R.string.celsius));
				 taiyaFrontRightP.setText(TjbApp.taiyaModel.getFrontRightPressure()+getResources().getString(R.string.bar));
				 taiyaFrontRightT.setText((int)TjbApp.taiyaModel.getFrontRightTemperature()+getResources().getString(R.string.celsius));
				 taiyaBackLeftP.setText(TjbApp.taiyaModel.getBackLeftPressure()+getResources().getString(R.string.bar));
				 taiyaBackLeftT.setText((int)TjbApp.taiyaModel.getBackLeftTemperature()+getResources().getString(R.string.celsius));
				 taiyaBackRightP.setText(TjbApp.taiyaModel.getBackRightPressure()+getResources().getString(R.string.bar));
				 taiyaBackRightT.setText((int)TjbApp.taiyaModel.getBackRightTemperature()+getResources().getString(R.string.celsius));
				  
				 // A position is abnormal when its pressure is strictly below the low limit or
				 // strictly above the high limit, or its temperature is strictly above the shared
				 // high-temperature limit; a value equal to a limit counts as normal. With front
				 // limits 2.0 and 3.0 and a temperature limit of 70: 1.8 at 40 is abnormal, 2.5 at
				 // 75 is abnormal, and 3.0 at 70 is normal.
				 if(TjbApp.taiyaModel.getFrontLeftPressure()<TjbApp.taiyaModel.getFrontLowPressure() || 
						 TjbApp.taiyaModel.getFrontLeftPressure()>TjbApp.taiyaModel.getFrontHighPressure()
						 || TjbApp.taiyaModel.getFrontLeftTemperature()> TjbApp.taiyaModel.getHighTemperature()){
						 taiya_front_left_bg.setBackgroundResource(R.drawable.bg_taiya_abnormal);
						 taiyaFrontLeftLabel.setTextColor(getResources().getColor(R.color.taiya_text_abcolor));
				 }else{
					 taiya_front_left_bg.setBackgroundResource(R.drawable.bg_taiya_normal);
					 taiyaFrontLeftLabel.setTextColor(getResources().getColor(R.color.taiya_text_color));
				 }
				 if(TjbApp.taiyaModel.getFrontRightPressure()<TjbApp.taiyaModel.getFrontLowPressure() 
						 || TjbApp.taiyaModel.getFrontRightPressure()>TjbApp.taiyaModel.getFrontHighPressure()
						 || TjbApp.taiyaModel.getFrontRightTemperature()> TjbApp.taiyaModel.getHighTemperature()){
					 taiya_front_right_bg.setBackgroundResource(R.drawable.bg_taiya_abnormal);
					 taiyaFrontRightLabel.setTextColor(getResources().getColor(R.color.taiya_text_abcolor));
				 }else{
					 taiya_front_right_bg.setBackgroundResource(R.drawable.bg_taiya_normal);
					 taiyaFrontRightLabel.setTextColor(getResources().getColor(R.color.taiya_text_color));
				 }
				 // Back positions are checked against the back pressure limits rather than the
				 // front ones, but they share the same temperature limit.
				 if(TjbApp.taiyaModel.getBackLeftPressure()<TjbApp.taiyaModel.getBackLowPressure() 
						 || TjbApp.taiyaModel.getBackLeftPressure()>TjbApp.taiyaModel.getBackHighPressure()
						 || TjbApp.taiyaModel.getBackLeftTemperature()> TjbApp.taiyaModel.getHighTemperature()){
					 taiya_back_left_bg.setBackgroundResource(R.drawable.bg_taiya_abnormal);
					 taiyaBackLeftLabel.setTextColor(getResources().getColor(R.color.taiya_text_abcolor));
				 }else{
					 taiya_back_left_bg.setBackgroundResource(R.drawable.bg_taiya_normal);
					 taiyaBackLeftLabel.setTextColor(getResources().getColor(R.color.taiya_text_color));
				 }
				 if(TjbApp.taiyaModel.getBackRightPressure()<TjbApp.taiyaModel.getBackLowPressure()
						 || TjbApp.taiyaModel.getBackRightPressure()>TjbApp.taiyaModel.getBackHighPressure()
						 || TjbApp.taiyaModel.getBackRightTemperature()> TjbApp.taiyaModel.getHighTemperature()){
					 taiya_back_right_bg.setBackgroundResource(R.drawable.bg_taiya_abnormal);
					 taiyaBackRightLabel.setTextColor(getResources().getColor(R.color.taiya_text_abcolor));
				 }else{
					 taiya_back_right_bg.setBackgroundResource(R.drawable.bg_taiya_normal);
					 taiyaBackRightLabel.setTextColor(getResources().getColor(R.color.taiya_text_color));
				 }
			}
		} catch (Exception e) {
			// Any exception is only printed. Views already updated in this pass keep their new
			// values and the rest keep their old ones.
			e.printStackTrace();			
		}
    	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_taiya_setting:			
			// mActivity, set in onAttach, serves as the Intent's context.
			Intent intent = new Intent(mActivity, TaiYaSettingActivity.class);
			startActivity(intent);
			break;
		}
	}

}
