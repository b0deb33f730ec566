package callara.client.android.cache.http.file.diskcache.model;

/**
 * Receives the result of a BaseMethod run with async.
 */
public interface Callback<T> {
    void onResult(T result);
}
