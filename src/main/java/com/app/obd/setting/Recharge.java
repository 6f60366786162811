/*
 * Lets the user pick a recharge option for the car named in the launching Intent, shows its price,
 * and hands an order description to one of two payment activities. Three radio groups share
 * onCheckedChanged, which writes the chosen amount into yuan_text and a description into
 * order_info. The two layout taps in onClick switch which group is visible and set order_info[0].
 * Pressing the pay button copies the displayed amount into order_info[2] and starts the activity
 * chosen by mPayType. A separate path, sendInfo, posts a card number and password as JSON through
 * the shared Volley queue, and both that reply and uiCall turn an integer result code into a
 * toast.
 */
package com.app.obd.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.app.obd.generations.StartUpMain;
import com.app.obd.generations.UiCallBack;
import com.app.obd.model.CarItem;
import com.app.obd.pay.PayOrderctivity;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.MSG;
import com.app.obd.utils.StringUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import net.sourceforge.gallarel.wxapi.PayOrdercWeiXinativity;

import org.json.JSONObject;

/**
 * Acts as its own click, radio-change and UiCallBack listener, so all UI events and results arrive
 * at the methods below and share the fields declared here.
 */
public class Recharge extends BaseActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener,UiCallBack
{
   private TjbApp app=(TjbApp) getApplication();
   private StartUpMain main=new StartUpMain();
   private WindowManager wm=null;
   private String selectCarId;
   private Spinner recharge_listView;
   private EditText kahao,kahao_password;
   public RequestQueue mQueue;
   private TextView queding,quxiao,yuan_text,liuliang_text,fuwu_text;

   private ImageView liuliang_image,fuwu_image;
   private View weixin_image,zhifubao_image;


   private RelativeLayout liuliang_layout,fuwu_layout;

   private RadioGroup rbgroup_fuwu,rbgroup_liuliang,rbgroup_paytype;

