/*
 * HttpException subtype whose five constructors each forward their arguments unchanged, so any
 * handler catching HttpException also receives this one.
 */
package callara.client.android.library.exception;

public class NoneHostAddressException extends HttpException {

    public NoneHostAddressException() {
        super();
    }

    public NoneHostAddressException(int resId) {
        super(resId);
    }

    public NoneHostAddressException(Exception exception) {
        super(exception);
    }

    public NoneHostAddressException(String message) {
        super(message);
    }

    public NoneHostAddressException(int resId, String message) {
        super(resId, message);
    }
}
