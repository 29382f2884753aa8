/*
 * Checks the launcher screen. On a first run it shows a four-page guide whose start button appears
 * only on the last page, then a privacy consent dialog. Consenting stores KEY_IS_FIRST as "false"
 * and opens the login screen, while refusing only finishes and leaves the flag at its default.
 * Once the flag is "false", later launches skip the guide, show a welcome image and open the login
 * screen after at least a second.
 */
package com.belvoria.xicai.activity;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.belvoria.xicai.AppTest;
import com.belvoria.xicai.Const;
import com.belvoria.xicai.R;
import com.h.android.utils.SPUtils;
import com.h.android.utils.widget.dialog.NAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LeadingTest extends AppTest {

    /**
     * Checks that the start button follows the current page in both directions, then presses it on
     * the last page, which shows the consent dialog.
     */
    private Leading firstRun() {
        Leading leading = Robolectric.buildActivity(Leading.class).setup().get();
        ViewPager pager = leading.findViewById(R.id.pager);
        View start = leading.findViewById(R.id.btn_start);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, start.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(3);
        start.performClick();
        return leading;
    }

    @Test
    public void guideThenConsentOpensLogin() {
        Leading leading = firstRun();
        NAlertDialog dialog = alert();
        assertTrue(texts(dialog).contains("隐私协议"));
        // The dialog's extra text opens the privacy policy URL with ACTION_VIEW, for a browser.
        dialog.getMoreText().performClick();
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Const.PRIVACY_POLICY_URL, browser.getDataString());

        dialog.getLeftButton().performClick();
        // The flag is stored as a string and read back with "true" as its default, so "false"
        // proves that consent wrote it.
        assertEquals("false", SPUtils.get(leading, Leading.KEY_IS_FIRST, "true"));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(leading.isFinishing());
    }

    @Test
    public void refusingConsentQuits() {
        Leading leading = firstRun();
        alert().getRightButton().performClick();
        assertTrue(leading.isFinishing());
        // Refusal starts nothing, not even the login screen.
        assertNull(next());
        assertEquals("true", SPUtils.get(leading, Leading.KEY_IS_FIRST, "true"));
    }

    @Test
    public void laterLaunchWelcomesThenOpensLogin() {
        // Presetting the flag makes this launch a later one and skips the guide.
        SPUtils.put(org.robolectric.RuntimeEnvironment.getApplication(), Leading.KEY_IS_FIRST, "false");
        long shown = System.currentTimeMillis();
        Leading leading = Robolectric.buildActivity(Leading.class).setup().get();
        assertEquals(View.VISIBLE, leading.findViewById(R.id.leading_IM).getVisibility());
        assertEquals(View.GONE, leading.findViewById(R.id.pager).getVisibility());
        // waitFor sleeps in real time between looper runs, so the measured wall-clock gap shows
        // that the welcome image stayed up for at least 1000 ms.
        waitFor(leading::isFinishing);
        assertTrue(System.currentTimeMillis() - shown >= 1000);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }
}
