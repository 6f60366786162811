/*
 * Order record that maps to and from the string array held by TableMode. CheckOutAttribute fills
 * the fields from that array and UpdateAttribute writes them back. The array must be set before
 * the first call, and the fields before the second.
 */
package com.app.obd.mode;

public class OrderMode extends TableMode{

	private int ID;
	private String Car_ID;
	private String Content;
	private String State;
	private String Date;
	
	public OrderMode(){
		
	}
	
	public void CheckOutAttribute(){
		
		// Expects five elements in the order ID, Car_ID, State, Content, Date. A non-numeric ID
		// throws NumberFormatException, and fewer elements throw ArrayIndexOutOfBoundsException.
		String[] Attribute = super.getAttribute();
		this.ID = Integer.parseInt(Attribute[0]);
		this.Car_ID = Attribute[1];
		this.State = Attribute[2];
		this.Content = Attribute[3];
		this.Date = Attribute[4];
		
	}
	
	public void UpdateAttribute(){
		
		// Uses the same order as the read, so a round trip keeps each value in place; ID 7 becomes
		// "7".
		String[] Attribute = {String.valueOf(this.ID),this.Car_ID,this.State,this.
				Content,this.Date};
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

   public String getContent() {
			return Content;
	}

   public void setContent(String content) {
			Content = content;
   }
   
   public String getState() {
		  return State;
   }

   public void setState(String state) {
	      State = state;
   }
   
	public String getDate() {
			return Date;
	}

	public void setDate(String date) {
			Date = date;
	}
    

}
