/*
 * Runs the WeChat payment screen for a recharge order. onCreate reads the order details from the
 * intent and posts a submit_order_weixin request through the shared Volley queue. onResponse turns
 * the server's fields into a PayReq, records success in init and posts INITFINISH to mHandler. On
 * success the handler fills the views and shows the pay button; on failure it shows a toast and
 * closes the screen. pay() or handler message 1 then sends the stored PayReq to the WeChat app.
 */
package net.sourceforge.gallarel.wxapi;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 类描述: 处理微信的支付操作         
 */
public class PayOrdercWeiXinativity extends BaseActivity implements View.OnClickListener,Response.Listener<JSONObject>,Response.ErrorListener
{
	private static final String TAG = PayOrdercWeiXinativity.class.getSimpleName();
	
	private PayReq mreq;
	/**
	 * Indices read here are 0 order type, 2 amount, 3 device serial, 4 order details/subject and 5
	 * product text; onCreate replaces this array with the intent's, so that array needs at least
	 * six entries.
	 */
	private String[] order_arayy=new String[6];
	private Button pay;
	private Button close;
	private TextView order_number;
	private TextView username;
	private TextView device_sn;
	private TextView order_state;
	private TextView product_subject;
	private TextView product_text;
	private TextView product_price;
	private TextView loading_textview;
	private IWXAPI api;
	private String order_string="";
	public RequestQueue mQueue;
	public TjbApp app;
	
