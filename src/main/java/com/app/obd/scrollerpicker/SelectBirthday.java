/*
 * Date popup that reports the chosen date by broadcast rather than by callback, so any receiver
 * registered for "AGE" in this app gets it. The constructor builds the whole popup once. Callers
 * set mode, then call showAtLocation; the mode in force when OK is pressed is sent back with the
 * date.
 */
package com.app.obd.scrollerpicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.app.obd.generations.R;

import java.util.Locale;

/**
 * Date popup. OK broadcasts "AGE" with the date as "yyyy-MM-dd" and the int extra "mode".
 * Wraps a PopupWindow instead of extending it: PopupWindow's showAtLocation(IBinder,...) overload
 * makes the callers' showAtLocation(findViewById(...), ...) ambiguous.
 */
public class SelectBirthday {

	private Activity mContext;
	private PopupWindow mPopup;
	private DatePicker mDatePicker;
	/**
	 * Stays 0 until setMode is called, and is read when OK is pressed, not when the popup is
	 * shown.
	 */
	private int mode;

	public SelectBirthday(Activity context) {
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.birthday, null);
		mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);
		// The last argument makes the popup focusable, so it receives key events such as back;
		// with a background and outside touch set, a tap outside dismisses it.
		mPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopup.setOutsideTouchable(true);
		view.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DatePicker months start at 0, hence the +1; month index 0 with day 7 becomes
				// "-01-07". Locale.US keeps the digits ASCII.
				String date = String.format(Locale.US, "%d-%02d-%02d", mDatePicker.getYear(), mDatePicker.getMonth() + 1,
						mDatePicker.getDayOfMonth());
				Intent intent = new Intent("AGE");
				// setPackage limits delivery to receivers inside this app.
				intent.setPackage(mContext.getPackageName());
				mContext.sendBroadcast(intent.putExtra("AGE", date).putExtra("mode", mode));
				mPopup.dismiss();
			}
		});
		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopup.dismiss();
			}
		});
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mPopup.showAtLocation(parent, gravity, x, y);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
