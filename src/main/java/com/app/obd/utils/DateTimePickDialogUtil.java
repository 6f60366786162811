/*
 * Opens a date dialog set to today and hands the picked date to a callback, with the month
 * converted to 1-based.
 */
package com.app.obd.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

public class DateTimePickDialogUtil {

	public interface BackDatePicker {
		// month is 1-based
		void returnDatePicker(int year, int month, int day);
	}

	public static void showDatePickerDialog(Context context, final BackDatePicker backDatePicker) {
		// Read on each call, so the dialog always opens on the current date.
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// A month index of 0 reaches the callback as 1.
				backDatePicker.returnDatePicker(year, monthOfYear + 1, dayOfMonth);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
}
