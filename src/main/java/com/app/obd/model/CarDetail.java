/*
 * Serializable set of car and device details, all stored as strings. Most fields have a getter and
 * setter with a matching name. The device description is the exception: it is reached through
 * getDev_info and setDev_info, which read and write dev_introduce. Field declarations are spread
 * between the methods, which has no effect on behavior.
 */
package com.app.obd.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape, and adding or
 * changing members makes instances serialized earlier unreadable.
 */
public class CarDetail implements Serializable {
	private String car_models;//车型号
    private String car_outputTime;//出厂时间
    private String IMEI;
    private String car_softversion;//软件版本号

    public String getCar_softversion() {
		return car_softversion;
	}

	public void setCar_softversion(String car_softversion) {
		this.car_softversion = car_softversion;
	}

	public String getCar_softversion_bin() {
		return car_softversion_bin;
	}

	public void setCar_softversion_bin(String car_softversion_bin) {
		this.car_softversion_bin = car_softversion_bin;
	}

	public String getCar_softversion_code() {
		return car_softversion_code;
	}

	public void setCar_softversion_code(String car_softversion_code) {
		this.car_softversion_code = car_softversion_code;
	}

	/**
	 * Declared after their accessors; Java lets methods use fields regardless of where those
	 * fields appear in the class body.
	 */
	private String car_softversion_bin;//配置软件版本名称
    private String car_softversion_code;//配置软件版本名码

    public String getCar_brands() {
		return car_brands;
	}

	public void setCar_brands(String car_brands) {
		this.car_brands = car_brands;
	}

	public String getCar_models() {
		return car_models;
	}

	public void setCar_models(String car_models) {
		this.car_models = car_models;
	}

	public String getCar_outputTime() {
		return car_outputTime;
	}

	public void setCar_outputTime(String car_outputTime) {
		this.car_outputTime = car_outputTime;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	public String getCar_num() {
		return car_num;
	}

	public void setCar_num(String car_num) {
		this.car_num = car_num;
	}

	public String getCar_owner() {
		return car_owner;
	}

	public void setCar_owner(String car_owner) {
		this.car_owner = car_owner;
	}

	public String getCar_ownerPhone() {
		return car_ownerPhone;
	}

	public void setCar_ownerPhone(String car_ownerPhone) {
		this.car_ownerPhone = car_ownerPhone;
	}

	public String getDev_simnum() {
		return dev_simnum;
	}

	public void setDev_simnum(String dev_simnum) {
		this.dev_simnum = dev_simnum;
	}

	public String getDev_type() {
		return dev_type;
	}

	public void setDev_type(String dev_type) {
		this.dev_type = dev_type;
	}

	public String getDev_expiredTime() {
		return dev_expiredTime;
	}

	public void setDev_expiredTime(String dev_expiredTime) {
		this.dev_expiredTime = dev_expiredTime;
	}

	public String getDev_startUsingTime() {
		return dev_startUsingTime;
	}

	public void setDev_startUsingTime(String dev_startUsingTime) {
		this.dev_startUsingTime = dev_startUsingTime;
	}

	/**
	 * The accessor name differs from the field, so Java serialization records this value under
	 * dev_introduce, not dev_info.
	 */
	public String getDev_info() {
		return dev_introduce;
	}

	public void setDev_info(String dev_info) {
		this.dev_introduce = dev_info;
	}

	/**
	 * The car and owner fields are copied in and out unchanged, with no format checks on the plate
	 * number or the phone number.
	 */
	private String car_num;//车牌号
    private String car_owner;	//车主
    private String car_ownerPhone;//车主电话
    private String car_brands;//车品牌

    private String dev_barcode;//设备条形编码
    private String dev_simnum;//sim卡号
    private String dev_type;//设备类型
    /**
     * Times are plain strings, and this class enforces no date format on them.
     */
    private String dev_expiredTime;//服务到期时间
    private String dev_startUsingTime;//设备绑定的开始使用时间


    private String dev_introduce;

}
