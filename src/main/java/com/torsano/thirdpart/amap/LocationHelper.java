/*
 * Makes one location request and reports the result to the handler given at construction. Each
 * call creates a new AMap client. Its listener stops the client on the first update and posts that
 * update as a message, which the handler then processes on its own looper's thread.
 */
package com.torsano.thirdpart.amap;

import android.content.Context;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * 单次定位，结果以 what == 1、obj 为 AMapLocation（失败时为 null）发给 handler
 */
public class LocationHelper {
    public static final int WHAT_LOCATION = 1;
    private Context mContext;
    private Handler mHandler;

    public LocationHelper(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void getCurrentLocation() {
        final AMapLocationClient client = new AMapLocationClient(mContext);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Stopping inside the first callback is what limits each request to a single
                // result.
                client.stopLocation();
                mHandler.obtainMessage(WHAT_LOCATION, location).sendToTarget();
            }
        });
        client.startLocation();
    }
}
