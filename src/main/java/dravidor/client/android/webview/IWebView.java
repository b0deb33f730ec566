package dravidor.client.android.webview;

/**
 * What the web screens and their command handlers need of a web view.
 */
public interface IWebView {
    String getUrl();

    String getTitle();

    void loadUrl(String url);
}
