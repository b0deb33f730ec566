package callara.client.android.cache.http.file.diskcache.model;

/**
 * One stored cache entry: the value and the time (milliseconds) it expires at, 0 for never.
 */
public class EntryData<T> {
    public T data;
    public long expiry;
}
