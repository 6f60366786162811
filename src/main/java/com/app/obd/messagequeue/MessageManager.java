/*
 * Keeps one static, process-wide list of MessageClient objects and routes Command objects to them.
 * Registration and removal are synchronized on the class. postMessage walks a snapshot of the list
 * in registration order and offers a command only to clients whose type equals its command type.
 * It stops at the first client that returns COMMAND_SUCESS. revocationMessage walks the list the
 * same way but without the type filter.
 */
package com.app.obd.messagequeue;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageManager {

	public static final int COMMAND_CONTINUE = 0;

	public static final int COMMAND_SUCESS = 1;
	/**
	 * Shared by every caller in the process; registration order is dispatch order.
	 */
	private static List<MessageClient> clientList = new ArrayList<MessageClient>();;

	public static List<MessageClient> getClientList() {
		return clientList;
	}

	/**
	 * 注册客户端
	 */
	public synchronized static void registerClient(MessageClient client) {
		Log.i("MessageManager ", Thread.currentThread().getName() + " registerClient");
		// A client equal to one already listed is ignored, so each instance is notified at most
		// once per command.
		if (!clientList.contains(client)) {
			clientList.add(client);
		} else {
			return;
		}
	}

	/**
	 * 注销客户端
	 */
	public synchronized static void removeClient(MessageClient client) {

		if (clientList != null) {

			if (clientList.contains(client)) {
				clientList.remove(client);
			}
		}
	}

	/**
	 * 发送消息
	 */
	public static void postMessage(Command command) {
		try {
			synchronized (MessageManager.class) {
				// Iterating a copy means a client that registers or removes clients from inside
				// its postMessage call cannot disturb this loop.
				List<MessageClient> list = copyClients();
				for (MessageClient messageClient : list) {
					if (messageClient == null) {
						continue;
					}
					if (messageClient.getClientType() == command.getCommandType()) {
						int result = messageClient.postMessage(command);
						// Example: if two UICLIENT clients return 0 and then 1, both receive the
						// command, and a third UI client after them does not.
						if (result == COMMAND_SUCESS) {
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("MessageManager.postMessage", e.toString());
			e.printStackTrace();
		}
	}

	public static void revocationMessage(Command command) {

		try {
			// Walks a copy of the list and offers the command to every client whatever its type,
			// stopping at the first COMMAND_SUCESS. Exceptions are logged and dropped.
			Iterator<MessageClient> listIterator = copyClients().iterator();
			while (listIterator.hasNext()) {
				MessageClient messageClient = listIterator.next();
				if (messageClient == null) {
					continue;
				}
				int result = messageClient.revocationMessage(command);
				if (result == COMMAND_SUCESS) {
					break;
				}
			}
		} catch (Exception e) {
			Log.e("MessageManager.revocationMessage", e.toString());
		}
	}

	/**
	 * Takes the same class lock as registerClient and removeClient, so revocationMessage still
	 * gets a consistent snapshot without its own synchronized block.
	 */
	private static synchronized List<MessageClient> copyClients() {
		return new ArrayList<MessageClient>(clientList);
	}

}
