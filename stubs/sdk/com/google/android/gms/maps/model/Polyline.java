// Stand-in for the Google Maps Polyline: keeps its options and a copy of the points; nothing is drawn.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    private final PolylineOptions options;
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(GoogleMap map, PolylineOptions options) {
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
