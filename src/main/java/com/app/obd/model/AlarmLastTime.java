/*
 * Serializable holder for one alarm, with device id, plate number, latitude, longitude, condition
 * values and time all kept as strings. The class has plain getters and setters and does no parsing
 * or validation.
 */
package com.app.obd.model;

import java.io.Serializable;

public class AlarmLastTime implements Serializable{
	private String alarm_id;// id
    private String dev_id;//设备ID
    private String dev_car_number;// 车牌号
    private String alarm_lat;//纬度
    private String alarm_lng;//经度
    private String alarm_values;//车况
    private String alarm_datetime;//时间

	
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
	/**
	 * The accessor pair is named Alarms_values although the field is alarm_values.
	 */
	public String getAlarms_values() {
		return alarm_values;
	}
	public void setAlarms_values(String alarm_values) {
		this.alarm_values = alarm_values;
	}
	public String getAlarm_datetime() {
		return alarm_datetime;
	}
	public void setAlarm_datetime(String alarm_datetime) {
		this.alarm_datetime = alarm_datetime;
	}
	@Override
	public String toString() {
		// Returns the literal text "null" whatever the field values are, so printing or logging
		// this object shows none of its content.
		return "null";
	}
	
}
