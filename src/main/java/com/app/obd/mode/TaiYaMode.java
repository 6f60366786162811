/*
 * Record with ID, Car_ID, Tai_Position and Date, converted to and from TableMode's string array by
 * CheckOutAttribute and UpdateAttribute in one shared order.
 */
package com.app.obd.mode;

public class TaiYaMode extends TableMode{

	private int ID;
	private String Car_ID;
	private String Tai_Position;
	private String Date;
	
	public TaiYaMode(){
		
	}
	
	public void CheckOutAttribute(){
		
		// Index 0 must parse as int and indices 1 to 3 are copied as they are; an array with fewer
		// than four elements throws.
		String[] Attribute = super.getAttribute();
		this.ID = Integer.parseInt(Attribute[0]);
		this.Car_ID = Attribute[1];
		this.Tai_Position = Attribute[2];
		this.Date = Attribute[3];
		
	}
	
	public void UpdateAttribute(){
		
		// Null fields stay null in the rebuilt array, and ID is written as its decimal text.
		String[] Attribute = {String.valueOf(this.ID),this.Car_ID,this.Tai_Position,this.
				Date};
		super.setAttribute(Attribute);
	}
	
	public int getID() {
			return ID;
	}

	public void setID(int iD) {
			ID = iD;
	}

	public String getCar_ID() {
			return Car_ID;
	}

    public void setCar_ID(String car_ID) {
			Car_ID = car_ID;
    }

    public String getTai_Position() {
			return Tai_Position;
    }

    public void setTai_Position(String tai_Position) {
			Tai_Position = tai_Position;
    }

    public String getDate() {
 	      return Date;
     }

    public void setDate(String date) {
 	      Date = date;
    }

}