   private RadioButton rb_fuwu1,rb_fuwu2,rb_fuwu3,rb_paytype1,rb_paytype2;
   private RadioButton rb_liuliang1,rb_liuliang2,rb_liuliang3,rb_liuliang4,rb_liuliang5,rb_liuliang6;
   public static List<CarItem> list;
   /**
    * Each default equals the first entry of its price array below, so the screen starts in step
    * with the first radio button of each group.
    */
   private int money_fuwu=500,money_liuliang=3,money_paytype=60;
   private Button button_pay;
   private boolean isFuwu = true;
   /**
    * Each price array is indexed in the same order as its radio buttons, e.g. rb_fuwu3 reads index
    * 2, giving 2000.
    */
   private int fuwu_monney_arry [] = {500,1000,2000};
   private int liuliang_monney_arry [] = {3,5,10,20,30,50};
   private int [] paytype_money_arry = {60,180};
   private String car_num;
   private View zhifubao_layout,weixin_layout;
   /**
    * Six slots sent to the payment activity: [0] is "1" on the fuwu tab and "0" on the liuliang
    * tab, [1] is set to "0" on pay, [2] holds the displayed amount, [3] the car number, [4] the
    * option's description and [5] the gps_dev text followed by that description.
    */
   private String[] order_info = new String[6];
   private int mPayType = 1;//1表示支付宝支付，2表示微信支付

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Read before initView because initView copies car_num into order_info[3]; a missing extra
      // leaves both null.
      car_num = getIntent().getStringExtra("车牌号");
      setContentView(R.layout.recharge);
      initView();
   }
   public void initView()
   {
	   // The shared queue from TjbApp must already exist, since doJsonObjectRequest adds to mQueue
	   // without a check.
	   mQueue=TjbApp.requestQueue;
	   zhifubao_layout = findViewById(R.id.zhifubao_layout);
	   weixin_layout = findViewById(R.id.weixin_layout);
	   zhifubao_layout.setOnClickListener(this);
	   weixin_layout.setOnClickListener(this);
	   weixin_image = findViewById(R.id.weixin_image);
	   zhifubao_image = findViewById(R.id.zhifubao_image);
	   button_pay = (Button) findViewById(R.id.button_add);
	  // These title-bar fields are not declared in this class, so they come from BaseActivity; the
	  // left button is wired below to finish the screen.
	  btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
	  btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
	  tvTitleText = (TextView) findViewById(R.id.tvTitleText);
	  yuan_text = (TextView) findViewById(R.id.yuan_text);
	  liuliang_text = (TextView) findViewById(R.id.liuliang_text);
	  fuwu_text = (TextView) findViewById(R.id.fuwu_text);
	  liuliang_image = (ImageView) findViewById(R.id.liuliang_image);
	  fuwu_image = (ImageView) findViewById(R.id.fuwu_image);
	  liuliang_layout = (RelativeLayout) findViewById(R.id.liuliang_layout);
	  fuwu_layout = (RelativeLayout) findViewById(R.id.fuwu_layout);
	  rbgroup_fuwu = (RadioGroup) findViewById(R.id.rbgroup_fuwu);
	  rbgroup_liuliang = (RadioGroup) findViewById(R.id.rbgroup_liuliang);
	  rbgroup_paytype = (RadioGroup) findViewById(R.id.rbgroup_paytype);
	  rb_fuwu1 = (RadioButton) findViewById(R.id.rb_fuwu1);
	  rb_fuwu2 = (RadioButton) findViewById(R.id.rb_fuwu2);
	  rb_fuwu3 = (RadioButton) findViewById(R.id.rb_fuwu3);
	  rb_liuliang1 = (RadioButton) findViewById(R.id.rb_liuliang1);
	  rb_liuliang2 = (RadioButton) findViewById(R.id.rb_liuliang2);
	  rb_liuliang3 = (RadioButton) findViewById(R.id.rb_liuliang3);
	  rb_liuliang4 = (RadioButton) findViewById(R.id.rb_liuliang4);
	  rb_liuliang5 = (RadioButton) findViewById(R.id.rb_liuliang5);
	  rb_liuliang6 = (RadioButton) findViewById(R.id.rb_liuliang6);
	  rb_paytype1 = (RadioButton) findViewById(R.id.rb_paytype1);
	  rb_paytype2 = (RadioButton) findViewById(R.id.rb_paytype2);
	  btnTitleLeft.setVisibility(View.VISIBLE);
	  btnTitleLeft.setText("");
	  btnTitleRight.setVisibility(View.INVISIBLE);
	  tvTitleText.setText(getString(R.string.Service_center));
	  liuliang_layout.setOnClickListener(this);
	  fuwu_layout.setOnClickListener(this);
	  btnTitleLeft.setOnClickListener(this);
	  button_pay.setOnClickListener(this);
	  rbgroup_fuwu.setOnCheckedChangeListener(this);
	  rbgroup_liuliang.setOnCheckedChangeListener(this);
	  rbgroup_paytype.setOnCheckedChangeListener(this);
	  // The initial order state matches the default fuwu tab and the first paytype option, so
	  // pressing pay before touching anything sends "1", "60" and the paytype1 description.
	  order_info[0]="1";
	  order_info[3] = car_num;
	  order_info[4] = getResources().getString(R.string.recharge_paytype1_info);
	  order_info[5] = getResources().getString(R.string.gps_dev)+getResources().getString(R.string.recharge_paytype1_info);
	  money_paytype = paytype_money_arry[0];
	  yuan_text.setText(String.valueOf(money_paytype));
   }
   @Override
   public void onBackPressed()
   {
    super.onBackPressed();
   }
   @Override
   protected void onStop()
   {
      super.onStop();
   }
   @Override
   protected void onDestroy()
   {
      super.onDestroy();
   }
   /**
    * Returns true only when both the card number and the password fields are non-empty; on failure
    * it shows one toast, for the first empty field only.
    */
   private boolean checkData()
   {
      boolean valid = false;
         if (StringUtil.isEmpty(kahao.getText()))
            DialogUtil.toast(this, getString(R.string.Recharge_toast1));
         else
            if (StringUtil.isEmpty(kahao_password.getText()))
               DialogUtil.toast(this, getString(R.string.Recharge_toast2));
            else
               valid = true;

      return valid;
   } public void sendInfo()
   {
	  // Builds the POST body from the car number passed in and the trimmed card and password text,
	  // under the keys PMETHOD, carnum, pwd and carNo.
	  HashMap<String,Object>shuju=new HashMap<String, Object>();
	  shuju.put("PMETHOD", "YJCZ");
	  shuju.put("carnum", car_num);
	  shuju.put("pwd", kahao_password.getText().toString().trim());
	  shuju.put("carNo", kahao.getText().toString().trim());
	  new Gson();
	  JSONObject json1= new JSONObject(shuju);
	  // Posts to PayInterface.aspx on port 69 of Constants.SERVER_HOST; the reply is handled by
	  // the listener in doJsonObjectRequest.
	  doJsonObjectRequest("http://" + Constants.SERVER_HOST + ":69/PayInterface.aspx/?=",json1);
   }
   /**
    * The json parameter carries the URL and obj the request body; Volley runs the request off the
    * main thread and delivers the listeners on it, so they can show toasts directly.
    */
   private void doJsonObjectRequest(String json,JSONObject obj)
   {
      JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, json,obj,
      new Response.Listener<JSONObject>()
      {
         @Override
         public void onResponse(JSONObject response)
         {
            try
            {

               String s=response.toString();

               // Strips CRLF pairs from the serialized reply before handing it to MSG, so line
               // breaks in the payload do not reach the result code.
               s=s.replaceAll("\r\n", "");
               MSG ms=new MSG(1,s, 1);
               // Only a result with code 1 produces a toast; any other code, like any exception
               // thrown in this block, shows nothing.
               if(ms.getCode()==1)
				{
					String str = ms.getMsg();
					String liststr = str;
					Log.e("chongzhi-----",liststr);
					int data = 0;
					// A non-numeric message leaves data at 0, so for example "ok" falls into case
					// 0 and shows Recharge_toast3, the same as a literal "0".
					try {
						data = Integer.parseInt(liststr);
					} catch (NumberFormatException nfe) {
					}
					// 0 and -1 to -3 each map to their own toast; any other integer, such as 5 or
					// -4, is treated as success and shows Recharge_suc.
					switch (data)
					{
					case 0:
						Toast.makeText(Recharge.this, Recharge.this.getString(R.string.Recharge_toast3), 1000).show();
						break;
					case -1:
						Toast.makeText(Recharge.this, Recharge.this.getString(R.string.Recharge_toast4), 1000).show();
						break;
					case -2:
						Toast.makeText(Recharge.this, Recharge.this.getString(R.string.Recharge_toast5), 1000).show();
						break;
					case -3:
						Toast.makeText(Recharge.this, Recharge.this.getString(R.string.Recharge_toast6), 1000).show();
						break;
					default:
						Toast.makeText(Recharge.this, Recharge.this.getString(R.string.Recharge_suc), 1000).show();
						break;
					}
				}
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
         }
      },
      new Response.ErrorListener()
      {
         @Override
         public void onErrorResponse(VolleyError error)
         {
         }
      });
      // 20000 ms timeout with 0 retries, so a slow reply fails once after 20 seconds instead of
      // being sent again.
      jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      // The tag lets every request tagged with StartUpMain's simple name be cancelled together
      // through the queue's cancelAll(tag).
      jsonObjectRequest.setTag(StartUpMain.class.getSimpleName());
      mQueue.add(jsonObjectRequest);
   }
