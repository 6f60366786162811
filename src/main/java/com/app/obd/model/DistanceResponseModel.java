/*
 * Carries one mileage reading for a device with two time strings, all as text. The class keeps the
 * two times apart and compares or parses nothing.
 */
package com.app.obd.model;

public class DistanceResponseModel {

	private String dev_id;
	private String mileage_datetime;
	/**
	 * The mileage is text, so summing readings needs parsing first.
	 */
	private String mileage;
	private String mileage_recvtime;
	
	public String getDev_id() {
		return dev_id;
	}
	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}
	public String getMileage_datetime() {
		return mileage_datetime;
	}
	public void setMileage_datetime(String mileage_datetime) {
		this.mileage_datetime = mileage_datetime;
	}
	public String getMileage() {
		return mileage;
	}
	public void setMileage(String mileage) {
		this.mileage = mileage;
	}
	public String getMileage_recvtime() {
		return mileage_recvtime;
	}
	public void setMileage_recvtime(String mileage_recvtime) {
		this.mileage_recvtime = mileage_recvtime;
	}
	
}
