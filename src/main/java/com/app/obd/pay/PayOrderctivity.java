/*
 * Order confirmation screen driven by a string array from the launching intent. Pressing pay posts
 * one submit_order request on the shared Volley queue. A reply with status_code 0 and func
 * submit_order starts the Alipay payment, and mHandler shows its result; an error or any other
 * reply shows the order unpaid. Every outcome ends with pay hidden and close shown, and onDestroy
 * cancels this screen's requests and any queued pay result.
 */
package com.app.obd.pay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.generations.BaseActivity;
import com.app.obd.generations.R;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 类描述: 支付方式1的订单与支付. Shows the order from Recharge, submits it on confirm and hands the
 * reply to the Alipay SDK, then shows the order state from the SDK's answer.
 */
public class PayOrderctivity extends BaseActivity implements View.OnClickListener,Response.Listener<JSONObject>,Response.ErrorListener
{
	/**
	 * Tag put on every request this screen queues, so onDestroy can cancel them by it.
	 */
	private static final String TAG = PayOrderctivity.class.getSimpleName();

	/**
	 * Filled once in onCreate and read by InitView and get_JSONObject; onCreate has already
	 * checked that it holds at least six entries.
	 */
	private String[] order_arayy;
	private Button pay;
	private Button close;
	private TextView order_number;
	private TextView order_state;
	/**
	 * The app-wide queue, shared with other screens, so onDestroy cancels only this screen's
	 * tagged requests.
	 */
	public RequestQueue mQueue;
	/**
	 * 支付宝的支付结果
	 */
	private static final int SDK_PAY_FLAG=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payoder);
		ConfigTools.getSharedPreferences(this);
		// 0 type, 2 amount, 3 device serial, 4 product name, 5 description (see Recharge).
		order_arayy=getIntent().getStringArrayExtra("充值信息");
		// A missing or short array would make InitView index past its end, so the screen closes
		// before InitView runs.
		if (order_arayy==null||order_arayy.length<6){
			finish();
			return;
		}
		mQueue=TjbApp.requestQueue;
		InitView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue!=null)
			mQueue.cancelAll(TAG);
		// Drops a pay result already queued for mHandler, so it is not handled once the screen is
		// destroyed.
		mHandler.removeMessages(SDK_PAY_FLAG);
	}

	private void InitView(){
		order_number=(TextView)findViewById(R.id.order_number);
		order_state=(TextView)findViewById(R.id.order_state);
		btnTitleLeft=(Button)findViewById(R.id.btnTitleLeft);
		btnTitleRight=(Button)findViewById(R.id.btnTitleRight);
		tvTitleText=(TextView)findViewById(R.id.tvTitleText);
		pay=(Button)findViewById(R.id.pay);
		close=(Button)findViewById(R.id.close_this);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleRight.setVisibility(View.INVISIBLE);
		tvTitleText.setText(getString(R.string.order_ok));
		((TextView)findViewById(R.id.username)).setText(ConfigTools.getConfigValue("username", ""));
		((TextView)findViewById(R.id.product_price)).setText(order_arayy[2]);
		((TextView)findViewById(R.id.device_sn)).setText(order_arayy[3]);
		((TextView)findViewById(R.id.product_subject)).setText(order_arayy[4]);
		((TextView)findViewById(R.id.product_text)).setText(order_arayy[5]);
		// Starts unpaid; only the 9000 branch of mHandler ever shows paid.
		order_state.setText(R.string.pay_state_unpaid);
		close.setVisibility(View.GONE);
		btnTitleLeft.setOnClickListener(this);
		pay.setOnClickListener(this);
		close.setOnClickListener(this);
	}

	//提交订单
	public void Submit_order(){
		// Disabled at once so a second tap cannot send the order twice while the request is in
		// flight; nothing here enables it again, because each outcome hides the button instead.
		pay.setEnabled(false);
		HashMap<String, Object> req=new HashMap<String, Object>();
		req.put("func", "submit_order");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("data", get_JSONObject());
		doJsonObjectRequest(Constants.NEW_SERVER_URI, new JSONObject(req));
	}

	//构建data的json
	public JSONArray get_JSONObject(){
		// Builds a one-element array holding the order fields; if a put throws, null is returned
		// instead of a partial array.
		JSONArray member1=null;
		try{
			JSONObject json2=new JSONObject();
			json2.put("type", order_arayy[0]);//下单类型
			json2.put("pay_type", 1);//支付方式1
			json2.put("order_details", order_arayy[4]);//商品描述
			json2.put("dev_sn", order_arayy[3]);//设备号
			json2.put("pay_money", order_arayy[2]);//支付金额
			json2.put("app_type", 1);
			member1=new JSONArray();
			member1.put(json2);
		}catch(Exception e){
			member1=null;
		}
		return member1;
	}

	/**
	 * Both listeners are this activity, so Volley delivers onResponse or onErrorResponse on the
	 * main thread.
	 */
	private void doJsonObjectRequest(String cmdId,JSONObject json) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, cmdId, json,
				this, this);
		// No retries: Volley must not resend an order-submitting POST.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
		jsonObjectRequest.setTag(TAG);
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * The order was not submitted, so it stays unpaid.
	 */
	private void showUnpaid(){
		order_state.setText(R.string.pay_result_unpaid);
		pay.setVisibility(View.GONE);
		close.setVisibility(View.VISIBLE);
	}

	/**
	 * 处理支付宝的支付结果: resultStatus 9000 is paid; any other leaves the order unpaid, with the SDK's memo as the reason.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg){
			if (msg.what==SDK_PAY_FLAG){
				@SuppressWarnings("unchecked")
				Map<String, String> result=(Map<String, String>)msg.obj;
				// Any other status shows the unpaid text with memo filled in; with no memo, the
				// format shows null.
				if ("9000".equals(result.get("resultStatus")))
					order_state.setText(R.string.pay_result_paid);
				else
					order_state.setText(getString(R.string.pay_result_unpaid_reason, result.get("memo")));
				pay.setVisibility(View.GONE);
				close.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
			Submit_order();
			break;
		case R.id.btnTitleLeft:
		case R.id.close_this:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Covers network errors and a timeout after 20 s; because no retry is made, the order is
		// shown unpaid at once.
		DialogUtil.toast(this, getResources().getString(R.string.order_fail_string));
		showUnpaid();
	}

	@Override
	public void onResponse(JSONObject msg) {
		// String.valueOf accepts status_code as a number or as text: 0 and "0" both give "0",
		// while an absent field gives "null" and fails.
		if(String.valueOf(msg.opt("status_code")).equals("0")&&"submit_order".equals(msg.optString("func"))){
			order_number.setText(msg.optString("prepayId"));
			final String orderInfo=msg.optString("orderInfo");
			// The SDK's pay call blocks until the payment ends, so it runs off the main thread and answers through mHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> result=new PayTask(PayOrderctivity.this).payV2(orderInfo, true);//发送支付请求
					// mHandler was created on the main thread, so handleMessage runs there and may
					// update views.
					mHandler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
				}
			}).start();
		}else{
			DialogUtil.toast(this, getResources().getString(R.string.order_fail_string));
			showUnpaid();
		}
	}
}
