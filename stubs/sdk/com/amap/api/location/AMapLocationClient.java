// Stand-in for the AMap location SDK's AMapLocationClient: hands on to Android's LocationManager (GPS and network providers).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.List;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationListener updates = this::deliver;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Listens to the providers on the main looper; the newest last-known fix, if any, comes first (posted). */
    public void startLocation() {
        stopLocation();
        started = true;
        Location last = null;
        for (String provider : PROVIDERS) {
            try {
                // Updates are asked for with no minimum time or distance, so the option's interval
                // is never applied, unlike AMap's client, which locates at that interval.
                locationManager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            } catch (RuntimeException e) {
                // provider missing or permission refused: no fixes from it
            }
        }
        if (last != null) {
            Location fix = last;
            handler.post(() -> deliver(fix));
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location fix) {
        if (!started || listener == null) return;
        if (option.onceLocation) stopLocation();
        AMapLocation location = new AMapLocation(fix);
        if (option.needAddress) {
            try {
                List<Address> found = GeocodeSearch.getGeocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) location.setAddress(found.get(0));
            } catch (Exception e) {
                // no geocoder: the fix goes without an address
            }
        }
        listener.onLocationChanged(location);
    }
}
