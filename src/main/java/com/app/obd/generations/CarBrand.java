/*
 * Serializable holder for a car brand's id and name, read through two getters.
 */
package com.app.obd.generations;

import java.io.Serializable;

public class CarBrand implements Serializable {
    private String car_brand_id;
    private String car_brand;

    public String getCarBrands() {
        return car_brand;
    }

    public String getbrand_id() {
        return car_brand_id;
    }
}
