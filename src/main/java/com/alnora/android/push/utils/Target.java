/*
 * Lists the channels RomUtil can return, and JPUSH is its fallback.
 */
package com.alnora.android.push.utils;

/**
 * 推送通道
 */
public enum Target {
    EMUI, MIUI, FLYME, JPUSH
}
