package com.belvoria.xicai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.android.appDemo4.AliPayNet;
import com.h.android.utils.widget.dialog.LoadingDialog;
import com.h.android.utils.widget.dialog.NAlertDialog;
import com.tencent.mm.pay.WeChatPay;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xckj.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the API server stand-in, waiting on the main looper, and reading the screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Runs once per subclass before its first test, because every screen sends requests as it
     * starts.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start();
    }

    /**
     * The payment flags are static and outlive each test, so they are reset here to keep one
     * test's payment from reaching the next.
     */
    @After
    public void unpaid() {
        WeChatPay.paid = false;
        AliPayNet.paid = false;
    }

    /** runs the main looper until done holds (answers from the server arrive there) */
    public static void waitFor(BooleanSupplier done) {
        // Fifteen seconds in all. The assert fails the test instead of looping forever.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs whatever has been posted to the main looper, including server answers
            // and UI callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets work on other threads move on between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** waits until every loading dialog has closed: the requests behind them are answered */
    public static void waitLoaded() {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Returns only after the screen's first requests have been answered.
        waitLoaded();
        return activity;
    }

    /** the prefs a login of the seeded card leaves; the Intent of a screen started after it */
    public static Intent loggedIn() {
        // commit writes synchronously, so the prefs are stored before the screen reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("msg", Context.MODE_PRIVATE).edit()
                .putString("name", "20260001").putString("password", "123456").commit();
        return new Intent();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** the latest activity that the app asked to start (taken off the list) */
    public static Intent next() {
        // Each call takes the intent off the list, so two calls see two different starts. It
        // returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** the NAlertDialog that shows now, the latest first */
    public static NAlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof NAlertDialog && shown.get(i).isShowing()) {
                return (NAlertDialog) shown.get(i);
            }
        }
        // Null when no NAlertDialog is showing.
        return null;
    }

    /** opens a picker and chooses one of its items */
    public static void pick(View picker, int item) {
        picker.performClick();
        // Clicks in the latest alert dialog, so the picker must open it during performClick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** the visible texts under a view, one a line */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden view is skipped along with all its children, and an empty text adds no line.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    public static String texts(Dialog dialog) {
        // Reads the whole window, so the title and the buttons are included.
        return texts(dialog.getWindow().getDecorView());
    }
}
