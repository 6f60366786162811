/*
 * Read-only record of one service location: latitude, longitude, a name, a phone number and an
 * address; the class declares no setters.
 */
package com.app.obd.model;

public class ServiceLocationItem {

	private double lat;
	private double lng;
	private String distri_name;
	private String distri_phone;
	private String address;

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getDistri_name() {
		return distri_name;
	}

	public String getDistri_phone() {
		return distri_phone;
	}

	public String getAddress() {
		return address;
	}
}
