/*
 * Gson target for one query_car_year entry; getYear supplies the year spinner's text.
 */
package com.app.obd.generations;

import java.io.Serializable;

public class CarYears implements Serializable{
	
	private String car_year;
	private String car_year_id;
	
	public String getYear(){
		return this.car_year;
	}
	public String getYear_id(){
		return this.car_year_id;
	}
}
