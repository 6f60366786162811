/*
 * Wraps one app-wide SharedPreferences file in static typed getters and setters.
 * getSharedPreferences(Context) must run first, because it caches the instance in sd. Until then
 * the setters only log, and the getters log and return the default they were given. saveCarList
 * and getCarList store a list of CarItem as numbered keys ("dev_id0", "mac1" and so on), plus the
 * count "macCarListSize".
 */
package com.app.obd.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.app.obd.model.CarItem;

import java.util.ArrayList;
import java.util.List;

public class ConfigTools {
	private static Context mContext;
	/**
	 * Cached after the first call that has a context, and later contexts are ignored.
	 */
	private static SharedPreferences sd = null;
	public static final String TAG = ConfigTools.class.getSimpleName();
	public static SharedPreferences getSharedPreferences(Context context) {
		if (sd == null) {
			// A null context is rejected only while nothing is cached yet; once sd is set, a null
			// context returns the cached instance.
			if (context == null) {
				throw new NullPointerException();
			}
			mContext = context;
			// Mode 0 is Context.MODE_PRIVATE.
			sd = context.getSharedPreferences(
                    "tjb_share_preference_ThreeBleCar",
                    0);
		}
		return sd;
	}

	/**
	 * Returns null if the Context overload has not run yet.
	 */
	public static SharedPreferences getSharedPreferences() {
		return sd;
	}

	public static void setConfigValue(String key, String value) {
		try {
			SharedPreferences.Editor editor = sd.edit();
			editor.putString(key, value);
			// commit() writes synchronously and returns whether it succeeded, and that result is
			// ignored here.
			editor.commit();
		} catch (NullPointerException e) {
			Log.e(TAG, "can't get preferences because activity is null!");
		}
	}

	public static void setConfigValue(String key, Boolean value) {
		try {
			// A null Boolean is unboxed for putBoolean and throws NullPointerException, which this
			// catch logs with the same message as a missing sd.
			SharedPreferences.Editor editor = sd.edit();
			editor.putBoolean(key, value);
			editor.commit();
		} catch (NullPointerException e) {
			Log.e(TAG, "can't get preferences because activity is null!");
		}
	}

	public static void setConfigValue(String key, Float value) {
		try {
			SharedPreferences.Editor editor = sd.edit();
			editor.putFloat(key, value);
			editor.commit();
		} catch (NullPointerException e) {
			Log.e(TAG, "can't get preferences because activity is null!");
		}
	}

	public static void setConfigValue(String key, int value) {
		try {
			SharedPreferences.Editor editor = sd.edit();
			editor.putInt(key, value);
			editor.commit();
		} catch (NullPointerException e) {
			Log.e(TAG, "can't get preferences because activity is null!");
		}
	}

	public static void setConfigValue(String key, Long value) {
		try {
			SharedPreferences.Editor editor = sd.edit();
			editor.putLong(key, value);
			editor.commit();
		} catch (NullPointerException e) {
			Log.e(TAG, "can't get preferences because activity is null!");
		}
	}
	/**
	 * Clears every key in the file, the stored car list and its count included.
	 */
	public static void setConfigValueClear() {
		try {
			SharedPreferences.Editor editor = sd.edit();
			editor.clear();
			editor.commit();
		} catch (NullPointerException e) {
			Log.e(TAG, "can't get preferences because activity is null!");
		}
	}
	public static String getConfigValue(String key, String def) {

		try {
			// SharedPreferences throws ClassCastException if the key holds a different type, and
			// this catch does not handle it.
			def = sd.getString(key, def);
		} catch (NullPointerException e) {
			Log.e(TAG, "can't get preferences because activity is null!");

		}
		return def;
	}

	public static Boolean getConfigValue(String key, Boolean def) {

		try {
			// With def null, unboxing throws NullPointerException before getBoolean runs, so the
			// catch logs and the method returns null.
			def = sd.getBoolean(key, def);
		} catch (NullPointerException e) {
			Log.e(TAG, "can't get preferences because activity is null!");

		}
		return def;
	}

	public static Float getConfigValue(String key, Float def) {

		try {
			def = sd.getFloat(key, def);
		} catch (NullPointerException e) {
			Log.e(TAG, "can't get preferences because activity is null!");

		}
		return def;
	}

