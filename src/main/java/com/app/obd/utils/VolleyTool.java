/*
 * A process-wide singleton whose queue is held in the static TjbApp.requestQueue, so any other
 * code using that field shares it.
 */
package com.app.obd.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.obd.app.TjbApp;

/**
 * Hands out the app's Volley queue (TjbApp.requestQueue), creating it if the app has not.
 */
public class VolleyTool {

	private static VolleyTool mInstance;
	private Context mContext;

	private VolleyTool(Context context) {
		// Keeping only the application context stops the singleton from holding on to an activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized VolleyTool getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VolleyTool(context);
		}
		return mInstance;
	}

	public RequestQueue getmRequestQueue() {
		if (TjbApp.requestQueue == null) {
			TjbApp.requestQueue = Volley.newRequestQueue(mContext);
		}
		return TjbApp.requestQueue;
	}

	public void release() {
		if (TjbApp.requestQueue != null) {
			TjbApp.requestQueue.stop();
			TjbApp.requestQueue = null;
		}
		// After release, the next getInstance makes a new tool and the next getmRequestQueue makes
		// a new queue.
		mInstance = null;
	}
}
