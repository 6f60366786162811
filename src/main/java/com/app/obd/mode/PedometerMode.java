/*
 * Step-count record converted to and from TableMode's string array. CheckOutAttribute parses the
 * array into ID, Steps and Date, and UpdateAttribute rebuilds it from them.
 */
package com.app.obd.mode;

public class PedometerMode extends TableMode{

	private int ID;
	private int Steps;
	private String Date;
	
	public PedometerMode(){
		
	}
	
	public void CheckOutAttribute(){
		
		// Elements 0 and 1 must both parse as int; for example {"3","1200",date} gives ID 3 and
		// Steps 1200.
		String[] Attribute = super.getAttribute();
		this.ID = Integer.parseInt(Attribute[0]);
		this.Steps = Integer.parseInt(Attribute[1]);
		this.Date = Attribute[2];
		
	}
	
	public void UpdateAttribute(){
		
		String[] Attribute = {String.valueOf(this.ID),String.valueOf(this.Steps),this.Date};
		super.setAttribute(Attribute);
	}
	
  
    public int getID() {
		return ID;
	}


	public void setID(int iD) {
		ID = iD;
	}


	public int getSteps() {
		return Steps;
	}

	public void setSteps(int state) {
		Steps = state;
	}
	
	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}
	

}
