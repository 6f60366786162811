/*
 * Chained setters collect a title and a cancel-button text with its listener. create() then builds
 * a dialog in the Dialog style from the inflated layout and puts that text on the layout's views.
 * It also stores the password field in the inherited imei_text.
 */
package com.app.obd.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.obd.generations.R;

/**
 * Login-password dialog shown when the gesture is forgotten. The Builder keeps the add-device
 * Builder's setters and getText, and inflates dialog_forget_pw_layout (title, password field
 * ed_imei, negativeButton) instead.
 */
public class CustomDialog_forget_password extends CustomDialog_addDevice {

	public CustomDialog_forget_password(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends CustomDialog_addDevice.Builder {
		private Context context;
		private String title;
		private String negativeButtonText;

		public Builder(Context context) {
			super(context);
			// Kept here because create() builds the dialog and inflates its layout with this
			// context.
			this.context = context;
		}

		@Override
		public Builder setTitle(String title) {
			// No call to super: the title only reaches the layout's title view in create().
			this.title = title;
			return this;
		}

		@Override
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			// create() reads the inherited negativeButtonClickListener when the button is tapped.
			super.setNegativeButton(negativeButtonText, listener);
			this.negativeButtonText = negativeButtonText;
			return this;
		}

		/**
		 * getText reads the password field only after this has run.
		 */
		@Override
		public CustomDialog_forget_password create() {
			final CustomDialog_forget_password dialog = new CustomDialog_forget_password(
					context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.dialog_forget_pw_layout, null);
			// Each create() replaces imei_text, so the Builder reads the field of the dialog it
			// built last.
			imei_text = (EditText) layout.findViewById(R.id.ed_imei);
			((TextView) layout.findViewById(R.id.title)).setText(title);

			Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
			negativeButton.setText(negativeButtonText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// With no listener a tap does nothing; the dialog is not dismissed here.
					if (negativeButtonClickListener != null) {
						negativeButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});
			// The layout spans the window's width and is as tall as its content.
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}
	}
}
