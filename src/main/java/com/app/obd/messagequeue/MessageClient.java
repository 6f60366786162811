/*
 * Base message client whose int type is fixed at construction; both message methods return 0,
 * which MessageManager treats as not handled.
 */
package com.app.obd.messagequeue;

/**
 * 消息客户端<br>
 * 
 * 客户端分为两种类型，表现层与逻辑层。
 */

public class MessageClient {

	/**
	 * UI客户端
	 */
	public final static int UICLIENT = 0;
	/**
	 * 逻辑客户端
	 */
	public final static int LOGICCLIENT = 1;

	// 客户端类型
	private int clientType;

	// 发送消息
	public int postMessage(Command command) {
		return 0;
	};

	/**
	 * 撤销执行消息
	 */
	public int revocationMessage(Command command) {
		return 0;
	}

	/**
	 * MessageManager.postMessage compares clientType with the command type; UICLIENT and
	 * LOGICCLIENT are the values defined here.
	 */
	public MessageClient(int clientType) {
		this.clientType = clientType;
	}

	public int getClientType() {
		return clientType;
	}

}
