/*
 * Subclasses implement execute synchronously. Async runs that same execute on a new single-thread
 * executor and hands the result to an optional callback on that worker thread.
 */
package callara.client.android.cache.http.file.diskcache.model;

import android.support.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 操作方法基类
 */
public abstract class BaseMethod<T> {
    /**
     * 同步方法
     */
    public abstract T execute();

    /**
     * 异步方法
     */
    public void async(@Nullable final Callback<T> callback) {
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                T result = execute();
                // With a null callback the result is dropped. If execute throws, the callback is
                // not reached.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
        // Shutdown lets the queued task finish and then stops the thread. Each async call creates
        // and ends its own executor.
        executorService.shutdown();
    }
}
