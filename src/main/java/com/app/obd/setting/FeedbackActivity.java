/*
 * Sends the user's feedback text to the server and reports the outcome with a toast. A tap on send
 * passes non-empty text to sendInfo, which wraps it in a JSON body with the function name, the
 * stored token and the user ID. doJsonObjectRequest POSTs that body on the app-wide queue taken
 * from TjbApp in onCreate. onResponse and onErrorResponse turn the reply into a success or failure
 * message.
 */
package com.app.obd.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.control.LoginControl;
import com.app.obd.generations.BaseActivity;
import com.app.obd.generations.R;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements Response.Listener<JSONObject>,View.OnClickListener,Response.ErrorListener {
	private static final String TAG =FeedbackActivity.class.getSimpleName();
    private Button  btnSend;
    public EditText content;// 内容输入框
	public RequestQueue mQueue; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		ConfigTools.getSharedPreferences(this);
		app = (TjbApp) getApplicationContext();
		// Read once here; every feedback request from this screen is added to this shared queue.
		mQueue = TjbApp.requestQueue;// 获取请求队列
		initViews();
	}

	private void initViews() {
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setVisibility(View.INVISIBLE);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		content = (EditText) findViewById(R.id.feed_edit_text);
		tvTitleText.setText(getString(R.string.Feedback));
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSend:
			// Only an exactly empty field is refused; text of only spaces is still sent.
			if(!content.getText().toString().equals("")){
				sendInfo(content.getText().toString());
			}else{
				DialogUtil.toast(this, getResources().getString(R.string.feedback_string));
			}
			
			break;
		case R.id.btnTitleLeft:
			finish();
			break;
		default:
			break;

		}
	}

	/**
	 * 
	 * @param content
	 * @function: 提交意见反馈内容
	 */
	private void sendInfo(String content) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "feed_back");
		// Uses the default passed to getConfigValue when no token has been saved, and the request
		// is still sent.
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("user_id", Constants.usernameId);
		req.put("content", content);


		JSONObject json = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI, json);
	}
	/**
	 * 通过JSONObject对服务器端发起请求
	 * 
	 * @param url
	 * @param json
	 */
	private void doJsonObjectRequest(String url, JSONObject json) {

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				url, json, this, this);
		// 20-second timeout and zero retries, so each tap posts at most once. A slow server ends
		// in onErrorResponse and the failure toast.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
				20 * 1000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Tagged with LoginControl's simple name, so cancelling that tag on the queue also cancels
		// a pending feedback post.
		jsonObjectRequest.setTag(LoginControl.class.getSimpleName());

		mQueue.add(jsonObjectRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtil.toast(FeedbackActivity.this,  getString(R.string.Submission_failure));
	}

	@Override
	public void onResponse(JSONObject response) {
		Log.e(TAG, response.toString());
		try {
			// Success needs status_code "0" and func echoed back as "feed_back". String.valueOf
			// lets a numeric 0 and the string "0" match alike. A missing key throws a
			// JSONException, which also ends in the failure toast.
			if ("0".equals(String.valueOf(response.get("status_code")))) {
			if("feed_back".equals(String.valueOf(response.get("func")))){
				DialogUtil.toast(FeedbackActivity.this,  getString(R.string.Submission_suc));

			}
			else{
				DialogUtil.toast(FeedbackActivity.this,  getString(R.string.Submission_failure));
			}
			
		}else{
			DialogUtil.toast(FeedbackActivity.this,  getString(R.string.Submission_failure));
		}
		}catch (JSONException e1) {
			e1.printStackTrace();
			DialogUtil.toast(FeedbackActivity.this,  getString(R.string.Submission_failure));
		}
		
	}
	
}
