/*
 * Creates one of three dialogs, a date picker, a time picker or a two-button alert, from a kind
 * number stored in the fragment's arguments. newInstance also writes a tag into the static tag_t.
 * That static is shared by every instance, so the most recent newInstance call decides which tag a
 * time result reports. When a time is picked, the hour and minute are zero-padded into the fields
 * and sent as "HH:MM:00" to the host activity, which must implement TimeInputListener.
 */
package com.app.obd.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.app.obd.generations.R;

public class MyDialogFragment extends DialogFragment {

	public static final int DATE_PICKER_DIALOG = 1;
	public static final int ALTER_DIALOG = 2;
	public static final int TIME_PICKER_DiALOG = 3;

	public String hour;
	public String minute;

	/**
	 * Static, so a second newInstance call overwrites the tag seen by a dialog created earlier.
	 */
	public static int tag_t = 0;

	public static MyDialogFragment newInstance(int dialog, int tag) {
		MyDialogFragment mdd = new MyDialogFragment();
		Bundle bundle = new Bundle();
		// The key "title" carries the dialog kind (1, 2 or 3), not a title.
		bundle.putInt("title", dialog);
		tag_t = tag;
		mdd.setArguments(bundle);

		return mdd;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// getInt returns 0 when the key is absent, which matches no case and leads to a null
		// dialog.
		int dialog = args.getInt("title");
		switch (dialog) {
		case DATE_PICKER_DIALOG:
			// The date picker opens at year 2012, month index 3, day 26. DatePickerDialog months
			// are zero-based, so that is April. The chosen date is only printed.
			return new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							System.out.println("year-->" + year + "  month-->"
									+ monthOfYear + "  day-->" + dayOfMonth);
						}
					}, 2012, 3, 26);

		case TIME_PICKER_DiALOG:
			// The time picker opens at 12:00 in 24-hour mode.
			return new TimePickerDialog(getActivity(),
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							SetHour(hourOfDay);
							SetMinute(minute);
							// A host activity that does not implement TimeInputListener throws a
							// ClassCastException here. A pick of 9:05 is sent as "09:05:00".
							TimeInputListener listener = (TimeInputListener) getActivity();
							listener.onTimeInput(getHour() + ":" + getMinute()
									+ ":00", tag_t);
						}

					}, 12, 00, true);
		case ALTER_DIALOG:
			return new AlertDialog.Builder(getActivity())
					.setIcon(R.drawable.ic_launcher)
					.setTitle(getTag())
					.setPositiveButton("ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									System.out.println("click ok!");
								}
							})
					.setNegativeButton("cancle",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									System.out.println("click cancle");
								}
							}).create();

		}
		return null;
	}

	public void SetHour(int hourOfDay) {
		// Pads single digits to two characters: 7 becomes "07", and 15 stays "15".
		if (hourOfDay < 10) {
			hour = "0" + String.valueOf(hourOfDay);
		} else {
			hour = String.valueOf(hourOfDay);
		}
	}

	public String getHour() {
		return hour;
	}

	public void SetMinute(int minute) {
		// Same padding as the hour: 3 becomes "03".
		if (minute < 10) {
			this.minute = "0" + String.valueOf(minute);
		} else {
			this.minute = String.valueOf(minute);
		}
	}

	public String getMinute() {
		return minute;
	}

	public static final int S_TAG = 1;
	public static final int E_TAG = 2;

	public interface TimeInputListener {
		public void onTimeInput(String time, int tag);
	}
}
