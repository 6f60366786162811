/*
 * Shows one vehicle's details, which arrive in the intent as a CarDetail, and lets the user switch
 * between viewing and editing them. Brand, model and year are cascading spinners. The brand list
 * comes from the application object. Picking a brand posts query_car_models, and picking a model
 * posts query_car_year. Every request goes through doJsonObjectRequest, so each reply reaches the
 * one onResponse, which dispatches on the reply's func field. Saving reads the edited fields,
 * posts modify_Additional when select_id is set, then posts SetDevMasterAndSlaveNum in every case;
 * onDestroy cancels each request this activity queued.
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
import com.app.obd.scrollerpicker.SelectBirthday;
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

/**
 * The activity is its own click, Volley response and Volley error listener, so every request it
 * sends reports back to onResponse or onErrorResponse below.
 */
public class CarDetailActivity extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener, View.OnClickListener {
    public TjbApp  app;
    /**
     * Static, so one value is shared by every instance; while it is empty, SaveInfo skips the
     * modify_Additional post but still sends the master-number request.
     */
    public static String select_id = "";
    public RequestQueue              mQueue;
    /**
     * Read from the intent in onCreate before initViews, which needs its brand; the spinner
     * listeners write the chosen brand and model back into it.
     */
    public CarDetail item;
    private TextView et_car_owner;
    private EditText                    et_car_ownerPhone;
    private EditText                    et_car_num;
    private Spinner                     sp_car_brands;
    private Spinner                     sp_car_models;
    private Spinner                     sp_car_outputTime;
    private ImageView                   main_image_back;
    private TextView                    main_image_edit;
    private EditText                    et_dev_simnum;
    private EditText                    et_dev_type;
    private EditText                    et_dev_barcode;
    private LinearLayout                llparent;
    /**
     * 0 while the fields are read-only and 1 while they are editable; each click on
     * main_image_edit flips it.
     */
    private int edit  = 0;
    /**
     * Taken from the application object; when null, the brand spinner gets no adapter and
     * query_CarModels sends nothing.
     */
    private ArrayList<CarBrand>         mCarBrandList = null;
    /**
     * Filled from the query_car_models reply and searched by query_CarYears to turn a model name
     * into its id.
     */
    private ArrayList<CarModels>        mCarCarModelsList = null;
    /**
     * Keeps the id from the last successful name match; a later lookup with no match reuses it.
     */
    private String mBrand_id;
    private String mModel_id;
    SelectBirthday birth = null;
    /**
     * Every request sent through doJsonObjectRequest is added here and never removed, so onDestroy
     * can cancel all of them.
     */
    private final ArrayList<Request<?>> mPendingRequests = new ArrayList<Request<?>>();

