// Stand-in for the AMap SDK's Polyline: keeps its options and a copy of the points; nothing is drawn.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final AMap map;
    private final PolylineOptions options;
    private final List<LatLng> points;

    /** Made by AMap.addPolyline. */
    public Polyline(AMap map, PolylineOptions options) {
        this.map = map;
        this.options = options;
        points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public void remove() {
        map.getPolylines().remove(this);
    }
}
