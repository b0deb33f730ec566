package dravidor.client.android.webview;

/**
 * Browser-side events of a YCWebView: load progress, page title and location requests.
 */
public abstract class WebViewChromeClient {

    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
    }

    public void onProgressChanged(IWebView view, int newProgress) {
    }

    public void onReceivedTitle(IWebView view, String title) {
    }
}
