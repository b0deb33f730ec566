package callara.client.android.library.exception;

import callara.client.android.exception.ClientException;

/**
 * ClientException for socket errors; unlike the sibling exceptions here, its wrapping constructor
 * accepts any Throwable, not only an Exception.
 */
public class SocketException extends ClientException {

    public SocketException() {
        super();
    }

    public SocketException(int resId) {
        super(resId);
    }

    public SocketException(Throwable cause) {
        super(cause);
    }

    public SocketException(String message) {
        super(message);
    }
}
