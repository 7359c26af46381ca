/*
 * Stand-in for MarsDaemon (com.marswin89.marsdaemon), the process-pair keep-alive library, which is
 * not served and not rebuilt: the members App uses (only below SDK 21), doing nothing.
 */
package com.marswin89.marsdaemon.provide;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class Service2 extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
