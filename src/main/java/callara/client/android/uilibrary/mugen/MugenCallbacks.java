package callara.client.android.uilibrary.mugen;

/**
 * Load-more callbacks: onLoadMore is asked for only while isLoading answers false.
 */
public interface MugenCallbacks {

    void onLoadMore();

    boolean isLoading();
}
