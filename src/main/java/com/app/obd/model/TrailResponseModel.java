/*
 * Carries one track point for a device: two times, latitude and longitude as doubles, and course,
 * speed, power, status, oil, mileage and gps_effcetSign as text. The accessors store and return
 * values unchanged, and no field is derived from another.
 */
package com.app.obd.model;

public class TrailResponseModel {

	private String dev_id;
	private String gps_datetime;
	private String gps_recvtime;
	/**
	 * Latitude and longitude are primitives, so an unset point reads 0.0, 0.0 and cannot be told
	 * apart from a real point at that spot.
	 */
	private double gps_lat;
	private double gps_lng;
	private String gps_course;
	private String gps_speed;
	private String gps_power;
	private String gps_status;
	private String gps_oil;
	private String gps_mileage;
	private String gps_effcetSign;
	
	
	
	
	
	/**
	 * The lowercase prefix in getdev_id and setdev_id differs from the other accessors here, so
	 * callers must use these exact names.
	 */
	public String getdev_id() {
		return dev_id;
	}
	public void setdev_id(String dev_id) {
		this.dev_id = dev_id;
	}
	public String getGps_datetime() {
		return gps_datetime;
	}
	public void setGps_datetime(String gps_datetime) {
		this.gps_datetime = gps_datetime;
	}
	public String getGps_recvtime() {
		return gps_recvtime;
	}
	public void setGps_recvtime(String gps_recvtime) {
		this.gps_recvtime = gps_recvtime;
	}
	public double getGps_lat() {
		return gps_lat;
	}
	public void setGps_lat(double gps_lat) {
		this.gps_lat = gps_lat;
	}
	public double getGps_lng() {
		return gps_lng;
	}
	public void setGps_lng(double gps_lng) {
		this.gps_lng = gps_lng;
	}
	public String getGps_course() {
		return gps_course;
	}
	public void setGps_course(String gps_course) {
		this.gps_course = gps_course;
	}
	public String getGps_speed() {
		return gps_speed;
	}
	public void setGps_speed(String gps_speed) {
		this.gps_speed = gps_speed;
	}
	public String getGps_power() {
		return gps_power;
	}
	public void setGps_power(String gps_power) {
		this.gps_power = gps_power;
	}
	public String getGps_status() {
		return gps_status;
	}
	public void setGps_status(String gps_status) {
		this.gps_status = gps_status;
	}
	public String getGps_oil() {
		return gps_oil;
	}
	public void setGps_oil(String gps_oil) {
		this.gps_oil = gps_oil;
	}
	public String getGps_mileage() {
		return gps_mileage;
	}
	public void setGps_mileage(String gps_mileage) {
		this.gps_mileage = gps_mileage;
	}
	public String getGps_effcetSign() {
		return gps_effcetSign;
	}
	public void setGps_effcetSign(String gps_effcetSign) {
		this.gps_effcetSign = gps_effcetSign;
	}
	/**
	 * Every instance prints as an empty string, so logging or concatenating one shows none of its
	 * fields.
	 */
	@Override
	public String toString() {
		return "";
	}
	
	
}
