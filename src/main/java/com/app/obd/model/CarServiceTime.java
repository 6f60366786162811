/*
 * Holds one device record as a mutable bean: id, barcode, SN, car number, an expiry time kept as
 * text and a numeric type. Each accessor stores or returns its field unchanged, and nothing is
 * parsed or checked.
 */
package com.app.obd.model;

public class CarServiceTime {

	private String dev_id;
	private String dev_barcode;
	private String dev_car_number;
	private String dev_expire_datetime;
	private String dev_SN;
	/**
	 * Unlike the other fields, the type is an int, so an unset instance reports 0 rather than
	 * null.
	 */
	private int dev_type;
	
	public String getDev_SN() {
		return dev_SN;
	}
	public void setDev_SN(String dev_SN) {
		this.dev_SN = dev_SN;
	}
	public String getDev_id() {
		return dev_id;
	}
	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}
	public String getDev_barcode() {
		return dev_barcode;
	}
	public void setDev_barcode(String dev_barcode) {
		this.dev_barcode = dev_barcode;
	}
	public String getDev_car_number() {
		return dev_car_number;
	}
	public void setDev_car_number(String dev_car_number) {
		this.dev_car_number = dev_car_number;
	}
	public String getDev_expire_datetime() {
		return dev_expire_datetime;
	}
	public void setDev_expire_datetime(String dev_expire_datetime) {
		this.dev_expire_datetime = dev_expire_datetime;
	}
	public int getDev_Type() {
		return dev_type;
	}
	public void setDev_Type(int dev_type) {
		this.dev_type = dev_type;
	}
}
