/*
 * Adapts the span library's click callback: the final onClick forwards to onSafeClickNotFast and
 * catches any Throwable. The error is reported through BuglyLogUtils and its stack trace printed.
 * No repeated clicks are filtered here.
 */
package callara.client.android.uilibrary.utils;

import android.widget.TextView;

import callara.client.android.utils.BuglyLogUtils;

public abstract class OnClickableSpanListener implements callara.client.android.uilibrary.simplifyspan.other.OnClickableSpanListener {
    public OnClickableSpanListener() {
    }

    @Override
    public final void onClick(TextView tv, String clickableText) {
        try {
            onSafeClickNotFast(tv, clickableText);
        } catch (Throwable e) {
            BuglyLogUtils.postCatchedException(e);
            e.printStackTrace();
        }
    }

    public abstract void onSafeClickNotFast(TextView tv, String clickableText);
}
