/*
 * Covers the card shop. It checks the validation order, the count stepper, the pickers and the
 * reset button, and orders two cards to pay through WeChat Pay or Alipay. It also checks the
 * bought-cards screen that a paid order opens. Payment success comes from the static flags
 * WeChatPay.paid and AliPayNet.paid, which AppTest clears after each test. A WeChat result only
 * reaches the shop through WXPayEntryActivity, which must be built from the Intent the shop
 * started. buy is reused by ActivationTest to get a card that is not yet active.
 */
package com.belvoria.xicai.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.android.appDemo4.AliPayNet;
import com.belvoria.xicai.AppTest;
import com.belvoria.xicai.R;
import com.belvoria.xicai.wxapi.WXPayEntryActivity;
import com.tencent.mm.pay.WeChatPay;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShopCardTest extends AppTest {

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Submits the form and expects the latest toast to be this message.
     */
    private static void submitToasts(ShopCardActivity shop, String message) {
        shop.findViewById(R.id.btn_submit).performClick();
        assertEquals(message, toast());
    }

    /** fills the form for two cards of the second type and orders them; the shop once the pay dialog shows */
    private static ShopCardActivity order(int payway) {
        ShopCardActivity shop = start(ShopCardActivity.class, new Intent());
        ((EditText) shop.findViewById(R.id.a_shopcard_name)).setText("张三");
        ((EditText) shop.findViewById(R.id.a_shopcard_phone)).setText("13800138000");
        ((EditText) shop.findViewById(R.id.a_shopcard_email)).setText("zhang@example.com");
        // The count starts at 1, as the reset check shows, so one plus makes 2 cards.
        shop.findViewById(R.id.a_shopcard_count_plus).performClick();
        pick(shop.findViewById(R.id.area), 0);
        pick(shop.findViewById(R.id.cardtype), 1);
        // Payway item 0 is WeChat Pay and item 1 is Alipay, as the confirmation text shows.
        pick(shop.findViewById(R.id.payway), payway);
        shop.findViewById(R.id.btn_submit).performClick();
        waitLoaded();
        // Two cards of the second type cost 300.0 in total, which is 150 each; the amount is shown
        // with one decimal.
        assertEquals("温馨提示\n你将通过" + (payway == 0 ? "微信支付" : "支付宝支付") + "300.0元\n确定\n取消\n", texts(alert()));
        // The left button confirms, and payment then starts.
        alert().getLeftButton().performClick();
        return shop;
    }

    /** buys two cards paid through WeChat Pay; the Intent that opens the bought cards */
    public static Intent buy() {
        // The flag must be set before ordering, because the payment result is decided when payment
        // starts.
        WeChatPay.paid = true;
        ShopCardActivity shop = order(0);
        // next() here is the Intent that payment started for WXPayEntryActivity. Building that
        // activity hands a paid result to the shop's callback, which closes the shop and starts
        // the bought-cards screen.
        Robolectric.buildActivity(WXPayEntryActivity.class, next()).setup();
        assertTrue(shop.isFinishing());
        return next();
    }

    @Test
    public void pickersCountAndValidationMessages() {
        ShopCardActivity shop = start(ShopCardActivity.class, new Intent());
        View root = shop.getWindow().getDecorView();
        submitToasts(shop, "请输入您的真实姓名");
        ((EditText) shop.findViewById(R.id.a_shopcard_name)).setText("张三");
        submitToasts(shop, "请输入您的手机号码");
        ((EditText) shop.findViewById(R.id.a_shopcard_phone)).setText("23800138000");
        // An 11-digit number starting with 2 is refused as a wrong mobile number.
        submitToasts(shop, "请输入您正确的手机号码");
        ((EditText) shop.findViewById(R.id.a_shopcard_phone)).setText("13800138000");
        submitToasts(shop, "请输入您的电子邮箱");
        ((EditText) shop.findViewById(R.id.a_shopcard_email)).setText("zhang@example");
        // An email address without a dot after the @ is refused.
        submitToasts(shop, "请输入您的正确的电子邮箱");
        ((EditText) shop.findViewById(R.id.a_shopcard_email)).setText("zhang@example.com");

        shop.findViewById(R.id.a_shopcard_count_reduce).performClick();
        shop.findViewById(R.id.a_shopcard_count_reduce).performClick();
        assertEquals("0", text(root, R.id.a_shopcard_count));
        // A count of 0 is refused on submit.
        submitToasts(shop, "请选择正确的数量");
        shop.findViewById(R.id.a_shopcard_count_plus).performClick();
        shop.findViewById(R.id.a_shopcard_count_plus).performClick();
        assertEquals("2", text(root, R.id.a_shopcard_count));

        // Once the count is valid, the three pickers are checked in order: agency, card type, then
        // payment method.
        submitToasts(shop, "请选择你的签发机关!");
        pick(shop.findViewById(R.id.area), 2);
        assertEquals("广东省财政厅", text(root, R.id.area));
        submitToasts(shop, "请选择你的购卡类型!");
        pick(shop.findViewById(R.id.cardtype), 0);
        // Card type item 0 is the 90-per-card type.
        assertEquals("继续教育学习卡(90元/张)", text(root, R.id.cardtype));
        submitToasts(shop, "请选择支付方式");
        pick(shop.findViewById(R.id.payway), 1);
        assertEquals("支付宝支付", text(root, R.id.payway));

        // The reset clears the three text fields and restores the picker prompts and a count of 1.
        shop.findViewById(R.id.btn_quit).performClick();
        assertEquals("", text(root, R.id.a_shopcard_name) + text(root, R.id.a_shopcard_phone) + text(root, R.id.a_shopcard_email));
        assertEquals("请选择签发机关请选择购卡类型请选择支付方式1",
                text(root, R.id.area) + text(root, R.id.cardtype) + text(root, R.id.payway) + text(root, R.id.a_shopcard_count));
    }

    @Test
    public void unpaidWeChatPayToastsFailure() {
        ShopCardActivity shop = order(0);
        Intent wechat = next();
        // Even unpaid, a WeChat Pay order starts WXPayEntryActivity to report its result.
        assertEquals(WXPayEntryActivity.class.getName(), wechat.getComponent().getClassName());
        // An unpaid result toasts the failure and leaves the shop open so the order can be
        // retried.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup().get().isFinishing());
        assertEquals("购卡失败,请检查后重新购买!", toast());
        assertFalse(shop.isFinishing());
        // WeChat answers after the app was restarted: no callback is set
        WXPayEntryActivity.callBack = null;
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup().get().isFinishing());
    }

    @Test
    public void alipayUnpaidThenPaid() {
        ShopCardActivity shop = order(1);
        // An unpaid Alipay order fails as soon as it is confirmed, without any further screen.
        assertEquals("购卡失败,请检查后重新购买!", toast());
        AliPayNet.paid = true;
        // The same form can be submitted again. With the flag set, confirming opens the
        // bought-cards screen and passes on the email, and the shop closes.
        shop.findViewById(R.id.btn_submit).performClick();
        waitLoaded();
        alert().getLeftButton().performClick();
        Intent bought = next();
        assertEquals(BuySuccesActivity.class.getName(), bought.getComponent().getClassName());
        assertEquals("zhang@example.com", bought.getStringExtra("email"));
        assertTrue(shop.isFinishing());
    }

    @Test
    public void boughtCardsAreListedAndRefreshed() {
        Intent bought = buy();
        assertEquals(BuySuccesActivity.class.getName(), bought.getComponent().getClassName());
        BuySuccesActivity cards = start(BuySuccesActivity.class, bought);
        assertEquals("相关购卡信息已经发送至邮箱:zhang@example.com\n请妥善保管用户名,密码", text(cards.getWindow().getDecorView(), R.id.head));
        LinearLayout conter = cards.findViewById(R.id.conter);
        // One row per bought card.
        assertEquals(2, conter.getChildCount());
        // Only the first row shows the column titles, and the titles in the second row are hidden.
        assertEquals(View.VISIBLE, conter.getChildAt(0).findViewById(R.id.name_title).getVisibility());
        assertEquals(View.GONE, conter.getChildAt(1).findViewById(R.id.pass_title).getVisibility());
        // Each card gets a six-digit password, and each card name differs from the other.
        assertTrue(text(conter.getChildAt(1), R.id.card_pass).matches("\\d{6}"));
        assertFalse(text(conter.getChildAt(0), R.id.card_name).equals(text(conter.getChildAt(1), R.id.card_name)));

        cards.findViewById(R.id.card_F5).performClick();
        waitLoaded();
        // Refreshing rebuilds the list, so it still has two rows and does not append more.
        assertEquals(2, conter.getChildCount());
        cards.findViewById(R.id.w_header_submit).performClick();
        // Both the header's submit button and its back button lead to the login screen.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        cards.findViewById(R.id.w_header_back).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }
}
