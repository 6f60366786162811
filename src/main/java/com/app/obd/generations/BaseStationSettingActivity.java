/*
 * A settings screen with one on/off toggle and a send button. The toggle's starting state comes
 * from the stored devBaseStation value, and sending posts a JSON request whose reply arrives in
 * onResponse, which also handles every follow-up result query. Both kinds of request go to the
 * same server address and share one listener, so onResponse tells them apart by the reply's func
 * field. A repeating runnable on query_handler sends the result queries, and Update_Handler
 * receives the timeout message it emits. Success, failure, timeout and onDestroy each cancel the
 * runnable and close the progress dialog.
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

/**
 * Sends a base-station on/off command for the picked car (else Constants.CAR_ID), then polls
 * query_operator_result with the returned cmd_index until the command succeeds, fails or times out.
 */
public class BaseStationSettingActivity extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener, View.OnClickListener {

	private final static String TAG = BaseStationSettingActivity.class.getSimpleName();
	// 车辆名称和ID
	private String[] carNameArray;
	private String[] carCodeArray;
	/**
	 * Stays null until a car is picked in the selection dialog.
	 */
	private String selectCarId;

	private EditText phonenumber_1, phonenumber_2, phonenumber_3;

	private SingleSelectionDialog dialogCarSelect;

	private TextView spCarList;

	private ArrayAdapter<String> adapter;

	private ArrayAdapter<String> SensitivityAdapter;

	private ProgressDialog progressDialog;

	public TjbApp app;

	public RequestQueue mQueue;

	private ArrayList<CommonMethordItem> ccList;

	private String[] SensitivityNameArray;

	private Button btnSend;

	public CommonMethordItem item;
	public String liststr;

	/**
	 * Paired with isSwitch ("1" with true), restored from devBaseStation; onClick toggles both together.
	 */
	private String status = "1";

	// Value of status when the last command was sent.
	private String sentStatus = "1";

	private ImageView rd_switch;

	public boolean isSwitch = true;

	public String cmd_str = "";

