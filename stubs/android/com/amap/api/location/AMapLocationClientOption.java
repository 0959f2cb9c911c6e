// Stand-in for the AMap location SDK's AMapLocationClientOption: how often to answer and whether to look up the address.
package com.amap.api.location;

public class AMapLocationClientOption {

    /**
     * Kept for the callers; every mode reads the same last known locations.
     */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    long interval = 2000;
    boolean needAddress = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        return this;
    }

    /**
     * @param interval milliseconds between answers until the client is stopped
     */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }
}
