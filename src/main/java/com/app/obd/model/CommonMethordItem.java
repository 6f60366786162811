/*
 * Carries a sender id, a car number and a result as plain strings, set and read through paired
 * accessors with no parsing or checks.
 */
package com.app.obd.model;

public class CommonMethordItem {

	private String senduserid;
	private String usin_car_num;
	private String result;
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
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	
	
}
