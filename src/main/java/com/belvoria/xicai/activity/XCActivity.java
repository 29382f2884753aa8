/*
 * Base activity that fixes the startup order of its subclasses, registers each instance with the
 * app manager and offers navigation helpers, JSON loading behind a loading dialog, and
 * network-change binding. The final onCreate calls super, adds the activity to ActivityUtils'
 * manager, then runs onCreate2, initWidget, initListener and initData in that order. Two flags
 * guard against a repeated onCreate and against registering or unregistering the shared receiver
 * twice. Both finish and onDestroy unbind the receiver and remove the activity from the manager.
 */
package com.belvoria.xicai.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewConfiguration;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.h.android.utils.LogUtils;
import com.h.android.utils.NetState;
import com.h.android.utils.UiUtils;
import com.h.android.utils.widget.dialog.LoadingDialog;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.belvoria.xicai.R;
import com.belvoria.xicai.inter.IData;
import com.belvoria.xicai.inter.INet;
import com.belvoria.xicai.receiver.BroadcastHelper;
import com.belvoria.xicai.util.ActivityUtils;
import com.belvoria.xicai.util.JSONHandler;
import com.belvoria.xicai.util.NetUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

public abstract class XCActivity extends FragmentActivity implements IData, INet {
    protected ActionBar actionBar;
    /**
     * Set on the first onCreate; a later call logs and returns before super or the manager are
     * touched.
     */
    private boolean isCallCreate = false;
    /**
     * Unregistering a receiver that is not registered throws, so bind and unbind check this flag
     * and each acts at most once per state change.
     */
    private boolean bindNetChange = false;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        if (isCallCreate) {
            LogUtils.d("不能手动调用onCreate");
            return;
        }
        isCallCreate = true;
        super.onCreate(savedInstanceState);
        ActivityUtils.getAppManager().addActivity(this);
        // onCreate2 runs before the three init hooks, so anything it sets up, such as a content
        // view, is in place when they run.
        onCreate2(savedInstanceState);
        initWidget();
        initListener();
        initData();
    }

    public abstract void onCreate2(Bundle savedInstanceState);


    @Override
    public void initWidget() {
        // getActionBar returns null when the theme has no action bar, and the title setup is then
        // skipped.
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("返回");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }


        // Hide the permanent menu key flag so the overflow menu is always shown
        try {
            ViewConfiguration mconfig = ViewConfiguration.get(this);

            Field menuKeyField = ViewConfiguration.class

                    .getDeclaredField("sHasPermanentMenuKey");

            // The field is private, so it must be made accessible first; if it is missing or
            // cannot be set, the exception is printed and setup continues.
            menuKeyField.setAccessible(true);

            menuKeyField.setBoolean(mconfig, false);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    public final void bindNetChangeNotify() {
        if (!bindNetChange) {
            // BroadcastHelper registers only contexts that implement INet, which this class does.
            BroadcastHelper.bindNetReceiver(this);
            bindNetChange = true;
        }
    }

    public final void unBindNetChangeNotify() {
        if (bindNetChange) {
            BroadcastHelper.unBindNetReceiver(this);
            bindNetChange = false;
        }
    }

    /**
     * Every overload ends in activityIntent(Intent, boolean); those without isFinsh keep the
     * current activity open.
     */
    public void activityIntent(Class<?> cls) {
        activityIntent(cls, null, null, false);
    }

    public void activityIntent(Class<?> cls, boolean isFinsh) {
        activityIntent(cls, null, null, isFinsh);
    }

    public void activityIntent(Class<?> cls, String key, String value) {
        activityIntent(cls, key, value, false);
    }

    public void activityIntent(Class<?> cls, String key, String value, boolean isFinsh) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        activityIntent(cls, map, isFinsh);
    }

    public void activityIntent(Class<?> cls, Map<String, String> params) {
        activityIntent(cls, params, false);
    }

    public void activityIntent(Class<?> cls, Map<String, String> params, boolean isFinsh) {
        Intent intent = new Intent(this, cls);
        // Null or empty params start the target with no extras except sourceClass.
        if (params != null && !params.isEmpty()) {
            Set<String> set = params.keySet();
            for (String key : set) {
                intent.putExtra(key, params.get(key));
            }
        }
        activityIntent(intent, isFinsh);
    }

    public void activityIntent(Intent intent, boolean isFinsh) {
        if (intent != null) {
            // Class.toString adds a "class " prefix before the fully qualified name, so readers of
            // sourceClass get that form.
            intent.putExtra("sourceClass", getClass().toString());
            startActivity(intent);
        }
        // finish runs even when intent is null, and after startActivity so the next screen is
        // launched first.
        if (isFinsh) {
            finish();
        }
    }

    public void loadUrl(String url, boolean isCancel, final JSONHandler handler) {
        // The regex masks up to the next ampersand: "userpassword=abc&x=1" is logged as
        // "userpassword=***&x=1".
        Log.e("请求地址", "url:" + url.replaceAll("userpassword=[^&]*", "userpassword=***"));
        // The dialog opens before the request, and both the success and failure callbacks close
        // it; isCancel is passed straight to UiUtils.loading.
        final LoadingDialog loadDialog = UiUtils.loading(this, R.drawable.ic_launcher_corner, isCancel);

        // The url doubles as the NetUtils target, so cancelAll(url) cancels this request; parsing
        // and results are delegated to handler.
        NetUtils.getNewInstance().getJson(url, url, new BaseJsonHttpResponseHandler<JSONObject>("utf-8") {
            @Override
            protected JSONObject parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return handler.parseResponse(rawJsonData, isFailure);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, JSONObject response) {
                handler.onSuccess(statusCode, headers, rawJsonResponse, response);
                // requestFinsh is called only on success, after onSuccess has handled the
                // response.
                handler.requestFinsh();
                loadDialog.cancel();
                loadDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, JSONObject errorResponse) {
                handler.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                loadDialog.cancel();
                loadDialog.dismiss();
            }
        });
    }

    @Override
    public void networkChanged(NetState state) {
        // Default just logs the new state; subclasses override it to react.
        LogUtils.e("网络发生改变：" + state);
    }

    @Override
    protected void onDestroy() {
        // 系统销毁(如旋转屏幕)时不会调用finish()
        unBindNetChangeNotify();
        ActivityUtils.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        unBindNetChangeNotify();
        ActivityUtils.getAppManager().finishActivity(this);
        super.finish();
    }


    /**
     * Returns this typed as XCActivity, which helps in anonymous inner classes where this means
     * the inner object.
     */
    public XCActivity getActivity() {
        return this;
    }

}
