/*
 * Plain SimpleCursorAdapter bound with flags 0, so it neither auto-requeries nor registers a
 * content observer on the cursor.
 */
package com.app.obd.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

public class MySimpleCursorAdapter extends SimpleCursorAdapter {

	public MySimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to, 0);
	}
}
