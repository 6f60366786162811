/*
 * Key with a display value; toString returns the value, never the key.
 */
package com.app.obd.model;

public class KeyPair {

	private String key;
	private String value;

	public KeyPair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return value;
	}
}
