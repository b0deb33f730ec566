/*
 * Cache-layer ClientException; its four constructors pass a string resource id, a wrapped
 * exception, a message or nothing straight to ClientException.
 */
package callara.client.android.library.exception;

import callara.client.android.exception.ClientException;

public class CacheException extends ClientException {
    
    public CacheException() {
        super();
    }
    
    public CacheException(int resId) {
        super(resId);
    }

    public CacheException(Exception exception) {
        super(exception);
    }
    
    public CacheException(String message) {
        super(message);
    }
}
