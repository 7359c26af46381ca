/*
 * Stand-in for AMap's location SDK: the callback of one fix (null when there is none).
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
