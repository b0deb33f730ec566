/*
 * Click listener that ignores clicks arriving within 666 ms of the last accepted one and runs
 * onSafeClickNotFast for the rest. Any Throwable is reported to both BuglyLogUtils and
 * CrashReport.
 */
package callara.client.android.uilibrary.utils;

import android.view.View;

import com.tencent.bugly.crashreport.CrashReport;

import callara.client.android.utils.BuglyLogUtils;

public abstract class OnNotFastClickListener implements View.OnClickListener {
    private long lastClickTime;

    public OnNotFastClickListener() {
    }

    @Override
    public final void onClick(View v) {
        if (isFastDoubleClick(666)) return;

        try {
            onSafeClickNotFast(v);
        } catch (Throwable e) {
            BuglyLogUtils.postCatchedException(e);
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    private boolean isFastDoubleClick(int intervalTime) {
        long currentTimeMillis = System.currentTimeMillis();
        long durationTime = currentTimeMillis - lastClickTime;

        // lastClickTime moves only on accepted clicks, so taps at 0, 400 and 800 ms run at 0 and
        // 800. A zero or negative gap, as when the clock goes back, is accepted.
        if (0 < durationTime && durationTime < intervalTime) {
            return true;
        }

        lastClickTime = currentTimeMillis;
        return false;
    }

    public abstract void onSafeClickNotFast(View v);
}