@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.button_add:
		// The amount is taken from yuan_text rather than from a money field, so it is whatever the
		// last tab tap or radio change displayed, e.g. "180" after choosing rb_paytype2.
		order_info[1] = "0";
		order_info[2] = yuan_text.getText().toString();
		// Any mPayType other than 1 opens PayOrdercWeiXinativity; both activities receive the same
		// array under the same extra key.
		if(mPayType==1){
			Intent it = new Intent(Recharge.this,PayOrderctivity.class);
			it.putExtra("充值信息", order_info);
			startActivity(it);
		}else{
			Intent it = new Intent(Recharge.this,PayOrdercWeiXinativity.class);
			it.putExtra("充值信息", order_info);
			startActivity(it);
		}
		break;
	case R.id.btnTitleLeft:
		this.finish();
		break;
	// Switching tabs swaps the red and white styling, shows only the matching radio group and
	// displays that tab's remembered price, so returning to fuwu after picking rb_fuwu2 shows 1000
	// again.
	case R.id.liuliang_layout:
		isFuwu = false;
		fuwu_layout.setBackgroundResource(R.drawable.dv_white_bg);
		fuwu_image.setBackgroundResource(R.drawable.recharge_fuwu_black);
		fuwu_text.setTextColor(getResources().getColor(R.color.black));
		liuliang_layout.setBackgroundResource(R.drawable.dv_red_bg);
		liuliang_image.setBackgroundResource(R.drawable.recharge_liuliang_white);
		liuliang_text.setTextColor(getResources().getColor(R.color.white));
		rbgroup_fuwu.setVisibility(View.GONE);
		rbgroup_liuliang.setVisibility(View.VISIBLE);
		yuan_text.setText(String.valueOf(money_liuliang));
		// Only order_info[0] changes here; [4] and [5] keep the description from the last radio
		// change.
		order_info[0]="0";
		break;
	case R.id.fuwu_layout:
		isFuwu = true;
		fuwu_layout.setBackgroundResource(R.drawable.dv_red_bg);
		fuwu_image.setBackgroundResource(R.drawable.recharge_fuwu_white);
		fuwu_text.setTextColor(getResources().getColor(R.color.white));
		liuliang_layout.setBackgroundResource(R.drawable.dv_white_bg);
		liuliang_image.setBackgroundResource(R.drawable.recharge_liuliang_black);
		liuliang_text.setTextColor(getResources().getColor(R.color.black));
		rbgroup_fuwu.setVisibility(View.VISIBLE);
		rbgroup_liuliang.setVisibility(View.GONE);
		yuan_text.setText(String.valueOf(money_fuwu));
		order_info[0]="1";
		break;
	case R.id.zhifubao_layout:
		changePayStyle(1);
		break;
	case R.id.weixin_layout:
		changePayStyle(2);
		break;
	default:
		break;
	}
}
/**
 * Shows the marker of the chosen method and hides the other; a value other than 1 or 2 hides both,
 * while onClick still routes it to the second activity.
 */
