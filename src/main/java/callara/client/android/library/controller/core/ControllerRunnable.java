package callara.client.android.library.controller.core;

import callara.client.android.exception.ClientException;

/**
 * The work of one controller run. run is called on a background thread; the hooks run on the same
 * thread, around it: onPreRun before run, onPostRun after a successful run (before the result is
 * cached and delivered), onPreCacheComplete before a cached result is delivered, onPreError
 * before an error is delivered.
 */
public abstract class ControllerRunnable<T> {

    public abstract T run(Controller controller);

    public void onPreRun(Controller controller) {
    }

    public void onPostRun(Controller controller, T result) {
    }

    public void onPreCacheComplete(Controller controller, T result) {
    }

    public void onPreError(Controller controller, ClientException exception) {
    }
}