    private static final String TAG = CarDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_detail_layout);

        Carlist.isCarinof = true;
        ConfigTools.getSharedPreferences(this);

        app = (TjbApp)getApplicationContext(); //获得Application对象
        mQueue = app.requestQueue;

        mCarBrandList = app.getCarBrandList();

        // Must come before initViews, which reads item.getCar_brands() to start the model lookup.
        item = (CarDetail)getIntent().getSerializableExtra("car_detail");
        initViews();

        // The nickname is applied before setObject2UI, so the object handed over already carries
        // it as the owner.
        if(!TextUtils.isEmpty(Constants.nick_string)) {
            et_car_owner.setText(Constants.nick_string);
            item.setCar_owner(Constants.nick_string);
        }
        EntityFactory.setObject2UI(llparent,item,this);
        Log.e("dev", "3Constants.nick_string = " + Constants.nick_string);
    }

    private void initViews() {
        et_car_owner = (TextView)findViewById(R.id.et_car_owner);
        sp_car_brands = (Spinner)findViewById(R.id.sp_car_brands);
        sp_car_models = (Spinner)findViewById(R.id.sp_car_models);
        sp_car_outputTime = (Spinner)findViewById(R.id.sp_car_outputTime);

        et_car_ownerPhone = (EditText)findViewById(R.id.et_car_ownerPhone);
        et_car_num = (EditText)findViewById(R.id.et_car_num);
        main_image_back = (ImageView)findViewById(R.id.main_image_back);
        main_image_edit = (TextView)findViewById(R.id.main_image_edit);
        et_dev_simnum = (EditText)findViewById(R.id.et_dev_simnum);
        et_dev_type = (EditText)findViewById(R.id.et_dev_type);
        et_dev_barcode = (EditText)findViewById(R.id.et_dev_barcode);
        llparent = (LinearLayout)findViewById(R.id.parent);

        // The spinners start disabled, so nothing can be changed until the edit button switches to
        // edit mode.
        sp_car_brands.setEnabled(false);
        sp_car_models.setEnabled(false);
        sp_car_outputTime.setEnabled(false);


        main_image_edit.setOnClickListener(this);
        main_image_back.setOnClickListener(this);

        // The brand spinner is filled first, then models are requested directly for the brand
        // stored on the item.
        setCarBrands();
        query_CarModels(item.getCar_brands());
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_image_back:
                finish();
                break;
            case R.id.main_image_edit:
                // Entering edit mode: spinners and the three text fields get editable backgrounds
                // and become focusable, and the button label changes to the save text.
                if (edit == 0) {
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
                    // Each requestFocus moves focus onward, so the SIM number field, requested
                    // last, is the one left holding it.
                    sp_car_brands.requestFocus();
                    sp_car_brands.requestFocus();
                    sp_car_outputTime.requestFocus();
                    et_car_ownerPhone.requestFocus();
                    et_car_num.requestFocus();
                    et_dev_simnum.requestFocus();
                    main_image_edit.setText(getResources().getString(R.string.save_info));
                    edit = 1;
                } else {
                    sp_car_brands.setBackgroundResource(R.drawable.transparent);
                    sp_car_models.setBackgroundResource(R.drawable.transparent);
                    sp_car_outputTime.setBackgroundResource(R.drawable.transparent);
                    et_car_ownerPhone.setBackgroundResource(R.drawable.transparent);
                    et_car_num.setBackgroundResource(R.drawable.transparent);
                    et_dev_simnum.setBackgroundResource(R.drawable.transparent);
                    sp_car_brands.setFocusable(false);
                    sp_car_brands.setEnabled(false);
                    sp_car_models.setFocusable(false);
                    sp_car_models.setEnabled(false);
                    sp_car_outputTime.setFocusable(false);
                    sp_car_outputTime.setEnabled(false);
                    et_car_ownerPhone.setFocusable(false);
                    et_car_num.setFocusable(false);
                    et_dev_simnum.setFocusable(false);
                    et_car_ownerPhone.setFocusableInTouchMode(false);
                    et_car_num.setFocusableInTouchMode(false);
                    et_dev_simnum.setFocusableInTouchMode(false);
                    main_image_edit.setText(getResources().getString(R.string.edit_info));
                    edit = 0;

                    // A spinner with no selected view, for example one whose adapter is still
                    // empty, contributes an empty string.
                    String car_brands="",car_models="",car_outputTime="";
                    if(sp_car_brands.getSelectedView() != null)
                        car_brands = ((TextView)sp_car_brands.getSelectedView()).getText().toString().trim();
                    if(sp_car_models.getSelectedView() != null)
                        car_models = ((TextView)sp_car_models.getSelectedView()).getText().toString().trim();
                    if(sp_car_outputTime.getSelectedView() != null)
                        car_outputTime = ((TextView)sp_car_outputTime.getSelectedView()).getText().toString().trim();

                    String car_ownerPhone = et_car_ownerPhone.getText().toString().trim();
                    String car_simPhone = et_dev_simnum.getText().toString().trim();
                    String car_num = et_car_num.getText().toString().trim();

                    // get_JSONObject returns null if building the JSON fails, and that null is
                    // then put under the "data" key.
                    SaveInfo(get_JSONObject(car_brands,car_models,car_outputTime,car_ownerPhone,car_simPhone,car_num));
                }
                break;
        }
    }

    /**
     * Wraps the six edited values in one JSON object inside a one-element array, for example
     * [{"car_brands":"…","car_num":"…",…}].
     */
    public JSONArray get_JSONObject(
            String car_brands,
            String car_models,
            String car_outputTime,
            String car_ownerPhone,
            String car_simPhone,
            String car_num){
        JSONObject jsonObj = new JSONObject();
        JSONArray array = null;
        try {
            array = new JSONArray();

            jsonObj.put("car_brands",car_brands);
            jsonObj.put("car_models",car_models);
            jsonObj.put("car_outputTime",car_outputTime);
            jsonObj.put("car_ownerPhone",car_ownerPhone);
            jsonObj.put("car_simPhone",car_simPhone);
            jsonObj.put("car_num",car_num);
            array.put(jsonObj);
        } catch (Exception e) {
            array = null;
        }
        return array;
    }

    /**
     * Builds the modify_Additional request with the edited data nested under "data" and posts it
     * only for a non-empty select_id.
     */
    public void SaveInfo(JSONArray data){

        HashMap<String, Object> req = new HashMap<>();
        req.put("func", "modify_Additional");
        req.put("token", ConfigTools.getConfigValue("token", "0"));
        req.put("dev_id", select_id);
        req.put("data", data);

        if (!select_id.equals("")){
            JSONObject json1 = new JSONObject(req) ;
            Log.e(TAG, "modify_Additional:" + withoutToken(req));
            doJsonObjectRequest(Constants.NEW_SERVER_URI,json1);
        }
        // Runs even when the modify_Additional post was skipped, sending the owner phone as the
        // device's master number.
        SetDevMasterAndSlaveNum();
    }

    // Request contents for logging, with the session token left out
    private static String withoutToken(HashMap<String, Object> req) {
        // Works on a copy, so the caller's map, whose JSON may still be in use, keeps its token.
        HashMap<String, Object> logged = new HashMap<>(req);
        logged.remove("token");
        return new JSONObject(logged).toString();
    }

    private void doJsonObjectRequest(String url, JSONObject tjData) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,tjData, this, this);
        // 20 000 ms timeout, zero retries and a backoff multiplier of 1.0, so a slow reply fails
        // once and goes to onErrorResponse.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        // The tag is the LoginControl class name rather than this activity's, so cancelling that
        // tag on the queue reaches these requests too.
        jsonObjectRequest.setTag(LoginControl.class.getSimpleName());
        mQueue.add(jsonObjectRequest);
        // Tracked after queueing so onDestroy can cancel it if the activity closes before the
        // reply.
        mPendingRequests.add(jsonObjectRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every failed request shows the same send-failure toast: save, model query, year query
        // and master number alike.
        DialogUtil.toast(this, getResources().getString(R.string.response_send_fail));

    }

    @Override
    public void onResponse(JSONObject response) {
        Log.e(TAG, "onResponse:" + response.toString());
        try {
            // String.valueOf makes a numeric 0 and a string "0" compare equal; any other status
            // goes to the else branch.
            if (String.valueOf(response.get("status_code")).equals("0")) {
                String fun_str= String.valueOf(response.get("func"));
                if (fun_str.equals("modify_Additional")) {
                    DialogUtil.toast(CarDetailActivity.this, getResources().getString(R.string.vehicle_save_suc));

                    // The car number is stored locally only when this vehicle's IMEI equals
                    // Constants.Dev_SN.
                    if (item.getIMEI().equals(Constants.Dev_SN)) {
                        ConfigTools.setConfigValue(Constants.car_number,et_car_num.getText().toString().trim());
                    }
                } else if (fun_str.equals("query_car_models")) {
                    String str = String.valueOf(response.get("data"));
                    Type type = new TypeToken<ArrayList<CarModels>>() {
                    }.getType();
                    // Kept in the field because query_CarYears later searches it by model name.
                    mCarCarModelsList = gson.fromJson(str, type);
                    final ArrayList<String> models = new ArrayList<String>();
                    for (int i = 0;i < mCarCarModelsList.size();i++) {
                        String carmodels = mCarCarModelsList.get(i).getModels();
                        models.add(carmodels);
                    }

                    final ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, models);
                    _Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_car_models.setAdapter(_Adapter);
                    // Selecting a model records it on the item and asks for that model's years,
                    // which fill sp_car_outputTime in the query_car_year branch.
                    sp_car_models.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                            if (view != null) {
                                ((TextView) view).setTextColor(Color.GRAY);
                            }
                            item.setCar_models(_Adapter.getItem(position));
                            query_CarYears(_Adapter.getItem(position));
                        }
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    // Called again after the models adapter is set, so the item's model can be
                    // matched against the new entries.
                    EntityFactory.setObject2UI(llparent,item,this);

                }else if (fun_str.equals("query_car_year")) {
                    String str = String.valueOf(response.get("data"));
                    Type type = new TypeToken<ArrayList<CarYears>>() {
                    }.getType();
                    // Unlike the models list, the parsed years are used only to build the adapter
                    // and are not kept.
                    ArrayList<CarYears> mCarCarYearsList = gson.fromJson(str, type);
                    final ArrayList<String> years = new ArrayList<String>();
                    for (int i = 0;i < mCarCarYearsList.size();i++) {
                        String caryear = mCarCarYearsList.get(i).getYear();
                        years.add(caryear);
                    }

                    final ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, years);
                    _Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_car_outputTime.setAdapter(_Adapter);
                    // This listener only greys the selected text; choosing a year starts no
                    // further request.
                    sp_car_outputTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                            if (view != null) {
                                ((TextView) view).setTextColor(Color.GRAY);
                            }
                        }
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    EntityFactory.setObject2UI(llparent,item,this);

                }
            } else {
                // For a non-zero status, only a failed save shows a toast; failed model, year or
                // master-number replies stay silent.
                if (String.valueOf(response.get("func")).equals("modify_Additional")){
                    DialogUtil.toast(CarDetailActivity.this,getString(R.string.vehicle_save_failure));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the brand spinner from the application's brand list, with each name shown once in
     * first-seen order. For example, the entries A, B, A become A, B.
     */
    void setCarBrands() {
        if(mCarBrandList != null) {
            final ArrayList<String> car_brands = new ArrayList<String>();

            for (int i = 0; i < mCarBrandList.size(); i++) {
                String eachCarBrands = mCarBrandList.get(i).getCarBrands();

                if (!car_brands.contains(eachCarBrands)) {
                    car_brands.add(eachCarBrands);
                }
            }

            final ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, car_brands);
            _Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_car_brands.setAdapter(_Adapter);

            // Selecting a brand writes it into item and starts the model lookup, whose reply
            // replaces the models spinner's adapter.
            sp_car_brands.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                    if (view != null) {
                        ((TextView) view).setTextColor(Color.GRAY);
                    }
                    item.setCar_brands(_Adapter.getItem(position));
                    query_CarModels(_Adapter.getItem(position));
                }
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Posts query_car_models for one brand id; the reply arrives in onResponse's query_car_models
     * branch.
     */
    private void query_car_models(String brand_id) {

        HashMap<String, Object> req = new HashMap<>();
        req.put("func", "query_car_models");
        req.put("brand_id", brand_id);
        req.put("token", ConfigTools.getConfigValue("token", "0"));

        JSONObject json1 = new JSONObject(req) ;
        doJsonObjectRequest(Constants.NEW_SERVER_URI,json1);

        // Logging runs after queueing and uses the token-free copy of the request.
        Log.e(TAG, "json1" + withoutToken(req));

    }

    void query_CarModels(String brands) {
        // If no brand name matches, mBrand_id keeps the id from the previous lookup (null on the
        // first), and that value is queried. Without a brand list nothing is queried.
        if (mCarBrandList == null) {
            return;
        }
        for (int i = 0; i < mCarBrandList.size(); i++) {
            if (brands.equals(mCarBrandList.get(i).getCarBrands())) {
                mBrand_id = mCarBrandList.get(i).getbrand_id();
                break;
            }
        }
        query_car_models(mBrand_id);
    }

    /**
     * Posts query_car_year for one model id; the reply fills the year spinner in onResponse.
     */
    private void query_car_years(String model_id) {

        HashMap<String, Object> req = new HashMap<>();
        req.put("func", "query_car_year");
        req.put("model_id", model_id);
        req.put("token", ConfigTools.getConfigValue("token", "0"));

        JSONObject json1 = new JSONObject(req) ;
        doJsonObjectRequest(Constants.NEW_SERVER_URI,json1);

        Log.e(TAG, "json1" + withoutToken(req));

    }

    /**
     * Despite its name, the parameter holds a model name. It is matched against mCarCarModelsList
     * to find the model id, and the previous mModel_id is sent if no entry matches. It is called
     * only from the models spinner listener, which exists only after that list has been parsed.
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
     * Sent to NEW_SERVER_URI2 with type 0 and the owner phone text as entered, untrimmed. Its
     * reply has no onResponse branch, so success shows nothing.
     */
    private void SetDevMasterAndSlaveNum() {
        HashMap<String, Object> req = new HashMap<>();
        req.put("func", "SetDevMasterAndSlaveNum");
        req.put("dev_id", select_id);
        req.put("token", ConfigTools.getConfigValue("token", "0"));
        req.put("type",0);
        req.put("number",et_car_ownerPhone.getText().toString());

        JSONObject json1 = new JSONObject(req) ;
        doJsonObjectRequest(Constants.NEW_SERVER_URI2,json1);

        Log.e(TAG, "json1" + withoutToken(req));
    }


    @Override
    protected void onDestroy() {
        // Cancels every request sent during this activity's life so no reply is delivered to the
        // destroyed activity.
        for (Request<?> request : mPendingRequests) {
            request.cancel();
        }
        mPendingRequests.clear();
        super.onDestroy();
    }
}
