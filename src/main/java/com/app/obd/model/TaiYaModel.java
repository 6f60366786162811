/*
 * Holds one tyre-monitor snapshot: voltage, pressure and temperature for each of four wheels, low
 * and high pressure limits per axle, a high-temperature limit, a position text and a data flag.
 * The constructor sets the readings and limits, and after that each field changes only through its
 * own setter. The class never compares any reading against the limits.
 */
package com.app.obd.model;

public class TaiYaModel {

	/**
	 * Each wheel has three double readings with no unit fixed by the code, and nothing links a
	 * wheel's volts, pressure and temperature.
	 */
	private double frontLeftVolts;//前左侧电压
	private double frontLeftPressure;//前左侧胎压
	private double frontLeftTemperature;//前左侧温度
	private double frontRightVolts;//前右侧电压
	private double frontRightPressure;//前右侧胎压
	private double frontRightTemperature;//前右侧温度
	private double backLeftVolts;//后左侧电压
	private double backLeftPressure;//后左侧胎压
	private double backLeftTemperature;//后左侧温度
	private double backRightVolts;//后右侧电压
	private double backRightPressure;//后右侧胎压
	private double backRightTemperature;//后右侧温度
	/**
	 * Front and back each have one low/high pair shared by both wheels on that axle, so a
	 * per-wheel limit cannot be stored here.
	 */
	private double frontLowPressure;//前轮胎压过低
	private double frontHighPressure;//前轮胎压过高
	private double backLowPressure;//后轮胎压过低
	private double backHighPressure;//后轮胎压过高
	/**
	 * This is an int, unlike the double readings. A comparison such as 75.4 > 75 works by widening
	 * the int, but a limit like 75.5 cannot be held.
	 */
	private int highTemperature;//高温
	/**
	 * This is null until setTaiYaPosition is called, and no reading depends on it.
	 */
	private String taiYaPosition;  //位置
	private String isSuccess;		//是否成功， 0-无胎压数据，1-有胎压数据
	
	
	/**
	 * Zeroing repeats the Java default for numeric fields, so an empty model reports 0 for every
	 * reading, which looks the same as a real zero. isSuccess is what tells them apart.
	 * taiYaPosition and isSuccess stay null. The limits start at the tyre screen's defaults
	 * (1.8 / 3.0 bar and 75 °C), the values its Default button sends.
	 */
	public TaiYaModel(){
		frontLeftVolts = 0.0;
		frontLeftPressure = 0.0;
		frontLeftTemperature = 0.0;
		frontRightVolts = 0.0;
		frontRightPressure = 0.0;
		frontRightTemperature = 0.0;
		backLeftVolts = 0.0;
		backLeftPressure = 0.0;
		backLeftTemperature = 0.0;
		backRightVolts = 0.0;
		backRightPressure = 0.0;
		backRightTemperature = 0.0;
		// The low limit starts below the high one (1.8 under 3.0), but the setters keep no such
		// order later. For example, setFrontLowPressure(3.2) leaves front low above front high.
		frontLowPressure = 1.8;
		frontHighPressure = 3.0;
		backLowPressure = 1.8;
		backHighPressure = 3.0;
		highTemperature = 75;
	}
	
	
	public double getFrontLeftVolts() {
		return frontLeftVolts;
	}
	public void setFrontLeftVolts(double frontLeftVolts) {
		this.frontLeftVolts = frontLeftVolts;
	}
	public double getFrontLeftPressure() {
		return frontLeftPressure;
	}
	public void setFrontLeftPressure(double frontLeftPressure) {
		this.frontLeftPressure = frontLeftPressure;
	}
	public double getFrontLeftTemperature() {
		return frontLeftTemperature;
	}
	public void setFrontLeftTemperature(double frontLeftTemperature) {
		this.frontLeftTemperature = frontLeftTemperature;
	}
	public double getFrontRightVolts() {
		return frontRightVolts;
	}
	public void setFrontRightVolts(double frontRightVolts) {
		this.frontRightVolts = frontRightVolts;
	}
	public double getFrontRightPressure() {
		return frontRightPressure;
	}
	public void setFrontRightPressure(double frontRightPressure) {
		this.frontRightPressure = frontRightPressure;
	}
	public double getFrontRightTemperature() {
		return frontRightTemperature;
	}
	public void setFrontRightTemperature(double frontRightTemperature) {
		this.frontRightTemperature = frontRightTemperature;
	}
	public double getBackLeftVolts() {
		return backLeftVolts;
	}
	public void setBackLeftVolts(double backLeftVolts) {
		this.backLeftVolts = backLeftVolts;
	}
	public double getBackLeftPressure() {
		return backLeftPressure;
	}
	public void setBackLeftPressure(double backLeftPressure) {
		this.backLeftPressure = backLeftPressure;
	}
	public double getBackLeftTemperature() {
		return backLeftTemperature;
	}
	public void setBackLeftTemperature(double backLeftTemperature) {
		this.backLeftTemperature = backLeftTemperature;
	}
	public double getBackRightVolts() {
		return backRightVolts;
	}
	public void setBackRightVolts(double backRightVolts) {
		this.backRightVolts = backRightVolts;
	}
	public double getBackRightPressure() {
		return backRightPressure;
	}
	public void setBackRightPressure(double backRightPressure) {
		this.backRightPressure = backRightPressure;
	}
	public double getBackRightTemperature() {
		return backRightTemperature;
	}
	public void setBackRightTemperature(double backRightTemperature) {
		this.backRightTemperature = backRightTemperature;
	}
	public double getFrontLowPressure() {
		return frontLowPressure;
	}
	/**
	 * Accepts any double, including negatives or NaN, with no check against frontHighPressure.
	 */
	public void setFrontLowPressure(double frontLowPressure) {
		this.frontLowPressure = frontLowPressure;
	}
	public double getFrontHighPressure() {
		return frontHighPressure;
	}
	public void setFrontHighPressure(double frontHighPressure) {
		this.frontHighPressure = frontHighPressure;
	}
	public double getBackLowPressure() {
		return backLowPressure;
	}
	public void setBackLowPressure(double backLowPressure) {
		this.backLowPressure = backLowPressure;
	}
	public double getBackHighPressure() {
		return backHighPressure;
	}
	public void setBackHighPressure(double backHighPressure) {
		this.backHighPressure = backHighPressure;
	}
	public int getHighTemperature() {
		return highTemperature;
	}
	/**
	 * Takes an int, so the caller must round a fractional limit before setting it.
	 */
	public void setHighTemperature(int highTemperature) {
		this.highTemperature = highTemperature;
	}
	public String getTaiYaPosition() {
		return taiYaPosition;
	}
	public void setTaiYaPosition(String taiYaPosition) {
		this.taiYaPosition = taiYaPosition;
	}
	public String getIsSuccess() {
		return isSuccess;
	}
	/**
	 * Stores the text as given. Callers comparing it to the data codes need equals, and null means
	 * no result was set.
	 */
	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}
	
	
}
