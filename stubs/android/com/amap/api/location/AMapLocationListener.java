// Stand-in for the AMap location SDK's AMapLocationListener: receives each location answer.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
