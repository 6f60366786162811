// Stand-in for the AMap SDK's NaviPara: navigation never starts, so the request is not kept.
package com.amap.api.maps.model;

public class NaviPara {
    public void setTargetPoint(LatLng targetPoint) {
    }

    public void setNaviStyle(int naviStyle) {
    }
}
