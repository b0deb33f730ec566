/*
 * A deferred disk-cache write that holds a key, a value and an expiry until execute runs. Execute
 * wraps the value and expiry in an EntryData, hands it to SimpleDiskCache.internalPut, and turns
 * any exception into false. The setExpiry overloads return this, so they can be chained before
 * execute or async.
 */
package callara.client.android.cache.http.file.diskcache;

import android.support.annotation.NonNull;

import callara.client.android.cache.http.file.diskcache.model.BaseMethod;
import callara.client.android.cache.http.file.diskcache.model.EntryData;

import java.util.concurrent.TimeUnit;

public class Put<T> extends BaseMethod<Boolean> {

    private String key;
    private T object;
    /**
     * Stays 0 unless setExpiry is called; the TimeUnit overload stores an absolute time in
     * milliseconds.
     */
    private long expiry = 0;

    /**
     * Package-private, so only code in the diskcache package can create a Put.
     */
    Put(@NonNull String key, @NonNull T object) {
        this.key = key;
        this.object = object;
    }

    @Override
    public Boolean execute() {
        EntryData<T> entryData = new EntryData<>();
        entryData.data = object;
        entryData.expiry = expiry;

        try {
            SimpleDiskCache.internalPut(key, entryData);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public Put<T> setExpiry(long expiry) {
        this.expiry = expiry;
        return this;
    }

    /**
     * Converts a delay from now into an absolute time, for example 5 MINUTES at time T becomes T +
     * 300000.
     */
    public Put<T> setExpiry(long delyTime, @NonNull TimeUnit timeUnit) {
        long l = System.currentTimeMillis();
        return setExpiry(l + timeUnit.toMillis(delyTime));
    }
}
