/*
 * Click listener base that drops a click arriving within 666 ms of the last accepted one and
 * passes the rest to onClickNotFast.
 */
package callara.client.android.uilibrary.publicview;

import android.view.View;

public abstract class OnNotFastCommonClickListener implements View.OnClickListener{

    /**
     * Static, so the time window is shared by all instances: a click on one view can block a click
     * on another.
     */
    private static long lastClickTime;

    @Override
    public void onClick(View v) {
        if (isFastDoubleClick(666)) {
            return;
        }
        onClickNotFast(v);
    }

    public abstract void onClickNotFast(View v);

    /**
     * lastClickTime changes only when a click is accepted. With the last accepted click at 1000, a
     * click at 1500 (500 ms) is dropped, and one at 1700 (700 ms) passes. A zero or negative gap
     * counts as a new click.
     */
    public  boolean isFastDoubleClick(int mcontinuousClickTime) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD > 0L && timeD < mcontinuousClickTime) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
