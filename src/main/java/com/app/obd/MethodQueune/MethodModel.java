/*
 * Holds one issued command: its operation id, description, start time, result text, vehicle plate
 * and name, and whether the device has reported back. The start time drives checkState, which
 * decides whether the command is still waiting for a result.
 */
package com.app.obd.MethodQueune;

public class MethodModel {

	private String oprId;
	private String  carCode;//车牌
	private String  carName;//车牌名
	private String methodDescription;//指令描述
	private String methodResult;    //指令的执行结果
	/**
	 * Always false after construction; only setDeviceBack changes it.
	 */
	private boolean isDeviceBack;  //设备执行汇报结果
	private long startTime;
	
	public MethodModel(String oprId,String methodDsecription,long date){
		this.oprId=oprId;
		this.methodDescription=methodDsecription;
		this.startTime=date;
		this.isDeviceBack=false;
	}
	

	
	/**
	 * @return the methodResult
	 */
	public String getMethodResult() {
		return methodResult;
	}




	/**
	 * @param methodResult the methodResult to set
	 */
	public void setMethodResult(String methodResult) {
		this.methodResult = methodResult;
	}




	/**
	 * @return the carName
	 */
	public String getCarName() {
		return carName;
	}


	/**
	 * @param carName the carName to set
	 */
	public void setCarName(String carName) {
		this.carName = carName;
	}


	/**
	 * @return the carCode
	 */
	public String getCarCode() {
		return carCode;
	}


	/**
	 * @param carCode the carCode to set
	 */
	public void setCarCode(String carCode) {
		this.carCode = carCode;
	}


	/**
	 * Returns true while fewer than 30,000 ms have passed since startTime. For example, with
	 * startTime 1000, a time of 30999 gives 29999 and true, while 31000 gives exactly 30000 and
	 * false. A time earlier than startTime gives a negative gap and also true.
	 */
	public  boolean checkState(long time)
	{
		if(time-startTime < 30*1000)
			return true;
		else
			return false;
	}
	
	public String getOprId() {
		return oprId;
	}
	public void setOprId(String oprId) {
		this.oprId = oprId;
	}
	public String getMethodDescription() {
		return methodDescription;
	}
	public void setMethodDescription(String methodDescription) {
		this.methodDescription = methodDescription;
	}
	
	
	public long getStartTime() {
		return startTime;
	}


	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}


	public boolean isDeviceBack() {
		return isDeviceBack;
	}


	public void setDeviceBack(boolean isDeviceBack) {
		this.isDeviceBack = isDeviceBack;
	}

	
	
}
