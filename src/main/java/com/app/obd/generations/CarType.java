/*
 * Serializable holder of brand, model and year names, readable only through getters, since it has
 * no setters.
 */
package com.app.obd.generations;

import java.io.Serializable;

public class CarType implements Serializable{
	
	private String car_brands;
	private String car_models;
	private String car_years;
	public String getCarBrands(){
		return this.car_brands;
	}
	public String getCarModels(){
		return this.car_models;
	}
	public String getYears(){
		return this.car_years;
	}

}