	/**
	 * Written in onResponse before INITFINISH is posted, then read by the handler on the main
	 * thread.
	 */
	private boolean init=false;//是否成功的获取到订单信息
	/**
	 * 初始化完成
	 */
	private static final int INITFINISH=1005;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);                        
        setContentView(R.layout.payoderweixin);
        ConfigTools.getSharedPreferences(this);
        // If the extra is missing this becomes null; get_JSONObject then catches the resulting
        // exception and sends null as data.
        order_arayy=getIntent().getStringArrayExtra("充值信息");
        app=(TjbApp)getApplicationContext();
	    // Must be assigned before Submit_order, which adds the request to this queue.
	    mQueue=TjbApp.requestQueue;
	    InitView();
        api=WXAPIFactory.createWXAPI(PayOrdercWeiXinativity.this, "YOUR_WEIXIN_APP_ID");
		Submit_order();//获取订单
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by TAG stops a pending order request from calling back after destroy, and
		// clearing the messages stops the handler from touching views or finishing again.
		mQueue.cancelAll(TAG);
		mHandler.removeMessages(1);
		mHandler.removeMessages(INITFINISH);
	}

	
	private void InitView(){
		loading_textview=(TextView)findViewById(R.id.loading_textview);
		order_number=(TextView)findViewById(R.id.order_number);
		username=(TextView)findViewById(R.id.username);
		device_sn=(TextView)findViewById(R.id.device_sn);
		product_subject=(TextView)findViewById(R.id.product_subject);
		product_text=(TextView)findViewById(R.id.product_text);
		product_price=(TextView)findViewById(R.id.product_price);
		order_state=(TextView)findViewById(R.id.order_state);
		btnTitleLeft=(Button)findViewById(R.id.btnTitleLeft);
		btnTitleRight=(Button)findViewById(R.id.btnTitleRight);
		tvTitleText=(TextView)findViewById(R.id.tvTitleText);
		//按钮
		pay=(Button)findViewById(R.id.pay);
		close=(Button)findViewById(R.id.close_this);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleRight.setVisibility(View.INVISIBLE);
		tvTitleText.setText(getString(R.string.order_ok));
		//监听器
		btnTitleLeft.setOnClickListener(this);
		close.setOnClickListener(this);
	}
	
	/**
	 * Runs only after a successful order response, so order_string holds the prepayId.
	 */
	private void InitValue(){
		order_number.setText(order_string);
		username.setText(ConfigTools.getConfigValue("username", ""));
		product_price.setText(order_arayy[2]);
		device_sn.setText(order_arayy[3]);
		product_subject.setText(order_arayy[4]);
		product_text.setText(order_arayy[5]);
	}
	
	//提交订单的json
	public void Submit_order(){
		// req is a shared field, so each call overwrites the same three keys rather than starting
		// a new map.
		req.put("func", "submit_order_weixin");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("data", get_JSONObject());
		JSONObject json=new JSONObject(req);//将req（map）转换为JSONObject
		doJsonObjectRequest(Constants.NEW_SERVER_URI,json);//提交的参数
	}
	
	
	HashMap<String, Object> req=new HashMap<String, Object>();
	//构建data的json
	public JSONArray get_JSONObject(){
		// Returns an array holding one order object, or null if building it throws.
		JSONArray member1=null;
		JSONObject json2=new JSONObject();
		try{
			member1=new JSONArray();
			json2.put("type", order_arayy[0]);//下单类型
			json2.put("pay_type", 1);//1微信
			json2.put("order_details", order_arayy[4]);//商品描述
			json2.put("dev_sn", order_arayy[3]);//设备号
			json2.put("pay_money", order_arayy[2]);//支付金额
			json2.put("app_type", 1);
			member1.put(json2);
			
		}catch(Exception e){
			member1=null;
		}
		return member1;
	}	
	
	
	
	/**
	 * 
	 * 方法描述：调用接口
	 * @param cmdId<BR>
	 * @param json<BR>
	 */
	private void doJsonObjectRequest(String cmdId,JSONObject json) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, cmdId, json,
				this, this);
		// 20-second timeout with zero retries and backoff 1.0, so a slow server gives one
		// onErrorResponse and the order is not submitted twice.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
		jsonObjectRequest.setTag(TAG);
		mQueue.add(jsonObjectRequest);
	}
	
	
	/**
	 * mreq stays null until a successful response; the pay button becomes visible only in the
	 * INITFINISH success branch.
	 */
	public void pay(View v) {
		api.registerApp("YOUR_WEIXIN_APP_ID");//appid
	    api.sendReq(mreq);//发送支付请求
	    pay.setVisibility(View.GONE);//隐藏
	    close.setVisibility(View.VISIBLE);//显示
	}
	
	
	private void getOutTradeNo() {
		
	}
	
	
	/**
	 * 处理支付和订单初始化消息
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mHandler= new Handler() {
		@Override
		public void handleMessage(android.os.Message msg){
			switch (msg.what) {
			// Same steps as pay(), with the button swap before the request.
			case 1://和微信端交互
			   pay.setVisibility(View.GONE);//隐藏
			   close.setVisibility(View.VISIBLE);//显示
			   api.registerApp("YOUR_WEIXIN_APP_ID");
			   api.sendReq(mreq);//发送支付请求
			   break;
			case INITFINISH:{
				if (init){//初始化成功
					// A success reply with an empty prepayId is still treated as a failed order.
					if ((order_string==null)||(order_string.isEmpty())){
						Toast.makeText(PayOrdercWeiXinativity.this, R.string.weixin_getdingdanfaile, Toast.LENGTH_SHORT).show();
						PayOrdercWeiXinativity.this.finish();
						break;
					}
					InitValue();
					api.registerApp("YOUR_WEIXIN_APP_ID");
					pay.setVisibility(View.VISIBLE);
					close.setVisibility(View.GONE);
					loading_textview.setVisibility(View.GONE);//隐藏加载提示
				}else{
					Toast.makeText(PayOrdercWeiXinativity.this, R.string.weixin_getdingdanfaile, Toast.LENGTH_SHORT).show();
					PayOrdercWeiXinativity.this.finish();
				}
				break;
				}
			
			}
		};
	};

	@Override
	public void onClick(View v) {
		// The title's left button and the close button both just end the screen.
		switch (v.getId()) {
		case R.id.btnTitleLeft:
			finish();
			break;
		case R.id.close_this:
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtil.toast(this, getResources().getString(R.string.order_fail_string));
	}


	@Override
	public void onResponse(JSONObject msg) {
		try {
			// Compared as strings so that a numeric 0 and a text "0" both count as success.
			if(String.valueOf(msg.get("status_code")).equals("0")){
				// With status 0 but another func value, nothing is posted and the screen keeps
				// loading.
				if(String.valueOf(msg.get("func")).equals("submit_order_weixin")){
					mreq=new PayReq();
					mreq.appId=msg.getString("appid");
					mreq.partnerId=msg.getString("partnerId");
					mreq.prepayId=msg.getString("prepayId");
					// The prepayId doubles as the order number shown in InitValue.
					order_string=mreq.prepayId;
					mreq.nonceStr=msg.getString("nonceStr");
					mreq.timeStamp=msg.getString("timestamp");
					mreq.packageValue=msg.getString("packageValue");
					mreq.sign=msg.getString("sign");
				   init=true;
				   // Removing first leaves at most one INITFINISH queued.
				   mHandler.removeMessages(INITFINISH);
			       mHandler.sendEmptyMessage(INITFINISH);
				}
			}else{
				init=false;
			    mHandler.removeMessages(INITFINISH);
		        mHandler.sendEmptyMessage(INITFINISH);
		        DialogUtil.toast(this, getResources().getString(R.string.order_fail_string));
			}
		} catch (Exception e) {
			// A missing field makes getString throw, landing here, and the order is reported as
			// failed.
			init=false;
		    mHandler.removeMessages(INITFINISH);
	        mHandler.sendEmptyMessage(INITFINISH);
			e.printStackTrace();
		}
		
	}

	/**
	 * Calls Submit_order from a background thread and returns an empty string.
	 */
	class InitAsycs extends AsyncTask<Integer, Integer, String> {
		@Override
		public String doInBackground(Integer... params) {
			Submit_order();
			return "";
		}
	}
	
	
}
