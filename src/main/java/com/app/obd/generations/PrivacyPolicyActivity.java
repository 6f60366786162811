/*
 * Shows a web page from the app server in a WebView under a title bar whose left button closes the
 * screen. The page is fetched without cache, can call back into getClient from JavaScript, and the
 * back key steps through the page history before leaving.
 */
package com.app.obd.generations;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.app.obd.utils.Constants;

public class PrivacyPolicyActivity extends BaseActivity {

	WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_policy);
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleLeft.setVisibility(View.VISIBLE);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(getString(R.string.register_str));
		webView = (WebView) findViewById(R.id.webViewLayoutId);
		// Built from Constants.SERVER_HOST over plain HTTP on port 8007.
		String url = "http://" + Constants.SERVER_HOST + ":8007/";
		webView.loadUrl(url);

		btnTitleLeft.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		
		// Exposes this activity to page scripts under the name "android"; only methods marked
		// @JavascriptInterface, such as getClient, are callable.
		webView.addJavascriptInterface(this, "android");
		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		/*
		 * 设置缓存 LOAD_NO_CACHE: 不使用缓存，只从网络获取数据
		 */
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	/**
	 * 返回键事件捕获
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true when the back key was used to go back a page, which stops the activity from
		// closing.
		boolean flag = false;
		Log.i("webpage", "是否有上一个页面:" + webView.canGoBack());
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回上一页面
			webView.goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 供网页中的JS调用
	 */
	@JavascriptInterface
	public void getClient(String message) {
		Log.i("webpage", "html调用客户端:" + message);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the WebView's resources after the activity is destroyed; the reference is then set
		// to null.
		webView.destroy();
		webView = null;
	}

}
