package callara.client.android.retrofit;

/**
 * A request failed: the connection, the server's status or the conversion of its answer. The
 * adapter's ErrorHandler turns it into what the protocol method throws.
 */
public class RetrofitError extends RuntimeException {

    public RetrofitError(String message, Throwable exception) {
        super(message, exception);
    }
}
