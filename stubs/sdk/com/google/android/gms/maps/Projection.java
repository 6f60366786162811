// Stand-in for the Google Maps Projection: Web Mercator bounds of the view (1080x1920 until laid out) around the camera.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    /**
     * The real Projection also converts between screen points and LatLng; only this method exists
     * here, and it ignores tilt and bearing.
     */
    public VisibleRegion getVisibleRegion() {
        int w = view.getWidth() > 0 ? view.getWidth() : 1080, h = view.getHeight() > 0 ? view.getHeight() : 1920;
        double world = 256 * Math.pow(2, camera.zoom), halfLng = w * 180 / world, halfY = h * Math.PI / world;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(camera.target.latitude) / 2));
        double south = Math.toDegrees(Math.atan(Math.sinh(y - halfY))), north = Math.toDegrees(Math.atan(Math.sinh(y + halfY)));
        LatLngBounds bounds = halfLng >= 180 ? new LatLngBounds(new LatLng(south, -180), new LatLng(north, 180))
                : new LatLngBounds(new LatLng(south, wrap(camera.target.longitude - halfLng)), new LatLng(north, wrap(camera.target.longitude + halfLng)));
        return new VisibleRegion(bounds);
    }

    private static double wrap(double lng) {
        return ((lng + 540) % 360) - 180;
    }
}
