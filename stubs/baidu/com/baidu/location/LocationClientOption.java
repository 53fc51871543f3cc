// Stand-in for the Baidu location SDK's LocationClientOption (the SDK is not served here): keeps
// the request settings. LocationClient uses the scan span (repeat interval) and whether an
// address is wanted; the others are kept and have no effect on the stand-in device.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Battery_Saving }

    LocationMode locationMode;
    String coorType = "gcj02";
    int scanSpan;
    boolean needAddress;
    boolean needLocationDescribe;
    boolean needPoiList;
    boolean ignoreKillProcess = true;
    boolean ignoreCacheException;
    boolean enableSimulateGps;

    public void setLocationMode(LocationMode mode) { locationMode = mode; }

    public void setCoorType(String coorType) { this.coorType = coorType; }

    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }

    public void setIsNeedAddress(boolean need) { needAddress = need; }

    public void setIsNeedLocationDescribe(boolean need) { needLocationDescribe = need; }

    public void setIsNeedLocationPoiList(boolean need) { needPoiList = need; }

    public void setIgnoreKillProcess(boolean ignore) { ignoreKillProcess = ignore; }

    public void SetIgnoreCacheException(boolean ignore) { ignoreCacheException = ignore; }

    public void setEnableSimulateGps(boolean enable) { enableSimulateGps = enable; }
}
