/*
 * Base activity for the app's screens: it wraps the base context with MultiLanguageUtil for
 * language switching, caches the TjbApp, and offers a shared Gson and title-bar fields. When
 * hosted inside StartUpMain, it passes key presses to that parent.
 */
package com.app.obd.generations;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.obd.app.TjbApp;
import com.app.obd.util.MultiLanguageUtil;
import com.google.gson.Gson;

/**
 * 活动基类
 */
public class BaseActivity extends Activity implements UiCallBack{
	/**
	 * Shared by subclasses for parsing JSON lists, such as in AlarmSettingActivity.
	 */
	protected Gson gson=new Gson();
	public Button btnTitleLeft,btnTitleRight;
	public TextView tvTitleText;
	public TjbApp app;
	public UiCallBack call;

	public void uiRun(Object... params) {
		Toast.makeText(this, "this is BaseAcitivty", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(TjbApp) getApplication();
	}
	/**
	 * 替换语言
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(MultiLanguageUtil.setLocal(newBase));
	}
	/**
	 * A no-op that subclasses override to receive results.
	 */
	@Override
	public void uiCall(Object... params) {
		
	}
	/**
	 * 嵌入StartUpMain时将按键事件交给父Activity处理
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Hands the key event to the StartUpMain parent and returns its result; otherwise default
		// handling applies.
		if (getParent() instanceof StartUpMain) {
			return getParent().onKeyDown(keyCode, event);
		}else
			return super.onKeyDown(keyCode, event);
	}
}
