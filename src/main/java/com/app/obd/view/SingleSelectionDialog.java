/*
 * The Builder holds the title, items, preselected index and listener; create puts the items in a
 * single-choice ListView and passes each row tap to the listener with the dialog and the row
 * position.
 */
package com.app.obd.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.obd.generations.R;

/**
 * Single-choice list dialog. A tap passes the row index to the listener; callers dismiss it.
 */
public class SingleSelectionDialog extends Dialog {

	public SingleSelectionDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String[] items;
		/**
		 * An index outside the items, such as -1, leaves every row unchecked.
		 */
		private int checkedItem;
		private DialogInterface.OnClickListener listener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setSingleChoiceItems(String[] items, int checkedItem,
				DialogInterface.OnClickListener listener) {
			this.items = items;
			this.checkedItem = checkedItem;
			this.listener = listener;
			return this;
		}

		public SingleSelectionDialog create() {
			final SingleSelectionDialog dialog = new SingleSelectionDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.single_selection_dialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			ListView list = (ListView) layout.findViewById(R.id.list);
			// create reads items and items.length, so setSingleChoiceItems must be called before
			// it.
			list.setAdapter(new ArrayAdapter<String>(context,
					android.R.layout.simple_list_item_single_choice, items));
			// In single-choice mode the list moves the check mark on each tap by itself, with no
			// help from the listener.
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			if (checkedItem >= 0 && checkedItem < items.length) {
				list.setItemChecked(checkedItem, true);
			}
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (listener != null) {
						// The row position is passed as which, so it is the index into items.
						listener.onClick(dialog, position);
					}
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
