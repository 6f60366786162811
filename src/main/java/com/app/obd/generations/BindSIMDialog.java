/*
 * A dialog that binds a main number, typed by the user, to a device. The confirm button checks
 * that the main-account field is not empty, then posts a BDMETHOD request and reports the outcome
 * in toasts. The reply's data is parsed as a list of BDMethodResponseModel rows, and only the
 * first row's result is read. uiCall reaches the same verdict from a message string and also
 * closes the dialog on success.
 */
package com.app.obd.generations;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.model.BDMethodResponseModel;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.LogUtil;
import com.app.obd.utils.MSG;
import com.app.obd.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BindSIMDialog extends Dialog implements UiCallBack, View.OnClickListener {
	private final String TAG = BindSIMDialog.class.getSimpleName();
	private Context mContext;
	private EditText etSIM, etCorfirmPSW, etNewPSW, etMainAccount;
	private Button btnCorfirm, btnClose;
	private String account;
	public RequestQueue mQueue;
	private TjbApp app;

	/**
	 * The layout must be set before initviews looks up its views. The queue and app are taken
	 * afterwards, still before any click can send.
	 */
	public BindSIMDialog(Context context) {
		super(context, R.style.transparentdialog);
		mContext = context;
		setContentView(R.layout.bind_device_dialog);
		ConfigTools.getSharedPreferences(context);
		initviews();
		mQueue = TjbApp.requestQueue;
		app = (TjbApp) mContext.getApplicationContext();

	}

	private void initviews() {
		etSIM = (EditText) this.findViewById(R.id.etSIM);
		etMainAccount = (EditText) this.findViewById(R.id.etMainAccount);
		etNewPSW = (EditText) this.findViewById(R.id.etNewPSW);
		etCorfirmPSW = (EditText) this.findViewById(R.id.etCorfirmPSW);

		btnCorfirm = (Button) this.findViewById(R.id.btnCorfirm);
		btnClose = (Button) this.findViewById(R.id.btnClose);
		btnCorfirm.setOnClickListener(this);
		btnClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCorfirm:
			bindMainNum();
			break;
		case R.id.btnClose:
			cancel();
			break;
		default:
			break;

		}
	}

	/*
	   *设备主号码绑定
       */
	private void bindMainNum() {
		// An empty main account stops here after a toast. checkPassword also stores the entered
		// text in account, which is what gets sent.
		if (!checkPassword())
			return;
		sendInfo(account);

	}


	/**
	 * The device sent is the first entry of the application's car code array, so that array must
	 * hold at least one code. bindtype is always "0", and the user id comes from loginusinid
	 * (default "0").
	 */
	private void sendInfo(String bindnum) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		String[] carcodes= app.getCarCodeArray();
		req.put("PMETHOD","BDMETHOD");
		req.put("loginusinid",ConfigTools.getConfigValue("loginusinid","0"));
		req.put("carcodes",carcodes[0]);
		req.put("bindnumber",bindnum);
		req.put("bindtype","0");
		
		Gson gson =new Gson();
		gson.toJson(req);
		JSONObject json1 = new JSONObject(req);
		// Posts to the PersonalInterface page on port 8088 of Constants.SERVER_HOST.
		doJsonObjectRequest("http://" + Constants.SERVER_HOST + ":8088/PersonalInterface.aspx/?=", json1);
	}

	private void doJsonObjectRequest(final String url, JSONObject json) {

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
				
					 Gson gson =new Gson();
					 try {
						 try {
							  Type tp=new TypeToken<ArrayList<BDMethodResponseModel>>(){}.getType();
							  // opt gives null for a missing data key, which String.valueOf turns
							  // into the text "null". Gson then yields a null list, and get(0)
							  // throws, which the outer catch reports as a failure.
							  ArrayList<BDMethodResponseModel>resql=gson.fromJson(String.valueOf(response.opt("data")),tp);
							  // The rows come in the reply's "data". The first row's result tells: "1" bound, anything
							  // else failed. Unlike uiCall, this path
							  // leaves the dialog open.
							  BDMethodResponseModel bDMethodResponseStr=resql.get(0);
							  DialogUtil.toast(mContext, mContext.getString("1".equals(bDMethodResponseStr.getResult()) ? R.string.Binding_success : R.string.Binding_failure));
						 } catch (JsonSyntaxException e) {
							 // Malformed data is reported as a failed binding rather than thrown.
							 DialogUtil.toast(mContext, mContext.getString(R.string.Binding_failure));
						 }
					} catch (Exception e) {
							e.printStackTrace();
							DialogUtil.toast(mContext, mContext.getString(R.string.Binding_failure));
					 }
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors and timeouts, with no retry under the policy below, show
						// as a failed binding.
						DialogUtil.toast(mContext, mContext.getString(R.string.Binding_failure));
					}
				}

		);
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		jsonObjectRequest.setTag(StartUpMain.class.getSimpleName());
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * 检查输入的主账号是否为空
	 */
	private boolean checkPassword() {
		boolean ret = true;
		// Stored even when empty, because bindMainNum sends this field.
		account = etMainAccount.getText().toString();

		if (StringUtil.isEmpty(account)) {
			DialogUtil.toast(mContext, mContext.getResources().getString(R.string.need_the_mainAccount));
			etMainAccount.requestFocus();
			ret = false;
		}
		return ret;
	}


	@Override
	public void uiCall(Object... params) {
		if (params[0] != null) {
			MSG obj = (MSG) params[0];
			LogUtil.log(TAG, obj.getMsg());
			if (obj.getMsg().equals("0")) {
				DialogUtil.toast(mContext, mContext.getString(R.string.Binding_failure));
			} else {
				String msgText = obj.getMsg();
				try {
					Type tp = new TypeToken<ArrayList<BDMethodResponseModel>>() {
					}.getType();
					Gson gson = new Gson();
					ArrayList<BDMethodResponseModel> resql = gson.fromJson(msgText, tp);
					BDMethodResponseModel bDMethodResponseStr = resql.get(0);
					if ("1".equals(bDMethodResponseStr.getResult())) {
						DialogUtil.toast(mContext, mContext.getString(R.string.Binding_success));
						cancel();
					} else {
						DialogUtil.toast(mContext, mContext.getString(R.string.Binding_failure));
					}
				} catch (JsonSyntaxException e) {
					DialogUtil.toast(mContext, mContext.getString(R.string.Binding_failure));
				}
			}
		}
	}
}
