/*
 * Stand-in for the TSnackbar library, which no registry here serves: a banner shown on top of
 * a view's screen, with only the members that GameSDK.linkAccountBanner calls.
 */
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Adds a vertical layout holding a plain TextView at the top of the given group or root view,
 * removed after 1500 or 2750 ms; unlike the library, nothing is styled or animated.
 */
public class TSnackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private static final long SHORT_MILLIS = 1500;
    private static final long LONG_MILLIS = 2750;

    private final ViewGroup parent;
    private final SnackbarLayout view;
    private final int duration;
    private final Runnable dismissRunnable = this::dismiss;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new SnackbarLayout(parent.getContext());
        if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(parent.getContext());
            textView.setText(text);
            view.addView(textView);
        }
    }

    /**
     * A banner for the screen that holds the view; duration is one of the LENGTH_ constants.
     */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getRootView();
        return new TSnackbar(parent, text, duration);
    }

    public View getView() {
        return view;
    }

    public void show() {
        parent.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (duration != LENGTH_INDEFINITE) {
            view.postDelayed(dismissRunnable, duration == LENGTH_SHORT ? SHORT_MILLIS : LONG_MILLIS);
        }
    }

    public void dismiss() {
        view.removeCallbacks(dismissRunnable);
        parent.removeView(view);
    }

    public static class SnackbarLayout extends LinearLayout {
        public SnackbarLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }
}
