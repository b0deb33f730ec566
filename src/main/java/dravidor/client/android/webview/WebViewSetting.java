/*
 * Each setter writes its value straight into the one WebSettings object passed to the
 * package-private constructor, and the getter reads it back, so nothing is stored or checked here.
 * YCWebView builds this wrapper lazily, once per view, from its own getSettings. The class-wide
 * deprecation suppression covers the platform setters that are deprecated.
 */
package dravidor.client.android.webview;

import android.webkit.WebSettings;

/**
 * The settings of a YCWebView, handed on to the platform's WebSettings.
 */
@SuppressWarnings("deprecation")
public class WebViewSetting {
    /**
     * Shared with the view it came from, so a change here applies to that same view.
     */
    private final WebSettings mSettings;

    WebViewSetting(WebSettings settings) {
        mSettings = settings;
    }

    public String getUserAgentString() {
        return mSettings.getUserAgentString();
    }

    public void setUserAgentString(String ua) {
        mSettings.setUserAgentString(ua);
    }

    public void setSupportZoom(boolean support) {
        mSettings.setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        mSettings.setBuiltInZoomControls(enabled);
    }

    public void setDisplayZoomControls(boolean enabled) {
        mSettings.setDisplayZoomControls(enabled);
    }

    public void setAllowFileAccess(boolean allow) {
        mSettings.setAllowFileAccess(allow);
    }

    public void setAllowContentAccess(boolean allow) {
        mSettings.setAllowContentAccess(allow);
    }

    /**
     * Lets scripts in file URLs reach content of any origin, a wider grant than the file-only one
     * below.
     */
    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        mSettings.setAllowUniversalAccessFromFileURLs(flag);
    }

    public void setAllowFileAccessFromFileURLs(boolean flag) {
        mSettings.setAllowFileAccessFromFileURLs(flag);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        mSettings.setLoadWithOverviewMode(overview);
    }

    public void setSaveFormData(boolean save) {
        mSettings.setSaveFormData(save);
    }

    public void setSavePassword(boolean save) {
        mSettings.setSavePassword(save);
    }

    public void setUseWideViewPort(boolean use) {
        mSettings.setUseWideViewPort(use);
    }

    public void setSupportMultipleWindows(boolean support) {
        mSettings.setSupportMultipleWindows(support);
    }

    /**
     * With false, no images load at all, from the network or elsewhere.
     */
    public void setLoadsImagesAutomatically(boolean flag) {
        mSettings.setLoadsImagesAutomatically(flag);
    }

    /**
     * Blocks only network images; setBlockNetworkLoads below stops every network resource.
     */
    public void setBlockNetworkImage(boolean flag) {
        mSettings.setBlockNetworkImage(flag);
    }

    public void setBlockNetworkLoads(boolean flag) {
        mSettings.setBlockNetworkLoads(flag);
    }

    public void setJavaScriptEnabled(boolean flag) {
        mSettings.setJavaScriptEnabled(flag);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        mSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    public void setAppCacheEnabled(boolean flag) {
        mSettings.setAppCacheEnabled(flag);
    }

    public void setDatabaseEnabled(boolean flag) {
        mSettings.setDatabaseEnabled(flag);
    }

    public void setDomStorageEnabled(boolean flag) {
        mSettings.setDomStorageEnabled(flag);
    }

    public void setGeolocationDatabasePath(String databasePath) {
        mSettings.setGeolocationDatabasePath(databasePath);
    }

    public void setGeolocationEnabled(boolean flag) {
        mSettings.setGeolocationEnabled(flag);
    }

    /**
     * With true, media on the page waits for a user tap before playing.
     */
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        mSettings.setMediaPlaybackRequiresUserGesture(require);
    }

    /**
     * The value is a percentage of the normal text size, so 100 leaves text unchanged and 150
     * makes it half again as large.
     */
    public void setTextZoom(int textZoom) {
        mSettings.setTextZoom(textZoom);
    }
}
