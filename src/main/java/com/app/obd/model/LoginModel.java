/*
 * Holds a login outcome: a login id, an account type and a bind flag, with the codes each flag may
 * take declared as constants.
 */
package com.app.obd.model;

public class LoginModel {

	/**
	 * These constants are final but not static, so they are read through an instance, and nothing
	 * here checks that isBindNum or accountType hold one of these codes.
	 */
	public final String ISBINDNUM_TRUE = "1";
	public final String ISBINDNUM_FALSE = "0";
	
	public final String ACCOUNTTYPE_REGIST = "2";
	public final String ACCOUNTTYPE_BARCODE = "1";
	
	private String isBindNum;
	private String loginusinid;//用户登录成功标示
	private String accountType;	//ACCOUNTTYPE_REGIST：表示登录注册；ACCOUNTTYPE_BARCODE：表示免注册登录；
	
	public String getLoginusinid() {
		return loginusinid;
	}

	public void setLoginusinid(String loginusinid) {
		this.loginusinid = loginusinid;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getIsBindNum() {
		return isBindNum;
	}

	public void setIsBindNum(String isBindNum) {
		this.isBindNum = isBindNum;
	}

	
}
