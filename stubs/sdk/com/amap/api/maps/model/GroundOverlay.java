// Stand-in for the AMap SDK's GroundOverlay: keeps its options; nothing is drawn.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class GroundOverlay {
    private final AMap map;
    private final GroundOverlayOptions options;

    /** Made by AMap.addGroundOverlay. */
    public GroundOverlay(AMap map, GroundOverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public GroundOverlayOptions getOptions() {
        return options;
    }

    public void remove() {
        map.getGroundOverlays().remove(this);
    }
}
