/*
 * Ties the Linphone engine's lifetime to this started service. onCreate starts the engine and then
 * raises the static ready flag, and onDestroy lowers the flag before tearing the engine down.
 * onBind returns null.
 */
package com.oeasy.visalintercom;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.linphone.LinphoneManager;

/**
 * 可视对讲服务：运行期间持有 Linphone 引擎
 */
public class LinphoneService extends Service {
    /**
     * volatile, so that threads other than main see changes to the flag.
     */
    private static volatile boolean sReady;

    public static boolean isReady() {
        return sReady;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LinphoneManager.createAndStart(this);
        sReady = true;
    }

    @Override
    public void onDestroy() {
        sReady = false;
        LinphoneManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
