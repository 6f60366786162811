/*
 * Builds a dialog whose layout holds a text field, an optional negative button and an image view,
 * using a builder that gathers texts and listeners before anything is inflated. create() inflates
 * the layout, wires the stored listeners so each receives the created dialog, and keeps a
 * reference to the layout's EditText in the builder. Because that reference is only assigned
 * inside create(), setText and getText work only after create() has run on the same builder. A
 * builder that calls create() twice points at the field of the most recent dialog.
 */
package com.app.obd.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.obd.generations.R;

public class CustomDialog_addDevice extends Dialog {

	public CustomDialog_addDevice(Context context) {
		super(context);
	}

	public CustomDialog_addDevice(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String negativeButtonText;
		private View contentView;
		DialogInterface.OnClickListener negativeButtonClickListener;
		DialogInterface.OnClickListener erweimaButtonClickListener;
		/**
		 * Null until create() assigns it, so setText or getText before create() throws a
		 * NullPointerException.
		 */
		public TextView imei_text;

		public Builder(Context context) {
			this.context = context;
		}

		// set the text in textview
		public Builder setText(String message) {
			imei_text.setText(message);
			return this;
		}

		// get the IMEI inputed into TextView
		public String getText() {
			// Leading and trailing whitespace is removed, so " 8612 " comes back as "8612".
			String Imei = imei_text.getText().toString().trim();
			return Imei;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(int title) {
			// The resource is resolved immediately with the builder's context, not when the dialog
			// is created.
			this.title = (String) context
					.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
					
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 */
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * This listener is attached to the image_erweima view rather than to a button.
		 */
		public Builder setErweimaButton(DialogInterface.OnClickListener listener) {
			this.erweimaButtonClickListener = listener;
			return this;
		}

		public CustomDialog_addDevice create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog_addDevice dialog = new CustomDialog_addDevice(context,
					R.style.Dialog);
			// Inflated with no parent, so the layout params are supplied explicitly when the view
			// is added to the dialog.
			View layout = inflater.inflate(R.layout.dialog_add_device_layout, null);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// Kept on the builder so callers can read or fill the field after the dialog exists.
			imei_text = ((EditText) layout.findViewById(R.id.ed_imei));

			// set the negative button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setText(negativeButtonText);
				// With text but no listener, the button is visible but clicking it does nothing,
				// and the dialog is not dismissed.
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Passes DialogInterface.BUTTON_NEGATIVE (-2), so the listener
									// can use the usual DialogInterface button convention.
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no negative button text is provided, hide the button
				layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}
			if (erweimaButtonClickListener != null) {
				((ImageView) layout.findViewById(R.id.image_erweima))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// -3 is the value of DialogInterface.BUTTON_NEUTRAL, which lets
								// the listener tell this tap apart from the negative button.
								erweimaButtonClickListener.onClick(dialog, -3);
							}
						});
			}
			// set the dialog title
			if (title != null) {
				// When neither setTitle overload was called, the dialog's title is left as the
				// theme provides it.
				dialog.setTitle(title);
			}
			// set the content View
			dialog.setContentView(layout);
			return dialog;
		}

	}
}
