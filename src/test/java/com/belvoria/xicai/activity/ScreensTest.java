/*
 * Broad checks across screens and helpers. Every main screen starts from an empty Intent without
 * finishing, and the invoice details screen maps its status code zt to a label and a color.
 * MainActivity's network-change receiver must be registered only while bound, and must also be
 * unregistered and dropped from ActivityUtils' activity stack when finished or destroyed.
 * AnimUtils.runAnim must call onStart, then onComplete. Network changes are counted by the lines
 * the app logs, so these checks read ShadowLog rather than the receiver itself.
 */
package com.belvoria.xicai.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.belvoria.xicai.AppTest;
import com.belvoria.xicai.R;
import com.belvoria.xicai.util.ActivityUtils;
import com.belvoria.xicai.util.AnimUtils;
import com.belvoria.xicai.util.CallbackAdapter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {

    @Test
    public void everyScreenOpensFromItsStart() {
        // Each screen must cope with an Intent that carries no extras and must not finish itself;
        // start also waits for its loading requests.
        for (Class<? extends Activity> screen : new Class[]{LoginActivity.class, MainActivity.class, ShopCardActivity.class,
                ActivationActivity.class, CitySelectActivity.class, ExamActivity.class, InvoiceApplyActivity.class}) {
            assertFalse(screen.getName(), start(screen, new Intent()).isFinishing());
        }
    }

    /**
     * Returns the status text, its color as a hex string and every visible text of the screen.
     */
    private static String[] invoice(String zt) {
        Intent intent = new Intent().putExtra("zt", zt).putExtra("orderid", "XC000001").putExtra("fptype", "电子发票")
                .putExtra("fpmoney", "90").putExtra("fptitle", "某某会计师事务所").putExtra("expressName", "顺丰");
        TextView status = start(InvoiceActivity.class, intent).findViewById(R.id.zt);
        return new String[]{status.getText().toString(), Integer.toHexString(status.getCurrentTextColor()),
                texts(status.getRootView())};
    }

    @Test
    public void invoiceDetailsShowFieldsAndStatus() {
        String[] waiting = invoice("0");
        assertEquals("等待处理", waiting[0]);
        // zt "0" and "1" both read as waiting, shown in orange.
        assertEquals(Integer.toHexString(Color.parseColor("#FF8C00")), waiting[1]);
        assertTrue(waiting[2].contains("发票详情\n等待处理\nXC000001\n电子发票\n90元\n某某会计师事务所\n顺丰"));
        assertEquals("等待处理", invoice("1")[0]);
        assertEquals("已处理", invoice("2")[0]);
        // Integer.toHexString of an ARGB color keeps the ff alpha, so "ff00ff00" is opaque green
        // for zt "2" and "ffff0000" is opaque red for zt "3".
        assertEquals("ff00ff00", invoice("2")[1]);
        assertEquals("已作废", invoice("3")[0]);
        assertEquals("ffff0000", invoice("3")[1]);
    }

    private static int netChanges() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Each delivered network change logs one line with this prefix, so the count equals
            // the number of changes the screen handled.
            n += item.msg.startsWith("网络发生改变：") ? 1 : 0;
        }
        return n;
    }

    /**
     * Delivers CONNECTIVITY_ACTION to each registered receiver as Android does, with the screen that
     * registered it as the context (Robolectric's own sendBroadcast hands the receiver a ContextImpl).
     */
    private static void netChange(Activity screen) {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Only receivers registered for CONNECTIVITY_ACTION are returned, so after an unbind the
        // loop delivers nothing.
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change)) {
            receiver.onReceive(screen, change);
        }
    }

    @Test
    public void netChangeReachesTheScreenWhileBound() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.bindNetChangeNotify();
        netChange(main);
        assertEquals(1, netChanges());
        // The logged line names the connection type, either mobile or wifi.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.matches("网络发生改变：NET_(MOBILE|WIFI)")));

        main.unBindNetChangeNotify();
        netChange(main);
        // Unbound, the screen no longer receives the change, so the count stays at 1.
        assertEquals(1, netChanges());

        main.bindNetChangeNotify();
        main.finish();
        // Finishing a bound screen must also unregister its receiver.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());

        // destroyed without finish, as on rotation
        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup();
        rotated.get().bindNetChangeNotify();
        rotated.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
        // The stack is a private field of ActivityUtils, read by reflection to check that the
        // destroyed screen is no longer held.
        Field stack = ActivityUtils.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        assertFalse(((List<?>) stack.get(ActivityUtils.getAppManager())).contains(rotated.get()));
    }

    @Test
    public void runAnimCallsStartThenComplete() {
        View view = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.content);
        List<String> calls = new ArrayList<>();
        Animation anim = AnimUtils.runAnim(view.getContext(), view, 1, R.anim.input_error, new CallbackAdapter<Animation>() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onComplete(Animation animation) {
                calls.add("complete");
            }
        });
        // The duration comes from the input_error animation resource: 1000 ms.
        assertEquals(1000, anim.getDuration());
        // Advancing the looper 10 s runs the whole 1000 ms animation, so both callbacks have been
        // called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of("start", "complete"), calls);
    }
}
