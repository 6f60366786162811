/*
 * Declares a PopupWindow subclass that adds no members or behavior.
 */
package com.app.obd.generations;

import android.widget.PopupWindow;

public class PopMenu extends PopupWindow{

}
