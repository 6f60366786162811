/*
 * Four int message codes, 0 to 3, implicitly static and final.
 */
package com.app.obd.listener;

public interface MainHandlerConstant {

	public int PRINT = 0;

	public int UI_CHANGE_INPUT_TEXT_SELECTION = 1;

	public int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;

	public int INIT_SUCCESS = 3;
}
