/*
 * Keeps one app id and key pair for each of two vendor push channels in static fields. The fields
 * stay null until the matching setter is called.
 */
package com.alnora.android.push;

/**
 * 厂商推送通道的应用 id 与 key
 */
public class Const {
    public static String MIUI_APP_ID;
    public static String MIUI_APP_KEY;
    public static String FLYME_APP_ID;
    public static String FLYME_APP_KEY;

    public static void setMiUI_APP(String appId, String appKey) {
        MIUI_APP_ID = appId;
        MIUI_APP_KEY = appKey;
    }

    public static void setFlyme_APP(String appId, String appKey) {
        FLYME_APP_ID = appId;
        FLYME_APP_KEY = appKey;
    }
}
