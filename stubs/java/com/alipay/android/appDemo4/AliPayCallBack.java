package com.alipay.android.appDemo4;

/**
 * Stand-in for the Alipay SDK's result callback (see AliPayNet).
 */
public interface AliPayCallBack {
    void doSuccess(String result);

    void doFailure(String result);
}
