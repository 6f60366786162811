// Stand-in for the AMap SDK's AMapUtils: the AMap app is never installed, so navigation always fails.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.NaviPara;

public class AMapUtils {
    public static void openAMapNavi(NaviPara para, Context context) throws AMapException {
        throw new AMapException("AMap app not installed");
    }

    /** The real SDK opens the AMap download page; nothing happens here. */
    public static void getLatestAMapApp(Context context) {
    }
}
