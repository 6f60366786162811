/*
 * Holds one device's settings and status report as 37 string fields, each with a plain getter and
 * setter that store and return the value unchanged. Numbers, switches, addresses and times all
 * stay text, so any parsing, unit handling or range check falls to the caller. A field that is
 * never set reads as null, which differs from an empty string. No field depends on another, and
 * the class derives nothing and keeps no rule between them.
 */
package com.app.obd.model;

public class DevStatusItem {

	private String devID;//设备ID
	/**
	 * The master and slave numbers (devSlaveNumber below) are independent, and setting one leaves
	 * the other as it was.
	 */
	private String devMasterNumber;//设备的主SIM卡
	/**
	 * The limit is text with no unit in this class, so a caller comparing speeds must parse it
	 * first, and a non-numeric value fails there, not here.
	 */
	private String devLimitSpeedValue;//设备限速值
	/**
	 * The four vibrate fields are set independently, and nothing ties the level, interval or delay
	 * to whether the status is on.
	 */
	private String devVibrateStatus;//震动状态
	private String devVibrateInterval;//震动间隔
	private String devVibrateLevel;//震动等级
	private String devVibrateDelayTime;//震动延时检测
	private String devHeartBeatInterval;//心跳间隔时间
	/**
	 * The master and slave addresses are plain strings with no format check, so any text,
	 * including an empty string, is accepted.
	 */
	private String devMasterIP;//主IP
	private String devSlaveIP;//从IP
	private String devExeVersion;//设备应用版本
	private String devFences;//应用围栏
	private String devIEMI;//设备唯一码
	private String devReboot;//设备重启
	private String devSlaveNumber;//备SIM卡
	/**
	 * The three acceleration fields are like the vibrate group: separate strings with no link
	 * between them.
	 */
	private String devAccLevel;//加速度等级
	private String devAccAngle;//加速度角度
	private String devAccInterval;//加速度当前间隔
	/**
	 * The start and end of this window are separate strings, and nothing checks that the end
	 * follows the start or that both are set together.
	 */
	private String devStrForbiddingStartDateTime;//禁行进入时间
	private String devStrForbiddingEndDateTime;//禁行备出时间
	private String devPolyLineNum;//内
	private String devPolyonNum;//外
	/**
	 * The maintenance start, mileage interval and time interval are stored side by side but never
	 * combined, so any due date or due mileage must be worked out by the caller.
	 */
	private String devStrMaintainStartDateTime;//保养开始时间
	private String devMaintainIntervalMilage;//保养间隔里程数
	private String devMaintainInterval;//保养间隔时间
	/**
	 * Each interval here pairs with a next-check time below, yet setting an interval leaves its
	 * next-check field untouched. For example, changing the insurance interval does not move
	 * devStrInsuranceNextCheckDateTime.
	 */
	private String devStrDrivingPerieInteralTime;//驾驶证间隔时间
	private String devStrDrivingLiceenseInteralTime;//行驶证间隔时间
	private String devStrInsuranceInteralTime;//保单间隔时间
	/**
	 * These next-check times are kept exactly as given, so if they should follow from the
	 * intervals above, the caller computes and sets them.
	 */
	private String devStrDrivingPerieNextCheckDateTime;//驾驶证间隔时间下次年审时间
	private String devStrDrivingLiceenseNextCheckDateTime;//行驶证间隔时间下次年审时间
	private String devStrInsuranceNextCheckDateTime;//保单间隔时间下次年审时间
	/**
	 * The stop-car alarm switch and its delay are independent fields, so a delay may be present
	 * while the switch is off.
	 */
	private String devStopCarAlarmStatus;//熄火提醒
	/**
	 * The SMS switch is text, so the caller decides which strings count as on or off.
	 */
	private String devSMSStatus;//短信开关状态
	private String devStopCarAlarmDelayDateTime;//熄火报警延迟时间
	/**
	 * This is kept as text like the other times, and the class never reads the clock.
	 */
	private String devStrSyncDateTime;//时间同步
	private String devSOSInfo;//为空表示未设置，如有填写，表示已设置，显示字样为已设置。s0966:0,s099:1,s0913:2
	private String devBaseStation;//为空表示未设置，如有填写，表示已设置，显示字样为已设置。
	/**
	 * Returns the stored id as is, which is null until setDevID has been called.
	 */
	public String getDevID() {
		return devID;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public String getDevMasterNumber() {
		return devMasterNumber;
	}

	public void setDevMasterNumber(String devMasterNumber) {
		this.devMasterNumber = devMasterNumber;
	}

	public String getDevLimitSpeedValue() {
		return devLimitSpeedValue;
	}

	public void setDevLimitSpeedValue(String devLimitSpeedValue) {
		this.devLimitSpeedValue = devLimitSpeedValue;
	}

	public String getDevVibrateStatus() {
		return devVibrateStatus;
	}

	public void setDevVibrateStatus(String devVibrateStatus) {
		this.devVibrateStatus = devVibrateStatus;
	}

	public String getDevVibrateInterval() {
		return devVibrateInterval;
	}

	public void setDevVibrateInterval(String devVibrateInterval) {
		this.devVibrateInterval = devVibrateInterval;
	}

	public String getDevVibrateLevel() {
		return devVibrateLevel;
	}

	public void setDevVibrateLevel(String devVibrateLevel) {
		this.devVibrateLevel = devVibrateLevel;
	}

	public String getDevVibrateDelayTime() {
		return devVibrateDelayTime;
	}

	public void setDevVibrateDelayTime(String devVibrateDelayTime) {
		this.devVibrateDelayTime = devVibrateDelayTime;
	}

	public String getDevHeartBeatInterval() {
		return devHeartBeatInterval;
	}

	public void setDevHeartBeatInterval(String devHeartBeatInterval) {
		this.devHeartBeatInterval = devHeartBeatInterval;
	}

	public String getDevMasterIP() {
		return devMasterIP;
	}

	public void setDevMasterIP(String devMasterIP) {
		this.devMasterIP = devMasterIP;
	}

	public String getDevSlaveIP() {
		return devSlaveIP;
	}

	public void setDevSlaveIP(String devSlaveIP) {
		this.devSlaveIP = devSlaveIP;
	}

	public String getDevExeVersion() {
		return devExeVersion;
	}

	public void setDevExeVersion(String devExeVersion) {
		this.devExeVersion = devExeVersion;
	}

	public String getDevFences() {
		return devFences;
	}

	public void setDevFences(String devFences) {
		this.devFences = devFences;
	}

	public String getDevIEMI() {
		return devIEMI;
	}

	public void setDevIEMI(String devIEMI) {
		this.devIEMI = devIEMI;
	}

	public String getDevReboot() {
		return devReboot;
	}

	public void setDevReboot(String devReboot) {
		this.devReboot = devReboot;
	}

	public String getDevSlaveNumber() {
		return devSlaveNumber;
	}

	public void setDevSlaveNumber(String devSlaveNumber) {
		this.devSlaveNumber = devSlaveNumber;
	}

	public String getDevAccLevel() {
		return devAccLevel;
	}

	public void setDevAccLevel(String devAccLevel) {
		this.devAccLevel = devAccLevel;
	}

	public String getDevAccAngle() {
		return devAccAngle;
	}

	public void setDevAccAngle(String devAccAngle) {
		this.devAccAngle = devAccAngle;
	}

	public String getDevAccInterval() {
		return devAccInterval;
	}

	public void setDevAccInterval(String devAccInterval) {
		this.devAccInterval = devAccInterval;
	}

	public String getDevStrForbiddingStartDateTime() {
		return devStrForbiddingStartDateTime;
	}

	public void setDevStrForbiddingStartDateTime(String devStrForbiddingStartDateTime) {
		this.devStrForbiddingStartDateTime = devStrForbiddingStartDateTime;
	}

	public String getDevStrForbiddingEndDateTime() {
		return devStrForbiddingEndDateTime;
	}

	public void setDevStrForbiddingEndDateTime(String devStrForbiddingEndDateTime) {
		this.devStrForbiddingEndDateTime = devStrForbiddingEndDateTime;
	}

	public String getDevPolyLineNum() {
		return devPolyLineNum;
	}

	public void setDevPolyLineNum(String devPolyLineNum) {
		this.devPolyLineNum = devPolyLineNum;
	}

	public String getDevPolyonNum() {
		return devPolyonNum;
	}

	public void setDevPolyonNum(String devPolyonNum) {
		this.devPolyonNum = devPolyonNum;
	}

	public String getDevStrMaintainStartDateTime() {
		return devStrMaintainStartDateTime;
	}

	public void setDevStrMaintainStartDateTime(String devStrMaintainStartDateTime) {
		this.devStrMaintainStartDateTime = devStrMaintainStartDateTime;
	}

	public String getDevMaintainIntervalMilage() {
		return devMaintainIntervalMilage;
	}

	public void setDevMaintainIntervalMilage(String devMaintainIntervalMilage) {
		this.devMaintainIntervalMilage = devMaintainIntervalMilage;
	}

	public String getDevMaintainInterval() {
		return devMaintainInterval;
	}

	public void setDevMaintainInterval(String devMaintainInterval) {
		this.devMaintainInterval = devMaintainInterval;
	}

	public String getDevStrDrivingPerieInteralTime() {
		return devStrDrivingPerieInteralTime;
	}

	public void setDevStrDrivingPerieInteralTime(String devStrDrivingPerieInteralTime) {
		this.devStrDrivingPerieInteralTime = devStrDrivingPerieInteralTime;
	}

	public String getDevStrDrivingLiceenseInteralTime() {
		return devStrDrivingLiceenseInteralTime;
	}

	public void setDevStrDrivingLiceenseInteralTime(String devStrDrivingLiceenseInteralTime) {
		this.devStrDrivingLiceenseInteralTime = devStrDrivingLiceenseInteralTime;
	}

	public String getDevStrInsuranceInteralTime() {
		return devStrInsuranceInteralTime;
	}

	public void setDevStrInsuranceInteralTime(String devStrInsuranceInteralTime) {
		this.devStrInsuranceInteralTime = devStrInsuranceInteralTime;
	}

	public String getDevStrDrivingPerieNextCheckDateTime() {
		return devStrDrivingPerieNextCheckDateTime;
	}

	public void setDevStrDrivingPerieNextCheckDateTime(String devStrDrivingPerieNextCheckDateTime) {
		this.devStrDrivingPerieNextCheckDateTime = devStrDrivingPerieNextCheckDateTime;
	}

	public String getDevStrDrivingLiceenseNextCheckDateTime() {
		return devStrDrivingLiceenseNextCheckDateTime;
	}

	public void setDevStrDrivingLiceenseNextCheckDateTime(String devStrDrivingLiceenseNextCheckDateTime) {
		this.devStrDrivingLiceenseNextCheckDateTime = devStrDrivingLiceenseNextCheckDateTime;
	}

	public String getDevStrInsuranceNextCheckDateTime() {
		return devStrInsuranceNextCheckDateTime;
	}

	public void setDevStrInsuranceNextCheckDateTime(String devStrInsuranceNextCheckDateTime) {
		this.devStrInsuranceNextCheckDateTime = devStrInsuranceNextCheckDateTime;
	}

	public String getDevStopCarAlarmStatus() {
		return devStopCarAlarmStatus;
	}

	public void setDevStopCarAlarmStatus(String devStopCarAlarmStatus) {
		this.devStopCarAlarmStatus = devStopCarAlarmStatus;
	}

	public String getDevSMSStatus() {
		return devSMSStatus;
	}

	public void setDevSMSStatus(String devSMSStatus) {
		this.devSMSStatus = devSMSStatus;
	}

	public String getDevStopCarAlarmDelayDateTime() {
		return devStopCarAlarmDelayDateTime;
	}

	public void setDevStopCarAlarmDelayDateTime(String devStopCarAlarmDelayDateTime) {
		this.devStopCarAlarmDelayDateTime = devStopCarAlarmDelayDateTime;
	}

	public String getDevStrSyncDateTime() {
		return devStrSyncDateTime;
	}

	public void setDevStrSyncDateTime(String devStrSyncDateTime) {
		this.devStrSyncDateTime = devStrSyncDateTime;
	}

	public String getDevSOSInfo() {
		return devSOSInfo;
	}

/**
 * Stores the value without trimming, so a string of spaces is non-empty and counts as set under
 * the field's rule.
 */
public void setDevSOSInfo(String devSOSInfo)
{
this.devSOSInfo=devSOSInfo;
}
	/**
	 * Returns null before any set call, so a test for unset should treat null and empty alike.
	 */
	public String getDevBaseStation() {
		return devBaseStation;
	}

public void setDevBaseStation(String devBaseStation)
	{
	this.devBaseStation=devBaseStation;
	}
	
}
