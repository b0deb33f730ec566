package callara.client.android.cache.http.file.diskcache;

import java.lang.reflect.Type;

/**
 * Reads one entry from SimpleDiskCache.
 */
public class Get {

    private final String key;
    private final Type type;

    Get(String key, Type type) {
        this.key = key;
        this.type = type;
    }

    /**
     * The entry's value as the type given to SimpleDiskCache.get, or null when it is absent,
     * expired or unreadable.
     */
    public <T> T execute() {
        try {
            return SimpleDiskCache.internalGet(key, type);
        } catch (Exception e) {
            return null;
        }
    }
}
