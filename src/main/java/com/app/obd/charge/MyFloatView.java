/*
 * Draggable floating icon laid out through the window manager. Each touch-down toggles a popup
 * menu at the left of the host activity, and move events drag the icon. The popup, its shown flag
 * and the view id are static, so all instances share one menu state. Each menu button dismisses
 * the popup and clears the flag, then opens a screen, broadcasts a re-login request or finishes
 * the activity.
 */
package com.app.obd.charge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.app.obd.app.TjbApp;
import com.app.obd.generations.R;
import com.app.obd.generations.ServiceCarActivity;
import com.app.obd.setting.SettingActivity;
import com.app.obd.utils.DensityUtil;

public class MyFloatView extends ImageView {
	ViewGroup.LayoutParams layoutParams;
	/**
	 * Touch point inside the view at ACTION_DOWN; drags subtract it so the icon keeps the same
	 * grab offset under the finger.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	private float x;
	private float y;
	private WindowManager wm;
	private WindowManager.LayoutParams wmParams;
	private TjbApp tjbApp=new TjbApp();
	private Activity activity;
	public static PopupWindow popWindow;
	public static boolean isShowed=false;
	public static int id = 2;
	public static DensityUtil densityUtil = new DensityUtil(TjbApp.instance);
	public MyFloatView(Activity context) {
		super(context);
		this.activity=context;
		wm=(WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// wmParams is the object the application returns, and updateViewPosition writes x and y
		// into it before updateViewLayout applies it.
		wmParams=((TjbApp) getContext().getApplicationContext()).getMywmParams();
	}
	
	/**
	 * The id lives in a static field, so setId on one instance changes the id that every instance
	 * reports.
	 */
	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		MyFloatView.id = id;
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//获取相对手机屏幕的坐标
		x=event.getRawX();
		y=event.getRawY()-30;
		Log.i("currP", "currX"+x+"====currY"+y);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//获取相对View的坐标
				mTouchStartX=event.getX();
				mTouchStartY=event.getY();
				// Every touch-down flips the menu: a shown popup is closed, otherwise a new one is
				// built, so a drag that starts with a press also toggles it.
				if(isShowed){
					popWindow.dismiss();
					isShowed=false;
				}else {
					LayoutInflater inflater=(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View vPopWindow=inflater.inflate(R.layout.pop_view_item, null, false);  
					// Width is one eighth of index 1 of getWindowDisplay's list and height wraps
					// the content; the focusable true passed here is turned off on the next line.
					popWindow=new PopupWindow(vPopWindow, tjbApp.getWindowDisplay(activity).get(1)/8,ViewGroup.LayoutParams.WRAP_CONTENT, true);
					popWindow.setFocusable(false);
					popWindow.setOutsideTouchable(true);
					popWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.LEFT, 0,0);
					isShowed = popWindow.isShowing();
					ImageButton company_phone = (ImageButton) vPopWindow.findViewById(R.id.company_phone);
					ImageButton baojing = (ImageButton) vPopWindow.findViewById(R.id.baojing);
					ImageButton setting_left = (ImageButton) vPopWindow.findViewById(R.id.setting_left);
					ImageButton chongxindenglu = (ImageButton) vPopWindow.findViewById(R.id.chongxindenglu);
					ImageButton tuichu = (ImageButton) vPopWindow.findViewById(R.id.tuichu);
					setting_left.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							popWindow.dismiss();
							Intent intent = new Intent(activity.getApplicationContext(),SettingActivity.class);
							activity.startActivity(intent);
							isShowed = false;
							
						}
					});
					baojing.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							popWindow.dismiss();
							Intent intent = new Intent(activity.getApplicationContext(),ServiceCarActivity.class);
							activity.startActivity(intent);
							isShowed = false;
							
						}
					});
					company_phone.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							popWindow.dismiss();
							Intent intent = new Intent(activity.getApplicationContext(),CompanyPhone.class);
							activity.startActivity(intent);
							isShowed = false;
							
						}
					});
					chongxindenglu.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							popWindow.dismiss();
							Intent intent = new Intent();
							// Re-login is not handled here: it goes out as a broadcast with action
							// MyFloat and extra CXDL set to YES for any registered receiver.
							intent.setAction("MyFloat");
							intent.putExtra("CXDL", "YES");
							activity.sendBroadcast(intent);
							isShowed = false;
						}
					});
					tuichu.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							popWindow.dismiss();
							activity.finish();
							isShowed = false;
						}
					});
					Log.i("startP", "startX"+mTouchStartX+"====startY"+mTouchStartY);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				updateViewPosition();			
				break;
			case MotionEvent.ACTION_UP:
				mTouchStartX=mTouchStartY=0;
				break;
		}
		return true;
	}
	
	/**更新浮动窗口位置参数*/
	private void updateViewPosition() {
		//更新浮动窗口位置参数
		wmParams.x=(int) (x-mTouchStartX);
		wmParams.y=(int) (y-mTouchStartY);
		wm.updateViewLayout(this, wmParams); //刷新显示
	}

}
