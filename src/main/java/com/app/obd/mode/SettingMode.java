/*
 * Settings record tied to TableMode's string array. CheckOutAttribute reads six positions into the
 * fields. UpdateAttribute writes the fields back in the same order and replaces the inherited
 * array reference.
 */
package com.app.obd.mode;

public class SettingMode extends TableMode{

	private int ID;
	private String UserName;
	private String SettingName;
	private String SettingState;
	private String PassWord;
	private String Date;
	
	public SettingMode(){
		
	}
	
	public void CheckOutAttribute(){
		
		// The order is ID, UserName, SettingName, SettingState, PassWord, Date. An array shorter
		// than six elements, or a first element that is not an integer, throws.
		String[] Attribute = super.getAttribute();
		this.ID = Integer.parseInt(Attribute[0]);
		this.UserName = Attribute[1];
		this.SettingName = Attribute[2];
		this.SettingState = Attribute[3];
		this.PassWord = Attribute[4];
		this.Date = Attribute[5];
		
	}
	
	public void UpdateAttribute(){
		
		// The new array replaces the inherited one, so an array obtained earlier through
		// getAttribute is not changed.
		String[] Attribute = {String.valueOf(this.ID),this.UserName,this.SettingName,this.
				SettingState,this.PassWord,this.Date};
		super.setAttribute(Attribute);
	}
	
	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getUserName() {
		return UserName;
	}

	    public void setUserName(String userName) {
			UserName = userName;
	}

	    public String getSettingName() {
			return SettingName;
	}

	    public void setSettingName(String settingName) {
			SettingName = settingName;
	}

	    public String getSettingState() {
			return SettingState;
	}

	    public void setSettingState(String settingState) {
			SettingState = settingState;
	}

	    public String getPassWord() {
			return PassWord;
	}

	    public void setPassWord(String passWord) {
			PassWord = passWord;
	}

	    public String getDate() {
			return Date;
	}

	    public void setDate(String date) {
			Date = date;
	}
	

}
