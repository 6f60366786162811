/*
 * Holds one GPS report for a device, with coordinates as doubles and the other readings as
 * strings, and classifies how recent the report is. getGps_online converts the receive time and
 * the GPS time from GMT+8 into the default time zone using getRecvdatetimeDateString. It compares
 * each one with the current time from getFormatedDateString and returns "2", "1" or "0". Any parse
 * failure is swallowed and leaves "2".
 */
package com.app.obd.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CarLocationItem {
	private String dev_id;// 车辆标识ID
	private String gps_datetime;
	private String gps_recvdatetime;
	/**
	 * Coordinates are doubles and default to 0.0 when unset, while the string readings default to
	 * null.
	 */
	private double gps_lat;
	private double gps_lng;
	private String gps_course;// 方向角
	private String gps_speed;// 速度
	private String gps_signal;// 信号
	private String gps_power;// 电量
	private String gps_status;// 状态
	private String gps_oil;// 油量值
	private String gps_mileage;// 里程值
	/**
	 * This field has no accessor and is read only by toString.
	 */
	private String Produce_deadline_time;// 有效截止时间
	private String gps_effcetSign;// 设备是否过期

	public String getdev_id() {
		return dev_id;
	}

	public void setdev_id(String dev_id) {
		this.dev_id = dev_id;
	}

	public String getGps_datetime() {
		return gps_datetime;
	}

	public void setGps_datetime(String gps_datetime) {
		this.gps_datetime = gps_datetime;
	}

	public String getGps_recvdatetime() {
		return gps_recvdatetime;
	}

	public void setGps_recvdatetime(String gps_recvdatetime) {
		this.gps_recvdatetime = gps_recvdatetime;
	}

	public double getGps_lat() {
		return gps_lat;
	}

	public void setGps_lat(double gps_lat) {
		this.gps_lat = gps_lat;
	}

	public double getGps_lng() {
		return gps_lng;
	}

	public void setGps_lng(double gps_lng) {
		this.gps_lng = gps_lng;
	}

	public String getGps_course() {
		return gps_course;
	}

	public void setGps_course(String gps_course) {
		this.gps_course = gps_course;
	}

	public String getGps_speed() {
		return gps_speed;
	}

	public void setGps_speed(String gps_speed) {
		this.gps_speed = gps_speed;
	}

	public String getGps_signal() {
		return gps_signal;
	}

	public void setGps_signal(String gps_signal) {
		this.gps_signal = gps_signal;
	}

	public String getGps_power() {
		return gps_power;
	}

	public void setGps_power(String gps_power) {
		this.gps_power = gps_power;
	}

	public String getGps_status() {
		return gps_status;
	}

	public void setGps_status(String gps_status) {
		this.gps_status = gps_status;
	}

	public String getGps_oil() {
		return gps_oil;
	}

	public void setGps_oil(String gps_oil) {
		this.gps_oil = gps_oil;
	}

	public String getGps_mileage() {
		return gps_mileage;
	}

	public void setGps_mileage(String gps_mileage) {
		this.gps_mileage = gps_mileage;
	}

	public String getGps_effcetSign() {
		return gps_effcetSign;
	}

	public void setGps_effcetSign(String gps_effcetSign) {
		this.gps_effcetSign = gps_effcetSign;
	}

	

	@Override
	public String toString() {
		// Includes every field except gps_effcetSign; Produce_deadline_time appears under the
		// label address.
		return "CarLocationItem [dev_id=" + dev_id + ", gps_datetime="
				+ gps_datetime + ", gps_recvdatetime=" + gps_recvdatetime
				+ ", gps_lat=" + gps_lat + ", gps_lng=" + gps_lng
				+ ", gps_course=" + gps_course + ", gps_speed=" + gps_speed
				+ ", gps_signal=" + gps_signal + ", gps_power=" + gps_power
				+ ", gps_status=" + gps_status + ", gps_oil=" + gps_oil
				+ ", gps_mileage=" + gps_mileage + ", address="
				+ Produce_deadline_time + "]";
	}

	/**
	 * 获取车辆是否在线的状态
	 */
	public String getGps_online(String carid, String gpsdatetime,String recvdatetime,String gps_effcetSign) {
		// This is the default result, and any exception below leaves it in place. For example, an
		// unparseable receive time becomes "" in getRecvdatetimeDateString, and parsing "" then
		// throws here.
		String online = "2";
		// df uses the default time zone, matching the strings the two helper methods produce, so
		// the parsed Date values are the true instants.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// 本地时间
			String receivedtime = getRecvdatetimeDateString(recvdatetime);
			Date d1 = df.parse(receivedtime);
			String currentTime = getFormatedDateString();
			Date d2 = df.parse(currentTime);
			// 得分相差为5分钟的时间长度
			long diffMinutes = Math.abs(d2.getTime() - d1.getTime()) / (60 * 1000);
			// A receive time 5 or more minutes away from now gives "2" before the GPS time is
			// looked at.
			if (diffMinutes >= 5) {
				online = "2";
			} else {
						String jsontime = getRecvdatetimeDateString(gpsdatetime);
						Date d11 = df.parse(jsontime);
						long diff1 = Math.abs(d2.getTime() - d11.getTime());
						long diffMinutes1 = diff1 / (60 * 1000);
						// If the receive time is recent but the GPS time is 5 or more minutes off,
						// the result is "1"; if both are within 5 minutes, it is "0". Example:
						// received 2 minutes ago and fixed 10 minutes ago gives "1".
						if (diffMinutes1 >= 5) {
							online = "1";
						} else {
							online = "0";
						}
					}
		} catch (Exception e) {
		}
		return online;
	}

	/**
	 * 获取格式化后的当前时间
	 */
	public String getFormatedDateString() throws Exception {
		Date ddd = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The output is local wall-clock time to the second, so both compared times lose their
		// milliseconds.
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(ddd);
	}

	/**
	 * 将GMT+8时间转换为默认时区的时间
	 * 
	 * @param recvdatetime
	 *            时间
	 * @return String 对应时区的时间
	 */
	public String getRecvdatetimeDateString(String recvdatetime) {
		String receceTime = "";
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			TimeZone timeZone;// 设置成GMT+8时区
			// The input is read as GMT+8 wall time; for example 12:00:00 there comes back as
			// 04:00:00 when the default zone is UTC.
			timeZone = TimeZone.getTimeZone("GMT+8");
			df.setTimeZone(timeZone);

			Date d1 = df.parse(recvdatetime);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getDefault());// 设置成默认时区
			receceTime = sdf.format(d1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return receceTime;
	}


}
