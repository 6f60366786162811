// Stand-in for the AMap SDK's CameraUpdate: a target and/or zoom change the map applies at once.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom, zoomBy;

    /** A null target keeps the current one; a NaN zoom means "current zoom + zoomBy". */
    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition apply(CameraPosition camera, float minZoom, float maxZoom) {
        float z = Float.isNaN(zoom) ? camera.zoom + zoomBy : zoom;
        return new CameraPosition(target != null ? target : camera.target, Math.max(minZoom, Math.min(maxZoom, z)));
    }
}
