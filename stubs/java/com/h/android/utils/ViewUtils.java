package com.h.android.utils;

import android.app.Activity;

import com.h.android.utils.annotation.V;

import java.lang.reflect.Field;

/**
 * Stand-in for the com.h.android.utils library (not served by any registry):
 * only the members this app calls, doing their real work.
 */
public class ViewUtils {

    /** binds each @V(id) field of the activity to its view */
    public static void inject(Activity activity) {
        for (Field field : activity.getClass().getDeclaredFields()) {
            V v = field.getAnnotation(V.class);
            if (v == null) {
                continue;
            }
            field.setAccessible(true);
            try {
                field.set(activity, activity.findViewById(v.value()));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
