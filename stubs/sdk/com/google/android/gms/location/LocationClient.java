// Stand-in for Google Play services' LocationClient: connects at once (posted) and hands on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationManager locationManager;
    private final ConnectionCallbacks callbacks;
    private final Map<LocationListener, android.location.LocationListener> requests = new HashMap<>();
    private boolean connected;

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    /** onConnected(null) follows on the main looper; nothing happens when already connected. */
    @Override
    public void connect() {
        if (connected) return;
        connected = true;
        handler.post(() -> {
            if (connected) callbacks.onConnected(null);
        });
    }

    /** Drops every request; onDisconnected is not called (as in Play services). */
    @Override
    public void disconnect() {
        connected = false;
        handler.removeCallbacksAndMessages(null);
        for (LocationListener l : new ArrayList<>(requests.keySet())) removeLocationUpdates(l);
    }

    public boolean isConnected() {
        return connected;
    }

    /** Passes on up to getNumUpdates() fixes (WGS-84) from the GPS and network providers; the newest last-known fix, if any, comes first (posted). */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(listener);
        final int[] left = {request.getNumUpdates()};
        android.location.LocationListener relay = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (requests.get(listener) != this) return;
                if (--left[0] <= 0) removeLocationUpdates(listener);
                listener.onLocationChanged(location);
            }
        };
        requests.put(listener, relay);
        Location last = null;
        for (String provider : PROVIDERS) {
            try {
                locationManager.requestLocationUpdates(provider, 0, 0, relay, Looper.getMainLooper());
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            } catch (RuntimeException e) {
                // provider missing or permission refused: no fixes from it
            }
        }
        if (last != null) {
            Location fix = last;
            handler.post(() -> relay.onLocationChanged(fix));
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener relay = requests.remove(listener);
        if (relay != null) locationManager.removeUpdates(relay);
    }
}
