/*
 * Message passed through the message queue: an id, a payload, a status code and a client type.
 */
package com.app.obd.messagequeue;

public class Command {

	private int commandId;
	private Object commandData;
	// MessageManager delivers only to clients of the same type.
	private int commandType = MessageClient.UICLIENT;
	/**
	 * Stays "" until setStatusCode is called.
	 */
	private String statusCode = "";

	public int getCommandId() {
		return commandId;
	}

	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}

	public Object getCommandData() {
		return commandData;
	}

	public void setCommandData(Object commandData) {
		this.commandData = commandData;
	}

	public int getCommandType() {
		return commandType;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
}
