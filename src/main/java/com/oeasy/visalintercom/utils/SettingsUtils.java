/*
 * Stores each intercom setting as a string under its own key in one private SharedPreferences
 * file. TalkBackApi writes the server values, and the getters read them back. Writes use apply, so
 * a get right after a set already sees the new value while the disk write happens later.
 */
package com.oeasy.visalintercom.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 对讲设置，存在 SharedPreferences 中；未设置时为空串
 */
public class SettingsUtils {
    /**
     * Renaming this file would point every accessor at a new, empty store.
     */
    private static final String PREFS_NAME = "intercom_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        // Missing keys read as an empty string, so callers must test for empty text rather than
        // null.
        return prefs(context).getString(key, "");
    }

    private static void set(Context context, String key, String value) {
        // apply returns at once and reports no disk failure to the caller.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getSipServer(Context context) {
        return get(context, "sip_server");
    }

    public static void setSipServer(Context context, String value) {
        set(context, "sip_server", value);
    }

    public static String getSipServerPort(Context context) {
        return get(context, "sip_server_port");
    }

    public static void setSipServerPort(Context context, String value) {
        set(context, "sip_server_port", value);
    }

    /** "0" 为 TCP，其他为 UDP */
    public static String getSipType(Context context) {
        return get(context, "sip_type");
    }

    public static void setSipType(Context context, String value) {
        set(context, "sip_type", value);
    }

    public static String getYwServer(Context context) {
        return get(context, "yw_server");
    }

    public static void setYwServer(Context context, String value) {
        set(context, "yw_server", value);
    }

    /** 呼叫超时（秒） */
    public static String getPropTimeOut(Context context) {
        return get(context, "prop_time_out");
    }

    public static void setPropTimeOut(Context context, String value) {
        set(context, "prop_time_out", value);
    }

    public static String getPropAccuntId(Context context) {
        return get(context, "prop_accunt_id");
    }

    public static void setPropAccuntId(Context context, String value) {
        set(context, "prop_accunt_id", value);
    }

    public static String getUnitId(Context context) {
        return get(context, "unit_id");
    }

    public static void setUnitId(Context context, String value) {
        set(context, "unit_id", value);
    }
}
