/*
 * Callbacks for a clicked view in an activity, or a chosen item.
 */
package com.app.obd.charge;

import android.app.Activity;
import android.view.View;

public interface PopViewListener {
	public void onClick(Activity activity,View target);

	public void onClickItem(Object mode);
}
