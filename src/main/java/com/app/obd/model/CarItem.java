/*
 * List entry describing one bound device and its car: identifiers, plate number, type codes, IMEI,
 * Bluetooth flag, MAC address and user id. Each has a getter and a setter, and none is validated
 * or converted.
 */
package com.app.obd.model;

/**
 * 车辆列表item 
 */
public class CarItem {

     private String dev_id;//车辆标识ID
    private String dev_barcode;//条形码（车辆标识码）
    private String dev_car_number;//车牌号
    private String dev_SN;//设备SN作为标示
   
    /**
     * An unset int field reads 0, which callers cannot tell apart from an explicit 0.
     */
    private int car_type_value;//车辆类型
    private String bind_imei;//绑定设备IMEI
    private int dev_type;//绑定设备型号
    private int bluetooth;//是否为蓝牙
    
    //设备mac地址
    private String mac;
    
    //usr_id
    private String user_id;
	public String getDev_id() {
		return dev_id;
	}
	/**
	 * The parameter is named user_id, but the value is stored in dev_id; the user_id field changes
	 * only through setUser_id.
	 */
	public void setDev_id(String user_id) {
		this.dev_id = user_id;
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
	public String getDev_SN() {
		return dev_SN;
	}
	public void setDev_SN(String dev_SN) {
		this.dev_SN = dev_SN;
	}
	public void setDev_type(int dev_type) {
		this.dev_type = dev_type;
	}
	public int getDev_type() {
		return dev_type;
	}
	public int getCar_type_value() {
		return car_type_value;
	}
	public void setCar_type_value(int car_type_value) {
		this.car_type_value = car_type_value;
	}
	public String getBind_imei() {
		return bind_imei;
	}
	public void setBind_imei(String bind_imei) {
		this.bind_imei = bind_imei;
	}
	public int getBluetooth() {
		return bluetooth;
	}
	public void setBluetooth(int bluetooth) {
		this.bluetooth = bluetooth;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
    
}
