/*
 * Runs a one-client Bluetooth RFCOMM server and reports each step to a UI Handler as Message
 * objects. initView starts a ServerThread, which opens the listening socket, posts code 10, blocks
 * in accept, stores the client in mSocket, posts code 20 and then starts a ReadThread. ReadThread
 * posts each chunk read from mSocket as a trimmed string with code 25. The sendMessageHandle
 * overloads write to the same mSocket and post code 28, or code 18 while it is null. freedBle
 * closes both sockets, which unblocks either thread.
 */
package com.app.obd.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import com.app.obd.generations.StartUpMain;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BleCarControlServerUtil {
	private Handler mHandler =null;                                     //主线程的消息句柄
	private StartUpMain mActivity = null;
	private BluetoothSocket mSocket = null;                             //蓝牙连接的socket
	private BluetoothAdapter mBluetoothAdapter = null;
	/* 服务的特定参数 */
	private String mServiceName = "";
	private String mUUID = "";
	//蓝牙的状态监听常量
	public final static int WAITING_CONNECT  = 10;                      //在等待连接
	public final static int STATUS_CONNECT   = 20;                      //连接成功
	public final static int FAILURE_CONNECT  = 30;                      //连接失败
	public static boolean mBleConnectionStatus = false;                 //蓝牙连接的状态
	//服务器构造
	public BleCarControlServerUtil(Handler Handler,BluetoothAdapter bluetoothAdapter, String serviceName,String mUUID, StartUpMain mactivity){

		this.mHandler = Handler;                                        //UI主线程的消息句柄
		this.mServiceName = serviceName;
		this.mUUID = mUUID;
		this.mActivity = mactivity;
		this.mBluetoothAdapter = bluetoothAdapter;

	}
	//启动蓝牙服务端线程
	public void initView(){
		// Each call starts a new thread, and that thread reads mServiceName and mUUID only when it
		// runs.
		mServerThread = new ServerThread();
		mServerThread.start();
	}
	public void freedBle(){
		try {
			// Closing the server socket while accept() is blocked makes accept() throw, so the
			// ServerThread then posts the failure code 30.
			if (mServerSocket != null) {
				mServerSocket.close();
				mServerSocket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Closing the client socket makes the read thread's read() throw, ending that thread.
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//把要发送的指令，通过消息句柄将主线中的ui显示数据
	public void sendMessageHandle(byte[] instruction){
		Message msg = new Message();
		// mSocket stays null until a client is accepted and becomes null again after freedBle.
		if(mSocket == null){
			msg.obj = "没有连接";
			msg.what = 18;
			mHandler.sendMessage(msg);
		}
		else{
			try {
				OutputStream os = mSocket.getOutputStream();            //获得数据输出流
				os.write(instruction);                           //输出数据

				// The posted obj is the same byte array the caller passed in; if the write throws,
				// the trace is printed and nothing is posted.
				msg.obj = instruction;
				msg.what = 28;
				mHandler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public void sendMessageHandle(String instruction){
		Message msg = new Message();
		if(mSocket == null){
			msg.obj = "没有连接";
			msg.what = 18;
			mHandler.sendMessage(msg);
		}
		else{
			try {
				OutputStream os = mSocket.getOutputStream();            //获得数据输出流
				// getBytes() encodes with the platform default charset.
				os.write(instruction.getBytes());                           //输出数据

				msg.obj = instruction;
				msg.what = 28;
				mHandler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	BluetoothServerSocket mServerSocket = null;
	ServerThread mServerThread = null;												//开启服务器
	ReadThread mReadThread = null;                                                  //开始读取数据

	private class ServerThread extends Thread {
		public void run() {

			try {
				/* 创建一个蓝牙服端套接字 */
				mServerSocket = mBluetoothAdapter.listenUsingRfcommWithServiceRecord(mServiceName,UUID.fromString(mUUID));
				Message msg = new Message();
				msg.obj = "请稍候，正在等待客户端的连接...";
				msg.what = 10;
				mHandler.sendMessage(msg);

                /* 接受客户端的连接请求 */
				mSocket = mServerSocket.accept();
				//通知主线程客户端已连接
				Message msg2 = new Message();
				msg2.obj = "客户端已经连接上！可以发送信息。";
				msg2.what = 20;
				mHandler.sendMessage(msg2);
				//启动接受数据
				mReadThread  = new ReadThread();
				mReadThread.start();
			} catch (IOException e) {
				//如果服务端的socket没有建立
				Message msg = new Message();
				msg.obj = "连接失败...";
				msg.what = 30;
				mHandler.sendMessage(msg);

				e.printStackTrace();
			}
		}
	}


	// 开始读取蓝牙的信息
	private class ReadThread extends Thread {
		public void run() {

			// Each read returns at most 1024 bytes, so one sender message can arrive split across
			// several posts, or several messages can arrive joined in one.
			byte[] buffer = new byte[1024];
			int bytes;
			InputStream mmInStream = null;

			try {
				mmInStream = mSocket.getInputStream();
				while (true) {
					// Read from the InputStream
					if ((bytes = mmInStream.read(buffer)) > 0) {
						// Only the bytes actually read are copied, so the tail left in buffer from
						// an earlier, longer read is not decoded; a 5-byte read gives a 5-byte
						// array.
						byte[] buf_data = new byte[bytes];
						for (int i = 0; i < bytes; i++) {
							buf_data[i] = buffer[i];
						}
						//把字节的数组传是为字符串，并去掉部份的空白字符
						String strMsg = (new String(buf_data)).trim();
						Message msg = new Message();
						msg.obj = strMsg;
						msg.what = 25;
						mHandler.sendMessage(msg);
					}
				}
			} catch (IOException e) {
				// An IOException, for example from freedBle closing mSocket, is the only way out
				// of the loop.
				e.printStackTrace();
			} finally {
				try {
					if (mmInStream != null) {
						mmInStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
