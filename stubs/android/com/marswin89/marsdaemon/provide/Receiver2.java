/*
 * Stand-in for MarsDaemon (com.marswin89.marsdaemon), the process-pair keep-alive library, which is
 * not served and not rebuilt: the members App uses (only below SDK 21), doing nothing.
 */
package com.marswin89.marsdaemon.provide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
