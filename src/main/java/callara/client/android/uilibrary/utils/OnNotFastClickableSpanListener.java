/*
 * Span click listener that drops clicks within 666 ms of the last accepted one. The rest run
 * onSafeClickNotFast inside a catch that reports any Throwable through BuglyLogUtils.
 */
package callara.client.android.uilibrary.utils;

import android.widget.TextView;

import callara.client.android.utils.BuglyLogUtils;

public abstract class OnNotFastClickableSpanListener implements callara.client.android.uilibrary.simplifyspan.other.OnClickableSpanListener {
    private long lastClickTime;

    public OnNotFastClickableSpanListener() {
    }

    @Override
    public final void onClick(TextView tv, String clickableText) {
        if (isFastDoubleClick(666)) return;

        try {
            onSafeClickNotFast(tv, clickableText);
        } catch (Throwable e) {
            BuglyLogUtils.postCatchedException(e);
            e.printStackTrace();
        }
    }

    /**
     * Public, but every call that returns false records the current time. A call from outside
     * therefore also starts a new window that onClick's 666 ms check measures from.
     */
    public boolean isFastDoubleClick(int intervalTime) {
        long currentTimeMillis = System.currentTimeMillis();
        long durationTime = currentTimeMillis - lastClickTime;
        if (0 < durationTime && durationTime < intervalTime) {
            return true;
        }

        lastClickTime = currentTimeMillis;
        return false;
    }

    public abstract void onSafeClickNotFast(TextView tv, String clickableText);
}
