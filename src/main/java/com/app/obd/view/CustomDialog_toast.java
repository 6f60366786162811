package com.app.obd.view;

import android.content.Context;

/**
 * Prompt dialog: title, message and up to two buttons, built the same way as CustomDialog1.
 */
public class CustomDialog_toast extends CustomDialog1 {

	public CustomDialog_toast(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends CustomDialog1.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
