/*
 * Receives the WeChat Pay result Intent, reports it as paid or unpaid with its order id to the
 * static callBack, clears the callback and finishes at once.
 */
package com.belvoria.xicai.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.pay.WeChatPay;

/**
 * 微信支付完成后回到的界面: 把结果交给 callBack
 */
public class WXPayEntryActivity extends Activity {
    /**
     * Each result clears it, so a later result reaches nobody until something sets it again.
     */
    public static WXPayCallBack callBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String orderId = getIntent().getStringExtra(WeChatPay.EXTRA_ORDER_ID);
        // 进程重建后 callBack 为空, 结果无处可交
        if (callBack != null) {
            // An Intent without the paid flag counts as a failure.
            if (getIntent().getBooleanExtra(WeChatPay.EXTRA_PAID, false)) {
                callBack.doSuccess(orderId);
            } else {
                callBack.doFailure(orderId);
            }
        }
        // 交出结果后不再持有购卡界面
        callBack = null;
        finish();
    }
}
