/*
 * Declares one callback that takes any number of arguments of any type.
 */
package com.app.obd.generations;

public interface UiCallBack {
	public void uiCall(Object... obj);
}
