package callara.client.android.petstar.ui.webview;

/**
 * Told when a detail page's web content has finished loading.
 */
public interface WebDetailLoadingListener {
    void onDataLoadComplete();
}
