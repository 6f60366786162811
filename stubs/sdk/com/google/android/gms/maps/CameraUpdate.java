// Stand-in for the Google Maps CameraUpdate: a target and zoom the map applies at once.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(float minZoom, float maxZoom) {
        return new CameraPosition(target, Math.max(minZoom, Math.min(maxZoom, zoom)));
    }
}
