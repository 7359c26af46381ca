/*
 * Stand-in for MarsDaemon (com.marswin89.marsdaemon), the process-pair keep-alive library, which is
 * not served and not rebuilt: the members App uses (only below SDK 21), doing nothing.
 */
package com.marswin89.marsdaemon;

import android.content.Context;

public class DaemonConfigurations {
    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration daemonAssistantConfig,
                                DaemonListener listener) {
    }

    public static class DaemonConfiguration {
        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
        }
    }

    public interface DaemonListener {
        void onPersistentStart(Context context);

        void onDaemonAssistantStart(Context context);

        void onWatchDaemonDaed();
    }
}
