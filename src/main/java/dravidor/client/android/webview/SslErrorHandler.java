package dravidor.client.android.webview;

/**
 * Decides whether a page with a certificate problem loads anyway.
 */
public class SslErrorHandler {
    private final android.webkit.SslErrorHandler mHandler;

    SslErrorHandler(android.webkit.SslErrorHandler handler) {
        mHandler = handler;
    }

    public void proceed() {
        mHandler.proceed();
    }

    public void cancel() {
        mHandler.cancel();
    }
}
