package com.h.android.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Stand-in for the com.h.android.utils library (not served by any registry):
 * only the members this app calls, doing their real work.
 */
public class KJScrollView extends ScrollView {

    public KJScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
