/*
 * Sleep record exchanged with TableMode's string array. DeepTime and TotalTime stay strings, so
 * only ID is parsed when reading and formatted when writing.
 */
package com.app.obd.mode;

public class SleepMode extends TableMode{

	private int ID;
	private String DeepTime;
	private String TotalTime;
	private String Date;
	
	public SleepMode(){
		
	}
	
	public void CheckOutAttribute(){
		
		// Needs four elements: ID, DeepTime, TotalTime, Date. Calling this before setAttribute
		// reads the empty default array and throws ArrayIndexOutOfBoundsException.
		String[] Attribute = super.getAttribute();
		this.ID = Integer.parseInt(Attribute[0]);
		this.DeepTime = Attribute[1];
		this.TotalTime = Attribute[2];
		this.Date = Attribute[3];
		
	}
	
	public void UpdateAttribute(){
		
		// Writes four elements in the order they are read, and null fields stay null in the array.
		String[] Attribute = {String.valueOf(this.ID),this.DeepTime,this.TotalTime,this.Date};
		super.setAttribute(Attribute);
	}
	
   public int getID() {
	      return ID;
    }
    public void setID(int iD) {
	      ID = iD;
     }
    public String getDeepTime() {
	      return DeepTime;
     }
    public void setDeepTime(String deeptime) {
	      DeepTime = deeptime;
     }
    public String getTotalTime() {
	      return TotalTime;
     }
    public void setTotalTime(String totaltime) {
	      TotalTime = totaltime;
     }
    public String getDate() {
 	      return Date;
      }

     public void setDate(String date) {
 	      Date = date;
      }

}
