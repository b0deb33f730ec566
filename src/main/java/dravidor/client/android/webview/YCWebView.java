/*
 * The app's two client types are adapted onto the platform ones, and every forwarded callback
 * passes this view as the IWebView. For uploads, onShowFileChooser keeps the page's callback and
 * opens a picker from the hosting activity. The host must pass its onActivityResult on to this
 * view, which answers and clears the callback. After onDestroy the view can no longer be used.
 */
package dravidor.client.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The app's web view: Android's WebView, with page and browser events handed to the app's own
 * WebViewClient / WebViewChromeClient, and a page's file picker run through the hosting activity
 * (whose result comes back through onActivityResult).
 */
public class YCWebView extends WebView implements IWebView {
    /**
     * Only results carrying this request code are taken as picker answers, so the host's other
     * requests need other codes.
     */
    private static final int REQUEST_FILE_CHOOSER = 0x5743;

    private WebViewSetting mWebViewSetting;
    /**
     * Set by onShowFileChooser and cleared once answered, so each page callback gets at most one
     * answer.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    public YCWebView(Context context) {
        super(context);
    }

    public YCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewSetting getWebViewSettings() {
        if (mWebViewSetting == null) {
            mWebViewSetting = new WebViewSetting(getSettings());
        }
        return mWebViewSetting;
    }

    /**
     * Overloads the platform setter; only these five events reach the app client, and the rest
     * keep the platform's default handling.
     */
    public void setWebViewClient(final WebViewClient client) {
        setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default app client returns false here, so the view loads the link itself.
                return client.shouldOverrideUrlLoading(YCWebView.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(YCWebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(YCWebView.this, url);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(YCWebView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, android.webkit.SslErrorHandler handler, android.net.http.SslError error) {
                // Fresh package wrappers are made for each error; the app client decides, and the
                // default one cancels.
                client.onReceivedSslError(YCWebView.this, new SslErrorHandler(handler), new SslError(error));
            }
        });
    }

    public void setWebViewChromeClient(WebViewChromeClient client) {
        setWebChromeClient(new ChromeClientAdapter(client));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE_CHOOSER && mFilePathCallback != null) {
            // parseResult gives null when the picker was cancelled, which the page takes as no
            // file chosen.
            mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            mFilePathCallback = null;
        }
    }

    /**
     * Stopping the load and dropping the chrome client first keeps late progress, title or picker
     * events from reaching the app during destroy.
     */
    public void onDestroy() {
        stopLoading();
        setWebChromeClient(null);
        removeAllViews();
        destroy();
    }

    private class ChromeClientAdapter extends WebChromeClient {
        private final WebViewChromeClient mClient;

        ChromeClientAdapter(WebViewChromeClient client) {
            mClient = client;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mClient.onProgressChanged(YCWebView.this, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            mClient.onReceivedTitle(YCWebView.this, title);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, final android.webkit.GeolocationPermissions.Callback callback) {
            mClient.onGeolocationPermissionsShowPrompt(origin, new GeolocationPermissions.Callback() {
                @Override
                public void invoke(String origin, boolean allow, boolean retain) {
                    callback.invoke(origin, allow, retain);
                }
            });
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
            // Without an activity no picker can be started; false tells the platform the chooser
            // was not shown.
            if (!(getContext() instanceof Activity)) {
                return false;
            }
            // A picker still awaiting an answer gets null so its page is not left waiting.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            ((Activity) getContext()).startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
            return true;
        }
    }
}
