// Stand-in for the AMap location SDK's AMapLocation: an Android fix, passed on unconverted, plus the address Android's Geocoder gives.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {
    private String country = "", province = "", city = "", district = "", street = "", streetNum = "", address = "";

    public AMapLocation(Location location) {
        super(location);
        setExtras(null);
    }

    /** Only successful fixes are made. */
    public int getErrorCode() {
        return 0;
    }

    public String getErrorInfo() {
        return "success";
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getAddress() {
        return address;
    }

    /** Fills the address fields and the "desc" extra (address line 0, or the parts joined by spaces). */
    void setAddress(Address a) {
        country = n(a.getCountryName());
        province = n(a.getAdminArea());
        city = n(a.getLocality());
        district = n(a.getSubLocality());
        street = n(a.getThoroughfare());
        streetNum = n(a.getSubThoroughfare());
        address = a.getMaxAddressLineIndex() >= 0 ? n(a.getAddressLine(0))
                : (country + " " + province + " " + city + " " + district + " " + street + " " + streetNum).trim();
        Bundle extras = new Bundle();
        extras.putString("desc", address);
        setExtras(extras);
    }

    private static String n(String s) {
        return s == null ? "" : s;
    }
}
