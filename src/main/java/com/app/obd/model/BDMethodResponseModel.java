/*
 * Plain holder of three strings, a plate number, the sending user's id and a result, each with a
 * getter and setter; no value is checked or converted.
 */
package com.app.obd.model;

public class BDMethodResponseModel {
	private String usin_car_num;// 车牌号
	private String senduserid;// 用户ID
	private String result;// 返回结果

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
