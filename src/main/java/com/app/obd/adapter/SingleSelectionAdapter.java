/*
 * List adapter that shows each string of a fixed array as a single-choice row and checks at most
 * one of them. select(position) stores the checked index and redraws the list, and getView
 * compares each row's position against it.
 */
package com.app.obd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * Rows of names with one of them checked through select(position).
 */
public class SingleSelectionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] items;
	/**
	 * -1 matches no position, so no row is checked until select() is called; any out-of-range
	 * value has the same effect.
	 */
	private int selected = -1;

	public SingleSelectionAdapter(Context context, String[] items) {
		this.mInflater = LayoutInflater.from(context);
		this.items = items;
	}

	public void select(int position) {
		selected = position;
		// Without this the visible rows keep their old check marks until they happen to be
		// rebound.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only inflated when there is no recycled row; a recycled row is reused and fully
			// rebound below, text and check state both.
			convertView = mInflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		// The cast holds because the root of the platform single-choice row layout is a
		// CheckedTextView.
		CheckedTextView text = (CheckedTextView) convertView;
		text.setText(items[position]);
		text.setChecked(position == selected);
		return convertView;
	}
}
