/*
 * ClientException for HTTP failures; besides the usual forms it has an (int, String) constructor,
 * which HttpExceptionFilter fills with a server error code and message.
 */
package callara.client.android.library.exception;

import callara.client.android.exception.ClientException;

public class HttpException extends ClientException {

    public HttpException() {
        super();
    }

    public HttpException(int resId) {
        super(resId);
    }

    public HttpException(Exception exception) {
        super(exception);
    }

    public HttpException(String message) {
        super(message);
    }

    public HttpException(int resId, String message) {
        super(resId, message);
    }
}
