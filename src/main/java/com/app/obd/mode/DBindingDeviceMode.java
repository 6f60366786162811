package com.app.obd.mode;

/**
 * Holds binding fields only, with no constructor arguments or accessors.
 */
public class DBindingDeviceMode {

	private String status_code;
	private String func;
	private String bind_imei; // 绑定设备IMEI
	private int car_type_value; // 车辆类型
	private String dev_car_number; // 绑定设备车牌号码
	private String dev_SN; // 设备 SN
	private int dev_type; // 绑定设备型号

}