private void changePayStyle(int which_pay){
	mPayType = which_pay;
	zhifubao_image.setVisibility(which_pay == 1?View.VISIBLE:View.INVISIBLE);
	weixin_image.setVisibility(which_pay == 2?View.VISIBLE:View.INVISIBLE);
}
/**
 * Expects parameters[0] to be a MSG and ignores a null one; the result handling matches the Volley
 * listener, with a non-numeric message treated as 0.
 */
@Override
public void uiCall(Object... parameters) {
	if(parameters[0]!=null){
		MSG ms=(MSG) parameters[0];
		if(ms.getCode()==1)
		{
			String str = ms.getMsg();
			String liststr = str;
			Log.e("chongzhi-----",liststr);
			int data = 0;
			try {
				data = Integer.parseInt(liststr);
			} catch (NumberFormatException nfe) {
			}
			switch (data)
			{
			case 0:
				Toast.makeText(Recharge.this, getString(R.string.Recharge_toast3), 1000).show();
				break;
			case -1:
				Toast.makeText(Recharge.this, getString(R.string.Recharge_toast4), 1000).show();
				break;
			case -2:
				Toast.makeText(Recharge.this, getString(R.string.Recharge_toast5), 1000).show();
				break;
			case -3:
				Toast.makeText(Recharge.this, getString(R.string.Recharge_toast6), 1000).show();
				break;
			default:
				Toast.makeText(Recharge.this, getString(R.string.Recharge_suc), 1000).show();
				break;
			}
		}

	}
}
/**
 * One listener serves all three groups, so it dispatches on checkedId alone; each case updates
 * only its own money field, the displayed amount and order_info[4] and [5].
 */
