package callara.client.android.library.controller.core;

import callara.client.android.exception.ClientException;

/**
 * Callbacks of one controller run. All of them arrive on the main thread, in the order
 * onStart, then onCacheComplete or onCacheFail when a cache was read, then onNext and
 * onComplete, or onError. Override only what is needed.
 */
public abstract class Listener<T> {

    public void onStart(Controller controller) {
    }

    public void onCacheComplete(Controller controller, T result) {
    }

    public void onCacheFail(Controller controller) {
    }

    public void onNext(Controller controller, T result) {
    }

    public void onComplete(Controller controller) {
    }

    public void onError(Controller controller, ClientException exception) {
    }
}
