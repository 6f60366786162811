// Stand-in for the Google Maps BitmapDescriptor: remembers the drawable id or bitmap it was made from; nothing is drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resId, Bitmap bitmap) {
        this.resId = resId;
        this.bitmap = bitmap;
    }

    /** 0 unless made by fromResource. */
    public int getResId() {
        return resId;
    }

    /** Null unless made by fromBitmap. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
