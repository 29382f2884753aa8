package com.h.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the com.h.android.utils library (not served by any registry):
 * only the members this app calls, doing their real work.
 */
public class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String getDateTimeNow(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }
}
