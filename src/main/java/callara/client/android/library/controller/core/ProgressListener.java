package callara.client.android.library.controller.core;

/**
 * Progress of a controller run, from 0 to 1, delivered on the main thread.
 */
public interface ProgressListener {

    void onProgress(Controller controller, float progress);
}
