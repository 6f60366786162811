/*
 * Holds UUID text constants and a name lookup keyed by the exact UUID string. The map has one
 * entry, and any other key returns the given default.
 */
package com.app.obd.bleutil;

import java.util.HashMap;

public class SampleGattAttributes {
    private static HashMap<String, String> attributes = new HashMap();

	public static String TENS_MEASUREMENT    = "00AABBA1-0000-1000-8000-00805F9B34FB";
	public static String CLIENT_CHARACTERISTIC_READ     ="0000FB90-0000-1000-8000-00805F9B34FB";
	public static String CLIENT_CHARACTERISTIC_CONFIG =  "0000FB90-0000-1000-8000-00805F9B34FB";

    static {
    	 attributes.put(TENS_MEASUREMENT, "Heart Rate Measurement");
    }

    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null? defaultName:name;
    }
}
