/*
 * Builds a new SimpleDateFormat on every call, so concurrent callers never share formatter state;
 * an invalid pattern throws IllegalArgumentException.
 */
package com.oeasy.lib.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * 按 pattern 格式化的当前时间
     */
    public static String getTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
