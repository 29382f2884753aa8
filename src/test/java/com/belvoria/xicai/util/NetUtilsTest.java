/*
 * Exercises NetUtils against live HTTP endpoints. Each handler appends what it receives to one
 * shared list: a body, JSON text, a failure or a cancellation. answers blocks until that list
 * reaches an expected size. Requests sent one at a time can then be checked by index, and
 * concurrent ones are checked entry by entry. The last test uses an unresponsive local socket to
 * show that cancelAll stops only requests with the given tag.
 */
package com.belvoria.xicai.util;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.belvoria.xicai.AppTest;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NetUtilsTest extends AppTest {
    private static final String API = "http://api.example/api/app/xckj.asmx/";
    private static final String UPDATE_LOG = "http://app.example/app/app_update_log.xml";

    /**
     * JUnit builds a new test object for each test method, so each test gets its own instance from
     * getNewInstance.
     */
    private final NetUtils net = NetUtils.getNewInstance();
    /**
     * Callbacks and the waiting test may touch this list from different threads, so it is
     * synchronized; its size is the count answers waits for.
     */
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<>());

    /**
     * Login form for card 20260001; the first test expects that same number back as user_name.
     */
    private static Map<String, String> login() {
        Map<String, String> params = new HashMap<>();
        params.put("username", "20260001");
        params.put("userpassword", "123456");
        return params;
    }

    private TextHttpResponseHandler text() {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                bodies.add(body);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
                bodies.add("failure " + throwable);
            }

            @Override
            public void onCancel() {
                bodies.add("cancelled");
            }
        };
    }

    /**
     * Only success is recorded, so a failed JSON request adds no entry and the awaited count is
     * never reached.
     */
    private JSONHandler json() {
        return new JSONHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String raw, JSONObject response) {
                bodies.add(response.toJSONString());
            }
        };
    }

    private FileAsyncHttpResponseHandler file() {
        return new FileAsyncHttpResponseHandler(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                try {
                    bodies.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    bodies.add("failure " + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                bodies.add("failure " + throwable);
            }
        };
    }

    private BinaryHttpResponseHandler binary() {
        // Only responses whose Content-Type matches text/xml.* are accepted; loopj fails any other
        // type, which is recorded as a failure entry.
        return new BinaryHttpResponseHandler(new String[]{"text/xml.*"}) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                bodies.add(new String(body, StandardCharsets.UTF_8));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable throwable) {
                bodies.add("failure " + throwable);
            }
        };
    }

    /**
     * Waits for exactly count entries, then returns the live list rather than a copy, so later
     * callbacks can still grow it.
     */
    private List<String> answers(int count) {
        waitFor(() -> bodies.size() == count);
        return bodies;
    }

    @Test
    public void stringAndJsonRequestsHandTheBodyOn() {
        // Each request is awaited before the next is sent, so the result of the n-th request sits
        // at index n-1.
        net.getString("update", UPDATE_LOG, text());
        assertTrue(answers(1).get(0).contains("<Version>1.1</Version>"));
        net.getString("login", API + "Xckjw_User_Login", login(), text());
        assertTrue(answers(2).get(1).contains("\"user_name\":\"20260001\""));
        net.getJson("agencies", API + "Xckjw_User_Reg_Fzjg?" + NetUtils.v, json());
        assertTrue(answers(3).get(2).contains("北京市财政局"));
        net.getJson("login", API + "Xckjw_User_Login", login(), json());
        assertTrue(answers(4).get(3).contains("\"user_xxk_type\":1"));
    }

    @Test
    public void downloadsHandTheBodyOn() {
        net.download("update", UPDATE_LOG, file());
        net.download("update", UPDATE_LOG, new HashMap<>(), file());
        net.download("update", UPDATE_LOG, binary());
        net.download("update", UPDATE_LOG, new HashMap<>(), binary());
        // The four downloads run at once, so their order is unknown; every body is checked for the
        // same XML start instead of by index.
        for (String body : answers(4)) {
            assertTrue(body, body.startsWith("<root><item><CreateTime>2026-11-20T09:30:00</CreateTime>"));
        }
    }

    @Test
    public void cancelAllCancelsThatTargetOnly() throws Exception {
        // Port 0 binds any free port, and nothing here reads from or writes to it, so a request
        // sent there gets no response and stays pending until cancelled.
        try (ServerSocket silent = new ServerSocket(0)) {
            net.getString("silent", "http://localhost:" + silent.getLocalPort() + "/", text());
            net.getString("update", UPDATE_LOG, text());
            // Cancels by tag: the silent request should report cancelled, while the update
            // request, under another tag, still completes.
            net.cancelAll("silent");
            answers(2);
            // The pause and the main-looper drain let any late callback arrive, so the size check
            // proves the cancelled request reported only once.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, bodies.size());
            assertTrue(bodies.contains("cancelled"));
            assertTrue(String.join("", bodies).contains("<Version>1.1</Version>"));
        }
    }
}
