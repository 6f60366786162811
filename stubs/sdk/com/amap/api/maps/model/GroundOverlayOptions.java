// Stand-in for the AMap SDK's GroundOverlayOptions: keeps the image and placement.
package com.amap.api.maps.model;

public final class GroundOverlayOptions {
    private BitmapDescriptor image;
    private LatLng position;

    /**
     * Anchor, transparency and visibility are ignored here, unlike AMap, which keeps them for
     * drawing; position also drops width and height.
     */
    public GroundOverlayOptions anchor(float u, float v) {
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        return this;
    }

    public GroundOverlayOptions visible(boolean visible) {
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions position(LatLng position, float width, float height) {
        this.position = position;
        return this;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLng getLocation() {
        return position;
    }
}
