/*
 * Holds three data strings and a receive time, read through getters only.
 */
package com.app.obd.mode;

public class ObdBleDataMode {

	private String data1;
	private String data2;
	private String data3;
	private String recvTime;

	public String getData1() {
		return data1;
	}

	public String getData2() {
		return data2;
	}

	public String getData3() {
		return data3;
	}

	public String getRecvTime() {
		return recvTime;
	}
}
