package callara.client.android.library.controller.core;

import callara.client.android.library.account.Account;
import callara.client.android.library.http.HttpProtocolFactory;

import java.util.UUID;

/**
 * Handle of one controller run. Its tag goes with every request the run makes, so cancelling the
 * controller also cancels its requests in flight; after cancelController no callback reaches the
 * listeners any more.
 */
public class Controller {

    private final Account mAccount;
    private volatile Listener mListener;
    private volatile ProgressListener mProgressListener;
    private final String mTag = UUID.randomUUID().toString();
    private volatile boolean mCancel;

    public Controller(Account account, Listener listener) {
        this(account, listener, null);
    }

    public Controller(Account account, Listener listener, ProgressListener progressListener) {
        mAccount = account;
        mListener = listener;
        mProgressListener = progressListener;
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

    ProgressListener getProgressListener() {
        return mProgressListener;
    }

    /**
     * Drops the listeners without cancelling the work, so a late result reaches no screen.
     */
    void clearListener() {
        mListener = null;
        mProgressListener = null;
    }
}
