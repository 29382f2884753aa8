/*
 * Checks the invoice application form: field-by-field validation messages in a fixed order, a
 * refused order number that keeps the screen open, the percent-encoding of the invoice title in
 * the logged request, and an accepted order whose confirmation dialog closes the screen.
 */
package com.belvoria.xicai.activity;

import android.widget.EditText;

import com.belvoria.xicai.AppTest;
import com.belvoria.xicai.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InvoiceApplyTest extends AppTest {

    // each step: submitting toasts the message, then the field gets the value
    private static final Object[][] STEPS = {
            {R.id.orderid, "XC999999", "请输入订单号"},
            {R.id.fpemail, "zhang@example.com", "请输入正确的电子邮箱"},
            {R.id.fpmoney, "90", "请输入申请金额"},
            {R.id.fptitle, "A&B Co.", "请输入发票抬头"},
            {R.id.fplsrsbh, "91110101MA0000000X", "请输入纳税人识别号"},
            {R.id.fpsjr, "张三", "请输入收件人姓名"},
            {R.id.fpsjrtel, "13800138000", "请输入正确的收件人电话"},
    };

    @Test
    public void validationThenRefusalThenSubmitted() {
        InvoiceApplyActivity apply = start(InvoiceApplyActivity.class, loggedIn());
        EditText type = apply.findViewById(R.id.fptype);
        // The invoice type is an EditText that opens a picker; item 0 writes its label into the
        // field.
        pick(type, 0);
        assertEquals("电子发票", type.getText().toString());
        for (Object[] step : STEPS) {
            apply.findViewById(R.id.a_activation_submit).performClick();
            assertEquals(step[2], toast());
            ((EditText) apply.findViewById((int) step[0])).setText((String) step[1]);
        }

        apply.findViewById(R.id.a_activation_submit).performClick();
        waitLoaded();
        // The server refuses order XC999999, and the screen stays open so the user can correct it.
        assertEquals("订单不存在", toast());
        // The & and the space in "A&B Co." are sent as %26 and %20, so the & cannot split the
        // title into another query parameter.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("&fptitle=A%26B%20Co.&")));
        assertFalse(apply.isFinishing());

        ((EditText) apply.findViewById(R.id.orderid)).setText("XC000001");
        apply.findViewById(R.id.a_activation_submit).performClick();
        waitLoaded();
        assertEquals("提示\n已提交申请，请耐心等待通知结果\n确定\n取消\n", texts(alert()));
        // The left button of the confirmation closes the application screen.
        alert().getLeftButton().performClick();
        assertTrue(apply.isFinishing());
    }
}