	public static int getConfigValue(String key, int def) {

		try {
			def = sd.getInt(key, def);
		} catch (NullPointerException e) {
			Log.e(TAG, "can't get preferences because activity is null!");

		}
		return def;
	}

	public static Long getConfigValue(String key, Long def) {

		try {
			def = sd.getLong(key, def);
		} catch (NullPointerException e) {
			Log.e(TAG, "can't get preferences because activity is null!");

		}
		return def;
	}



	public static void saveCarList(Context ctx,
                                         List<CarItem> cars) {

		// Unlike the setters, this has no NullPointerException guard, so sd must already be set;
		// ctx is not read.
		SharedPreferences.Editor editor = sd.edit();

		// A non-empty list overwrites indices 0 to n-1 and sets the count to n. Higher indices
		// from a longer earlier list stay stored, but the count keeps getCarList from
		// reading them.
		if(cars.size()>0){
			editor.putInt("macCarListSize", cars.size());
			// The count is committed before the entries, and each commit inside the loop writes
			// the edits gathered so far.
			editor.commit(); 

			for (int i = 0; i < cars.size(); i++) {
				editor.putString("dev_id"+i, cars.get(i).getDev_id());
				editor.putString("dev_barcode"+i, cars.get(i).getDev_barcode());
				editor.putString("dev_car_number"+i, cars.get(i).getDev_car_number());
				editor.putString("dev_SN"+i, cars.get(i).getDev_SN());
				editor.putInt("dev_type"+i, cars.get(i).getDev_type());
				editor.putString("bind_imei"+i, cars.get(i).getBind_imei());
				editor.putInt("car_type_value"+i, cars.get(i).getCar_type_value());
				editor.putInt("bluetooth"+i, cars.get(i).getBluetooth());
				editor.putString("user_id"+i, cars.get(i).getUser_id());
				editor.putString("mac"+i, cars.get(i).getMac());

				editor.commit(); 
			}
		}else{
			// Removes entries 0 to count-1 but keeps macCarListSize. With a stored count of 3,
			// indices 0 to 2 are removed, and getCarList still loops three times but finds each
			// dev_id empty, so it returns an empty list.
			int sizeList = sd.getInt("macCarListSize", 0);
			if(cars.size()==0){
				for (int i = 0; i < sizeList; i++) {
					editor.remove("dev_id"+i);
					editor.remove("dev_barcode"+i);
					editor.remove("dev_car_number"+i);
					editor.remove("dev_SN"+i);
					editor.remove("dev_type"+i);
					editor.remove("bind_imei"+i);
					editor.remove("car_type_value"+i);
					editor.remove("bluetooth"+i);
					editor.remove("user_id"+i);
					editor.remove("mac"+i);

					editor.commit(); 
				}
			}
		}


	}

	public static List<CarItem> getCarList() {
        List<CarItem> carItemsList = new ArrayList<CarItem>();

		// Returns an empty list if sd has not been set.
		if(sd!= null){

			int listSize = sd.getInt("macCarListSize", 0);
			for (int i = 0; i < listSize; i++) {
				// Slots whose dev_id is missing or empty are skipped, so the list can be shorter
				// than the stored count.
				if(!TextUtils.isEmpty(sd.getString("dev_id"+i, ""))){
					CarItem carItem = new CarItem();
					carItem.setDev_id(sd.getString("dev_id"+i, ""));
					carItem.setDev_barcode(sd.getString("dev_barcode"+i, ""));
					carItem.setDev_car_number(sd.getString("dev_car_number"+i, ""));
					carItem.setDev_SN(sd.getString("dev_SN"+i, ""));
					carItem.setDev_type(sd.getInt("dev_type"+i, 0));
					carItem.setBind_imei(sd.getString("bind_imei"+i, ""));
					carItem.setCar_type_value(sd.getInt("car_type_value"+i, 0));
					carItem.setBluetooth(sd.getInt("bluetooth"+i, 0));
					carItem.setUser_id(sd.getString("user_id"+i, ""));
					carItem.setMac(sd.getString("mac"+i, ""));
					carItemsList.add(carItem);
				}

			}

		}

		return carItemsList;
	}

}
