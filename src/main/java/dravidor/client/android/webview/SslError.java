package dravidor.client.android.webview;

/**
 * The certificate problem of a page, as the platform reported it.
 */
public class SslError {
    private final android.net.http.SslError mError;

    SslError(android.net.http.SslError error) {
        mError = error;
    }

    @Override
    public String toString() {
        return String.valueOf(mError);
    }
}
