// Stand-in for the AMap SDK's Marker: keeps its state for the app; nothing is drawn.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public final class Marker {
    private static int count;
    private final AMap map;
    private final MarkerOptions options;
    private final String id = "Marker" + ++count;
    private LatLng position;
    private boolean infoWindowShown;
    private View infoWindow;

    /** Made by AMap.addMarker. */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
        position = options.getPosition();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return options.getTitle();
    }

    /** The app never sets a snippet. */
    public String getSnippet() {
        return null;
    }

    /** The options the marker was added with (icon, title, first position). */
    public MarkerOptions getOptions() {
        return options;
    }

    /** Safe on a removed marker. */
    public void remove() {
        map.getMarkers().remove(this);
        infoWindowShown = false;
    }

    /** Asks the map's InfoWindowAdapter for the window (getInfoWindow, then getInfoContents) and keeps it. */
    public void showInfoWindow() {
        if (!map.getMarkers().contains(this)) return;
        AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        infoWindow = adapter == null ? null : adapter.getInfoWindow(this);
        if (infoWindow == null && adapter != null) infoWindow = adapter.getInfoContents(this);
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** The view the adapter gave at the last showInfoWindow (null without an adapter). */
    public View getInfoWindow() {
        return infoWindow;
    }
}
