/*
 * Stand-in for AMap's location client: takes one fix from Android's LocationManager (the last known
 * fix of an enabled provider, else one update) and the city from android.location.Geocoder, off the
 * main thread, and calls the listener on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private Context mContext;
    private LocationManager mLocationManager;
    private AMapLocationListener mListener;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mStopped;

    private LocationListener mUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            geocode(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    /**
     * This stub delivers one fix per call, or null when no provider is enabled or permission is
     * refused; AMap's own client keeps locating at its interval unless set to locate once, and
     * reports failures as an AMapLocation carrying an error code.
     */
    @SuppressWarnings({"MissingPermission", "deprecation"})
    public void startLocation() {
        mStopped = false;
        try {
            List<String> providers = mLocationManager.getProviders(true);
            for (String provider : providers) {
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null) {
                    geocode(last);
                    return;
                }
            }
            if (providers.isEmpty()) {
                deliver(null);
            } else {
                mLocationManager.requestSingleUpdate(providers.get(0), mUpdateListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            deliver(null);
        }
    }

    public void stopLocation() {
        mStopped = true;
        mLocationManager.removeUpdates(mUpdateListener);
    }

    private void geocode(final Location location) {
        new Thread("amap-geocode") {
            @Override
            public void run() {
                String city = null;
                try {
                    List<Address> list = new Geocoder(mContext, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        city = list.get(0).getLocality();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deliver(new AMapLocation(location, city));
            }
        }.start();
    }

    private void deliver(final AMapLocation location) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStopped && mListener != null) {
                    mListener.onLocationChanged(location);
                }
            }
        });
    }
}
