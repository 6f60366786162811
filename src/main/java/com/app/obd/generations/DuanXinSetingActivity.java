/*
 * Lets the user pick a vehicle and tick which of nine alarm types should be reported by SMS, then
 * submits that choice to the server and polls until the device reports a result. Checkbox clicks
 * keep a nine-slot array and the comma-joined string smstype in step with each other. sendInfo
 * posts SetDevAlarmCondition, and the cmd_index in its reply starts cmd_index_runnable, which
 * sends query_operator_result every two seconds. Replies to both requests arrive in onResponse,
 * which routes on their "func" field. On device success smstype is saved under "devSMSStatus", and
 * initViews reads it back on the next start; Update_Handler ends polling on timeout.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.model.CarItem;
import com.app.obd.model.OperationResponse;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.MSG;
import com.app.obd.view.SingleSelectionDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as both Volley listeners, so replies to the submit and to every poll arrive in the same
 * onResponse and onErrorResponse.
 */
public class DuanXinSetingActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener,
		AdapterView.OnItemSelectedListener, View.OnClickListener {
	private static final String TAG = DuanXinSetingActivity.class
			.getSimpleName();
	/**
	 * Shows the chosen car's plate and opens the car picker when tapped.
	 */
	private TextView spCarList;
	private ArrayAdapter<String> adapter;
	/**
	 * Parallel arrays filled by setSPData: index i holds the name and the device id of the same
	 * car.
	 */
	private String[] carNameArray;
	private String[] carCodeArray;
	/**
	 * Stays null until a car is picked, and sendInfo then falls back to Constants.CAR_ID.
	 */
	private String selectCarId;
	private Button btnSend;

	public TjbApp app;
	public RequestQueue mQueue;
	private CheckBox all_alarm_checkbox, yichang_yidong_checkbox,
			yichang_zhendong_checkbox, sos_alarm_checkbox,
			fangdao_alarm_checkbox, diaodian_alarm_checkbox,
			didianya_alarm_checkbox, caosu_alarm_checkbox,
			weilan_alarm_checkbox, tingche_alarm_checkbox;
	private CheckBox bao_yang_ti_xing_CheckBox, jia_shi_zheng_nian_jian_CheckBox;
	private String unicodeVoice = new String();
	/**
	 * Slot i holds i + 1 when alarm i is ticked and 0 otherwise; smstype is rebuilt from it after
	 * every change.
	 */
	private int bao_jing_duan_xin_data[] = new int[9];
	private int bao_jing_duan_xin_value[] = new int[9];
	private StringBuffer duanxin_s = new StringBuffer();

	private ProgressDialog progressDialog;
	/**
	 * Created with the activity on the main thread, so cmd_index_runnable runs on the UI thread.
	 */
	public Handler query_handler = new Handler(); // 定时器handler
	public Update_Handler Update_Handler;
	public int query_count = 0;// 查询次数累加
	/**
	 * Set from the SetDevAlarmCondition reply and sent with each poll.
	 */
	public String cmd_index = "";
	private SingleSelectionDialog dialogCarSelect;
	/**
	 * Count of ticked individual alarms; reaching 9 also ticks the all-alarms box.
	 */
	private int secltor_n = 0;
	/**
	 * Holds "0" for no selection or, for example, "1,3," for the first and third alarms.
	 */
	String smstype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.duan_xin_she_zhi);
		app = (TjbApp) getApplicationContext();
		mQueue = app.requestQueue;
		initViews();
		setSPData(app.getList());

		// Polling only begins after a send, so the handler exists before any timeout message can
		// reach it.
		Update_Handler = new Update_Handler(this);
	}

	private void initViews() {
		btnTitleLeft = (Button) this.findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) this.findViewById(R.id.btnTitleRight);
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setVisibility(View.INVISIBLE);
		tvTitleText = (TextView) this.findViewById(R.id.tvTitleText);
		tvTitleText.setText(getString(R.string.SMS_settings));
		btnSend = (Button) this.findViewById(R.id.btnSend);
		spCarList = (TextView) this.findViewById(R.id.spCarList);

		btnSend.setOnClickListener(this);
		spCarList.setOnClickListener(this);

		// 异常位移 异常震动 报警状态查询
		all_alarm_checkbox = (CheckBox) this.findViewById(R.id.all_alarm_checkbox);
		yichang_yidong_checkbox = (CheckBox) this.findViewById(R.id.yichang_yidong_checkbox);
		yichang_zhendong_checkbox = (CheckBox) this.findViewById(R.id.yichang_zhendong_checkbox);
		sos_alarm_checkbox = (CheckBox) this.findViewById(R.id.sos_alarm_checkbox);
		fangdao_alarm_checkbox = (CheckBox) this.findViewById(R.id.fangdao_alarm_checkbox);
		diaodian_alarm_checkbox = (CheckBox) this.findViewById(R.id.diaodian_alarm_checkbox);
		didianya_alarm_checkbox = (CheckBox) this.findViewById(R.id.didianya_alarm_checkbox);
		caosu_alarm_checkbox = (CheckBox) this.findViewById(R.id.caosu_alarm_checkbox);
		weilan_alarm_checkbox = (CheckBox) this.findViewById(R.id.weilan_alarm_checkbox);
		tingche_alarm_checkbox = (CheckBox) this.findViewById(R.id.tingche_alarm_checkbox);

		all_alarm_checkbox.setOnClickListener(this);
		yichang_yidong_checkbox.setOnClickListener(this);
		yichang_zhendong_checkbox.setOnClickListener(this);
		sos_alarm_checkbox.setOnClickListener(this);
		fangdao_alarm_checkbox.setOnClickListener(this);
		diaodian_alarm_checkbox.setOnClickListener(this);
		didianya_alarm_checkbox.setOnClickListener(this);
		caosu_alarm_checkbox.setOnClickListener(this);
		weilan_alarm_checkbox.setOnClickListener(this);
		tingche_alarm_checkbox.setOnClickListener(this);

		// The saved value has the format that saveValue wrote, which is either "0" or numbers 1 to
		// 9 each followed by a comma.
		smstype = ConfigTools.getConfigValue("devSMSStatus", "0");
		if (smstype.equals("0") || smstype.equals(""))
			return;
		// split drops trailing empty strings, so "1,3," yields ["1","3"]. A stored number n
		// restores slot n - 1, numbers outside 1 to 9 are skipped, and a non-numeric entry makes
		// parseInt throw.
		String[] smsarray = smstype.split(",");
		for (int i = 0; i < smsarray.length; i++) {
			int num = Integer.parseInt(smsarray[i]);
			switch (num) {
			case 1:
				Init_Changge_check_background(0, yichang_yidong_checkbox);
				break;
			case 2:
				Init_Changge_check_background(1, yichang_zhendong_checkbox);
				break;
			case 3:
				Init_Changge_check_background(2, sos_alarm_checkbox);
				break;
			case 4:
				Init_Changge_check_background(3, fangdao_alarm_checkbox);
				break;
			case 5:
				Init_Changge_check_background(4, diaodian_alarm_checkbox);
				break;
			case 6:
				Init_Changge_check_background(5, didianya_alarm_checkbox);
				break;
			case 7:
				Init_Changge_check_background(6, caosu_alarm_checkbox);
				break;
			case 8:
				Init_Changge_check_background(7, weilan_alarm_checkbox);
				break;
			case 9:
				Init_Changge_check_background(8, tingche_alarm_checkbox);
				break;
			}
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Position 0 is the placeholder row, so list position p maps to carCodeArray[p - 1].
		if (parent.getId() == R.id.spCarList) {
			if (position != 0) {
				selectCarId = carCodeArray[position - 1];
			} else {
				selectCarId = null;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Returns true for every state, so a send click always reaches sendInfo.
	 */
	private boolean checkVoiceData() {
		return true;
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnSend) {// 提交设置
			if (checkVoiceData()) {
				sendInfo();
			}
		} else if (id == R.id.btnTitleLeft) {// 返回
			this.finish();
		} else if (id == R.id.spCarList) {// 选择车辆
			showCarSelectDialog();
		}
		// Runs after the if chain for every click; the title, send and car ids match no case here.
		switch (v.getId()) {
		case R.id.all_alarm_checkbox:
			// The first call updates the all-alarms box itself. The second call sets all nine
			// boxes from its new state, and their argument order must stay slot 0 to 8 because the
			// multi-box path uses each box's position as its slot.
			Changge_check_background(9, all_alarm_checkbox);
			Changge_check_background(9, yichang_yidong_checkbox,
					yichang_zhendong_checkbox, sos_alarm_checkbox,
					fangdao_alarm_checkbox, diaodian_alarm_checkbox,
					didianya_alarm_checkbox, caosu_alarm_checkbox,
					weilan_alarm_checkbox, tingche_alarm_checkbox);
			break;
		case R.id.yichang_yidong_checkbox:
			Changge_check_background(0, yichang_yidong_checkbox);
			break;
		case R.id.yichang_zhendong_checkbox:
			Changge_check_background(1, yichang_zhendong_checkbox);
			break;
		case R.id.sos_alarm_checkbox:
			Changge_check_background(2, sos_alarm_checkbox);
			break;
		case R.id.fangdao_alarm_checkbox:
			Changge_check_background(3, fangdao_alarm_checkbox);
			break;
		case R.id.diaodian_alarm_checkbox:
			Changge_check_background(4, diaodian_alarm_checkbox);
			break;
		case R.id.didianya_alarm_checkbox:
			Changge_check_background(5, didianya_alarm_checkbox);
			break;
		case R.id.caosu_alarm_checkbox:
			Changge_check_background(6, caosu_alarm_checkbox);
			break;
		case R.id.weilan_alarm_checkbox:
			Changge_check_background(7, weilan_alarm_checkbox);
			break;
		case R.id.tingche_alarm_checkbox:
			Changge_check_background(8, tingche_alarm_checkbox);
			break;
		}

	}

	/**
	 * 选择车辆
	 */
	public void showCarSelectDialog() {
		// Checks the app's car list rather than the arrays built by setSPData.
		if (app.getList() != null && app.getList().size() != 0) {
			dialogCarSelect = new SingleSelectionDialog.Builder(this)
					.setTitle(
							getResources().getString(R.string.select_car1))
					.setSingleChoiceItems(carNameArray, 0,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// which indexes the arrays directly, with no placeholder
									// offset as in onItemSelected.
									selectCarId = carCodeArray[which];
									spCarList.setText(carNameArray[which]);
									dialogCarSelect.dismiss();
								}

							}).create();
			dialogCarSelect.show();

		} else {
			DialogUtil.toast(
					DuanXinSetingActivity.this,
					getResources().getString(
							R.string.car_list_null));
		}
	}

	// 报警短信勾选状态切换（index 为 9 时表示全选）
	public void Changge_check_background(
			int index, CheckBox... checkbox) {
		// A CheckBox flips its checked state before its click listener runs, so isChecked here is
		// already the new state.
		if (checkbox.length == 1) {
			if (checkbox[0].isChecked()) {
				smstype = "";
				checkbox[0]
						.setButtonDrawable(R.drawable.lan_gou_san);
				// With eight alarms already ticked, ticking the ninth brings this to 9 and also
				// ticks the all-alarms box.
				secltor_n++;
				if (secltor_n == 9) {
					all_alarm_checkbox
							.setButtonDrawable(R.drawable.lan_gou_san);
					all_alarm_checkbox.setChecked(true);
				}
				if (index != 9)
					bao_jing_duan_xin_data[index] = index + 1;

			} else {
				smstype = "0";
				secltor_n--;
				checkbox[0]
						.setButtonDrawable(R.drawable.hui_gou_san);
				all_alarm_checkbox
						.setButtonDrawable(R.drawable.hui_gou_san);
				all_alarm_checkbox.setChecked(false);
				if (index != 9)
					bao_jing_duan_xin_data[index] = 0;
				else
					for (int j = 0; j < bao_jing_duan_xin_data.length; j++) {
						bao_jing_duan_xin_data[j] = 0;
					}
			}
		} else
			for (int i = 0; i < checkbox.length; i++) {

				// When the all-alarms box is checked, every slot is filled and the count is set to
				// 9; when it is unchecked, every slot is cleared and the count is set to 0.
				if (all_alarm_checkbox.isChecked()) {
					checkbox[i].setChecked(true);
					checkbox[i]
							.setButtonDrawable(R.drawable.lan_gou_san);
					secltor_n = 9;
					bao_jing_duan_xin_data[i] = i + 1;
					smstype = "";
				} else {
					secltor_n = 0;
					checkbox[i].setChecked(false);
					checkbox[i]
							.setButtonDrawable(R.drawable.hui_gou_san);
					bao_jing_duan_xin_data[i] = 0;
					smstype = "0";
				}
			}
		// smstype is "0" when nothing is selected. Otherwise it is the nonzero slot values joined
		// with a trailing comma; for example, slots 0 and 2 set give "1,3,".
		smstype = "";
		for (int i = 0; i < bao_jing_duan_xin_data.length; i++) {
			if (bao_jing_duan_xin_data[i] != 0)
				smstype += bao_jing_duan_xin_data[i] + ",";
		}
		if (smstype.equals(""))
			smstype = "0";

	}

	/**
	 * 加载报警短信全选 CheckBox
	 * 
	 * @param index
	 * @param checkbox
	 */
	public void Init_Changge_check_background(
			int index, CheckBox... checkbox) {
		// Restores one saved alarm at startup by checking it and setting its icon, counter and slot. This happens
		// only if the box is not already checked, so a repeated entry is counted once.
		if (checkbox.length == 1)
			if (!checkbox[0].isChecked()) {
				smstype = "";
				checkbox[0].setChecked(true);
				checkbox[0]
						.setButtonDrawable(R.drawable.lan_gou_san);
				secltor_n++;
				if (secltor_n == 9) {
					all_alarm_checkbox
							.setButtonDrawable(R.drawable.lan_gou_san);
					all_alarm_checkbox.setChecked(true);
				}
				if (index != 9)
					bao_jing_duan_xin_data[index] = index + 1;

			}
		// After the early return in initViews smstype is never "0" here, so this rejoins the
		// slots; restoring "1,3," leaves slots 0 and 2 set and gives "1,3," again.
		if (!smstype.equals("0")) {
			smstype = "";
			for (int i = 0; i < bao_jing_duan_xin_data.length; i++) {
				if (bao_jing_duan_xin_data[i] != 0)
					smstype += bao_jing_duan_xin_data[i] + ",";
			}
		}

	}

	/**
	 * 提交短信报警设置
	 * 
	 */
	private void sendInfo() {
		// An empty selection is sent as "0". The request goes out only when the chosen vehicle id,
		// or Constants.CAR_ID if none was chosen, is non-empty; otherwise the user is asked to
		// select a car.
		if (smstype.equals(""))
			smstype = "0";

		// Sends the selection string as it stands, trailing comma included, with the stored token.
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "SetDevAlarmCondition");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		String devId = selectCarId != null ? selectCarId : Constants.CAR_ID;
		req.put("dev_id", devId);
		req.put("sms_type", smstype);
		if (!devId.equals("")) {
			JSONObject json1 = new JSONObject(req);
			doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
			Log.e(TAG, "json1" + json1.toString());
		} else {
			DialogUtil.toast(this, getResources().getString(R.string.select_car1));
		}
	}

	/**
	 * 以 POST 方式发送 JSON 请求
	 * 
	 * @param url
	 * @param json
	 */
	private void doJsonObjectRequest(String url, JSONObject json) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, json,
				DuanXinSetingActivity.this,
				DuanXinSetingActivity.this);
		// Sets a 20-second timeout with zero retries (backoff multiplier 1), so a timeout goes
		// straight to onErrorResponse.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
				20000, 0, 1.0f));
		// Tags the request with TAG, so Volley's cancelAll(TAG) can cancel it.
		jsonObjectRequest.setTag(TAG);
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * Builds the parallel name and id arrays from the car list. A null list leaves both arrays
	 * unset.
	 */
	public void setSPData(List<CarItem> list) {
		if (list != null) {
			int num = list.size();
			carNameArray = new String[num];
			carCodeArray = new String[num];
			if (num > 0)
				carNameArray[0] = getResources().getString(
						R.string.select_car);
			for (int i = 0; i < num; i++) {
				carNameArray[i] = list.get(i)
						.getDev_car_number();
				carCodeArray[i] = list.get(i).getDev_id();
			}
		}
	}

	@Override
	public void uiCall(Object... params) {
		// Only route code 0 is handled. A code of 1 with a message other than "0" counts as
		// success, and any other code shows the server's message as is.
		if (params[0] != null) {
			MSG obj = (MSG) params[0];
			if (obj.getRouteCode() == 0) {
				if (obj.getCode() == 1) {
					// 请求成功
					// 获取返回状态码
					if (!obj.getMsg().equals("0")) {
						DialogUtil.toast(this,
								getString(R.string.response_device_success));
					} else {
						DialogUtil.toast(this, getString(R.string.Submission_failure));
					}

				} else {// 失败
					DialogUtil.toast(this, obj.getMsg());
				}
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// 提交失败
		DialogUtil.toast(
				DuanXinSetingActivity.this,
				getResources().getString(
						R.string.response_send_fail));
	}

	@Override
	public void onResponse(JSONObject response) {
		// Replies are told apart by "func". status_code "0" is the success path for both the
		// submit and the poll.
		Log.e(TAG, "onResponse:" + response.toString());
		try {
			String status_code = String.valueOf(response
					.get("status_code"));
			String fun_str = String.valueOf(response.get("func"));
			if (status_code.equals("0")) {
				if (fun_str.equals("SetDevAlarmCondition")) {
					// get throws when the key is absent, and the catch below then swallows it, so
					// no polling starts.
					cmd_index = String.valueOf(response
							.get("cmd_index"));
					// Clearing any earlier dialog and pending poll first means a second submit
					// leaves one loop and one dialog.
					closeProgressDialog();
					query_handler.removeCallbacks(cmd_index_runnable);
					query_count = 0;
					progressDialog = ProgressDialog
							.show(DuanXinSetingActivity.this,
									getResources().getString(
											R.string.wating_text),
									getResources().getString(
											R.string.Send_data), false);
					// Cancelling only hides the dialog; polling goes on until a result or the
					// timeout.
					progressDialog.setCancelable(true);
					// post runs the first query at once, and the runnable then schedules the
					// following ones itself.
					query_handler.post(cmd_index_runnable);
					DialogUtil.toast(
							DuanXinSetingActivity.this,
							getResources().getString(
									R.string.SMS_settings)
									+ getResources()
											.getString(
													R.string.response_send_success));
				} else if (fun_str.equals("query_operator_result")) {

					String liststr = response.getString("data");
					Type type = new TypeToken<ArrayList<OperationResponse>>() {
					}.getType();
					ArrayList<OperationResponse> response_struct_list = gson
							.fromJson(liststr, type);
					// Only the first entry is read; an empty list throws and is swallowed by the
					// catch, and polling continues.
					OperationResponse item = response_struct_list.get(0);
					// "1" means the command is still running: nothing changes, and the already
					// scheduled poll asks again.
					if (item.getCmd_result().equals("1")) {
						return;
					} else {
						if (item.getCmd_result().equals("2")) { // 2：指令运行成功
							query_count = 0;
							query_handler.removeCallbacks(cmd_index_runnable);
							closeProgressDialog();
							DialogUtil
									.toast(
											DuanXinSetingActivity.this,
											getResources().getString(
													R.string.SMS_settings)
													+ getResources()
															.getString(
																	R.string.suc_str));
							// The selection is persisted only after the device reports success, so
							// the next start restores a confirmed state.
							saveValue();
						} else if (item.getCmd_result().equals("3")) { // 3：指令运行结束 运行失败
							query_count = 0;
							query_handler.removeCallbacks(cmd_index_runnable);
							closeProgressDialog();
							DialogUtil
									.toast(
											DuanXinSetingActivity.this,
											getResources().getString(
													R.string.SMS_settings)
													+ getResources()
															.getString(
																	R.string.fail_str));
						}
					}

				}
			} else { // 0：执行错误
				// A failed poll stops the loop, while a failed submit only shows the send-failure
				// toast.
				if (fun_str.equals("query_operator_result")) {
					query_count = 0;
					query_handler.removeCallbacks(cmd_index_runnable);
					closeProgressDialog();
					DialogUtil
							.toast(
									DuanXinSetingActivity.this,
									getResources().getString(
											R.string.SMS_settings)
											+ getResources()
													.getString(
															R.string.fail_str));
				} else {
					DialogUtil.toast(
							DuanXinSetingActivity.this,
							getResources().getString(
									R.string.response_send_fail));
				}
			}

		} catch (Exception e1) {
			// Any parse failure is only logged. A poll loop in progress keeps running until a
			// result or the timeout.
			e1.printStackTrace();
		}
	}

	/**
	 * 保存提交成功的值
	 */
	public void saveValue() {
		// Writes the string that initViews splits on the next start.
		ConfigTools.setConfigValue("devSMSStatus", smstype);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending poll stops the loop, so no further queries are sent once the
		// activity is destroyed.
		query_handler.removeCallbacks(cmd_index_runnable); // 关闭查询定时器
		closeProgressDialog();
	}

	/**
	 * 循环查询指令运行状态
	 */
	Runnable cmd_index_runnable = new Runnable() {
		public void run() {
			// Rescheduling comes first, so the loop keeps its two-second pace. Run k happens about
			// 2(k - 1) seconds after the submit reply, and the count first exceeds QURY_TIME on
			// run QURY_TIME + 1, about 2 × QURY_TIME seconds in.
			query_handler.postDelayed(cmd_index_runnable, 2000);
			query_count++;
			query_operator_result(cmd_index);

			// 执行成功或失败在收到服务器响应后处理，此处只处理超时。
			if (query_count > Constants.QURY_TIME) { // 超时
				// The flag is handled by Update_Handler, which removes the poll this run already
				// scheduled.
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("Fail_Message", 1);
				msg.setData(b);
				Update_Handler.sendMessage(msg);
			}
		}
	};

	/**
	 * 查询指令执行情况
	 */
	private void query_operator_result(String cmd_index) {
		// Its reply comes back to onResponse with func "query_operator_result".
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("func", "query_operator_result");
		req.put("token", ConfigTools.getConfigValue("token", "0"));
		req.put("cmd_index", cmd_index);

		JSONObject json1 = new JSONObject(req);
		doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
	}

	public void closeProgressDialog() {
		// Safe to call before any dialog has been shown, because the null check skips the dismiss.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 处理查询超时消息：停止轮询、关闭进度框并提示。
	 */
	class Update_Handler extends Handler {
		/**
		 * Declared as an inner class so that it can reset query_count, close the dialog and stop
		 * query_handler on this activity.
		 */
		private Activity context;

		public Update_Handler() {

		}

		public Update_Handler(Activity context) {
			this.context = context;
		}

		// 当有消息发送出来的时候就执行Handler的这个方法
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only messages whose Bundle holds Fail_Message = 1 are acted on; any other message is
			// ignored.
			if (msg.getData().getInt("Fail_Message") == 1) {
				query_count = 0;
				closeProgressDialog();
				query_handler.removeCallbacks(cmd_index_runnable);
				DialogUtil
						.toast(
								context,
								getResources().getString(
										R.string.SMS_settings)
										+ getResources()
												.getString(
														R.string.time_out_str));
			}
		}
	}

}
