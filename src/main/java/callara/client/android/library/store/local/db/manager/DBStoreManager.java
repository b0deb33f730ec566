/*
 * Hands out one database store of each kind (chat, message, user, task, country) for a single
 * account. Each store is built on its first request and the same instance is returned afterwards.
 * Every store is constructed with the account given to this manager's constructor, so all stores
 * from one manager are tied to that account. The getters check for null and then assign without
 * any lock.
 */
package callara.client.android.library.store.local.db.manager;

import callara.client.android.library.account.Account;
import callara.client.android.library.store.local.db.ChatDBStore;
import callara.client.android.library.store.local.db.CountryDBStore;
import callara.client.android.library.store.local.db.MessageDBStore;
import callara.client.android.library.store.local.db.TaskDBStore;
import callara.client.android.library.store.local.db.UserDBStore;

public class DBStoreManager {

    /**
     * The account passed unchanged to every store this manager builds.
     */
    private Account mAccount;

    private ChatDBStore mChatDBStore;
    private MessageDBStore mMessageDBStore;
    private UserDBStore mUserDBStore;
    private TaskDBStore mTaskDBStore;
    private CountryDBStore mCountryDBStore;

    public DBStoreManager(Account account) {
        this.mAccount = account;
    }

    public ChatDBStore getChatDBStore() {
        // Only the first call creates the store; later calls return this cached instance, and the
        // other getters follow the same pattern.
        if (mChatDBStore == null) {
            mChatDBStore = new ChatDBStore(mAccount);
        }
        return mChatDBStore;
    }

    public MessageDBStore getMessageDBStore() {
        if (mMessageDBStore == null) {
            mMessageDBStore = new MessageDBStore(mAccount);
        }
        return mMessageDBStore;
    }

    public UserDBStore getUserDBStore() {
        if (mUserDBStore == null) {
            mUserDBStore = new UserDBStore(mAccount);
        }
        return mUserDBStore;
    }

    public TaskDBStore getTaskDBStore() {
        if (mTaskDBStore == null) {
            mTaskDBStore = new TaskDBStore(mAccount);
        }
        return mTaskDBStore;
    }

    public CountryDBStore getCountryDBStore() {
        if (mCountryDBStore == null) {
            mCountryDBStore = new CountryDBStore(mAccount);
        }
        return mCountryDBStore;
    }
}
