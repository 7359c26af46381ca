/*
 * Groups separate static helpers that keep no state between calls. They cover app info, toasts,
 * permission checks, hashing and Base64 encoding, id padding and input hints. Each method stands
 * alone, but Toast.makeText needs a thread that has a Looper, normally the main thread.
 */
package com.oeasy.lib.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 常用工具方法
 */
public class Utils {
    /** 对讲账号中每段 id 的位数，不足左侧补零 */
    private static final int ID_LENGTH = 8;

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void showMsg(Context context, int msgRes) {
        Toast.makeText(context, msgRes, Toast.LENGTH_SHORT).show();
    }

    public static void showMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 服务是否在运行，没有 context 时视为未运行
     */
    public static boolean isRunningService(Context context, Class<?> service) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. A match compares only the fully
        // qualified class name from Class.getName.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasPermission(Context context, String[] permissions) {
        // An empty array returns true, because no permission is missing.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean grantedPermission(int[] grantResults) {
        // Android delivers an empty result array when the request is interrupted, and that counts
        // as not granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 密码加密：UTF-8 文本的 MD5，小写十六进制
     */
    public static String encryptPassword(String password) {
        try {
            // MD5 and UTF-8 are both required on every Java platform, so the IllegalStateException
            // path is not expected. A null password throws NullPointerException at getBytes.
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255 so that %02x gives exactly
                // two digits. Byte -1 prints ff, byte 10 prints 0a, and the whole result is 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 文件内容转 Base64（不换行），读取失败返回 null
     */
    public static String file2Base64(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            // Loops because a single read may return fewer bytes than asked for. Stopping at end
            // of stream and encoding only the bytes read also covers a file that shrank after its
            // length was taken.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return Base64.encodeToString(data, 0, read, Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 对讲账号中的一段 id：去掉首尾空白，左侧补零到 8 位（同 ServiceManager 的用户账号规则）
     */
    public static String formartId(String id) {
        // Null pads to 00000000, and " 123 " trims and pads to 00000123. An id of 8 or more
        // characters comes back trimmed but otherwise unchanged.
        StringBuilder sb = new StringBuilder(id == null ? "" : id.trim());
        while (sb.length() < ID_LENGTH) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * 输入框提示：图标加文字，textSize 为像素
     */
    public static void setImageHint(EditText editText, Context context, String hint, int iconRes, float textSize) {
        // The two leading spaces let the ImageSpan replace the first character and leave a gap
        // before the text. The size span covers the whole hint, so icon and text both use textSize
        // pixels.
        SpannableString span = new SpannableString("  " + hint);
        Drawable icon = ContextCompat.getDrawable(context, iconRes);
        icon.setBounds(0, 0, (int) textSize, (int) textSize);
        span.setSpan(new ImageSpan(icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan((int) textSize), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(span);
    }
}
