/*
 * Database-layer ClientException; each of its four constructors forwards nothing, a resource id,
 * an exception or a message unchanged.
 */
package callara.client.android.library.exception;

import callara.client.android.exception.ClientException;

public class DBException extends ClientException {
    
    public DBException() {
        super();
    }
    
    public DBException(int resId) {
        super(resId);
    }

    public DBException(Exception exception) {
        super(exception);
    }

    public DBException(String message) {
        super(message);
    }
}
