/*
 * Base click listener whose final onClick runs the subclass's onSafeClick and catches any
 * Throwable. The error is reported through BuglyLogUtils and its stack trace printed, so it never
 * reaches the click dispatch.
 */
package callara.client.android.uilibrary.utils;

import android.view.View;

import callara.client.android.utils.BuglyLogUtils;

public abstract class OnClickListener implements View.OnClickListener {
    public OnClickListener() {
    }

    @Override
    public final void onClick(View v) {
        try {
            onSafeClick(v);
        } catch (Throwable e) {
            BuglyLogUtils.postCatchedException(e);
            e.printStackTrace();
        }
    }

    public abstract void onSafeClick(View v);
}
