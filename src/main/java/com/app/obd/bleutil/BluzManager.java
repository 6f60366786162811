/*
 * Declares an empty class with no fields or methods.
 */
package com.app.obd.bleutil;

public class BluzManager {
}
