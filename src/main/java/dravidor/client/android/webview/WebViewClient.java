package dravidor.client.android.webview;

import android.graphics.Bitmap;

/**
 * Page events of a YCWebView. By default a link loads in the view itself and a page with a
 * certificate problem is not loaded.
 */
public abstract class WebViewClient {

    public void onPageStarted(IWebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(IWebView view, String url) {
    }

    public void onReceivedError(IWebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedSslError(IWebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    public boolean shouldOverrideUrlLoading(IWebView view, String url) {
        return false;
    }
}
