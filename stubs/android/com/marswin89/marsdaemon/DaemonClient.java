/*
 * Stand-in for MarsDaemon (com.marswin89.marsdaemon), the process-pair keep-alive library, which is
 * not served and not rebuilt: the members App uses (only below SDK 21), doing nothing.
 */
package com.marswin89.marsdaemon;

import android.content.Context;

public class DaemonClient {
    public DaemonClient(DaemonConfigurations configurations) {
    }

    public void onAttachBaseContext(Context base) {
    }
}
