// Stand-in for the Google Maps Circle: keeps its centre, radius and options; nothing is drawn.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {
    private final GoogleMap map;
    private final CircleOptions options;
    private LatLng center;
    private double radius;

    /** Made by GoogleMap.addCircle. */
    public Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
        this.options = options;
        center = options.getCenter();
        radius = options.getRadius();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    /**
     * The real Circle has no getOptions; these options keep the first centre and radius.
     */
    public CircleOptions getOptions() {
        return options;
    }

    public void remove() {
        map.getCircles().remove(this);
    }
}
