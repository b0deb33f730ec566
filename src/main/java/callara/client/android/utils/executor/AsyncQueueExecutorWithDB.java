package callara.client.android.utils.executor;

/**
 * The DB queue: tasks run one at a time in order, on a thread of their own.
 */
public class AsyncQueueExecutorWithDB extends AsyncQueueExecutor {

    private static final AsyncQueueExecutorWithDB sInstance = new AsyncQueueExecutorWithDB();

    public static AsyncQueueExecutorWithDB getInstance() {
        return sInstance;
    }

    private AsyncQueueExecutorWithDB() {
        super("queue-db");
    }
}
