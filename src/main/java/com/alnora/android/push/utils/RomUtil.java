/*
 * Picks a push Target from Build.MANUFACTURER by a lowercase substring match. Any unrecognised or
 * missing manufacturer falls back to JPUSH.
 */
package com.alnora.android.push.utils;

import android.os.Build;

import java.util.Locale;

/**
 * 由厂商判断 ROM 对应的推送通道
 */
public class RomUtil {

    public static Target rom() {
        // Locale.US keeps lowercasing stable under locales such as Turkish, where 'I' would not
        // become 'i'.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            return Target.EMUI;
        } else if (manufacturer.contains("xiaomi")) {
            return Target.MIUI;
        } else if (manufacturer.contains("meizu")) {
            return Target.FLYME;
        }
        return Target.JPUSH;
    }
}
