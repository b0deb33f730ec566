package dravidor.client.android.map.callback;

/**
 * End of a camera animation: finished, or cancelled by another camera move.
 */
public interface CancelableCallback {
    void onFinish();

    void onCancel();
}
