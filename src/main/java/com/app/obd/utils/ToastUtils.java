/*
 * Shows one short toast at a time, cancelling the toast that was shown before it.
 */
package com.app.obd.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	private static Toast mToast;

	public static void showToast(Context context, String text) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		mToast.show();
	}
}
