// Stand-in for the AMap location SDK's AMapLocationClientOption: only "once" and "need address" change what the client does.
package com.amap.api.location;

public class AMapLocationClientOption {
    boolean onceLocation, needAddress = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setWifiActiveScan(boolean wifiActiveScan) {
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        return this;
    }

    /** Every fix Android's LocationManager gives is passed on, whatever the interval. */
    public AMapLocationClientOption setInterval(long interval) {
        return this;
    }

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }
}
