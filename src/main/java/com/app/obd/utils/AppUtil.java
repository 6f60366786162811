/*
 * Stateless helpers for hex and bit strings, phone-number checks and map coordinate conversion.
 */
package com.app.obd.utils;

import com.amap.api.maps.model.LatLng;

public class AppUtil {

	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null) {
			return new byte[0];
		}
		// Two hex digits per byte; an odd trailing digit is ignored, so "A1F" gives the single
		// byte 0xA1.
		int length = hexString.length() / 2;
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			d[i] = (byte) (Character.digit(hexString.charAt(2 * i), 16) << 4
					| Character.digit(hexString.charAt(2 * i + 1), 16));
		}
		return d;
	}

	/**
	 * "A1" gives "10100001" (MSB first, zero-padded to 8).
	 */
	public static String hexString2binaryString(String hexString) {
		// Sized for one byte: "1FF" gives the nine digits "111111111" with no padding.
		String bin = Integer.toBinaryString(Integer.parseInt(hexString, 16));
		while (bin.length() < 8) {
			bin = "0" + bin;
		}
		return bin;
	}

	public static String return_xt_string(boolean[] state) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < state.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			// {true,false,true} gives "1,0,1".
			sb.append(state[i] ? '1' : '0');
		}
		return sb.toString();
	}

	public static boolean isPhoneNumberValid(String phoneNumber) {
		// matches() must fit the whole string: exactly 11 digits, the first of them 1.
		return phoneNumber != null && phoneNumber.matches("1\\d{10}");
	}

	public static LatLng transformFromWGSToGCJ(LatLng latLng) {
		double[] gcj = GPSUtil.gps84_To_Gcj02(latLng.latitude, latLng.longitude);
		return new LatLng(gcj[0], gcj[1]);
	}
}
