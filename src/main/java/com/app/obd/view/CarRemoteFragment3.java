/*
 * Displays live vehicle readings on a dashboard page and sizes two of its layout blocks to the
 * screen. The host StartUpMain receives this fragment's handler on attach. Messages with what 4,
 * 5, 8, 7 and 9 write their obj, with a unit suffix, into five text views found by findViews.
 * findViews also installs a pre-draw listener that resizes rlCarOtherLayout once from its measured
 * width, guarded by resizePending. It then sets the layout weight of rlWeightLayoutId from the
 * display height.
 */
package com.app.obd.view;

import android.app.Activity;
import android.content.Context;
import android.icu.text.DecimalFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.obd.generations.R;
import com.app.obd.generations.StartUpMain;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;

public class CarRemoteFragment3 extends Fragment
{

	private StartUpMain mActivity;
	public String str;
	private View view;
	public TextView licheng_text,zaixulicheng_text,speed_text,fadongjizhuanshuzt,shenyuyouliangzt;
	LinearLayout rlCarOtherLayout;
	
	Handler handler = new Handler()
	{
		// Runs on the looper of the thread that built the fragment. obj goes through
		// String.valueOf, so a null obj displays as "null". The text views are null until
		// findViews runs in onCreateView. Units come from resources for codes 4, 5 and 8 and are
		// literal strings for 7 and 9.
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 4:
					licheng_text.setText(String.valueOf(msg.obj)+mActivity.getResources().getString(R.string.Km));
					break;
				case 5:
					zaixulicheng_text.setText(String.valueOf(msg.obj)+mActivity.getResources().getString(R.string.Km));
					break;
				case 8:
					speed_text.setText(String.valueOf(msg.obj)+mActivity.getResources().getString(R.string.Km_speed));
					break;
				case 7:
					fadongjizhuanshuzt.setText(String.valueOf(msg.obj)+"RPM");
					break;
				case 9:
					shenyuyouliangzt.setText(String.valueOf(msg.obj)+"L");				
					break; 
			}
		};
	};
	 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.e("CarRemoteFragment3", " onCreateView");
		view = inflater.inflate(R.layout.alvin_main_car3, null);		
		initValues();
		findViews();
		setValues();
		setListeners();
		return view;
	}

	public void setText(String str)
	{
		this.str = str;
	}

	private void initValues()
	{
	}

	/** 初始化控件 **/
	private void findViews()
	{
		licheng_text = (TextView) view.findViewById(R.id.licheng_text);
		zaixulicheng_text = (TextView) view.findViewById(R.id.zaixulicheng_text);
		speed_text = (TextView) view.findViewById(R.id.speed_text);
		fadongjizhuanshuzt = (TextView) view.findViewById(R.id.fadongjizhuanshuzt);
		shenyuyouliangzt = (TextView) view.findViewById(R.id.shenyuyouliangzt);
		rlCarOtherLayout=(LinearLayout) view.findViewById(R.id.rlCarOtherLayoutId);
		
		
		ViewTreeObserver vto =rlCarOtherLayout.getViewTreeObserver(); 
		// The listener is never removed, so it fires before every draw, and only resizePending
		// limits the work to one successful pass. Returning true lets each draw continue.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
		
		@Override
		public boolean onPreDraw() {
			try {
				// resize the layout only once, scaled from a 572x478 design size
				if(resizePending)
				{
				int width = rlCarOtherLayout.getMeasuredWidth();  
				int height = rlCarOtherLayout.getMeasuredHeight(); 
				Log.e("rlCarOtherLayout", "rlCarOtherLayout:===height===d======="+height+","+width);
				float ww=width;
		        // Rounds the width ratio to one decimal. With width 1080, 1080/572 ≈ 1.888 formats
		        // as 1.9, and the new height is 478 × 1.9 = 908.2, truncated to 908. r rounds the
		        // same ratio to a whole number (2 here) and is only logged.
		        DecimalFormat fnum = new DecimalFormat("##0.0" );
		        String dd=fnum.format(ww/572.f);
		        float r=Math.round(((float)width)/572.f);
		        Log.e("rlCarOtherLayout", "r======="+dd+"....."+ConfigTools.getConfigValue("LOCALE_LANGUAGE", Constants.LOCALE_LANGUAGE));
		        // The formatted string may use a comma as the decimal separator, and commas become
		        // dots before parsing. If parseDouble still throws, the
		        // catch leaves resizePending true, and the resize is retried on the next pre-draw.
		        String mScale=dd.replaceAll(",", ".");
		        Log.e("rlCarOtherLayout", "mScale======="+mScale);
		        double aa=478*Double.parseDouble(mScale);
				Log.e("rlCarOtherLayout", "r======="+dd+"=="+aa+"...."+r);		
				// The width stays as measured, and the margins (40 top, 30 on each side) are in
				// pixels.
				LinearLayout.LayoutParams mm=new LinearLayout.LayoutParams(width, (int)aa);
				mm.topMargin=40;
				mm.leftMargin=30;
				mm.rightMargin=30;
				mm.gravity=Gravity.CENTER;
				rlCarOtherLayout.setLayoutParams(mm);
				resizePending=false;
				Log.e("rlCarOtherLayout", "rlCarOtherLayout:===height=========="+height+","+width);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
      }); 
		Log.e("rlCarOtherLayout", "rlCarOtherLayout:============="+rlCarOtherLayout.getWidth());
		LinearLayout rlWeightLayoutId=(LinearLayout) view.findViewById(R.id.rlWeightLayoutId);	
		
		// The real display size is used only for logging. The weight choice below uses metric from
		// getMetrics instead, which may leave out system decoration areas that getRealMetrics
		// counts.
		DisplayMetrics dm = new DisplayMetrics();
		if (Build.VERSION.SDK_INT >= 17) {
	            ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
	                    .getRealMetrics(dm);
	        } else {
	            ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
	                    .getMetrics(dm);
	        }
		int HEIGHT = Math.max(dm.widthPixels, dm.heightPixels);
		Log.e("HEIGHT", "HEIGHT:============="+HEIGHT);
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		try {
		int height = metric.heightPixels;
		double weight=0.2;
		// Picks the weight from the window height in pixels: 2010 or more gives 0.7, 2000 to 2009
		// gives 0.5, and any other height, including 1921 to 1999, keeps the default 0.2. A
		// 2030-pixel height therefore gives 0.7.
		if(height>=2010 )
		{
			weight=0.7;
		}
		if(height>=2000 && height<2010 )
		{
			weight=0.5;
		}
		if(height<=1920 )
		{
			weight=0.2;
		}
		Log.e("height", "height:"+height+"...weight."+(float)weight);
		// A zero height with a weight lets a LinearLayout parent share out its remaining space by
		// weight.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float)weight);
		rlWeightLayoutId.setLayoutParams(params);
		} catch (Exception e) {
		e.printStackTrace();
		}
	}

	private void setValues()
	{
	}

	/** 设置监听器 **/
	private void setListeners()
	{
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast ties the fragment to StartUpMain, and the handler is registered before the view
		// exists.
		mActivity = (StartUpMain) activity;
		mActivity.setHandler3(handler);
		Log.e("CarRemoteFragment3", " onAttach");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Log.e("CarRemoteFragment3", "onActivityCreated");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.e("CarRemoteFragment3", "onCreate");
	}
	
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.e("CarRemoteFragment3", "onDestroy");
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Log.e("CarRemoteFragment3", "onDestroyView");
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		Log.e("CarRemoteFragment3", "FonDetach");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.e("CarRemoteFragment3", "onPause");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.e("CarRemoteFragment3", "onResume");
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.e("CarRemoteFragment3", "onStart");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.e("CarRemoteFragment3", "onStop");
	}
	/**
	 * Starts true so the first pre-draw performs the resize, and is set false only after the new
	 * layout params are applied.
	 */
	boolean resizePending=true;

}
