// Stand-in for the AMap SDK's LatLngBounds: a latitude/longitude box that may cross the 180th meridian.
package com.amap.api.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng p) {
        if (p == null || p.latitude < southwest.latitude || p.latitude > northeast.latitude) return false;
        return southwest.longitude <= northeast.longitude
                ? p.longitude >= southwest.longitude && p.longitude <= northeast.longitude
                : p.longitude >= southwest.longitude || p.longitude <= northeast.longitude;
    }

    @Override
    public String toString() {
        return "southwest=" + southwest + ", northeast=" + northeast;
    }
}
