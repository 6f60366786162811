// Stand-in for the AMap search SDK's GeocodeSearch: reverse geocoding hands on to Android's Geocoder; the answer is posted to the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";
    /** AMap's success code; 1900 (its "unknown error") is given when no address is found. */
    static final int SUCCESS = 1000, NOT_FOUND = 1900;
    private static Geocoder geocoder;
    private static Context geocoderContext;
    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    /** The one Geocoder the AMap stand-ins ask, for the current application (a test primes it through its shadow). */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app);
            geocoderContext = app;
        }
        return geocoder;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** The lookup runs when the posted task runs, so the Geocoder may be primed until then. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(() -> {
            RegeocodeAddress address = null;
            LatLonPoint p = query.getPoint();
            try {
                List<Address> found = getGeocoder(context).getFromLocation(p.getLatitude(), p.getLongitude(), 1);
                if (found != null && !found.isEmpty()) address = new RegeocodeAddress(found.get(0));
            } catch (Exception e) {
                // no geocoder: not found
            }
            if (listener != null) listener.onRegeocodeSearched(new RegeocodeResult(query, address), address != null ? SUCCESS : NOT_FOUND);
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
