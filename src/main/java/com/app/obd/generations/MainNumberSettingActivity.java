/*
 * Lets the user set a device's master phone number through the server, then waits for the device
 * to confirm it. sendInfo posts a SetDevMasterAndSlaveNum JSON request for the chosen car to
 * Constants.NEW_SERVER_URI2. On status_code 0, cmd_index_runnable polls the returned cmd_index
 * every 2 seconds with query_operator_result requests. Both kinds of reply arrive in the same
 * onResponse and are told apart by their func field; query_count, cmd_index and progressDialog are
 * shared between the runnable, onResponse and Update_Handler. Polling stops on a final command
 * result, on a failed query, on timeout after Constants.QURY_TIME polls, or in onDestroy.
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
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MainNumberSettingActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener, View.OnClickListener {

	private static String TAG = MainNumberSettingActivity.class.getSimpleName();
	public RequestQueue mQueue;
	private String status = "1";
	private Button btnSend;
	private EditText phonenumber_1;
	public CommonMethordItem item;
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> SensitivityAdapter;
	private TextView spCarList;
	/**
	 * carNameArray and carCodeArray are parallel: index i holds the plate and the device id of the
	 * i-th car in app.getList().
	 */
	private String[] carNameArray;
	private String[] SensitivityNameArray;
	private String[] carCodeArray;
	/**
	 * Stays null until a car is picked, and sendInfo then falls back to Constants.CAR_ID.
	 */
	private String selectCarId;
	private ArrayList<CommonMethordItem> ccList;
	private SingleSelectionDialog dialogCarSelect;
	public TjbApp app;
	private ProgressDialog progressDialog;
	public String liststr;
	public boolean isSwitch = true;

	public String cmd_str = "";

	/**
	 * Created with the activity on the main thread, so cmd_index_runnable and Update_Handler run
	 * on the same thread and share query_count without locking.
	 */
	public Handler query_handler = new Handler();

	/**
	 * Counts polls since the last command was accepted; it is reset to 0 whenever polling stops or
	 * restarts.
	 */
	public int query_count = 0;

	/**
	 * Id the server returned for the last accepted command, sent back with each poll.
	 */
	public String cmd_index = "";

	public Update_Handler Update_Handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_number_setting);

		ConfigTools.getSharedPreferences(this);
		app = (TjbApp) this.getApplicationContext();
		mQueue = TjbApp.requestQueue;
		initViews();
		// The car arrays are built once here, so the selection dialog shows this snapshot of the
		// application's list.
		setSPData(app.getList());

		Update_Handler = new Update_Handler(this);

	}

	private void initViews() {
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setVisibility(View.INVISIBLE);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText((getResources().getString(R.string.main_number_str)));

		btnSend = (Button) findViewById(R.id.btnSend);
		spCarList = (TextView) findViewById(R.id.spCarList);
		phonenumber_1 = (EditText) findViewById(R.id.phonenumber_1);
		btnSend.setOnClickListener(this);
		spCarList.setOnClickListener(this);
		SensitivityNameArray = getResources().getStringArray(R.array.spSensitivity);
		// Prefills the number stored by saveValue after the last confirmed success.
		phonenumber_1.setText(ConfigTools.getConfigValue("devMasterNumber", "").toString());

	}

	/**
	 * Only the length is checked: empty input and input shorter than 11 characters are rejected
	 * with different toasts, so 10 characters fail and 11 or more pass.
	 */
	private boolean checkData() {
		boolean isCheckPass = false;
		if (!phonenumber_1.getText().toString().equals("")) {
			isCheckPass = true;
			if (phonenumber_1.getText().toString().length() < 11) {
				isCheckPass = false;
				DialogUtil.toast(this,
						getResources().getString(R.string.sos_toast));
			}
		} else {
			isCheckPass = false;
			DialogUtil.toast(this,
					getResources().getString(R.string.main_number_toast));
		}
		return isCheckPass;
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
			finish();
			break;

		case R.id.spCarList:
			showCarSelectDialog();
			break;
		default:
			break;
		}

	}

	public void showCarSelectDialog() {
		// Without any cars no dialog opens and selectCarId keeps its previous value.
		if (app.getList() != null && app.getList().size() != 0) {
			dialogCarSelect = new SingleSelectionDialog.Builder(this)
					.setTitle(getResources().getString(R.string.select_car1))
					.setSingleChoiceItems(carNameArray, 0,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which indexes both arrays, so the shown name and the stored
									// device id come from the same car.
									selectCarId = carCodeArray[which];
									spCarList.setText(carNameArray[which]);
									dialogCarSelect.dismiss();
								}
							}).create();
			dialogCarSelect.show();
		} else {
			DialogUtil.toast(this, getResources().getString(R.string.car_list_null));
		}

	}

	private void sendInfo() {

		// 4G网络命令模式
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "SetDevMasterAndSlaveNum");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		String devId = selectCarId != null ? selectCarId : Constants.CAR_ID;
		req.put("dev_id", devId);
		req.put("number",  phonenumber_1.getText().toString());
		req.put("type",  "0");//1为从设备，0为主设备

		// An empty device id stops the request and asks the user to pick a car instead.
		if (!devId.equals("")) {
			JSONObject json1 = new JSONObject(req);
			doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
			Log.e(TAG, "JSONObject:" + json1.toString());
		} else {
			DialogUtil.toast(this, getResources().getString(R.string.select_car1));
		}

	}

	public void setSPData(List<CarItem> list) {
		if (list != null) {
			int num = list.size();
			carNameArray = new String[num];
			carCodeArray = new String[num];
			if (num > 0) {
				carNameArray[0] = getResources().getString(R.string.select_car);
			}
			for (int i = 0; i < num; i++) {
				carNameArray[i] = list.get(i).getDev_car_number();
				carCodeArray[i] = list.get(i).getDev_id();
			}

		}
	}

	private void doJsonObjectRequest(String url, JSONObject json) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, json, this, this);
		// 20 s timeout with zero retries, so a slow server produces one onErrorResponse instead of
		// a resent command.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
				0, 1.0f));
		jsonObjectRequest.setTag(LoginControl.class.getSimpleName());
		// This activity is both listener and error listener for every request, polls included.
		mQueue.add(jsonObjectRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Errors for the initial command and for polls alike only show this toast; polling and the
		// progress dialog are left as they are.
		DialogUtil.toast(this,
				getResources().getString(R.string.response_send_fail));
	}

	@Override
	public void onResponse(JSONObject response) {
		Log.e(TAG, "JSONObject:" + response.toString());
		try {
			// get() throws JSONException when status_code or func is missing, and the catch below
			// only prints it.
			String status_code = String.valueOf(response.get("status_code"));
			String fun_str = String.valueOf(response.get("func"));
			if (status_code.equals("0")) {
				if (fun_str.equals("SetDevMasterAndSlaveNum")) {
					cmd_index = String.valueOf(response.get("cmd_index"));

					// Any earlier dialog and pending poll are cleared and the counter reset, so
					// sending again restarts the timeout from zero.
					closeProgressDialog();
					query_handler.removeCallbacks(cmd_index_runnable);
					query_count = 0;
					progressDialog = ProgressDialog
							.show(this,
									getResources().getString(
											R.string.wating_text),
									getResources().getString(
											R.string.Send_data), false);
					// The loading dialog may be cancelled with the back key
					progressDialog.setCancelable(true);
					// post runs the first poll right away; the runnable then reschedules itself.
					query_handler.post(cmd_index_runnable);

					DialogUtil.toast(this, getResources().getString(R.string.main_number_str) + getString(R.string.response_send_success));

				} else if (fun_str.equals("query_operator_result")) {
					// data is a JSON array of OperationResponse, and only its first entry decides
					// the outcome.
					String liststr = response.getString("data");

					Type type = new TypeToken<ArrayList<OperationResponse>>() {
					}.getType();
					ArrayList<OperationResponse> dt_list = gson.fromJson(
							liststr, type);
					// Any cmd_result other than 2 or 3 is treated like 1, so polling continues
					// until a final result or timeout.
					OperationResponse item = dt_list
							.get(0);

					// "1" means the command is still pending; keep polling
					if (item.getCmd_result().equals("1")) {

					} else if (item.getCmd_result().equals("2")) {
						// "2" is success: polling stops and the number is saved for the next
						// prefill.
						query_count = 0;
						query_handler.removeCallbacks(cmd_index_runnable);
						closeProgressDialog();
						DialogUtil.toast(this,
								getResources().getString(R.string.main_number_str)
								+ getResources().getString(R.string.suc_str));

						saveValue();
						
					} else if (item.getCmd_result().equals("3")) {
						// "3" is failure: polling stops and nothing is saved.
						query_count = 0;
						query_handler.removeCallbacks(cmd_index_runnable);
						closeProgressDialog();
						DialogUtil.toast(this,
								getResources().getString(R.string.main_number_str)
								+ getResources().getString(R.string.fail_str));
					}

				}

			} else {
				// A non-zero status on a poll ends polling as a failure; on the initial command it
				// only reports the send as failed and starts no new polling.
				if (fun_str
						.equals("query_operator_result")) {
					query_count = 0;
					query_handler.removeCallbacks(cmd_index_runnable);
					closeProgressDialog();
					DialogUtil.toast(this,
							getResources().getString(R.string.main_number_str)
							+ getResources().getString(R.string.fail_str));
				} else {
					DialogUtil.toast(this,
							getResources().getString(
									R.string.response_send_fail));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Called after cmd_result "2", so the prefilled number reflects the last confirmed setting.
	 */
	public void saveValue() {
		ConfigTools.setConfigValue("devMasterNumber",
						phonenumber_1.getText().toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the self-rescheduling runnable would keep posting polls after the activity
		// is destroyed.
		query_handler.removeCallbacks(cmd_index_runnable);
		closeProgressDialog();
	}

	Runnable cmd_index_runnable = new Runnable() {

		@Override
		public void run() {
			// Rescheduling comes first, so the next poll is already queued when a final result or
			// timeout arrives, and those paths remove it with removeCallbacks.
			query_handler.postDelayed(cmd_index_runnable, 2000);
			query_count++;
			query_operator_result(cmd_index);

			// The check follows the increment; if QURY_TIME were 30, the 31st run, about 60 s
			// after the first, would send the timeout message.
			if (query_count > Constants.QURY_TIME) {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("Fail_Message", 1);
				msg.setData(b);
				Update_Handler.sendMessage(msg);

			}

		}

	};

	private void query_operator_result(String cmd_index) {
		//使用新的接口4G使用方法
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_operator_result");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("cmd_index", cmd_index);

		JSONObject json = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI2, json);

	}

	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Ends polling as a timeout when a message carries Fail_Message 1, working directly on the
	 * enclosing activity's counter, runnable and dialog.
	 */
	class Update_Handler extends Handler {

		private Activity context;

		public Update_Handler() {
			super();
		}

		/**
		 * context is used only for the toast; the no-argument constructor leaves it null.
		 */
		public Update_Handler(Activity context) {
			super();
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int code = msg.getData().getInt("Fail_Message");
			if (code == 1) {
				query_count = 0;
				closeProgressDialog();
				query_handler.removeCallbacks(cmd_index_runnable);
				DialogUtil.toast(context,
						getResources().getString(R.string.main_number_str) + getResources().getString(R.string.time_out_str));
			}
		}
	}

}
