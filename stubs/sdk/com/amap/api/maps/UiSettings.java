// Stand-in for the AMap SDK's UiSettings: the map has no controls, so the settings are ignored.
package com.amap.api.maps;

public class UiSettings {
    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
