/*
 * Configures up to three SOS phone numbers and an on/off switch for one vehicle, then confirms the
 * change with the server. initViews pre-fills the form from the colon-joined "devSOSInfo" config
 * value, and the Send button runs checkData before sendInfo posts a SendDevSOS request. When the
 * server accepts it, cmd_index_runnable polls query_operator_result every 2 seconds with the
 * returned cmd_index. Both request kinds land in the same onResponse, which branches on the "func"
 * field. The polling, its counter and the progress dialog are shared state that the success,
 * failure, timeout and destroy paths clear again.
 */
package com.app.obd.generations;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.control.LoginControl;
import com.app.obd.model.CarItem;
import com.app.obd.model.CommonMethordItem;
import com.app.obd.model.OperationResponse;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.view.SingleSelectionDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// SOS
public class SosSettingActivity extends BaseActivity
		implements Response.Listener<JSONObject>, Response.ErrorListener,
		View.OnClickListener {

	private static String TAG = SosSettingActivity.class.getSimpleName();

	private EditText phonenumber_1, phonenumber_2, phonenumber_3;
	private Button btnSend;
	private TextView spCarList;
	private ImageView rd_switch;
	private ProgressDialog progressDialog;
	private ArrayAdapter<String> adapter;
	/**
	 * Always "1" or "0" and kept in step with isSwitch; sent as "type" and saved as the first
	 * field of devSOSInfo.
	 */
	private String status = "1";
	public boolean isSwitch = true;
	private ArrayAdapter<String> SensitivityAdapter;
	private String[] carNameArray;
	private SingleSelectionDialog dialogCarSelect;
	private String[] carCodeArray;
	/**
	 * Stays null until a car is picked in the dialog; sendInfo then falls back to
	 * Constants.CAR_ID.
	 */
	private String selectCarId;
	private ArrayList<CommonMethordItem> ccList;
	public CommonMethordItem item;
	public RequestQueue mQueue;
	public TjbApp app;
	public String liststr;

	public String cmd_str = "";// 命令词

	/**
	 * Built during activity construction with no looper argument, so the polling runnable runs on
	 * the thread that created the activity.
	 */
	public Handler query_handler = new Handler();

	/**
	 * Id returned by a successful SendDevSOS response and passed to every following poll.
	 */
	public String cmd_index = "";
	/**
	 * Number of polls since the last reset, compared with Constants.QURY_TIME to detect a timeout.
	 */
	public int query_count = 0;
	public Update_Handler Update_Handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sos_setting);
		ConfigTools.getSharedPreferences(this);
		app = (TjbApp) getApplicationContext();
		mQueue = TjbApp.requestQueue;
		initViews();
		// Fills the parallel name and id arrays the car dialog reads, so it must run before the
		// user can open that dialog.
		setSPData(app.getList());
		Update_Handler = new Update_Handler(this);
	}

	/**
	 * Position which in the dialog picks carCodeArray[which] as the device id, so both arrays must
	 * keep the same order; item 0 starts out checked.
	 */
	public void showCarSelectDialog() {
		if (app.getList() != null && app.getList().size() != 0) {
			dialogCarSelect = new SingleSelectionDialog.Builder(this)
					.setTitle(getResources().getString(R.string.select_car1))
					.setSingleChoiceItems(carNameArray, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									selectCarId = carCodeArray[which];
									spCarList.setText(carNameArray[which]);
									dialogCarSelect.dismiss();
								}
							}).create();
			dialogCarSelect.show();
		} else {
			DialogUtil.toast(this,
					getResources().getString(R.string.car_list_null));
		}

	}

	private void initViews() {
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setVisibility(View.INVISIBLE);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(getResources().getString(R.string.method_sos));
		btnSend = (Button) findViewById(R.id.btnSend);
		spCarList = (TextView) findViewById(R.id.spCarList);
		phonenumber_1 = (EditText) findViewById(R.id.phonenumber_1);
		phonenumber_2 = (EditText) findViewById(R.id.phonenumber_2);
		phonenumber_3 = (EditText) findViewById(R.id.phonenumber_3);
		rd_switch = (ImageView) findViewById(R.id.rd_switch);
		rd_switch.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		spCarList.setOnClickListener(this);

		SensitivityNameArray = getResources().getStringArray(R.array.spSensitivity);

		// stored as "status:phone1:phone2:phone3"
		String sosInfo = ConfigTools.getConfigValue("devSOSInfo", "");

		// Saved as "status:phone1:phone2:phone3", but Java's split drops trailing empty parts, so
		// "1:A::" gives two elements and the later fields stay blank. The default "" gives one
		// empty element, which switches SOS off.
		String sosList[] = null;
		if (sosInfo != null) {
			sosList = sosInfo.split(":");
		}

		if (sosList.length > 0) {
			if (sosList[0].equals("1")) {
				status = "1";
				rd_switch.setImageResource(R.drawable.checkbox_on);
				isSwitch = true;
			} else {
				isSwitch = false;
				status = "0";
				rd_switch.setImageResource(R.drawable.checkbox_off);
			}

		}
		if (sosList.length > 1) {
			phonenumber_1.setText(sosList[1]);
		}
		if (sosList.length > 2) {
			phonenumber_2.setText(sosList[2]);
		}
		if (sosList.length > 3) {
			phonenumber_3.setText(sosList[3]);
		}

	}

	/**
	 * Empty fields are allowed and each non-empty field needs at least 11 characters, so three
	 * empty fields pass. The first short field shows a toast and the method returns false, e.g.
	 * "", "12345", "" fails on field two.
	 */
	private boolean checkData() {
		boolean result = false;
		if (!phonenumber_1.getText().toString().equals("")) {
			if (phonenumber_1.getText().toString().length() < 11) {
				DialogUtil.toast(this,
						getResources().getString(R.string.sos_toast));
			} else if (!phonenumber_2.getText().toString().equals("")) {
				if (phonenumber_2.getText().toString().length() < 11) {
					DialogUtil.toast(this,
							getResources().getString(R.string.sos_toast));
				} else if (!phonenumber_3.getText().toString().equals("")) {
					if (phonenumber_3.getText().toString().length() < 11) {
						DialogUtil.toast(this, getResources()
								.getString(R.string.sos_toast));
					} else {
						result = true;
					}
				} else {
					result = true;
				}
			} else if (!phonenumber_3.getText().toString().equals("")) {
				if (phonenumber_3.getText().toString().length() < 11) {
					DialogUtil.toast(this,
							getResources().getString(R.string.sos_toast));
				} else {
					result = true;
				}
			} else {
				result = true;
			}
		} else if (!phonenumber_2.getText().toString().equals("")) {
			if (phonenumber_2.getText().toString().length() < 11) {
				DialogUtil.toast(this,
						getResources().getString(R.string.sos_toast));
			} else if (!phonenumber_3.getText().toString().equals("")) {
				if (phonenumber_3.getText().toString().length() < 11) {
					DialogUtil.toast(this,
							getResources().getString(R.string.sos_toast));
				} else {
					result = true;
				}
			} else {
				result = true;
			}
		} else if (!phonenumber_3.getText().toString().equals("")) {
			if (phonenumber_3.getText().toString().length() < 11) {
				DialogUtil.toast(this,
						getResources().getString(R.string.sos_toast));
			} else {
				result = true;
			}
		} else {
			result = true;
		}

		return result;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSend:
			if (checkData()) {
				sendInfo();

			}
			break;
		case R.id.btnTitleLeft:
			this.finish();
			break;
		case R.id.spCarList:
			showCarSelectDialog();
			break;
		// Flips the switch and keeps status, isSwitch and the checkbox image in step.
		case R.id.rd_switch:
			if (isSwitch) {
				isSwitch = false;
				status = "0";
				rd_switch.setImageResource(R.drawable.checkbox_off);
			} else {

				status = "1";
				rd_switch.setImageResource(R.drawable.checkbox_on);
				isSwitch = true;
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Returns the field text unchanged; an empty field stays "" and is sent that way.
	 */
	public String getEidtText(EditText v) {

		String str = v.getText().toString();
		if (str.equals("")) {
			str = "";
		}
		return str;
	}

	private String[] SensitivityNameArray;

	private void sendInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("func", "SendDevSOS");

		map.put("token", ConfigTools.getConfigValue("token", "0"));//token
		String devId = selectCarId != null ? selectCarId : Constants.CAR_ID;
		map.put("dev_id", devId);
		map.put("first_sim",getEidtText(phonenumber_1));
		map.put("second_sim", getEidtText(phonenumber_2));
		map.put("third_sim", getEidtText(phonenumber_3));
		map.put("type", status);
		// dev_id is the car picked in the dialog, or Constants.CAR_ID if none was picked. If it is
		// empty, nothing is sent and the user is asked to select a car.
		if (!devId.equals("")) {
			JSONObject jsonObject1 = new JSONObject(map);
			doJsonObjectRequest(Constants.NEW_SERVER_URI2, jsonObject1);
            Log.e(TAG,"JSONObject: func=SendDevSOS dev_id=" + devId);
		} else {
			DialogUtil.toast(this, getResources().getString(R.string.select_car1));
		}

	}

	/**
	 * Index i of both arrays describes the same car; a null list leaves the arrays untouched.
	 */
	public void setSPData(List<CarItem> carItems) {
		if (carItems != null) {
			int length = carItems.size();
			carNameArray = new String[length];
			carCodeArray = new String[length];
			if (length > 0) {
				carNameArray[0] = getResources().getString(R.string.select_car);
			}
			for (int i = 0; i < length; i++) {
				carNameArray[i] = carItems.get(i).getDev_car_number();
				carCodeArray[i] = carItems.get(i).getDev_id();
			}
		}
	}

	/**
	 * Method 1 is a POST in Volley, with a 20 s timeout and no retries. The send and the polls
	 * both use this activity as listener, so onResponse must tell them apart by "func".
	 */
	private void doJsonObjectRequest(String url, JSONObject jsonObject) {
		JsonObjectRequest JsonObjectRequest = new JsonObjectRequest(1,
				url, jsonObject, this, this);
		JsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
				0,
				1.0F));

		JsonObjectRequest.setTag(LoginControl.class.getSimpleName());
		mQueue.add(JsonObjectRequest);
	}

	/**
	 * A failed poll only shows a toast; polling goes on because the runnable reschedules itself.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtil.toast(this,
				getResources().getString(R.string.response_send_fail));
	}

	@Override
	public void onResponse(JSONObject response) {
        Log.e(TAG,"JSONObject:"+response.toString());
		try {
			// A missing key throws a JSONException, which the catch block below swallows.
			String status_code = String.valueOf(response.get("status_code"));
			String fun_str = String.valueOf((response.get("func")));
			if (status_code.equals("0")) {
				if (fun_str.equals("SendDevSOS")) {
					// Stops any earlier polling and resets the counter, so sending again restarts
					// the wait from zero.
					cmd_index = String.valueOf((response.get("cmd_index")));
					closeProgressDialog();
					query_handler.removeCallbacks(cmd_index_runnable);
					query_count = 0;
					progressDialog = ProgressDialog.show(
							this,
							getResources().getString(R.string.wating_text),
							getResources().getString(
									R.string.Send_data),
									false);
					// Cancelling the dialog only hides it; the polling keeps running.
					progressDialog.setCancelable(true);
					// post rather than postDelayed, so the first status query goes out at once.
					query_handler.post(cmd_index_runnable);

					DialogUtil.toast(this, getResources().getString(
							R.string.method_sos)
							+ " "
							+ getString(R.string.response_send_success));
				} else if (fun_str.equals("query_operator_result")) {

					// Only the first OperationResponse is read: cmd_result 1 keeps polling, 2 ends
					// in success and 3 ends in failure. An empty list throws, and the catch below
					// swallows it.
					String liststr = response.getString("data");
					Type type = new TypeToken<ArrayList<OperationResponse>>() {
					}.getType();
					ArrayList<OperationResponse> listdata = gson.fromJson(
							liststr, type);
					OperationResponse operationResponse = listdata.get(0);
					if (operationResponse.getCmd_result().equals("1")) {
						// still pending, keep polling
					} else if (operationResponse.getCmd_result().equals("2")) {
						query_count = 0;
						query_handler.removeCallbacks(cmd_index_runnable);
						closeProgressDialog();

						DialogUtil.toast(this, getResources().getString(
								R.string.method_sos)
								+ getResources().getString(R.string.suc_str));
						// Saving only after confirmation means devSOSInfo reflects settings the
						// device accepted.
						saveValue();

					} else if (operationResponse.getCmd_result().equals("3")) {
						query_count = 0;
						query_handler.removeCallbacks(cmd_index_runnable);
						closeProgressDialog();

						DialogUtil.toast(this, getResources().getString(
								R.string.method_sos)
								+ getResources().getString(R.string.fail_str));
					}
				}
			} else {
				// A non-zero status on a poll ends the wait as a failure, while one on the send
				// only shows a toast.
				if (fun_str.equals("query_operator_result")) {
					query_count = 0;
					query_handler.removeCallbacks(cmd_index_runnable);
					closeProgressDialog();

					DialogUtil.toast(this, getResources().getString(
							R.string.method_sos)
							+ getResources().getString(R.string.fail_str));
				} else {
					DialogUtil.toast(this,
							getResources().getString(
									R.string.response_send_fail));
				}

			}

		} catch (Exception e) {
			// Parse errors are logged and ignored, so a running poll goes on until the timeout.
			e.printStackTrace();
		}

	}

	/**
	 * Writes the format initViews reads, e.g. status "1" with phones A, "" and C gives "1:A::C".
	 */
	public void saveValue() {
		String SOSInfo = status + ":" + getEidtText(phonenumber_1) + ":"
				+ getEidtText(phonenumber_2) + ":" + getEidtText(phonenumber_3);
		ConfigTools.setConfigValue("devSOSInfo", SOSInfo);
	}

	/**
	 * Reschedules itself before doing any work, so it fires every 2 s until removeCallbacks. Once
	 * query_count passes Constants.QURY_TIME it queues a timeout message instead of stopping
	 * itself.
	 */
	Runnable cmd_index_runnable = new Runnable() {
		@Override
		public void run() {
			query_handler.postDelayed(cmd_index_runnable, 2000);
			query_count++;
			query_operator_result(cmd_index);
			if (query_count > Constants.QURY_TIME) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("Fail_Message", 1);
				msg.setData(bundle);
				Update_Handler.sendMessage(msg);
			}
		}
	};

	/**
	 * 查询操作指令是否成功
	 */
	private void query_operator_result(String cmd_index) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("func", "query_operator_result");
		map.put("token", ConfigTools.getConfigValue("token", "0"));//token
		map.put("cmd_index", cmd_index);
		JSONObject jsonObject1 = new JSONObject(map);
		doJsonObjectRequest(Constants.NEW_SERVER_URI2, jsonObject1);
	}

	/**
	 * Inner class, so it resets the outer activity's polling state directly; context is only used
	 * for the toast.
	 */
	class Update_Handler extends Handler {

		private Activity context;

		public Update_Handler() {
		}

		public Update_Handler(Activity context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// getInt returns 0 when the key is absent, so only the runnable's timeout message
			// triggers the reset.
			int Fail_Message = msg.getData().getInt("Fail_Message");
			if (Fail_Message == 1) {
				query_count = 0;
				closeProgressDialog();
				query_handler.removeCallbacks(cmd_index_runnable);
				DialogUtil.toast(context, getResources().getString(
						R.string.method_sos)
						+ getResources().getString(R.string.time_out_str));
			}
		}
	}

	/**
	 * Leaves the reference set, so later calls dismiss the same dialog again.
	 */
	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the self-rescheduling runnable so no polls are sent after the screen is gone.
		query_handler.removeCallbacks(cmd_index_runnable);
		closeProgressDialog();

	}
}
