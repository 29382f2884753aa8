package com.belvoria.xicai.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.belvoria.xicai.AppTest;
import com.belvoria.xicai.R;
import com.h.android.utils.widget.dialog.NAlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    private static SharedPreferences msg() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("msg", Context.MODE_PRIVATE);
    }

    /** logs in with a card number and password; the login screen, once its requests are answered */
    public static LoginActivity login(String name, String password) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.a_login_loginName)).setText(name);
        ((EditText) login.findViewById(R.id.a_login_password)).setText(password);
        login.findViewById(R.id.a_login_submit).performClick();
        waitLoaded();
        return login;
    }

    @Test
    public void loginSavesTheUserAndOpensMain() {
        LoginActivity login = login("20260001", "123456");
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        // The password is stored twice, under password and password_. cardType is 1 for this card.
        assertEquals("20260001", msg().getString("name", null));
        assertEquals("123456", msg().getString("password", null));
        assertEquals("123456", msg().getString("password_", null));
        assertEquals(1, msg().getInt("cardType", 0));
        // The logged request never contains the password as userpassword=.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("userpassword=123456")));

        // the next start fills in what was saved
        LoginActivity again = start(LoginActivity.class, new Intent());
        // A later start refills both fields from the prefs.
        assertEquals("20260001", ((EditText) again.findViewById(R.id.a_login_loginName)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.a_login_password)).getText().toString());
    }

    @Test
    public void refusedLoginToastsTheServersMessage() {
        LoginActivity login = login("20260001", "999999");
        assertEquals("用户名或密码错误", toast());
        assertFalse(login.isFinishing());
        // A refused login saves nothing.
        assertNull(msg().getString("name", null));
        // the password is sent whole, reserved characters too
        assertFalse(login("20260001", "123456&x").isFinishing());
    }

    @Test
    public void nameFilterAndEmptyFieldsShake() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        EditText name = login.findViewById(R.id.a_login_loginName);
        EditText pwd = login.findViewById(R.id.a_login_password);
        // A disallowed character clears the whole input, not just that character, and shakes the
        // field.
        name.setText("ab#1");
        assertEquals("", name.getText().toString());
        assertNotNull(name.getAnimation());
        name.setText("ab1");
        assertEquals("ab1", name.getText().toString());

        name.setText("");
        // The animation is cleared so the next asserts see only the one that the submit starts.
        name.clearAnimation();
        // Only the first empty field shakes, and the name is checked before the password.
        login.findViewById(R.id.a_login_submit).performClick();
        assertNotNull(name.getAnimation());
        assertNull(pwd.getAnimation());

        name.setText("ab1");
        login.findViewById(R.id.a_login_submit).performClick();
        assertNotNull(pwd.getAnimation());
        assertFalse(login.isFinishing());
    }

    @Test
    public void updateDialogShowsTheNewVersionAndOpensItsUrl() {
        start(LoginActivity.class, new Intent());
        // The update check answers asynchronously, so the test waits for its dialog.
        waitFor(() -> alert() != null);
        NAlertDialog dialog = alert();
        assertEquals("检测到新版本,是否更新\n更新日期：2026-11-20\n版本号：1.1\n新增在线考试成绩查看\n确定\n取消\n", texts(dialog));
        // The left button opens the download in a browser.
        dialog.getLeftButton().performClick();
        Intent download = next();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://app.example/app/xicai.apk", download.getDataString());
    }
}
