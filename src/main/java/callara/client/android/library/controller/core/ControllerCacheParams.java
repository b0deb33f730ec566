package callara.client.android.library.controller.core;

/**
 * Cache switches of a data controller run and the cache key: a name plus the request arguments
 * that tell entries apart.
 */
public class ControllerCacheParams {

    public final boolean isReadCache;
    public final boolean isWriteCache;
    public final String name;
    public final Object[] params;

    public ControllerCacheParams(boolean isReadCache, boolean isWriteCache, String name, Object... params) {
        this.isReadCache = isReadCache;
        this.isWriteCache = isWriteCache;
        this.name = name;
        this.params = params;
    }
}
