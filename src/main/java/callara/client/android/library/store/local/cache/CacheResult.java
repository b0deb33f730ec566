package callara.client.android.library.store.local.cache;

/**
 * A cache hit. A miss is a null CacheResult.
 */
public class CacheResult<T> {

    public final T result;

    public CacheResult(T result) {
        this.result = result;
    }
}