	/**
	 * Created with the looper of the thread that constructs the activity, so the polling runnable
	 * posted to it runs on that thread, where it touches dialogs and fields.
	 */
	public Handler query_handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_station_setting);
		ConfigTools.getSharedPreferences(this);
		app = (TjbApp) getApplicationContext();
		mQueue = TjbApp.requestQueue;
		initViews();
		// Builds the name and id arrays used by the car picker from the application's car list. A
		// null list leaves both arrays null.
		setSPData(app.getList());
		// The polling runnable sends its timeout message to this handler, so it must exist before
		// the first send reply starts polling.
		Update_Handler = new Update_Handler(BaseStationSettingActivity.this);
	}

	/**
	 * Fills carNameArray and carCodeArray in parallel, with index i holding the car number and
	 * device id of list entry i, so the picker can map a chosen index straight to a device id. An
	 * empty list gives two arrays of length zero.
	 */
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

	private void initViews() {
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setVisibility(View.INVISIBLE);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(getResources().getString(R.string.base_station_set));
		btnSend = (Button) findViewById(R.id.btnSend);

		rd_switch = (ImageView) findViewById(R.id.rd_switch);
		rd_switch.setOnClickListener(this);
		// A stored "0" starts the toggle off. Any other stored value, or none (default "1"), keeps
		// the on state set by the field initializers.
		if (ConfigTools.getConfigValue("devBaseStation", "1").equals("0")) {
			isSwitch = false;
			status = "0";
		}
		rd_switch.setImageResource(isSwitch ? R.drawable.checkbox_on : R.drawable.checkbox_off);
		btnSend.setOnClickListener(this);
		SensitivityNameArray = getResources().getStringArray(R.array.spSensitivity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSend:
			sendInfo();
			break;
		case R.id.btnTitleLeft:
			finish();
			break;
		case R.id.spCarList:
			showCarSelectDialog();
			break;
		// Flips the local state only; nothing is sent or stored until the send button is pressed.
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

	public void showCarSelectDialog() {
		// The picker opens only when the application holds at least one car; otherwise a toast
		// reports the empty list.
		if (app.getList() != null && app.getList().size() != 0) {
			dialogCarSelect = new SingleSelectionDialog.Builder(BaseStationSettingActivity.this).setTitle(getResources().getString(R.string.select_car1)).setSingleChoiceItems(carNameArray, 0, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the picked index into the parallel arrays built by setSPData, so
					// carCodeArray[which] is that car's device id.
					selectCarId = carCodeArray[which];
					spCarList.setText(carNameArray[which]);

					dialogCarSelect.dismiss();
				}
			}).create();
			dialogCarSelect.show();
		} else {
			DialogUtil.toast(BaseStationSettingActivity.this, getResources().getString(R.string.car_list_null));
		}
	}

	public String getEidtText(EditText v) {
		String text = v.getText().toString();
		if (text.equals("")) {
			text = " ";
		}
		return text;
	}

	/**
	 * Builds a SetBTSStatus request from the stored token (default "0"), the device id and the
	 * current toggle state, sent as type.
	 */
	private void sendInfo() {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "SetBTSStatus");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		String devId = selectCarId != null ? selectCarId : Constants.CAR_ID;
		req.put("dev_id", devId);

		req.put("type", status);

		// With an empty car id nothing is sent and the user is asked to select a car.
		if (!devId.equals("")) {
			JSONObject json1 = new JSONObject(req);
			// Records the state being sent, so a later success saves this value even if the toggle
			// is flipped while polling.
			sentStatus = status;
			doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
			Log.e(TAG, "dev_id:" + devId + " type:" + status);
		} else {
			DialogUtil.toast(this, getResources().getString(R.string.select_car1));
		}
	}

	private void doJsonObjectRequest(final String url, JSONObject json) {

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, json, this, this);
		// 20-second timeout, zero retries and backoff multiplier 1.0, so each request is attempted
		// once.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		jsonObjectRequest.setTag(LoginControl.class.getSimpleName());

		mQueue.add(jsonObjectRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtil.toast(BaseStationSettingActivity.this, getResources().getString(R.string.response_send_fail));
	}

	@Override
	public void onResponse(JSONObject response) {
		Log.e(TAG, "JSONObject:" + (response.toString()));
		try {
			// Both fields are read with get, so a reply missing either one throws JSONException,
			// which the catch below only prints.
			String status_code = String.valueOf(response.get("status_code"));
			String fun_str = String.valueOf(response.get("func"));
			if (status_code.equals("0")) {
				if (fun_str.equals("SetBTSStatus")) {
					// Kept in a field because the runnable reads it on every poll.
					cmd_index = String.valueOf(response.get("cmd_index"));

					closeProgressDialog();
					// Any earlier progress dialog is closed first so only one shows. This one can
					// be cancelled with back, which hides it but does not stop polling.
					progressDialog = ProgressDialog.show(BaseStationSettingActivity.this, getResources().getString(R.string.wating_text), getResources().getString(R.string.Send_data), false);
					progressDialog.setCancelable(true);

					query_count = 0;
					// Removing pending callbacks before posting keeps a single polling chain if a
					// second send reply arrives while one is running. The post runs the first
					// query at once.
					query_handler.removeCallbacks(cmd_index_runnable);
					query_handler.post(cmd_index_runnable);
					DialogUtil.toast(BaseStationSettingActivity.this, getResources().getString(R.string.base_station_set) + getString(R.string.response_send_success));
				} else {
					if (fun_str.equals("query_operator_result")) {
						String liststr = response.getString("data");
						Type type = new TypeToken<ArrayList<OperationResponse>>() {
						}.getType();
						// Only the first entry of the parsed data array is checked.
						ArrayList<OperationResponse> info = gson.fromJson(liststr, type);
						// An empty or missing list returns without touching polling, so the next
						// tick simply queries again.
						if (info == null || info.isEmpty()) {
							return;
						}
						OperationResponse item = info.get(0);
						// Result "1", or any value other than "2" or "3", leaves polling running.
						// "2" ends it as success and saves the sent status under devBaseStation; "3" ends
						// it as failure.
						if (!(item.getCmd_result().equals("1"))) {
							if ((item.getCmd_result().equals("2"))) {
								query_count = 0;
								query_handler.removeCallbacks(cmd_index_runnable);
								closeProgressDialog();
								DialogUtil.toast(BaseStationSettingActivity.this, getResources().getString(R.string.base_station_set) + getResources().getString(R.string.suc_str));
								ConfigTools.setConfigValue("devBaseStation", sentStatus);
							} else if ((item.getCmd_result().equals("3"))) {

								query_count = 0;
								query_handler.removeCallbacks(cmd_index_runnable);
								closeProgressDialog();

								DialogUtil.toast(BaseStationSettingActivity.this, getResources().getString(R.string.base_station_set) + getResources().getString(R.string.fail_str));
							}
						}
					}

				}
			} else {
				// A non-zero status_code on a result query ends polling as a failure. On the send
				// request it only reports that sending failed, and no polling starts.
				if (fun_str.equals("query_operator_result")) {
					query_count = 0;
					query_handler.removeCallbacks(cmd_index_runnable);
					closeProgressDialog();
					DialogUtil.toast(BaseStationSettingActivity.this, getResources().getString(R.string.base_station_set) + getResources().getString(R.string.fail_str));
				} else {
					DialogUtil.toast(BaseStationSettingActivity.this, getResources().getString(R.string.response_send_fail));
				}

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	public String cmd_index = "";

	public Update_Handler Update_Handler;

	/**
	 * Created on the main thread in onCreate, so timeout handling runs there. A message whose data
	 * holds Fail_Message 1 ends polling as a timeout; any other message is ignored.
	 */
	class Update_Handler extends Handler {
		private Activity context;

		public Update_Handler() {
			super();
		}

		public Update_Handler(Activity context) {
			super();
			this.context = context;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int Fail_Message = msg.getData().getInt("Fail_Message");
			if (Fail_Message == 1) {
				query_count = 0;
				closeProgressDialog();
				query_handler.removeCallbacks(cmd_index_runnable);
				DialogUtil.toast(context, getResources().getString(R.string.base_station_set) + getResources().getString(R.string.time_out_str));
			}
		}
	}

	/**
	 * Counts polls since the last send reply; reset to 0 whenever polling starts or ends.
	 */
	public int query_count = 0;

	// 每2秒查询一次指令执行结果，超过次数后发出超时消息
	Runnable cmd_index_runnable = new Runnable() {
		public void run() {
			// Reschedules itself before querying, so the chain keeps going until a removeCallbacks
			// call stops it.
			query_handler.postDelayed(cmd_index_runnable, 2000);
			query_count++;

			query_operator_result(cmd_index);
			// Fires on the first tick whose count passes Constants.QURY_TIME, so QURY_TIME + 1
			// queries go out first. If it were 10, tick k runs at 2·(k−1) seconds and tick 11, at
			// about 20 seconds, sends the timeout.
			if (query_count > Constants.QURY_TIME) {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("Fail_Message", 1);
				msg.setData(b);
				Update_Handler.sendMessage(msg);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops polling so no queries go out after the screen is gone, and dismisses the dialog
		// tied to this activity.
		query_handler.removeCallbacks(cmd_index_runnable);
		closeProgressDialog();
	}

	/**
	 * Asks for the outcome of the command with the given index. The reply comes back through
	 * onResponse with func query_operator_result.
	 */
	private void query_operator_result(String cmd_index) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_operator_result");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("cmd_index", cmd_index);

		JSONObject json1 = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
	}

	/**
	 * Callable whether or not a dialog has ever been shown.
	 */
	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
