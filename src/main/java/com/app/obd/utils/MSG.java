/*
 * Immutable carrier of a code, a message text and a route code, all set once in the constructor.
 */
package com.app.obd.utils;

public class MSG {

	private int code;
	private String msg;
	private int routeCode;

	public MSG(int code, String msg, int routeCode) {
		this.code = code;
		this.msg = msg;
		this.routeCode = routeCode;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public int getRouteCode() {
		return routeCode;
	}
}
