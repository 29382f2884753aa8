/*
 * Receives a payment's outcome as a string, through separate success and failure methods.
 */
package com.belvoria.xicai.wxapi;

/**
 * 微信支付结果回调
 */
public interface WXPayCallBack {
    void doSuccess(String result);

    void doFailure(String result);
}
