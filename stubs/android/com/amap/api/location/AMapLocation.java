/*
 * Stand-in for AMap's location SDK (com.amap.api.location), whose service and servers are not
 * reachable here: a fix from Android's LocationManager with the city from android.location.Geocoder.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String mCity;

    public AMapLocation(Location location, String city) {
        super(location);
        mCity = city;
    }

    public String getCity() {
        return mCity;
    }
}
