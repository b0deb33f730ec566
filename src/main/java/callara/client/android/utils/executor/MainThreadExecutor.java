/*
 * A shared singleton Executor that posts tasks to a Handler bound to the main looper, so they run
 * on the UI thread.
 */
package callara.client.android.utils.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the main (UI) thread through a Handler on the main looper.
 */
public class MainThreadExecutor implements Executor {

    private static final MainThreadExecutor sInstance = new MainThreadExecutor();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static MainThreadExecutor getInstance() {
        return sInstance;
    }

    private MainThreadExecutor() {
    }

    @Override
    public void execute(Runnable command) {
        // The task is posted even when the caller is already on the main thread, so it runs later
        // and never inline.
        mHandler.post(command);
    }

    public void executeDelayed(Runnable command, long delayMillis) {
        // The delay is counted from the time of this call.
        mHandler.postDelayed(command, delayMillis);
    }
}
