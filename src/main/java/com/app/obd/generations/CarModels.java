/*
 * Gson target for one query_car_models entry, filled from the fields car_model and car_model_id.
 */
package com.app.obd.generations;

import java.io.Serializable;

public class CarModels implements Serializable{
	
	private String car_model;
	private String car_model_id;
	
	public String getModels(){
		return this.car_model;
	}
	public String getModels_id(){
		return this.car_model_id;
	}
}
