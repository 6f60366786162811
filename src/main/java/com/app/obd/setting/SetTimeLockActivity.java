/*
 * Activity that only calls the superclass onCreate and sets no content view.
 */
package com.app.obd.setting;

import android.app.Activity;
import android.os.Bundle;

public class SetTimeLockActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
