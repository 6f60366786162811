// Stand-in for the AMap SDK's BitmapDescriptor: remembers the drawable id (0 for the default marker); nothing is decoded.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
