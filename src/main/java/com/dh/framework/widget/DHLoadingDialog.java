/*
 * A dialog built in code, a progress spinner beside a text line, whose tip is given as a string
 * resource name. showDialog and dismissDialog skip a second show or dismiss, and never show over a
 * finishing activity.
 */
package com.dh.framework.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dh.framework.utils.DHResourceUtils;

/**
 * A small progress dialog with an optional tip, given as a string resource name.
 */
public class DHLoadingDialog extends Dialog {

    private final Activity activity;
    private final TextView tips;

    public DHLoadingDialog(Activity activity) {
        this(activity, null);
    }

    public DHLoadingDialog(Activity activity, String tipResName) {
        super(activity);
        this.activity = activity;
        // Back presses can't close it, so only dismissDialog or dismiss does.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(activity));
        tips = new TextView(activity);
        tips.setPadding(30, 0, 0, 0);
        layout.addView(tips);
        setContentView(layout);
        // Runs last because setTipsText writes into tips, which must exist by then.
        setTipsText(tipResName);
    }

    public void setTipsText(String resName) {
        if (resName == null) {
            tips.setText("");
            return;
        }
        try {
            tips.setText(DHResourceUtils.getString(resName, activity));
        } catch (Exception e) {
            // An unknown resource name throws Resources.NotFoundException, so the given text is
            // shown as written, e.g. "Loading" appears unchanged.
            tips.setText(resName);
        }
    }

    public void showDialog() {
        // Showing a dialog over a finishing activity can fail with a bad window token, so that
        // case is skipped.
        if (!isShowing() && !activity.isFinishing()) {
            show();
        }
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
