/*
 * Serializable model for one alarm log entry, made of twelve string fields covering the device,
 * start and handling times, values, status, operator, remark and position. The copy constructor
 * duplicates every field from another instance. toString reports only the start time and the
 * values.
 */
package com.app.obd.model;

import java.io.Serializable;

/**
 * AlarmLogResponse,用于告警查询解析的数据模型
 * 
 */

public class AlarmLogResponse implements Serializable {

	/**
	 * Every field is a string, including coordinates and times, so any numeric or date parsing is
	 * left to callers.
	 */
	private String dev_id;
	private String dev_car_number;
	private String alarm_strdatetime;
	private String alarm_introduce;
	private String alarm_operator;
	private String alarm_dealtime;
	private String alarm_remark;
	private String alarm_id;
	private String alarm_values;
	private String alarm_status;
	private String alarm_lat;
	private String alarm_lng;

	public AlarmLogResponse() {

	}
	
	/**
	 * Copies each of the twelve fields by reference, which gives an independent instance because
	 * strings are immutable; a null argument throws NullPointerException. A field added to the
	 * class must also be added here, or copies will leave it null.
	 */
	public AlarmLogResponse(AlarmLogResponse response){
		this.dev_id=response.dev_id;
		this.dev_car_number=response.dev_car_number;
		this.alarm_strdatetime=response.alarm_strdatetime;
		this.alarm_dealtime=response.alarm_dealtime;
		this.alarm_values=response.alarm_values;
		this.alarm_status=response.alarm_status;
		this.alarm_introduce=response.alarm_introduce;
		this.alarm_operator=response.alarm_operator;
		this.alarm_lat=response.alarm_lat;
		this.alarm_lng=response.alarm_lng;
		this.alarm_id=response.alarm_id;
		this.alarm_remark=response.alarm_remark;
		
	}

	

	public String getAlarm_remark() {
		return alarm_remark;
	}

	public void setAlarm_remark(String alarm_remark) {
		this.alarm_remark = alarm_remark;
	}

	public String getAlarm_id() {
		return alarm_id;
	}

	public void setAlarm_id(String alarm_id) {
		this.alarm_id = alarm_id;
	}

	public String getDev_id() {
		return dev_id;
	}

	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}

	public String getDev_car_number() {
		return dev_car_number;
	}

	public void setDev_car_number(String dev_car_number) {
		this.dev_car_number = dev_car_number;
	}

	public String getAlarm_introduce() {
		return alarm_introduce;
	}

	public void setAlarm_introduce(String alarm_introduce) {
		this.alarm_introduce = alarm_introduce;
	}

	public String getAlarm_operator() {
		return alarm_operator;
	}

	public void setAlarm_operator(String alarm_operator) {
		this.alarm_operator = alarm_operator;
	}
 
	public String getAlarm_strdatetime() {
		return alarm_strdatetime;
	}

	public void setAlarm_strdatetime(String alarm_strdatetime) {
		this.alarm_strdatetime = alarm_strdatetime;
	}

	/**
	 * The accessor pair is named Alarms_values although the field is alarm_values.
	 */
	public String getAlarms_values() {
		return alarm_values;
	}

	public void setAlarms_values(String alarm_values) {
		this.alarm_values = alarm_values;
	}

	public String getAlarm_dealtime() {
		return alarm_dealtime;
	}

	public void setAlarm_dealtime(String alarm_dealtime) {
		this.alarm_dealtime = alarm_dealtime;
	}

	public String getAlarm_status() {
		return alarm_status;
	}

	public void setAlarm_status(String alarm_status) {
		this.alarm_status = alarm_status;
	}

	public String getAlarm_lat() {
		return alarm_lat;
	}

	public void setAlarm_lat(String alarm_lat) {
		this.alarm_lat = alarm_lat;
	}

	public String getAlarm_lng() {
		return alarm_lng;
	}

	public void setAlarm_lng(String alarm_lng) {
		this.alarm_lng = alarm_lng;
	}

 
	@Override
	public String toString() {
		// Example: start time X and values Y print as AlarmLogResponse[alarm_strdatetime=X ,
		// alarm_values=Y], and unset fields print as null.
		return "AlarmLogResponse[alarm_strdatetime=" + alarm_strdatetime + " , alarm_values=" + alarm_values
				+ "]";
	}
}
