/*
 * Lets the user pick a vehicle and one of three radio options, sends that choice as a "SendPK"
 * command, and then polls for the command's outcome. On start it also requests GPS data for
 * Constants.CAR_ID and preselects a radio button from the returned gps_status. Every request goes
 * through doJsonObjectRequest with this activity as listener, so onResponse branches on the
 * response's "func" value. After a SendPK success, cmd_index_runnable polls every 2 seconds.
 * Polling stops on a final result, a failed status, a timeout message to Update_Handler, or
 * onDestroy. The shared state is status, selectCarId, cmd_index, query_count and progressDialog.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.model.CarItem;
import com.app.obd.model.CarLocationItem;
import com.app.obd.model.CommonMethordItem;
import com.app.obd.model.OperationResponse;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.StringUtil;
import com.app.obd.view.SingleSelectionDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the success and error listener for all three request kinds, so every reply,
 * including poll replies, arrives in the same onResponse.
 */
public class LeidaSettingActivity extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = LeidaSettingActivity.class.getSimpleName();
    
	public RequestQueue mQueue;
	public ArrayList<CarLocationItem> locationList;
	private Button btnSend;
	private TextView spCarList;
	private String setnum = "0";
	/**
	 * Holds the value sent as "type": "1", "2" or "3". The default "1" matches rdKuan, and
	 * onCheckedChanged and RadioState change it.
	 */
	private String status = "1";
	private RadioButton rdKuan, rdZhong, rdZai;
	private String[] carNameArray;
	private String[] carCodeArray;
	private String[] SensitivityCodeArray;
	private String[] SensitivityNameArray;
	private ArrayAdapter<String> adapter, SensitivityAdapter;
	private String selectCarId;
	public CommonMethordItem item;
	private ArrayList<CommonMethordItem> ccList;
	public String liststr;
	public TjbApp app;
	private ProgressDialog progressDialog;
	/**
	 * Created with the activity, so cmd_index_runnable runs on the thread that built it, next to
	 * the UI code it touches.
	 */
	public Handler query_handler = new Handler();
	/**
	 * Counts the polls since the last reset and is compared with Constants.QURY_TIME to detect a
	 * timeout.
	 */
	public int query_count = 0;
	/**
	 * The command id returned by SendPK; each query_operator_result call sends it back.
	 */
	public String cmd_index = "";
	private String delaytime;
	private SingleSelectionDialog dialogCarSelect;
	public Update_Handler Update_Handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leida_setting);
		ConfigTools.getSharedPreferences(this);
		app = (TjbApp) getApplicationContext();
		mQueue = TjbApp.requestQueue;
		initViews();
		// Builds the name and id arrays that showCarSelectDialog needs before the user can open
		// it.
		setSPData(app.getList());
		Update_Handler = new Update_Handler(this);
		// Its reply may preselect a radio button through RadioState, overriding the default
		// status.
		getLoction();
	}

	private void initViews() {
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setVisibility(View.INVISIBLE);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(getResources().getString(R.string.method_leida));
		btnSend = (Button) findViewById(R.id.btnSend);
		spCarList = (TextView) findViewById(R.id.spCarList);
		btnSend.setOnClickListener(this);
		spCarList.setOnClickListener(this);
		SensitivityNameArray = getResources().getStringArray(R.array.spSensitivity);
		SensitivityCodeArray = getResources().getStringArray(R.array.spSensitivityValue);
		rdKuan = (RadioButton) findViewById(R.id.rdKuan);
		rdZhong = (RadioButton) findViewById(R.id.rdZhong);
		rdZai = (RadioButton) findViewById(R.id.rdZai);
		rdKuan.setOnCheckedChangeListener(this);
		rdZhong.setOnCheckedChangeListener(this);
		rdZai.setOnCheckedChangeListener(this);
	}


	/**
	 * Validation only requires a chosen vehicle; status always has a value.
	 */
	private boolean checkData() {
		boolean result = true;
		if (StringUtil.isEmpty(selectCarId)) {
			DialogUtil.toast(this, getResources().getString(R.string.select_car1));
			result = false;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTitleLeft:
			finish();
			break;
		case R.id.btnSend:
			if (checkData()) {
				sendInfo(status);
			}
			break;
		case R.id.spCarList:
			 showCarSelectDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * Returns a single space for an empty field, so callers never get an empty string.
	 */
	public String getEidtText(EditText v) {
		String text = v.getText().toString();
		if (text.equals("")) {
			text = " ";
		}
		return text;
	}

	public void showCarSelectDialog() {
		// The arrays come from the same app list checked here, so index which picks a name and its
		// matching id. A null or empty list only shows a toast.
		if (app.getList() != null && app.getList().size() != 0) {
			dialogCarSelect = new SingleSelectionDialog.Builder(this)
					.setTitle(getResources().getString(R.string.select_car1))
					.setSingleChoiceItems(carNameArray, 0, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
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

	/**
	 * Asks for GPS data of Constants.CAR_ID, sent with a trailing comma; for example "12" goes as
	 * "12,". Nothing is sent while CAR_ID is empty.
	 */
	public void getLoction() {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_dev_gpsdata");
		req.put("dev_id_arr", Constants.CAR_ID + ",");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		if(!Constants.CAR_ID.equals("")){
		JSONObject json = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI, json);
		}
	}
	
	/**
	 * Sends the chosen vehicle and option to NEW_SERVER_URI2; the reply's cmd_index starts polling
	 * in onResponse.
	 */
	private void sendInfo(String type) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "SendPK");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("dev_id", selectCarId);
		req.put("type", type);
		if(!selectCarId.equals("")){
		JSONObject json = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI2, json);
		Log.e(TAG, json.toString());
		}
	}

	/**
	 * carNameArray and carCodeArray are parallel, so index i holds the plate and the device id of
	 * the same car. A null list leaves both arrays as they were.
	 */
	public void setSPData(List<CarItem> list) {
		if (null != list) {
			int size = list.size();
			carNameArray = new String[size];
			carCodeArray = new String[size];
			if (size > 0) {
				carNameArray[0] = getResources().getString(R.string.select_car);
			}
			for (int i = 0; i < size; i++) {
				carNameArray[i] = list.get(i).getDev_car_number();
				carCodeArray[i] = list.get(i).getDev_id();
			}
		}
	}

	private void doJsonObjectRequest(String url, JSONObject jsonObject) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, this, this);
		// Timeout is 20000 ms with 0 retries and backoff multiplier 1. The TAG tag lets onDestroy
		// cancel pending requests with cancelAll(TAG).
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
		jsonObjectRequest.setTag(TAG);
		mQueue.add(jsonObjectRequest);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		// Only the newly checked button acts; the unchecked event from the previous button is
		// ignored.
		if (isChecked) {
			if (id == R.id.rdKuan) {
				status ="1";
			} else if (id == R.id.rdZhong) {
				status ="2" ;
			} else if (id == R.id.rdZai) {
				status ="3";
			}
		}
	}
	
	/**
	 * Walks the comma-separated list and the first token equal to "22", "23" or "24" wins. For
	 * example "5,23,24" checks rdZhong and sets status "2". If no token matches, nothing changes;
	 * setChecked also fires onCheckedChanged, which sets the same value.
	 */
	public void RadioState (String statusinfo){
		String[] info = statusinfo.split(",");
		for (int i = 0; i < info.length; i++) {
			if(info[i].equals("22")){
				rdKuan.setChecked(true);
				status ="1";
				break;
			}else if(info[i].equals("23")){
				rdZhong.setChecked(true);
				status ="2";
				break;
			}else if(info[i].equals("24")){
				rdZai.setChecked(true);
				status ="3";
				break;
			}
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		Log.e(TAG, "onResponse:" + response.toString());
		try {
			// String.valueOf lets a numeric or a string status_code compare with "0".
			String status_code = String.valueOf(response.get("status_code"));
			String fun = (String) response.get("func");
			if (status_code.equals("0")) {
				if (fun.equals("SendPK")) {
					cmd_index = String.valueOf(response.get("cmd_index"));
					// Closing any earlier dialog and removing earlier callbacks before posting
					// means only one poll loop runs, even if Send is pressed again.
					closeProgressDialog();
					query_handler.removeCallbacks(cmd_index_runnable);
					query_count = 0;
					progressDialog = ProgressDialog.show(this, getResources().getString(R.string.wating_text), getResources().getString(R.string.Send_data), false);
					progressDialog.setCancelable(true);
					// post runs the first poll at once; the runnable then schedules the next ones
					// itself.
					query_handler.post(cmd_index_runnable);
					DialogUtil.toast(this, getResources().getString(R.string.method_leida_str)+getResources().getString(R.string.response_send_success));
				} else if (fun.equals("query_dev_gpsdata")) {
					Type type = new TypeToken<ArrayList<CarLocationItem>>(){}.getType();
					try {
						// A parse failure is swallowed and locationList keeps its earlier value,
						// null at first. Only the first item drives the radio buttons.
						locationList = gson.fromJson(String.valueOf(response
								.get("data")), type);
					} catch (Exception e) {
					}
					if (locationList != null && !locationList.isEmpty()) {
						CarLocationItem item = locationList.get(0);
						RadioState(item.getGps_status());
						
					}
				} else if (fun.equals("query_operator_result")) {
					String liststr = response.getString("data");
					Type type = new TypeToken<ArrayList<OperationResponse>>(){}.getType();
					OperationResponse item = ((ArrayList<OperationResponse>) gson.fromJson(liststr, type)).get(0);
					// Any cmd_result other than "2" or "3" leaves the loop running, so it ends
					// only on a final result or a timeout.
					if (item.getCmd_result().equals("1")) {
						// still pending, keep polling
					} else if (item.getCmd_result().equals("2")) { //操作成功
						query_count = 0;
						query_handler.removeCallbacks(cmd_index_runnable);
						closeProgressDialog();
						DialogUtil.toast(this, getResources().getString(R.string.method_leida_str)+getResources().getString(R.string.suc_str));
					} else if (item.getCmd_result().equals("3")) {
						query_count = 0;
						query_handler.removeCallbacks(cmd_index_runnable);
						closeProgressDialog();
						DialogUtil.toast(this, getResources().getString(R.string.method_leida_str)+getResources().getString(R.string.fail_str));
					}
				}
			} else {
				// A failed status on a poll ends polling with the failure text; failures of the
				// other requests only show a generic toast.
				if (fun.equals("query_operator_result")) {
					query_count = 0;
					query_handler.removeCallbacks(cmd_index_runnable);
					closeProgressDialog();
					DialogUtil.toast(this, getResources().getString(R.string.method_leida_str)+getResources().getString(R.string.fail_str));
				} else {
					DialogUtil.toast(this, getResources().getString(R.string.response_send_fail));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A network error shows a toast but does not stop polling; the runnable keeps going until
		// a result or the timeout.
		DialogUtil.toast(this, getResources().getString(R.string.response_send_fail));
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
			super.handleMessage(msg);
		}
	};

	Runnable cmd_index_runnable = new Runnable() {
		@Override
		public void run() {
			// Schedules the next run first, so a poll goes out every 2000 ms until
			// removeCallbacks. With a limit of N, the timeout message is sent on run N+1, about 2N
			// seconds after the first poll.
			query_handler.postDelayed(cmd_index_runnable, 2000);
			query_count++;
			query_operator_result(cmd_index);
			if (query_count > Constants.QURY_TIME) {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("Fail_Message", 1);
				msg.setData(b);
				// Sent as a message so Update_Handler does the cleanup; its removeCallbacks also
				// cancels the run already queued above.
				Update_Handler.sendMessage(msg);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping tagged requests, the queued poll and the dialog keeps callbacks from reaching a
		// destroyed activity.
		mQueue.cancelAll(TAG);
		query_handler.removeCallbacks(cmd_index_runnable);
		closeProgressDialog();
	}

	/**
	 * Inner class, so it resets the outer query_count and handler. A message without the
	 * "Fail_Message" key reads 0 and is ignored.
	 */
	class Update_Handler extends Handler {

		private Activity c;

		public Update_Handler() {
		}

		public Update_Handler(Activity c) {
			this.c = c;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			int Fail_Message = b.getInt("Fail_Message");
			if (Fail_Message == 1) {
				query_count = 0;
				closeProgressDialog();
				query_handler.removeCallbacks(cmd_index_runnable);
				DialogUtil.toast(c, getResources().getString(R.string.method_leida_str)+getResources().getString(R.string.time_out_str));
			}
		}
	}

	/**
	 * Asks for the result of cmd_index; the reply is handled in onResponse under
	 * "query_operator_result".
	 */
	private void query_operator_result(String cmd_index) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_operator_result");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("cmd_index", cmd_index);
		JSONObject json = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI2, json);
	}

	/**
	 * The field keeps the last dialog, so repeated calls dismiss the same dialog again.
	 */
	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
