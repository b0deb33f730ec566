/*
 * Reads and writes chat rows in a per-account SQLite database through greenDAO's ChatModelDao,
 * which getChatDao resolves again on every call. Every public method is synchronized on the
 * instance. updateOrInsertChat and updateChat call hasChatWithId to pick between update and
 * insert. Most methods catch exceptions and return false, null or an empty list instead of
 * throwing.
 */
package callara.client.android.library.store.local.db;

import callara.client.android.library.account.Account;
import callara.client.android.library.db.LocalSqliteHelper;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.ChatModelDao;

import java.util.ArrayList;
import java.util.List;

public class ChatDBStore {
    private Account mAccount;

    public ChatDBStore(Account account) {
        mAccount = account;
    }

    /**
     * A null _id means the row is new, so it inserts and succeeds only if the row id is above 0.
     * With an id, it updates when that row exists and otherwise inserts. Null input or any
     * exception gives false.
     */
    public synchronized boolean updateOrInsertChat(ChatModel model) {
        if (model == null) {
            return false;
        }
        try {
            ChatModelDao dao = getChatDao();
            if (model.get_id() == null) {
                long id = dao.insert(model);
                return id > 0;
            }
            if (hasChatWithId(model.getIdValue())) {
                dao.update(model);
                return true;
            } else {
                long id = dao.insert(model);
                if (id > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized void deleteChatByChater(int chaterType, long chaterId) {
        try {
            // Deletes only rows that match both chater id and chater type. Entities already loaded
            // stay attached to the DAO's identity scope.
            getChatDao().queryBuilder().where(ChatModelDao.Properties.ChaterId.eq(chaterId), ChatModelDao.Properties.ChaterType.eq(chaterType))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized ChatModel getChatByChaterId(int chaterType, long chaterId) {
        try {
            // A chaterType of 0 matches any type. For example, (0, 42) returns a row with ChaterId
            // 42 of any type, while (2, 42) needs both to match. limit(1) stops unique() failing
            // when several rows match.
            if (chaterType == 0) {
                return getChatDao().queryBuilder().where(ChatModelDao.Properties.ChaterId.eq(chaterId))
                        .limit(1).build().unique();
            } else {
                return getChatDao().queryBuilder().where(ChatModelDao.Properties.ChaterId.eq(chaterId), ChatModelDao.Properties.ChaterType.eq(chaterType))
                        .limit(1).build().unique();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized boolean hasChatWithId(long id) {
        try {
            // Any exception is swallowed and read as "not found", so updateOrInsertChat then falls
            // through to an insert.
            return getChatDao().queryBuilder().where(ChatModelDao.Properties._id.eq(id)).buildCount().count() > 0;
        } catch (Exception e) {
        }
        return false;
    }

    public synchronized List<ChatModel> getChats() {
        try {
            // Newest first by Time. An error gives an empty list rather than null.
            return getChatDao().queryBuilder().orderDesc(ChatModelDao.Properties.Time).build().list();
        } catch (Exception e) {
        }
        return new ArrayList<ChatModel>();
    }

    public synchronized void updateChat(ChatModel chatModel) {
        if (chatModel == null) {
            return;
        }
        try {
            ChatModelDao dao = getChatDao();
            // Unlike updateOrInsertChat, this never inserts: a model without an id, or whose row
            // is missing, is dropped without notice.
            if (chatModel.get_id() != null) {
                if (hasChatWithId(chatModel.getIdValue())) {
                    dao.update(chatModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized ChatModelDao getChatDao() {
        // Looks up the helper by the account's UUID, so each account gets its own database.
        // mAccount must be non-null.
        return LocalSqliteHelper.getInstance(mAccount.getUuid()).getChatModelDao();
    }
}
