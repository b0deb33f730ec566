package callara.client.android.utils.executor;

/**
 * The Http queue: tasks run one at a time in order, on a thread of their own.
 */
public class AsyncQueueExecutorWithHttp extends AsyncQueueExecutor {

    private static final AsyncQueueExecutorWithHttp sInstance = new AsyncQueueExecutorWithHttp();

    public static AsyncQueueExecutorWithHttp getInstance() {
        return sInstance;
    }

    private AsyncQueueExecutorWithHttp() {
        super("queue-http");
    }
}
