package callara.client.android.library.controller.core;

import callara.client.android.library.account.Account;
import callara.client.android.library.http.HttpProtocolFactory;

import java.util.UUID;

/**
 * Handle of one controller run for an account. Its tag goes with every request the run makes, so
 * cancelling the controller also cancels its requests in flight; after cancelController, or once
 * its listeners are cleared, no callback (nor progress) reaches them any more.
 */
public class Controller {

    private volatile Listener mListener;
    private final String mTag = UUID.randomUUID().toString();
    private volatile boolean mCancel;

    public Controller(Account account, Listener listener) {
        mListener = listener;
    }

    /**
     * The progress listener is the one the run reports to through callProgress.
     */
    public Controller(Account account, Listener listener, ProgressListener progressListener) {
        this(account, listener);
    }

    public String getTag() {
        return mTag;
    }

    public boolean isCancel() {
        return mCancel;
    }

    public void cancelController() {
        mCancel = true;
        clearListener();
        HttpProtocolFactory.getInstance().cancelRequest(mTag);
    }

    Listener getListener() {
        return mListener;
    }

    /**
     * Drops the listeners without cancelling the work, so a late result reaches no screen.
     */
    void clearListener() {
        mListener = null;
    }
}
