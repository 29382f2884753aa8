package io.vov.vitamio.utils;

/**
 * Stand-in for Vitamio's Log (not served): the calls ExamActivity makes, written to android.util.Log.
 */
public class Log {
    private static final String TAG = "Vitamio";

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg + "");
    }
}
