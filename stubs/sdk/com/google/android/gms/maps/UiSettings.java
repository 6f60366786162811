// Stand-in for the Google Maps UiSettings: the map has no controls, so the settings are ignored.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
