package callara.client.android.utils.executor;

/**
 * The IO queue: tasks run one at a time in order, on a thread of their own.
 */
public class AsyncQueueExecutorWithIO extends AsyncQueueExecutor {

    private static final AsyncQueueExecutorWithIO sInstance = new AsyncQueueExecutorWithIO();

    public static AsyncQueueExecutorWithIO getInstance() {
        return sInstance;
    }

    private AsyncQueueExecutorWithIO() {
        super("queue-io");
    }
}
