// Stand-in for the AMap search SDK's RegeocodeAddress: the formatted address of an Android Address.
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeAddress {
    private final String formatAddress;

    /** Address line 0, or the non-empty parts run together as AMap does. */
    RegeocodeAddress(Address a) {
        if (a.getMaxAddressLineIndex() >= 0) {
            formatAddress = a.getAddressLine(0);
            return;
        }
        StringBuilder b = new StringBuilder();
        for (String part : new String[]{a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare(), a.getSubThoroughfare()}) {
            if (part != null) b.append(part);
        }
        formatAddress = b.toString();
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
