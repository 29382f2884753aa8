package com.tencent.mm.pay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for WeChat Pay (a billing service that can't be had here).
 * Like WeChat, it answers by starting the app's wxapi.WXPayEntryActivity with the result.
 * It answers unpaid; only a test's own call may set {@link #paid}.
 */
public class WeChatPay {
    public static final String EXTRA_ORDER_ID = "orderId";
    public static final String EXTRA_PAID = "paid";
    public static boolean paid = false;

    public static void pay(Activity activity, String orderId, double money) {
        Intent intent = new Intent().setClassName(activity, activity.getPackageName() + ".wxapi.WXPayEntryActivity");
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_PAID, paid);
        activity.startActivity(intent);
    }
}
