/*
 * Lets the logged-in user change the account password. The entered fields are checked locally
 * against the password saved in ConfigTools, and a modify_password request is then posted to the
 * server. checkUp runs the field rules in a fixed order and shows a toast for the first rule that
 * fails. Only when every rule passes does sendInfo build the JSON body that doJsonObjectRequest
 * queues on the app-wide Volley queue. onResponse or onErrorResponse then reports the outcome, and
 * on success the new password is saved back to the configuration.
 */
package com.app.obd.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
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
import com.app.obd.utils.StringUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordUpdateActivity extends BaseActivity implements Response.Listener<JSONObject> ,View.OnClickListener,
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,Response.ErrorListener {

    private final static String TAG = PasswordUpdateActivity.class.getSimpleName();

    private Button btnSend;
    private EditText old_edtext,new_edtext,agin_new_edtext;
    public RequestQueue mQueue;
    private String selectCarId;
    private String selectCarName;
    /**
     * Fixed initial value.
     */
    private String selectSpeed = "0";
    private String oldtext = "",newtext = "",aginnewtext = "";
    private TextView tvTotalMile;
    private TableRow trTotalMile;
    private Dialog resultDialog;
    private String username = "";
	private String password = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_update);
        // Runs before initViews, which reads the saved username and password through ConfigTools.
        ConfigTools.getSharedPreferences(this);
        app = (TjbApp) getApplicationContext();
        mQueue = TjbApp.requestQueue;
        initViews();
    }

    private void initViews() {
        btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
        btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
        btnTitleLeft.setVisibility(View.VISIBLE);
        btnTitleLeft.setOnClickListener(this);
        btnTitleRight.setVisibility(View.INVISIBLE);
        tvTitleText = (TextView) findViewById(R.id.tvTitleText);
        tvTitleText.setText(getString(R.string.Password_change));
        
        btnSend = (Button) findViewById(R.id.btnSend);
        old_edtext = (EditText) findViewById(R.id.old_password);
        new_edtext = (EditText) findViewById(R.id.new_password);
        agin_new_edtext = (EditText) findViewById(R.id.agin_new_password);
        btnSend.setOnClickListener(this);
        
        tvTotalMile = (TextView) findViewById(R.id.tvTotalMile);
        trTotalMile = (TableRow) findViewById(R.id.trTotalMile);
    	
        // The saved password becomes the reference that the typed old password must match in
        // checkUp.
        username = ConfigTools.getConfigValue("username", "");
		password = ConfigTools.getConfigValue("password", "");

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSend) {
            checkUp();
        } else if (id == R.id.btnTitleLeft) {
            finish();
        }
    }
    /**
     * Validation order: old password non-empty, old password equal to the saved one, new password
     * non-empty, new password not "000000", new password at least 6 characters, confirmation equal
     * to the new password. For example, a correct old password with the new password "12345" stops
     * at the length rule, while "123456" typed twice reaches sendInfo. All inputs are trimmed
     * first.
     */
    public  void checkUp() {
    	oldtext = old_edtext.getText().toString().trim();
    	newtext = new_edtext.getText().toString().trim();
    	aginnewtext = agin_new_edtext.getText().toString().trim();
		if (!oldtext.equals("")) {
			if (oldtext.equals(password)) 
			{
				if (!newtext.equals("")) {
					if (newtext.equals("000000"))
					{
						DialogUtil.toast(this, getString(R.string.Password_toast1));
					} else if (newtext.length()<6) 
					{
						DialogUtil.toast(this, getString(R.string.Password_toast6));
					}
					else {
							if (newtext.equals(aginnewtext))
							{
								sendInfo();
							} else {
								DialogUtil.toast(this,getString(R.string.Password_toast2));
							}

						}
				} else {
					DialogUtil.toast(this, getString(R.string.Password_toast3));
				}
			} else {
				DialogUtil.toast(this, getString(R.string.Password_toast4));
			}
		} else {
			DialogUtil.toast(this, getString(R.string.Password_toast5));
		}

	}
    /**
     * Sends the saved password as old_password, which equals the typed one after checkUp.
     * aginnewtext equals newtext at this point. The token defaults to "0" when none is saved.
     */
    private void sendInfo() {
    	
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("func", "modify_password");
        req.put("token", ConfigTools.getConfigValue("token", "0"));
        req.put("old_password", password);
        req.put("new_password", aginnewtext);
        
        JSONObject json = new JSONObject(req);

        doJsonObjectRequest(Constants.NEW_SERVER_URI, json);
    }


    private boolean checkData() {
        boolean result = true;
        if (StringUtil.isEmpty(selectCarId)) {
            result = false;
            DialogUtil.toast(this, getString(R.string.select_car1));
        } else {
            result = true;
        }
        return result;
    }


    private void doJsonObjectRequest(String u, JSONObject params) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, u, params, this,this);
        // 20-second timeout, no retries, backoff multiplier 1.0, so a failed request goes straight
        // to onErrorResponse.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
        // The tag groups this request with others that share the same tag, so
        // RequestQueue.cancelAll can drop them together.
        jsonObjectRequest.setTag(LoginControl.class.getSimpleName());
        mQueue.add(jsonObjectRequest);

    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
	}


	@Override
	public void onErrorResponse(VolleyError error) {
		// Covers network errors, timeouts and error HTTP statuses, which Volley reports here
		// instead of calling onResponse.
		DialogUtil.toast(this, getString(R.string.Submission_failure));
	}


	@Override
	public void onResponse(JSONObject response) {
		try {
		// String.valueOf accepts both a numeric 0 and the string "0" from the server. A missing
		// status_code throws JSONException, which is only printed, so no toast appears in that
		// case.
		if (String.valueOf(response.get("status_code"))
				.equals("0")) {
			
			// Later password changes compare against this saved value.
			ConfigTools.setConfigValue("password", aginnewtext);
			DialogUtil.toast(this, getString(R.string.Password_suc));
		}else {
			DialogUtil.toast(this, getString(R.string.Password_fail));
		}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
