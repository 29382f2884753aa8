/*
 * Stores one order's id and amount and passes them to the WeChat payment SDK when pay is called.
 */
package com.belvoria.xicai.wxapi;

import android.app.Activity;

import com.tencent.mm.pay.WeChatPay;

/**
 * 微信支付: 把订单交给微信, 结果由微信回到 WXPayEntryActivity
 */
public class WXPay {
    private String orderId;
    private double money;

    public WXPay(String orderId, double money) {
        this.orderId = orderId;
        this.money = money;
    }

    public void pay(Activity activity) {
        WeChatPay.pay(activity, orderId, money);
    }
}
