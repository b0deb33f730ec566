/*
 * Static helpers that set one compound drawable on a TextView, sized to its intrinsic bounds, and
 * a click listener that waits the system double-tap timeout to tell a single tap from a double
 * one. The setters taking a resource id resolve it first, and all of them go through setDrawables.
 */
package callara.client.android.uilibrary.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Compound drawables on text views, and a click listener that tells single from double taps.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    public interface OnDoubleClickListener {

        void OnSingleClick(View v);

        void OnDoubleClick(View v);
    }

    public static void setLeftDrawable(TextView textView, int resId) {
        // Each setter places its drawable on one side and clears the others, the bottom included.
        setLeftDrawable(textView, getDrawable(textView, resId));
    }

    public static void setLeftDrawable(TextView textView, Drawable drawable) {
        setDrawables(textView, drawable, null, null);
    }

    public static void setTopDrawable(TextView textView, int resId) {
        setTopDrawable(textView, getDrawable(textView, resId));
    }

    public static void setTopDrawable(TextView textView, Drawable drawable) {
        setDrawables(textView, null, drawable, null);
    }

    public static void setRightDrawable(TextView textView, int resId) {
        setRightDrawable(textView, getDrawable(textView, resId));
    }

    public static void setRightDrawable(TextView textView, Drawable drawable) {
        setDrawables(textView, null, null, drawable);
    }

    public static void clearCompoundDrawable(TextView textView) {
        textView.setCompoundDrawables(null, null, null, null);
    }

    private static Drawable getDrawable(TextView textView, int resId) {
        // Resource id 0 gives null, which clears the drawables.
        return resId == 0 ? null : ContextCompat.getDrawable(textView.getContext(), resId);
    }

    private static void setDrawables(TextView textView, Drawable left, Drawable top, Drawable right) {
        for (Drawable drawable : new Drawable[]{left, top, right}) {
            if (drawable != null) {
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its intrinsic size first; a drawable with unset bounds would have no size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
        }
        textView.setCompoundDrawables(left, top, right, null);
    }

    /**
     * A second tap within the double-tap timeout is a double click; a single tap is reported once
     * that timeout has passed without a second one.
     */
    public static void registerDoubleClickListener(View view, final OnDoubleClickListener listener) {
        // A null listener leaves the view's current click listener in place.
        if (listener == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            // This state belongs to one listener instance, so each registered view tracks its own
            // pending tap.
            private boolean mWaiting;
            private final Runnable mSingle = new Runnable() {
                @Override
                public void run() {
                    mWaiting = false;
                    listener.OnSingleClick(mView);
                }
            };
            private View mView;

            @Override
            public void onClick(View v) {
                // Kept so the delayed single-click callback can report the view.
                mView = v;
                // A tap at time 0 posts the single-click callback for the timeout; a second tap
                // before it runs cancels it and reports a double click, while a tap after it runs
                // starts a new wait.
                if (mWaiting) {
                    mWaiting = false;
                    v.removeCallbacks(mSingle);
                    listener.OnDoubleClick(v);
                } else {
                    mWaiting = true;
                    v.postDelayed(mSingle, ViewConfiguration.getDoubleTapTimeout());
                }
            }
        });
    }
}
