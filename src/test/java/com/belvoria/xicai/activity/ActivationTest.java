/*
 * Exercises the card activation screen under Robolectric against the local API server. The STEPS
 * table drives validation one field at a time: each submit must toast the message for the first
 * field still empty or wrong, and the row's value then fixes it. activate reuses the table to fill
 * a valid form before swapping in the card to try. The longest test chains a WeChat Pay purchase
 * from ShopCardTest, a refused login, this activation, a successful login and a full-marks exam
 * from ExamTest, in that order, because each step depends on server state or prefs the one before
 * left.
 */
package com.belvoria.xicai.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvoria.xicai.AppTest;
import com.belvoria.xicai.R;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivationTest extends AppTest {

    // each step: submitting toasts the message, then the field gets the value (the agency is picked)
    private static final Object[][] STEPS = {
            {R.id.a_activation_account, "20260001", "请输入您要激活的学习卡"},
            {R.id.a_activation_password, "123456", "请输入您要激活的学习卡密码"},
            {R.id.a_activation_name, "张三", "请输入您的真实姓名"},
            {R.id.a_activation_idCard, "110101199001011234", "请输入您的身份证号"},
            {R.id.a_activation_agency, "", "请选择您的签发机关"},
            {R.id.a_activation_card, "KJ2026001", "请输入您的会计档案号"},
            {R.id.a_activation_work, "某某会计师事务所", "请输入您工作单位"},
            {R.id.a_activation_address, "北京市东城区1号", "请选输入您的通信地址"},
            {R.id.a_activation_zipCode, "10000", "请输入您的地址的邮政编码"},
            {R.id.a_activation_zipCode, "100010", "请输入正确的邮政编码"},
            {R.id.a_activation_email, "zhang@", "请输入您的电子邮箱"},
            {R.id.a_activation_email, "zhang@example.com", "请输入您的正确的电子邮箱"},
            {R.id.a_activation_phone, "010-12345678", "请输入您的联系电话"},
            {R.id.a_activation_mobilephone, "1380013800", "请输入您的手机号码"},
            {R.id.a_activation_mobilephone, "13800138000", "请输入您正确的手机号码"},
    };

    /**
     * Each row is {view id, value, expected toast}. The agency row ignores its empty value: it
     * opens the agency picker, waits for the server's list to load and picks the first item.
     */
    private static void fill(ActivationActivity activation, Object[] step) {
        // The id is stored boxed in the Object row, so it is cast back to int before the
        // comparison.
        if ((int) step[0] == R.id.a_activation_agency) {
            activation.findViewById(R.id.a_activation_agency).performClick();
            waitLoaded();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        } else {
            ((EditText) activation.findViewById((int) step[0])).setText((String) step[1]);
        }
    }

    /** fills the whole form for this card and submits it; the screen once the server has answered */
    public static ActivationActivity activate(String card, String password) {
        // start also waits until every loading dialog has closed, so the screen's own startup
        // requests are answered first.
        ActivationActivity activation = start(ActivationActivity.class, new Intent());
        // Running every step first leaves a valid value in every field. Account and password are
        // then overwritten, because the table holds the seeded card 20260001.
        for (Object[] step : STEPS) {
            fill(activation, step);
        }
        ((EditText) activation.findViewById(R.id.a_activation_account)).setText(card);
        ((EditText) activation.findViewById(R.id.a_activation_password)).setText(password);
        activation.findViewById(R.id.a_activation_submit).performClick();
        // The result toast only appears once the server has answered, and waitLoaded waits until
        // the loading dialog is gone.
        waitLoaded();
        return activation;
    }

    @Test
    public void eachMissingOrWrongFieldIsNamed() {
        ActivationActivity activation = start(ActivationActivity.class, new Intent());
        for (Object[] step : STEPS) {
            // Submitting before filling means each click is stopped at this row's field. For
            // example, after the zip row writes the five-digit "10000", the next submit names the
            // zip as wrong, and "100010" then passes. The email "zhang@" and the ten-digit mobile
            // number fail the same way.
            activation.findViewById(R.id.a_activation_submit).performClick();
            assertEquals(step[2], toast());
            fill(activation, step);
        }
        // Item 0 of the agency picker, chosen in fill, is shown as this text.
        assertEquals("北京市财政局", ((TextView) activation.findViewById(R.id.a_activation_agency)).getText().toString());
    }

    @Test
    public void refusalsToastTheServersMessage() {
        // Three refusals in turn: an unknown card, a wrong password, and the seeded card, which is
        // already active.
        activate("20269999", "123456");
        assertEquals("学习卡不存在", toast());
        activate("20260001", "654321");
        assertEquals("学习卡密码错误", toast());
        ActivationActivity activation = activate("20260001", "123456");
        assertEquals("该学习卡已激活", toast());
        // A refusal starts no other screen.
        assertNull(shadowOf(activation).getNextStartedActivity());
    }

    @Test
    public void boughtCardActivatesLogsInAndPassesTheExam() {
        // Two cards bought and paid through WeChat Pay; the returned Intent opens the bought-cards
        // list, whose first row supplies a card that is not yet active.
        BuySuccesActivity cards = start(BuySuccesActivity.class, ShopCardTest.buy());
        View row = ((LinearLayout) cards.findViewById(R.id.conter)).getChildAt(0);
        String card = ((TextView) row.findViewById(R.id.card_name)).getText().toString();
        String password = ((TextView) row.findViewById(R.id.card_pass)).getText().toString();
        // The login screen stays open because the server refuses a card that has not been
        // activated.
        assertFalse(LoginTest.login(card, password).isFinishing());
        assertEquals("用户名或密码错误", toast());

        activate(card, password);
        assertEquals("激活成功！", toast());
        // A successful activation sends the user to the login screen.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        // Now the login succeeds, closes the login screen and opens MainActivity. It also leaves
        // this card in the prefs, which passWithFullMarks relies on.
        assertTrue(LoginTest.login(card, password).isFinishing());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("考试得分\n您的得分：100\n您已通过本次考试\n确定\n取消\n", ExamTest.passWithFullMarks());
    }

    @Test
    public void yearSexAndCityPickers() {
        ActivationActivity activation = start(ActivationActivity.class, new Intent());
        // With Y the current year, the field starts at Y and the picker lists Y-3 to Y, oldest
        // first. Item 1 is therefore Y-2, shown with the year suffix, and the field's tag holds it
        // as an int.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        TextView yearView = activation.findViewById(R.id.a_activation_year);
        assertEquals(String.valueOf(year), yearView.getText().toString());
        yearView.performClick();
        ShadowAlertDialog years = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new String[]{(year - 3) + "年", (year - 2) + "年", (year - 1) + "年", year + "年"}, years.getItems());
        years.clickOnItem(1);
        assertEquals((year - 2) + "年", yearView.getText().toString());
        assertEquals(year - 2, yearView.getTag());
        pick(activation.findViewById(R.id.a_activation_sex), 1);
        assertEquals("女", ((TextView) activation.findViewById(R.id.a_activation_sex)).getText().toString());

        activation.findViewById(R.id.a_activation_city).performClick();
        // The city field does not pick in place. It starts CitySelectActivity for a result with
        // request code 700.
        ShadowActivity.IntentForResult request = shadowOf(activation).getNextStartedActivityForResult();
        assertEquals(700, request.requestCode);
        // Robolectric does not launch the requested screen, so it is built here from the same
        // Intent.
        CitySelectActivity select = start(CitySelectActivity.class, request.intent);
        ListView list = select.findViewById(R.id.a_city_list);
        // The ListView has no row views until they are populated, and performItemClick needs them.
        shadowOf(list).populateItems();
        // Item 2 is a province. Clicking it keeps the screen open, shows the province as the title
        // and swaps the list to that province's 3 cities.
        shadowOf(list).performItemClick(2);
        assertEquals("江苏省", ((TextView) select.findViewById(R.id.w_header_title)).getText().toString());
        assertEquals(3, list.getAdapter().getCount());
        // Picking a city ends the selection with RESULT_OK.
        shadowOf(list).performItemClick(1);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Hands the selection result back to the activation screen, as Android would on returning.
        shadowOf(activation).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        TextView city = activation.findViewById(R.id.a_activation_city);
        assertEquals("江苏省-苏州市", city.getText().toString());
        // The text joins the province and city names with a dash, and the tag joins their codes
        // the same way.
        assertEquals("32-3205", city.getTag());
        // STEPS never touches the year, sex or city fields, so the choices above survive the fill.
        for (Object[] step : STEPS) {
            fill(activation, step);
        }
        activation.findViewById(R.id.a_activation_submit).performClick();
        waitLoaded();
        // The request URL is read from the log: the tag's two codes go out as separate province
        // and city parameters.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("&province=32&city=3205&")));
    }
}
