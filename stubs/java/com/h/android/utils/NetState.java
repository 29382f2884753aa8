package com.h.android.utils;

/**
 * Stand-in for the com.h.android.utils library (not served by any registry):
 * only the members this app calls, doing their real work.
 */
public enum NetState {
    NET_NO, NET_WIFI, NET_MOBILE
}
