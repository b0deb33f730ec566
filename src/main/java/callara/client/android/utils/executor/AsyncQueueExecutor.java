package callara.client.android.utils.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks one at a time on a single background thread, in the order they were handed in.
 * The DB, Http and IO queues are separate instances of the same kind, each with its own thread.
 */
public class AsyncQueueExecutor implements Executor {

    private static final AsyncQueueExecutor sInstance = new AsyncQueueExecutor("queue");

    private final ExecutorService mExecutor;
    private final ScheduledExecutorService mScheduler;

    public static AsyncQueueExecutor getInstance() {
        return sInstance;
    }

    protected AsyncQueueExecutor(String name) {
        mExecutor = Executors.newSingleThreadExecutor(new AsyncExecutor.NamedThreadFactory(name));
        mScheduler = Executors.newSingleThreadScheduledExecutor(new AsyncExecutor.NamedThreadFactory(name + "-delay"));
    }

    @Override
    public void execute(Runnable command) {
        mExecutor.execute(command);
    }

    /**
     * Appends the task to the queue once the delay has passed.
     */
    public void executeDelayed(final Runnable command, long delayMillis) {
        mScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                execute(command);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
}
