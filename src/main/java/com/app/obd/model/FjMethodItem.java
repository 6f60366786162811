/*
 * Carries a sender id, a car number and two data strings. It has the same first two fields as
 * CommonMethordItem, with two payload fields in place of a result.
 */
package com.app.obd.model;

public class FjMethodItem {

	private String senduserid;
	private String usin_car_num;
	private String OBD_Data0;
	private String OBD_Data1;
	public String getSenduserid() {
		return senduserid;
	}
	public void setSenduserid(String senduserid) {
		this.senduserid = senduserid;
	}
	public String getUsin_car_num() {
		return usin_car_num;
	}
	public void setUsin_car_num(String usin_car_num) {
		this.usin_car_num = usin_car_num;
	}
	public String getOBD_Data0() {
		return OBD_Data0;
	}
	public void setOBD_Data0(String data0) {
		OBD_Data0 = data0;
	}
	public String getOBD_Data1() {
		return OBD_Data1;
	}
	public void setOBD_Data1(String data1) {
		OBD_Data1 = data1;
	}
	
}
