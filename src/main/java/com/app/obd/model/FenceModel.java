/*
 * Holds a fence's latitude, longitude, model type and radius, all as strings, with getters only.
 */
package com.app.obd.model;

public class FenceModel {

	private String lat;
	private String lng;
	private String modeltype;
	private String radius;

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getModeltype() {
		return modeltype;
	}

	public String getRadius() {
		return radius;
	}
}
