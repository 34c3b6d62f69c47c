/* Stand-in for the AMap SDK: settings of an AMapLocationClient (plain getter/setter pairs). */
package com.amap.api.location;

public class AMapLocationClientOption {
    /**
     * Only Hight_Accuracy exists in this stub, unlike the AMap SDK, whose enum also has
     * Battery_Saving and Device_Sensors.
     */
    public enum AMapLocationMode { Hight_Accuracy }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean needAddress = true;
    private boolean onceLocation;
    private boolean wifiActiveScan = true;
    private boolean mockEnable;
    private long interval = 2000;
    private boolean gpsFirst;

    public AMapLocationClientOption() {
    }

    public AMapLocationMode getLocationMode() { return locationMode; }
    public void setLocationMode(AMapLocationMode locationMode) { this.locationMode = locationMode; }

    public boolean isNeedAddress() { return needAddress; }
    public void setNeedAddress(boolean needAddress) { this.needAddress = needAddress; }

    public boolean isOnceLocation() { return onceLocation; }
    public void setOnceLocation(boolean onceLocation) { this.onceLocation = onceLocation; }

    public boolean isWifiActiveScan() { return wifiActiveScan; }
    public void setWifiActiveScan(boolean wifiActiveScan) { this.wifiActiveScan = wifiActiveScan; }

    public boolean isMockEnable() { return mockEnable; }
    public void setMockEnable(boolean mockEnable) { this.mockEnable = mockEnable; }

    /** Milliseconds between fixes. */
    public long getInterval() { return interval; }
    public void setInterval(long interval) { this.interval = interval; }

    public boolean isGpsFirst() { return gpsFirst; }
    public void setGpsFirst(boolean gpsFirst) { this.gpsFirst = gpsFirst; }
}
