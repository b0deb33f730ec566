/*
 * A shared singleton that runs tasks on a cached pool of daemon threads. Delayed tasks wait on a
 * separate single scheduler thread, which only hands them to the pool. As a result, long tasks
 * never hold up the timing of other delayed tasks.
 */
package callara.client.android.utils.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on a pool of background threads, in parallel and in no fixed order.
 */
public class AsyncExecutor implements Executor {

    private static final AsyncExecutor sInstance = new AsyncExecutor();

    /**
     * A cached pool reuses idle threads and creates new ones on demand, with no upper limit.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("async"));
    private final ScheduledExecutorService mScheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("async-delay"));

    public static AsyncExecutor getInstance() {
        return sInstance;
    }

    private AsyncExecutor() {
    }

    @Override
    public void execute(Runnable command) {
        mExecutor.execute(command);
    }

    /**
     * Hands the task to the pool once the delay has passed.
     */
    public void executeDelayed(final Runnable command, long delayMillis) {
        // The scheduler thread does no task work itself; it only forwards each task to execute
        // once the delay has passed.
        mScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                execute(command);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    static class NamedThreadFactory implements ThreadFactory {
        private final String mName;
        private final AtomicInteger mCount = new AtomicInteger();

        NamedThreadFactory(String name) {
            mName = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // The counter starts at 0, so the threads are named "async-1", "async-2" and so on.
            Thread thread = new Thread(r, mName + "-" + mCount.incrementAndGet());
            // Daemon threads do not keep the process's JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    }
}
