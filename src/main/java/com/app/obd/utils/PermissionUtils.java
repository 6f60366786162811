/*
 * Asks for location, camera and phone-call permissions together under request code 100.
 * requestMultiPermissions checks each one, then either calls back at once or starts the system
 * request. The activity must pass its onRequestPermissionsResult arguments to
 * requestPermissionsResult, which calls back only if every requested permission was granted. A
 * partial or empty grant produces no callback, so the caller hears nothing on denial.
 */
package com.app.obd.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

	public static final int CODE_MULTI_PERMISSION = 100;

	public static final String[] requestPermissions = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.CAMERA,
			Manifest.permission.CALL_PHONE };

	public interface PermissionGrant {
		void onPermissionGranted(int requestCode);
	}

	/**
	 * Calls back with 100 at once when everything is granted, else asks for the missing ones.
	 */
	public static void requestMultiPermissions(Activity activity, PermissionGrant grant) {
		List<String> denied = new ArrayList<String>();
		for (String permission : requestPermissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		if (denied.isEmpty()) {
			grant.onPermissionGranted(CODE_MULTI_PERMISSION);
		} else {
			// Only missing permissions are asked for: with both location permissions granted and
			// the other two missing, the request holds just CAMERA and CALL_PHONE.
			ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]),
					CODE_MULTI_PERMISSION);
		}
	}

	public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults, PermissionGrant grant) {
		// Results for other request codes belong to other callers; an empty result array, as from
		// an interrupted request, is ignored too.
		if (requestCode != CODE_MULTI_PERMISSION || grantResults.length == 0) {
			return;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}
		grant.onPermissionGranted(requestCode);
	}
}
