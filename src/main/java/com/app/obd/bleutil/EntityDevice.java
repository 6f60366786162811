/*
 * Holds a device's name and address as two plain strings with getters and setters.
 */
package com.app.obd.bleutil;

public class EntityDevice {

	private String name;
	private String address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
