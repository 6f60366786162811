/*
 * Carries the reply to one command: an info text, a command time and a result, all strings stored
 * and returned unchanged.
 */
package com.app.obd.model;

public class OperationResponse {

	private String info;
	private String cmd_datetime;
	private String cmd_result;
	
	public String getCmd_datetime() {
		return cmd_datetime;
	}
	public void setCmd_datetime(String cmd_datetime) {
		this.cmd_datetime = cmd_datetime;
	}
	public String getCmd_result() {
		return cmd_result;
	}
	public void setCmd_result(String cmd_result) {
		this.cmd_result = cmd_result;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	
}
