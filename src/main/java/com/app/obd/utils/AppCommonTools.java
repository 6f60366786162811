/*
 * Turns a list of cars into a comma-separated dev_id string; an empty list gives no ids and a null
 * list throws.
 */
package com.app.obd.utils;

import com.app.obd.model.CarItem;

import java.util.List;

public class AppCommonTools {

	/**
	 * dev_ids joined with commas, e.g. "12,15".
	 */
	public static String getSelectedCarCodes(List<CarItem> list) {
		StringBuilder sb = new StringBuilder();
		for (CarItem item : list) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(item.getDev_id());
		}
		return sb.toString();
	}
}
