package com.belvoria.xicai;

import android.app.Activity;
import android.os.Looper;

import com.belvoria.xicai.activity.Leading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xckj.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part only. Starts the API server stand-in, builds the launcher activity
 * Leading as Android would, idles the main looper and prints the texts the screen shows.
 * Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The server is started here because this class does not extend AppTest.
        ApiServer.start();
        Activity activity = Robolectric.buildActivity(Leading.class).setup().get();
        // Only tasks due now run. Delayed ones stay queued, so the output shows the first screen.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("started " + activity.getClass().getName());
        System.out.print(AppTest.texts(activity.getWindow().getDecorView()));
    }
}
