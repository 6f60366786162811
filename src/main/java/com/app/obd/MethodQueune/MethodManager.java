/*
 * Keeps a process-wide queue of pending MethodModel commands and a list of finished ones, both
 * held in static lists guarded by the class lock. registerClient queues a model unless one with
 * the same operation id is already waiting, and removeClient moves a queued model to the completed
 * list. postMethod checks a queued model's age and either retires it or asks the app to query its
 * result again. postMethod relies on the app stored by the first getInstance call.
 */
package com.app.obd.MethodQueune;

import android.text.TextUtils;
import android.util.Log;

import com.app.obd.app.TjbApp;
import com.app.obd.utils.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MethodManager {
	/**
	 * Stored only by the first getInstance call; later calls keep the first app.
	 */
	private static TjbApp app;
	/*
	 * 请求、响应队列
	 */
	private static List<MethodModel> MethodList = new ArrayList<MethodModel>();
	
	/*
	 * 完成命令列表
	 */
	private static List<MethodModel> completedList = new ArrayList<MethodModel>();
	
	public TjbApp getApp() {
		return app;
	}

	private void setApp(TjbApp app) {
		this.app = app;
	}

	private static MethodManager uniqueInstance = null;
	

	private MethodManager(){}

	public static MethodManager getInstance(TjbApp app)
	{
		if( uniqueInstance==null )
		{
			uniqueInstance = new MethodManager();
			uniqueInstance.setApp(app);
		}
		return uniqueInstance;
	}

	public static final int COMMAND_CONTINUE=0;//0 继续
	public static final int COMMAND_SUCESS=1;//1 停止
	
	/**
	 * Returns without adding when a queued model has the same operation id; TextUtils.equals
	 * counts two null ids as equal.
	 */
	public static synchronized void registerClient(MethodModel client)
	{
		Log.i("MessageManager ",Thread.currentThread().getName()+" methodmodel");
		for(MethodModel model:MethodList)
			if( TextUtils.equals(client.getOprId(), model.getOprId()) )
				return;
		MethodList.add(client);
	}

	public static synchronized void removeClient(MethodModel client)
	{
		if(MethodList!=null&&MethodList.contains(client))
		{
			completedList.add(client);
			MethodList.remove(client);
		}
	}

	/**
	 * Returns false when the model is queued and checkState reports it expired, moving it to the
	 * completed list, or when an exception is caught. Returns true for a fresh queued model, after
	 * asking the app to query it again, and for a model that is not queued. contains uses
	 * MethodModel equality, which the shown class leaves as object identity.
	 */
	public static boolean postMethod(MethodModel model)
	{
		boolean binfo=false;
		Calendar calendar = Calendar.getInstance();
		long nowTime = calendar.getTimeInMillis();
		try{
			synchronized(MethodManager.class)
			{
				if( MethodList.contains(model) )
				{
					if(model.checkState(nowTime)==false){
						completedList.add(model);
						MethodList.remove(model);
						return false;
					}
					else{
    					app.queryResultAgain(model);
					}
				}
				binfo=true;
			}
		}catch(Exception io){
			LogUtil.logD("MethodManager.postMethod", io.toString());
			io.printStackTrace();
		}
		
		
		
		return binfo;
	}
	
	
	/**
	 * Returns the live static list itself, read outside the class lock.
	 */
	public static List<MethodModel> getCompletedList()
	{
		return completedList;
	}
}
