// Stand-in for the AMap SDK's Circle: keeps its centre, radius and options; nothing is drawn.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Circle {
    private final AMap map;
    private final CircleOptions options;
    private LatLng center;
    private double radius;

    /** Made by AMap.addCircle. */
    public Circle(AMap map, CircleOptions options) {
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

    public CircleOptions getOptions() {
        return options;
    }

    public void remove() {
        map.getCircles().remove(this);
    }
}
