/*
 * Static helpers that show toasts, a two-button dialog and loading dialogs, each shown before it
 * is returned. They also classify the active network as none, Wi-Fi or mobile and convert dp to
 * pixels, rounded to nearest.
 */
package com.h.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import com.h.android.utils.widget.dialog.LoadingDialog;
import com.h.android.utils.widget.dialog.NAlertDialog;

/**
 * Stand-in for the com.h.android.utils library (not served by any registry):
 * only the members this app calls, doing their real work.
 */
public class UiUtils {

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** shows a 确定/取消 dialog and returns it; each button closes it, then calls its listener */
    public static NAlertDialog dialog(String title, String message, Context context,
                                      View.OnClickListener ok, View.OnClickListener cancel) {
        NAlertDialog dialog = new NAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.getLeftButton().setText("确定");
        dialog.getRightButton().setText("取消");
        dialog.setLeftListener(ok);
        dialog.setRightListener(cancel);
        dialog.show();
        return dialog;
    }

    public static LoadingDialog loading(Context context, int icon, boolean cancelable) {
        return loading(new LoadingDialog(context, icon, "加载中..."), cancelable);
    }

    public static LoadingDialog loading(Context context, String message, boolean cancelable) {
        return loading(new LoadingDialog(context, 0, message), cancelable);
    }

    private static LoadingDialog loading(LoadingDialog dialog, boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public static NetState isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetState.NET_NO;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetState.NET_WIFI : NetState.NET_MOBILE;
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
