// Stand-in for the AMap SDK's Projection: Web Mercator bounds of the view (1080x1920 until laid out) around the camera.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
    private final AMap map;
    private final View view;

    Projection(AMap map, View view) {
        this.map = map;
        this.view = view;
    }

    public VisibleRegion getVisibleRegion() {
        CameraPosition camera = map.getCameraPosition();
        return new VisibleRegion(getMapBounds(camera.target, camera.zoom));
    }

    public LatLngBounds getMapBounds(LatLng center, float zoom) {
        // Before layout this stub assumes a 1080x1920 view, whereas AMap works from the map's real
        // size.
        int w = view.getWidth() > 0 ? view.getWidth() : 1080, h = view.getHeight() > 0 ? view.getHeight() : 1920;
        double world = 256 * Math.pow(2, zoom), halfLng = w * 180 / world, halfY = h * Math.PI / world;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(center.latitude) / 2));
        double south = Math.toDegrees(Math.atan(Math.sinh(y - halfY))), north = Math.toDegrees(Math.atan(Math.sinh(y + halfY)));
        if (halfLng >= 180) return new LatLngBounds(new LatLng(south, -180), new LatLng(north, 180));
        return new LatLngBounds(new LatLng(south, wrap(center.longitude - halfLng)), new LatLng(north, wrap(center.longitude + halfLng)));
    }

    private static double wrap(double lng) {
        return ((lng + 540) % 360) - 180;
    }
}