@Override
public void onCheckedChanged(RadioGroup group, int checkedId) {
	switch (checkedId) {
	case R.id.rb_paytype1:
		money_paytype = paytype_money_arry[0];
		yuan_text.setText(String.valueOf(money_paytype));
		order_info[4] = getResources().getString(R.string.recharge_paytype1_info);
		order_info[5] = getResources().getString(R.string.gps_dev)+getResources().getString(R.string.recharge_paytype1_info);
		break;
	case R.id.rb_paytype2:
		money_paytype = paytype_money_arry[1];
		yuan_text.setText(String.valueOf(money_paytype));
		order_info[4] = getResources().getString(R.string.recharge_paytype2_info);
		order_info[5] = getResources().getString(R.string.gps_dev)+getResources().getString(R.string.recharge_paytype2_info);
		break;
	case R.id.rb_fuwu1:
		money_fuwu = fuwu_monney_arry[0];
		yuan_text.setText(String.valueOf(money_fuwu));
		order_info[4] = getResources().getString(R.string.recharge_fuwu_1_info);
		order_info[5] = getResources().getString(R.string.gps_dev)+getResources().getString(R.string.recharge_fuwu_1_info);
		break;
	case R.id.rb_fuwu2:
		money_fuwu = fuwu_monney_arry[1];
		yuan_text.setText(String.valueOf(money_fuwu));
		order_info[4] = getResources().getString(R.string.recharge_fuwu_2_info);
		order_info[5] = getResources().getString(R.string.gps_dev)+getResources().getString(R.string.recharge_fuwu_2_info);
		break;
	case R.id.rb_fuwu3:
		money_fuwu = fuwu_monney_arry[2];
		yuan_text.setText(String.valueOf(money_fuwu));
		order_info[4] = getResources().getString(R.string.recharge_fuwu_3_info);
		order_info[5] = getResources().getString(R.string.gps_dev)+getResources().getString(R.string.recharge_fuwu_3_info);
		break;
	case R.id.rb_liuliang1:
		money_liuliang = liuliang_monney_arry[0];
		yuan_text.setText(String.valueOf(money_liuliang));
		order_info[4] = getResources().getString(R.string.recharge_liuliang_1_info);
		order_info[5] = getResources().getString(R.string.gps_dev)+getResources().getString(R.string.recharge_liuliang_1_info);
		break;
	case R.id.rb_liuliang2:
		money_liuliang = liuliang_monney_arry[1];
		yuan_text.setText(String.valueOf(money_liuliang));
		order_info[4] = getResources().getString(R.string.recharge_liuliang_2_info);
		order_info[5] = getResources().getString(R.string.gps_dev)+getResources().getString(R.string.recharge_liuliang_2_info);
		break;
	case R.id.rb_liuliang3:
		money_liuliang = liuliang_monney_arry[2];
		yuan_text.setText(String.valueOf(money_liuliang));
		order_info[4] = getResources().getString(R.string.recharge_liuliang_3_info);
		order_info[5] = getResources().getString(R.string.gps_dev)+getResources().getString(R.string.recharge_liuliang_3_info);
		break;
	// For example rb_liuliang4 reads liuliang_monney_arry[3], so money_liuliang becomes 20 and
	// yuan_text shows "20".
	case R.id.rb_liuliang4:
		money_liuliang = liuliang_monney_arry[3];
		yuan_text.setText(String.valueOf(money_liuliang));
		order_info[4] = getResources().getString(R.string.recharge_liuliang_4_info);
		order_info[5] = getResources().getString(R.string.gps_dev)+getResources().getString(R.string.recharge_liuliang_4_info);
		break;
	case R.id.rb_liuliang5:
		money_liuliang = liuliang_monney_arry[4];
		yuan_text.setText(String.valueOf(money_liuliang));
		order_info[4] = getResources().getString(R.string.recharge_liuliang_5_info);
		order_info[5] = getResources().getString(R.string.gps_dev)+getResources().getString(R.string.recharge_liuliang_5_info);
		break;
	case R.id.rb_liuliang6:
		money_liuliang = liuliang_monney_arry[5];
		yuan_text.setText(String.valueOf(money_liuliang));
		order_info[4] = getResources().getString(R.string.recharge_liuliang_6_info);
		order_info[5] = getResources().getString(R.string.gps_dev)+getResources().getString(R.string.recharge_liuliang_6_info);
		break;

	// An ID that belongs to none of these buttons, such as the -1 a RadioGroup reports when its
	// selection is cleared, changes nothing.
	default:
		break;
	}
}
}
