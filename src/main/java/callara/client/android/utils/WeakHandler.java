/*
 * Delays runnables on the main looper while holding them only weakly. postDelayed wraps the
 * caller's runnable in a WeakRunnable and records the pair, so removeCallbacks can later find the
 * wrapper the Handler actually holds.
 */
package callara.client.android.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A main-thread Handler that holds its runnables weakly, so a posted runnable does not keep its
 * owner (e.g. a window) alive; a runnable that was collected is skipped.
 */
public class WeakHandler {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Keys are held weakly, and the wrappers only refer back weakly, so an entry never keeps its
     * runnable alive.
     */
    private final Map<Runnable, WeakRunnable> mRunnables = new WeakHashMap<>();

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        WeakRunnable weakRunnable = new WeakRunnable(runnable);
        synchronized (mRunnables) {
            // Posting the same runnable again replaces its entry, so a later removeCallbacks
            // cancels only the newest posting.
            mRunnables.put(runnable, weakRunnable);
        }
        return mHandler.postDelayed(weakRunnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        WeakRunnable weakRunnable;
        synchronized (mRunnables) {
            weakRunnable = mRunnables.remove(runnable);
        }
        if (weakRunnable != null) {
            mHandler.removeCallbacks(weakRunnable);
        }
    }

    private static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> mRunnable;

        WeakRunnable(Runnable runnable) {
            mRunnable = new WeakReference<>(runnable);
        }

        @Override
        public void run() {
            // After the runnable has been collected, get returns null and the run does nothing.
            Runnable runnable = mRunnable.get();
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
