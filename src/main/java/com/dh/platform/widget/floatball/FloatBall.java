/*
 * Keeps one lazily made instance that owns at most one ball view, added to the decor view of the
 * activity last passed to show. init only stores the click listener. show builds the ball on first
 * use or when the activity changes, and hide removes it and drops the reference.
 */
package com.dh.platform.widget.floatball;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The user-center ball: a small round button over the activity's content, at its left edge.
 * Clicking it runs the listener given to init.
 */
public class FloatBall {

    private static FloatBall instance;
    private TextView mBall;
    private View.OnClickListener mListener;

    public static FloatBall getInstance(Activity activity) {
        if (instance == null) {
            instance = new FloatBall();
        }
        return instance;
    }

    public void init(Activity activity, View.OnClickListener listener) {
        mListener = listener;
    }

    public void show(Activity activity) {
        if (activity == null) {
            return;
        }
        // A ball from another activity is first removed from that window, then a new one is built
        // for this activity.
        if (mBall == null || mBall.getContext() != activity) {
            hide();
            mBall = new TextView(activity);
            mBall.setText("DH");
            mBall.setTextColor(Color.WHITE);
            mBall.setGravity(Gravity.CENTER);
            GradientDrawable round = new GradientDrawable();
            round.setShape(GradientDrawable.OVAL);
            round.setColor(Color.rgb(0x1e, 0x6f, 0xd9));
            mBall.setBackground(round);
            mBall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so a later init also applies to a ball
                    // already shown.
                    if (mListener != null) {
                        mListener.onClick(v);
                    }
                }
            });
            // 48 dp in pixels, truncated; at density 3 the ball is 144 by 144.
            int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(mBall, lp);
        }
        mBall.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (mBall != null) {
            mBall.setVisibility(View.GONE);
            if (mBall.getParent() instanceof ViewGroup) {
                ((ViewGroup) mBall.getParent()).removeView(mBall);
            }
            // With the reference gone, the next show builds a new ball.
            mBall = null;
        }
    }
}
