/*
 * Builds an untitled dialog that stacks title, message, a hidden extra text and two buttons; each
 * click dismisses first, then calls that button's latest listener, if set.
 */
package com.h.android.utils.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the com.h.android.utils library (not served by any registry):
 * only the members this app calls, doing their real work.
 */
public class NAlertDialog extends Dialog {
    private TextView title;
    private TextView message;
    private TextView more;
    private Button left;
    private Button right;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;

    public NAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        message = new TextView(context);
        more = new TextView(context);
        more.setVisibility(View.GONE);
        left = new Button(context);
        right = new Button(context);
        left.setOnClickListener(v -> onButton(leftListener, v));
        right.setOnClickListener(v -> onButton(rightListener, v));
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(left);
        buttons.addView(right);
        layout.addView(title);
        layout.addView(message);
        layout.addView(more);
        layout.addView(buttons);
        setContentView(layout);
    }

    private void onButton(View.OnClickListener listener, View v) {
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }

    public Button getLeftButton() {
        return left;
    }

    public Button getRightButton() {
        return right;
    }

    public TextView getMoreText() {
        return more;
    }

    public void setLeftListener(View.OnClickListener listener) {
        leftListener = listener;
    }

    public void setRightListener(View.OnClickListener listener) {
        rightListener = listener;
    }
}
