/*
 * Lets the user edit one vehicle's details and save them to the server. The brand, model and year
 * spinners fill in a chain. Brand names come from the app's cached CarBrand list. Picking a brand
 * sends query_car_models, and its reply fills the model spinner. Picking a model then sends
 * query_car_year, and that reply fills the year spinner. Every request posts through
 * doJsonObjectRequest, and each reply comes back to onResponse, which branches on the reply's
 * "func" field. The confirm button sends modify_Additional for the static select_id and then the
 * owner phone as the device's master number.
 */
package com.app.obd.generations;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.obd.app.TjbApp;
import com.app.obd.control.LoginControl;
import com.app.obd.model.CarDetail;
import com.app.obd.utils.ConfigTools;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;
import com.app.obd.utils.EntityFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarInfoActivity extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener, View.OnClickListener {
    private static final String TAG = CarInfoActivity.class.getSimpleName();
    private EditText et_car_num, et_car_owner, et_car_ownerPhone, et_dev_simnum;
    private Spinner sp_car_brands, sp_car_models, sp_car_outputTime;
    private TextView btn_ok;
    private TextView text_dev_SN;

    private ImageView main_image_back;
    /**
     * Device id used as dev_id in both save requests; this class only reads it, and an empty value
     * skips the modify_Additional request.
     */
    public static String select_id = "";
    private int edit = 0;
    /**
     * CarDetail taken from the intent extra "car_detail"; spinner selections write brand and model
     * into it, and EntityFactory.setObject2UI copies it onto the views under llparent.
     */
    public CarDetail item;
    public TjbApp app;
    public RequestQueue mQueue;
    private LinearLayout llparent;
    /**
     * Hold the id found by the most recent name lookup, and keep their previous value when no name
     * matches.
     */
    private String mBrand_id, mModel_id;
    private ArrayList<CarBrand> mCarBrandList = null;
    /**
     * Set by each query_car_models reply; query_CarYears searches it by model name.
     */
    private ArrayList<CarModels> mCarCarModelsList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_detail_layout);
        ConfigTools.getSharedPreferences(this);
        app = (TjbApp) this.getApplicationContext();
        // Shared static Volley queue from the application class, so requests outlive nothing
        // beyond the app's own queue.
        mQueue = TjbApp.requestQueue;
        mCarBrandList = app.getCarBrandList();
        item = (CarDetail) this.getIntent().getSerializableExtra("car_detail");
        // Must run before the nick_string check below, which writes into et_car_owner.
        initViews();
        Log.e("nick", "2Constants.nick_string = "+Constants.nick_string);
        // A non-empty nick_string overrides the owner name in both the field and item, so the
        // later setObject2UI call does not put the old owner back.
        if(!TextUtils.isEmpty(Constants.nick_string)){
            Log.e("nick", "3333333333333="+Constants.nick_string);
            et_car_owner.setText(Constants.nick_string);
            item.setCar_owner(Constants.nick_string);
        }
        EntityFactory.setObject2UI(llparent, item, this);
        Carlist.isCarinof = true;
    }

    private void initViews() {
        btn_ok = (TextView) findViewById(R.id.main_image_edit);
        // The header's edit view doubles as the confirm button; onClick matches it by the id
        // main_image_edit.
        btn_ok.setText(R.string.que_ding);
        main_image_back = (ImageView) findViewById(R.id.main_image_back);
        btn_ok.setOnClickListener(this);
        main_image_back.setOnClickListener(this);
        et_car_owner = (EditText) findViewById(R.id.et_car_owner);
        sp_car_brands = (Spinner) findViewById(R.id.sp_car_brands);
        sp_car_models = (Spinner) findViewById(R.id.sp_car_models);
        sp_car_outputTime = (Spinner) findViewById(R.id.sp_car_outputTime);
        et_car_ownerPhone = (EditText) findViewById(R.id.et_car_ownerPhone);
        et_car_num = (EditText) findViewById(R.id.et_car_num);
        et_dev_simnum = (EditText) findViewById(R.id.et_dev_simnum);
        llparent = (LinearLayout) findViewById(R.id.parent);
        sp_car_brands.setBackgroundResource(R.drawable.spinnerbg);
        sp_car_models.setBackgroundResource(R.drawable.spinnerbg);
        sp_car_outputTime.setBackgroundResource(R.drawable.spinnerbg);
        et_car_ownerPhone.setBackgroundResource(R.drawable.edittextbg);
        et_car_num.setBackgroundResource(R.drawable.edittextbg);
        et_dev_simnum.setBackgroundResource(R.drawable.edittextbg);
        sp_car_brands.setFocusable(true);
        sp_car_brands.setEnabled(true);
        sp_car_models.setFocusable(true);
        sp_car_models.setEnabled(true);
        sp_car_outputTime.setFocusable(true);
        sp_car_outputTime.setEnabled(true);
        et_car_ownerPhone.setFocusable(true);
        et_car_num.setFocusable(true);
        et_dev_simnum.setFocusable(true);
        et_car_ownerPhone.setFocusableInTouchMode(true);
        et_car_num.setFocusableInTouchMode(true);
        et_dev_simnum.setFocusableInTouchMode(true);
        // Brands go first, then the models for the stored brand are requested so the model spinner
        // is filled before the user picks anything.
        setCarBrands();
        query_CarModels(item.getCar_brands());
    }

    /**
     * Does nothing when the app has no cached brand list, leaving the brand spinner empty.
     */
    void setCarBrands() {
        if (mCarBrandList != null) {
            ArrayList<String> car_brands = new ArrayList<String>();
            for (int i = 0; i < mCarBrandList.size(); i++) {
                String brands = mCarBrandList.get(i).getCarBrands();
                // The cache can hold one brand more than once, so names are de-duplicated in
                // first-seen order; for example, entries A, A, B give the choices A, B.
                if (!car_brands.contains(brands)) {
                    car_brands.add(brands);
                }
            }
            ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, car_brands);
            _Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_car_brands.setAdapter(_Adapter);
            // Android also reports a spinner's initial selection, so this listener runs once after
            // the adapter is set, without a tap.
            sp_car_brands.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    if (view != null) {
                        ((TextView) view).setTextColor(Color.GRAY);
                    }
                    // The chosen name is written to item, and the model lookup starts again for
                    // the new brand.
                    item.setCar_brands(_Adapter.getItem(position));
                    query_CarModels(_Adapter.getItem(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /** 获取车型 */
    private void query_car_models(String brand_id) {
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("func", "query_car_models");
        req.put("brand_id", brand_id);
        // The stored session token is sent, or "0" when none is stored.
        req.put("token", ConfigTools.getConfigValue("token", "0"));
        JSONObject json1 = new JSONObject(req);
        // The reply arrives in onResponse under func "query_car_models", where it fills the model
        // spinner.
        doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
        Log.e(TAG, "json1" + forLog(json1));
    }

    void query_CarModels(String brands) {
        // Linear search that stops at the first brand whose name matches exactly.
        for (int i = 0; i < mCarBrandList.size(); i++) {
            if (mCarBrandList.get(i).getCarBrands().equals(brands)) {
                mBrand_id = mCarBrandList.get(i).getbrand_id();
                break;
            }
        }
        query_car_models(mBrand_id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_image_back:
                finish();
                break;
            case R.id.main_image_edit:
                String car_brands = "";
                String car_models = "";
                String car_outputTime = "";
                // getSelectedView is null while a spinner has no entries, so that field is sent as
                // an empty string.
                if (sp_car_brands.getSelectedView() != null) {
                    car_brands = ((TextView) sp_car_brands.getSelectedView()).getText().toString().trim();
                }

                if (sp_car_models.getSelectedView() != null) {
                    car_models = ((TextView) sp_car_models.getSelectedView()).getText().toString().trim();
                }

                if (sp_car_outputTime.getSelectedView() != null) {
                    car_outputTime = ((TextView) sp_car_outputTime.getSelectedView()).getText().toString().trim();
                }
                String car_ownerPhone = et_car_ownerPhone.getText().toString().trim();
                String car_simPhone = et_dev_simnum.getText().toString().trim();
                String car_num = et_car_num.getText().toString().trim();
                // Phone and plate are trimmed above; the spinner values are the text shown in the
                // selected view.
                JSONArray car_detail = get_JSONObject(car_brands, car_models, car_outputTime, car_ownerPhone, car_simPhone, car_num);
                SaveInfo(car_detail);
                break;
        }
    }

    public void AddDevice(String IMEI, String zip_code) {
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("func", "binding_device");
        req.put("token", ConfigTools.getConfigValue("token", "0"));
        req.put("IMEI", IMEI);
        req.put("zip_code", zip_code);
        // The binding request is only sent when IMEI is non-empty; a successful reply closes the
        // screen.
        if (!IMEI.equals("")) {
            JSONObject json1 = new JSONObject(req);
            Log.e(TAG, "binding_device:" + forLog(json1));
            doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
        }
    }

    /**
     * Wraps the six values in a one-element JSON array, the shape sent as "data" in
     * modify_Additional; any exception returns null instead.
     */
    public JSONArray get_JSONObject(String car_brands, String car_models, String car_outputTime, String car_ownerPhone, String car_simPhone, String car_num) {
        JSONObject jsonObj = new JSONObject();
        JSONArray array;
        try {
            array = new JSONArray();
            jsonObj = new JSONObject();
            jsonObj.put("car_brands", car_brands);
            jsonObj.put("car_models", car_models);
            jsonObj.put("car_outputTime", car_outputTime);
            jsonObj.put("car_ownerPhone", car_ownerPhone);
            jsonObj.put("car_simPhone", car_simPhone);
            jsonObj.put("car_num", car_num);
            array.put(jsonObj);
        } catch (Exception e) {
            array = null;
        }
        return array;
    }

    public void SaveInfo(JSONArray car_detail) {
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("func", "modify_Additional");
        req.put("token", ConfigTools.getConfigValue("token", "0"));
        req.put("dev_id", select_id);
        req.put("data", car_detail);
        // With no device id the modify request is skipped, but the master number below is still
        // sent.
        if (!select_id.equals("")) {
            JSONObject json1 = new JSONObject(req);
            Log.e(TAG, "modify_Additional:" + forLog(json1));
            doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
        }
        // The owner phone is sent as the device's master number (type 0) with the save, as on
        // the car detail screen.
        SetDevMasterAndSlaveNum();
    }

    private void doJsonObjectRequest(String url, JSONObject json1) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, json1, this, this);
        // One attempt with a 20 000 ms timeout: zero retries, and the backoff multiplier 1.0 has
        // nothing to scale.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        // Tagging lets every request from this path be cancelled together through the queue's
        // cancelAll with the same tag.
        jsonObjectRequest.setTag(LoginControl.class.getSimpleName());
        mQueue.add(jsonObjectRequest);
    }

    // Copy of a request for logging, with the session token left out
    private static String forLog(JSONObject json) {
        try {
            // Parsing the text yields a separate object, so removing the token does not change the
            // request that is actually sent.
            JSONObject copy = new JSONObject(json.toString());
            copy.remove("token");
            return copy.toString();
        } catch (JSONException e) {
            // Falls back to logging an empty string rather than failing the request.
            return "";
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Shown for any failed request, including the model and year lookups and the master number
        // sent with the save.
        DialogUtil.toast(this, this.getResources().getString(R.string.response_send_fail));
    }

    @Override
    public void onResponse(JSONObject message) {
        // The full reply is logged as received.
        Log.e(TAG, "onResponse:" + message.toString());
        try {
            // status_code is compared as text, so both the number 0 and the string "0" count as
            // success.
            if (String.valueOf(message.get("status_code")).equals("0")) {
                String fun_str = String.valueOf(message.get("func"));
                if (fun_str.equals("binding_device")) {
                    DialogUtil.toast(this, this.getResources().getString(R.string.add_suc));
                    finish();
                } else if (fun_str.equals("modify_Additional")) {
                    DialogUtil.toast(this, this.getResources().getString(R.string.vehicle_save_suc));
                    // The plate is stored in local config only when the edited device is the
                    // current one, matched by IMEI against Constants.Dev_SN.
                    if (item.getIMEI().equals(Constants.Dev_SN)) {
                        String car_num = et_car_num.getText().toString().trim();
                        ConfigTools.setConfigValue(Constants.car_number, car_num);
                    }
                    finish();
                } else if (fun_str.equals("query_car_models")) {
                    // The data array is turned back into JSON text so Gson can map each entry to
                    // CarModels by its field names.
                    String car_models = String.valueOf(message.get("data"));
                    // The anonymous TypeToken subclass keeps the generic element type that Gson
                    // needs to build an ArrayList of CarModels.
                    Type type = new TypeToken<ArrayList<CarModels>>() {
                    }.getType();
                    mCarCarModelsList = gson.fromJson(car_models, type);
                    ArrayList<String> models = new ArrayList<String>();
                    // 遍历数据
                    for (int i = 0; i < mCarCarModelsList.size(); i++) {
                        models.add(mCarCarModelsList.get(i).getModels());
                    }
                    final ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, models);
                    _Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_car_models.setAdapter(_Adapter);
                    sp_car_models.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (view != null) {
                                ((TextView) view).setTextColor(Color.GRAY);
                            }

                            // Choosing a model writes its name to item and requests the years for
                            // that model.
                            item.setCar_models(_Adapter.getItem(position));
                            query_CarYears(_Adapter.getItem(position));
                        }


                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // Re-applies item to the views now that the model spinner has entries.
                    EntityFactory.setObject2UI(llparent, item, this);
                } else if (fun_str.equals("query_car_year")) {
                    String car_year = String.valueOf(message.get("data"));
                    Type type = new TypeToken<ArrayList<CarYears>>() {
                    }.getType();
                    // Parsed the same way as the models, with each year's text taken from
                    // CarYears.getYear.
                    ArrayList<CarYears> mCarCarYearsList = gson.fromJson(car_year, type);
                    ArrayList<String> years = new ArrayList<String>();
                    // 遍历数据
                    for (int i = 0; i < mCarCarYearsList.size(); i++) {
                        years.add(mCarCarYearsList.get(i).getYear());
                    }
                    ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, years);
                    _Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_car_outputTime.setAdapter(_Adapter);
                    sp_car_outputTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            if (view != null) {
                                ((TextView) view).setTextColor(Color.GRAY);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    // Re-applies item now that the year spinner has entries.
                    EntityFactory.setObject2UI(llparent, item, this);
                }
            } else {
                // Only a failed save or a failed binding shows a message; a failed model or year
                // lookup is silent.
                String fun_str = String.valueOf(message.get("func"));
                if (fun_str.equals("modify_Additional")) {
                    DialogUtil.toast(this, getString(R.string.vehicle_save_failure));
                } else if (fun_str.equals("binding_device")) {
                    DialogUtil.toast(this, getString(R.string.add_fail));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors query_car_models with model_id; the reply is handled in onResponse under func
     * "query_car_year".
     */
    private void query_car_years(String model_id) {
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("func", "query_car_year");
        req.put("model_id", model_id);
        req.put("token", ConfigTools.getConfigValue("token", "0"));
        JSONObject json1 = new JSONObject(req);
        doJsonObjectRequest(Constants.NEW_SERVER_URI, json1);
        Log.e(TAG, "json1" + forLog(json1));
    }

    /**
     * Takes a model name (passed in as year) and finds its id in the last model list, stopping at
     * the first match.
     */
    void query_CarYears(String year) {
        for (int i = 0; i < mCarCarModelsList.size(); i++) {
            if (year.equals(mCarCarModelsList.get(i).getModels())) {
                mModel_id = mCarCarModelsList.get(i).getModels_id();
                break;
            }
        }
        query_car_years(mModel_id);
    }

    /**
     * Sends the untrimmed owner-phone text as number with type 0 to the second server address.
     * onResponse has no branch for this func, so success shows nothing, while a failure still
     * triggers the error toast.
     */
    private void SetDevMasterAndSlaveNum() {
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("func", "SetDevMasterAndSlaveNum");
        req.put("dev_id", select_id);
        req.put("token", ConfigTools.getConfigValue("token", "0"));
        req.put("type", 0);
        req.put("number", et_car_ownerPhone.getText().toString());
        JSONObject json1 = new JSONObject(req);
        doJsonObjectRequest(Constants.NEW_SERVER_URI2, json1);
        Log.e(TAG, "json1" + forLog(json1));
    }
}
