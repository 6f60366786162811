/*
 * Restyles a preference category header with a light gray background and, when the header view is
 * itself a TextView, 13sp dark gray text, and gives the created view list-row layout params that
 * fill the row width.
 */
package com.app.obd.view;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

public class MyPreferenceCategory_gray extends PreferenceCategory {

	public MyPreferenceCategory_gray(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		view.setBackgroundColor(Color.parseColor("#e5e5e5"));
		// Text styling applies only when the bound root view is a TextView; a layout with a nested
		// title keeps its default text.
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			tv.setTextSize(13);
			tv.setTextColor(Color.DKGRAY);
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		getContext().getResources();
		
		View v = super.onCreateView(parent);
		// AbsListView.LayoutParams is used because preference rows are placed inside a ListView.
		v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));		
		return v;
	}

}
