package com.app.obd.view;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * A toast shown for a given number of milliseconds; a new text replaces the one showing.
 */
public class MyToast {

	private Context mContext;
	private Toast mToast;
	private Handler mHandler = new Handler();
	private Runnable mCancel = new Runnable() {
		@Override
		public void run() {
			cancel();
		}
	};

	public MyToast(Context context) {
		mContext = context;
	}

	public void show(String text, int duration) {
		cancel();
		mToast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
		mToast.show();
		mHandler.postDelayed(mCancel, duration);
	}

	public void cancel() {
		mHandler.removeCallbacks(mCancel);
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}
}
