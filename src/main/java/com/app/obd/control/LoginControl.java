/*
 * Sends a login request through Volley and turns the reply into a Command posted to
 * MessageManager: id 10000 on success, or 10001 with a message on failure. Login records the user
 * name, builds a JSON body that includes the device code and queues it. The queue then calls
 * onResponse or onErrorResponse on this object. Success also stores the token and user id in
 * Constants and config and replaces TjbApp.userEntry. uiCall is a separate path that parses an MSG
 * result carrying a LoginModel list.
 */
package com.app.obd.control;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.generations.R;
import com.app.obd.generations.UiCallBack;
import com.app.obd.messagequeue.Command;
import com.app.obd.messagequeue.MessageManager;
import com.app.obd.mode.UserEntrySet;
import com.app.obd.model.LoginModel;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.MSG;
import com.app.obd.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginControl implements UiCallBack,
        Response.Listener<JSONObject>, Response.ErrorListener {
    private static final String TAG = LoginControl.class.getSimpleName();
    public TjbApp app;
    public Context mContext;
    public RequestQueue mQueue;
    /**
     * Set by Login so that onResponse can copy it into the user entry.
     */
    private String userName;
    private String psw;
    private String deviceId = "";
    Gson gson = new Gson();

    public LoginControl(Context con) {
        mContext = con;
        app = (TjbApp) mContext.getApplicationContext();
        mQueue = TjbApp.requestQueue;
        // The device code is cached in config. On first run it is empty, so the MAC from
        // Utils.getMac is stored and reused on later runs.
        deviceId =  ConfigTools.getConfigValue("deviceId","");
        if ("".equals(deviceId)) {
            deviceId = Utils.getMac(mContext);
        	ConfigTools.setConfigValue("deviceId", deviceId);
        }
    }

    /**
     * The request goes out asynchronously, so results arrive only through the Command posted by
     * the response handlers.
     */
    public void Login(String user, String psw) {
        this.userName = user;
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("func", "user_login");
        req.put("user_name", user);
        req.put("password", psw);
        req.put("un_code", deviceId);
        Log.e("deviceId", "deviceId: " + ConfigTools.getConfigValue("deviceId",""));
        JSONObject json1 = new JSONObject(req);
        doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
    }

    @Override
    public void uiCall(Object... params) {
        // Only params[0] is read, and it must be an MSG; a null first element posts nothing.
        if (params[0] != null) {
            MSG obj = (MSG) params[0];
            Log.e(TAG, "getRouteCode:" + obj.getRouteCode()
                    + ",getMsg:" + obj.getMsg());
            Command cmd = new Command();
            // Code 1 with msg "0" means failure. Any other msg under code 1 is parsed as a JSON
            // array, and its first LoginModel becomes the command data.
            if (obj.getCode() == 1) {
                if (obj.getMsg().equals("0")) {
                    DialogUtil.toast(mContext,
                            mContext.getString(R.string.Login_toast1));
                    cmd.setCommandId(10001);
                    cmd.setCommandData(mContext
                            .getString(R.string.Login_toast1));
                } else {
                    try {
                        // Only JsonSyntaxException is caught, so an empty array makes get(0) throw
                        // out of this method.
                        Type type = new TypeToken<ArrayList<LoginModel>>() {
                        }.getType();
                        ArrayList<LoginModel> list = gson
                                .fromJson(obj.getMsg(), type);
						LoginModel m = ((ArrayList<LoginModel>) gson
								.fromJson(obj.getMsg(), type)).get(0);
						cmd.setCommandId(10000);
                        cmd.setCommandData(m);
                        
                    } catch (JsonSyntaxException e) {
                        cmd.setCommandId(10001);
    					cmd.setCommandData(mContext
    							.getString(R.string.Login_toast2));
                    }
                }
            } else {
            	cmd.setCommandId(10001);
                cmd.setCommandData(obj.getMsg());
            }

            MessageManager.postMessage(cmd);
        }
    }

    private void doJsonObjectRequest(String url, JSONObject json) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, json, this, this);
        // Sets a 20-second timeout, zero retries and a backoff multiplier of 1.0, so a slow server
        // gives one error callback and no resend.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20 * 1000, 0, 1.0f));
        // The tag lets pending login requests be cancelled from the queue by this class name.
        jsonObjectRequest.setTag(LoginControl.class.getSimpleName());
        mQueue.add(jsonObjectRequest);
    }

    /**
     * 异常处理
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(TAG, "JSONObject error..." + error.toString());
        DialogUtil.toast(mContext,
                mContext.getString(R.string.Login_toast2));

        // Network failures, timeouts included, end with the same generic failure message used for
        // unreadable replies.
        Command cmd = new Command();
        cmd.setCommandId(10001);
        cmd.setCommandData(mContext.getString(R.string.Login_toast2));
        MessageManager.postMessage(cmd);
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.e(TAG, "JSONObject...");
        Command cmd = new Command();
        try {
            // status_code is read as a string, so numeric and text values compare alike: 0 and "0"
            // both match.
            String status_code = String.valueOf(response.get("status_code"));
            if (status_code.equals("0")) {
                // No command data is set on success; the status code and TjbApp.userEntry carry
                // the result.
                cmd.setCommandId(10000);
                // Token and id are saved before the user fields are parsed, so they persist even
                // when a later field is missing.
                Constants.token_string = String.valueOf(response.get("token"));
    			ConfigTools.setConfigValue("token", Constants.token_string);
                Constants.usernameId = String.valueOf(response.get("id"));
                ConfigTools.setConfigValue("loginusinid", Constants.usernameId);
                UserEntrySet userEntry = new UserEntrySet();
                // If any of these fields is missing, a JSONException skips the rest. The command
                // is then posted as 10001, and TjbApp.userEntry is left as it was.
                userEntry.setId(response.getInt("id"));
                userEntry.setFullname(response.getString("fullname"));
                userEntry.setSex(response.getInt("sex"));
                userEntry.setEmail(response.getString("email"));
                userEntry.setPhone(response.getString("phone"));
                userEntry.setName(userName);
                cmd.setStatusCode(status_code);
                TjbApp.userEntry = userEntry;
            } else if (status_code.equals("1")) {
                DialogUtil.toast(mContext,
                        mContext.getString(R.string.Login_toast1));
                cmd.setCommandId(10001);
                cmd.setCommandData(mContext
                        .getString(R.string.Login_toast1));
            } else if (status_code.equals("8")) {
				DialogUtil.toast(mContext,
						mContext.getString(R.string.Login_toast3));
				cmd.setCommandId(10001);
				cmd.setCommandData(mContext
						.getString(R.string.Login_toast3));
			} else {
                DialogUtil.toast(mContext,
                        mContext.getString(R.string.Login_toast2));
                cmd.setCommandId(10001);
                cmd.setCommandData(mContext
                        .getString(R.string.Login_toast2));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            cmd.setCommandId(10001);
            cmd.setCommandData(mContext
                    .getString(R.string.Login_toast2));
        }
        // Posted even after a JSONException, which carries 10001 with the generic message.
        MessageManager.postMessage(cmd);
    }
}
