package org.linphone.mediastream;

/**
 * Stand-in for Linphone's mediastream log (the Linphone VoIP engine is not rebuilt here): the
 * arguments, joined by spaces, go to android.util.Log under the tag "Linphone".
 */
public final class Log {
    private static final String TAG = "Linphone";

    public static void i(Object... objects) {
        android.util.Log.i(TAG, join(objects));
    }

    public static void e(Object... objects) {
        android.util.Log.e(TAG, join(objects));
    }

    private static String join(Object[] objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            sb.append(sb.length() == 0 ? "" : " ").append(o);
        }
        return sb.toString();
    }
}
