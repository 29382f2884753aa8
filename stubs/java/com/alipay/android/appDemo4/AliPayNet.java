package com.alipay.android.appDemo4;

import android.app.Activity;

/**
 * Stand-in for Alipay (a billing service that can't be had here).
 * It answers unpaid; only a test's own call may set {@link #paid}.
 */
public class AliPayNet {
    public static boolean paid = false;

    public AliPayNet(Activity activity) {
    }

    public void pay(String orderId, String subject, double money, AliPayCallBack callBack) {
        if (paid) {
            callBack.doSuccess(orderId);
        } else {
            callBack.doFailure(orderId);
        }
    }
}
