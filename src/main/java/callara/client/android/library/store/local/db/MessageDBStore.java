/*
 * Stores one account's chat messages and notices through greenDAO. Each call looks up the DAO from
 * LocalSqliteHelper using the account's UUID, so every account works against its own database
 * helper. A message is found by its database row _id, by a conversation pair of targetType and
 * targetId, or by fields such as messageId, time and flag. Direction is kept in IsSend and read
 * state in Status. Every public method is synchronized on this store instance and catches all
 * exceptions, so a failure comes back as -1, false, null, 0 or an empty list instead of an
 * exception. The lock belongs to the instance, so two stores for the same account do not block
 * each other.
 */
package callara.client.android.library.store.local.db;

import de.greenrobot.dao.query.CountQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import callara.client.android.library.account.Account;
import callara.client.android.library.db.LocalSqliteHelper;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.MessageModelDao;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.db.dao.NoticeModelDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageDBStore {

    /**
     * The account's UUID is read on every DAO lookup, so a null account makes every call fail into
     * its fallback return value.
     */
    private Account mAccount;
    
    /**
     * Only keeps the account; no database work happens until a method runs.
     */
    public MessageDBStore(Account account) {
        mAccount = account;
    }
    
    /**
     * 保存消息
     */
    public synchronized long saveMessage(MessageModel message) {
        // A null message returns the same -1 as a failed insert, so callers cannot tell the two
        // cases apart.
        if (message == null) {
            return -1;
        }
        try {
            // Clearing _id on the caller's object lets the database assign a fresh row id, so
            // saving the same object twice inserts two rows. The return value is the new row id.
            message.set_id(null);
            MessageModelDao dao = getMessageDao();
            return dao.insert(message);
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * 根据数据库_id更新消息
     */
    public synchronized boolean updateMessage(MessageModel message) {
        if (message == null) {
            return false;
        }
        try {
            MessageModelDao dao = getMessageDao();
            
            // The update runs only when the model has a non-null _id and a row exists for
            // getIdValue(); otherwise the method returns false without writing.
            if (message.get_id() == null || !hasMessageWithModelId(message.getIdValue())) {
                return false;
            }
            
            dao.update(message);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 根据数据库_id更新消息
     */
    public synchronized boolean updateMessages(List<MessageModel> messages) {
        if (messages == null) {
            return false;
        }
        try {
            Iterator<MessageModel> iterator = messages.iterator();
            while (iterator.hasNext()) {
                MessageModel message = iterator.next();
                // Entries with a negative getIdValue() are removed from the caller's own list, so
                // after the call that list holds only the entries that were written. An
                // unmodifiable list or a null element throws here, and the method returns false.
                if (message.getIdValue() < 0) {
                    iterator.remove();
                }
            }
            MessageModelDao dao = getMessageDao();
            // updateInTx writes all remaining entries inside one transaction. An exception ends
            // the transaction without success and the method returns false.
            dao.updateInTx(messages);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 根据数据库_id删除消息
     */
    public synchronized boolean deleteMessageByModelId(long _id) {
        try {
            MessageModelDao dao = getMessageDao();
            // Deletes by row id without detaching entities already held in greenDAO's identity
            // scope. Returns true even when no row matched.
            dao.queryBuilder()
                    .where(MessageModelDao.Properties._id.eq(_id))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 根据targetId删除消息
     */
    public synchronized boolean deleteMessagesByTarget(int targetType, long targetId) {
        try {
            MessageModelDao dao = getMessageDao();
            QueryBuilder<MessageModel> queryBuilder = dao.queryBuilder();
            // Removes every message of the conversation identified by targetType and targetId.
            // Returns true also when nothing matched.
            queryBuilder.where(MessageModelDao.Properties.TargetType.eq(targetType),
                    MessageModelDao.Properties.TargetId.eq(targetId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 获取targetId消息
     */
    public synchronized List<MessageModel> getMessages(int targetType, long targetId, int start, int count) {
        try {
            MessageModelDao dao = getMessageDao();
            QueryBuilder<MessageModel> queryBuilder = dao.queryBuilder();
            // Rows are ordered newest-first by _id before paging. For example, start=0 and
            // count=20 give the 20 highest ids, and start=20 gives the next 20 older ones.
            Query<MessageModel> query = queryBuilder
                    .where(MessageModelDao.Properties.TargetType.eq(targetType),
                            MessageModelDao.Properties.TargetId.eq(targetId))
                    .offset(start).limit(count)
                    .orderDesc(MessageModelDao.Properties._id).build();
            List<MessageModel> list = query.list();
            return list;
        } catch (Exception e) {
            return new ArrayList<MessageModel>();
        }
    }
    
    /**
     * 获取指定status的发送消息
     */
    public synchronized List<MessageModel> getSendMessagesWithStatus(int status) {
        try {
            MessageModelDao dao = getMessageDao();
            QueryBuilder<MessageModel> queryBuilder = dao.queryBuilder();
            // Only outgoing messages (IsSend equal to IS_SEND) in the given status are returned,
            // and no ordering is requested.
            Query<MessageModel> query = queryBuilder
                    .where(MessageModelDao.Properties.IsSend.eq(MessageModel.IS_SEND),
                            MessageModelDao.Properties.Status.eq(status))
                    .build();
            List<MessageModel> list = query.list();
            return list;
        } catch (Exception e) {
            return new ArrayList<MessageModel>();
        }
    }
    
    /**
     * 获取消息
     */
    public synchronized MessageModel getMessageByFlag(long flag) {
        try {
            MessageModelDao dao = getMessageDao();
            QueryBuilder<MessageModel> queryBuilder = dao.queryBuilder();
            // Because of limit(1), unique() returns the first matching row, or null when none
            // matches, even if several rows share the flag.
            Query<MessageModel> query = queryBuilder
                    .where(MessageModelDao.Properties.Flag.eq(flag))
                    .limit(1)
                    .build();
            MessageModel messageModel = query.unique();
            return messageModel;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * 获取消息
     */
    public synchronized MessageModel getMessageByModelId(long _id) {
        try {
            MessageModelDao dao = getMessageDao();
            QueryBuilder<MessageModel> queryBuilder = dao.queryBuilder();
            // Looks up by the database row id, not by the server messageId.
            Query<MessageModel> query = queryBuilder
                    .where(MessageModelDao.Properties._id.eq(_id))
                    .limit(1)
                    .build();
            MessageModel messageModel = query.unique();
            return messageModel;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取targetId最后一条消息
     */
    public synchronized MessageModel getLastMessage(int targetType, long targetId) {
        try {
            MessageModelDao dao = getMessageDao();
            QueryBuilder<MessageModel> queryBuilder = dao.queryBuilder();
            // Sorting by _id descending and taking one row gives the conversation's highest _id,
            // or null when the conversation is empty.
            Query<MessageModel> query = queryBuilder
                    .where(MessageModelDao.Properties.TargetType.eq(targetType), 
                            MessageModelDao.Properties.TargetId.eq(targetId))
                    .orderDesc(MessageModelDao.Properties._id)
                    .limit(1).build();
            MessageModel messageModel = query.unique();
            return messageModel;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取消息
     */
    public synchronized MessageModel getReceiveMessageWithSomeArgs(int targetType, long targetId, int type, long _id, int status) {
        try {
            MessageModelDao dao = getMessageDao();
            QueryBuilder<MessageModel> queryBuilder = dao.queryBuilder();
            // Looks for an incoming message of the given type in the conversation whose Tag1
            // equals status and whose _id is strictly greater than the argument. For example,
            // _id=100 skips row 100 itself. No ordering is set, so when several rows match, which
            // one comes back is up to the database.
            Query<MessageModel> query = queryBuilder
                    .where(MessageModelDao.Properties.TargetType.eq(targetType),
                            MessageModelDao.Properties.TargetId.eq(targetId),
                            MessageModelDao.Properties.Type.eq(type),
                            MessageModelDao.Properties.IsSend.eq(MessageModel.IS_RECEIVE),
                            MessageModelDao.Properties.Tag1.eq(status),
                            MessageModelDao.Properties._id.gt(_id))
                    .limit(1)
                    .build();
            MessageModel message = query.unique();
            return message;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * 获取宠物名片消息
     */
    public synchronized List<MessageModel> getPetCardMessageByPet(long petId) {
        try {
            MessageModelDao dao = getMessageDao();
            QueryBuilder<MessageModel> queryBuilder = dao.queryBuilder();
            // Pet card rows are selected by type only and then filtered in memory by the id inside
            // each message's pet card bean. Every pet card message is therefore loaded whatever
            // petId is. An exception during filtering returns an empty list, not a partial one.
            Query<MessageModel> query = queryBuilder
                    .where(MessageModelDao.Properties.Type.eq(MessageModel.TYPE_PET_CARD))
                    .build();
            List<MessageModel> messages = query.list();
            // The else branch makes sure callers never receive null from this method.
            if(messages != null) {
                Iterator<MessageModel> iterator = messages.iterator();
                while(iterator.hasNext()) {
                    MessageModel message = iterator.next();
                    if (petId != message.getPetCardMessageBean().id) {
                        iterator.remove();
                    }
                }
            } else {
                messages = new ArrayList<MessageModel>();
            }
            return messages;
        } catch (Exception e) {
            return new ArrayList<MessageModel>();
        }
    }
    
    /**
     * 获取未读消息数量
     */
    public synchronized long getNewsUnReadedCount() {
        try {
            MessageModelDao dao = getMessageDao();
            QueryBuilder<MessageModel> queryBuilder = dao.queryBuilder();
            // Counts incoming unread messages of the news type across all conversations.
            CountQuery<MessageModel> query = queryBuilder
                    .where(MessageModelDao.Properties.Type.eq(MessageModel.TYPE_NEWS),
                            MessageModelDao.Properties.IsSend.eq(MessageModel.IS_RECEIVE),
                            MessageModelDao.Properties.Status.eq(MessageModel.STATUS_UNREAD))
                    .buildCount();
            long count = query.count();
            return count;
        } catch (Exception e) {
            return 0;
        }
    }
    
    
    /**
     * 设置消息的tag1
     */
    public synchronized boolean setMessageForUserWithTag1(long _id, int status) {
        try {
            MessageModelDao dao = getMessageDao();
            QueryBuilder<MessageModel> queryBuilder = dao.queryBuilder();
            // Loads the row and writes it back with the new Tag1. That value is what
            // getReceiveMessageWithSomeArgs later matches as its status argument. Returns false
            // when no row has this _id.
            Query<MessageModel> query = queryBuilder
                    .where(MessageModelDao.Properties._id.eq(_id))
                    .limit(1).build();
            MessageModel message = query.unique();
            if(message != null) {
                message.setTag1(status);
                dao.update(message);
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    
    /************************************************************************************/
    
    /**
     * 是否存在相同的消息
     * 
     * @param messageId
     * @param time
     */
    public synchronized boolean hasMessageWithMessageIdAndTime(long messageId, long time) {
        try {
            MessageModelDao dao = getMessageDao();
            QueryBuilder<MessageModel> queryBuilder = dao.queryBuilder();
            // A message counts as already stored only when both messageId and time match. The same
            // messageId with a different time is treated as new.
            queryBuilder.where(MessageModelDao.Properties.MessageId.eq(messageId), 
                            MessageModelDao.Properties.Time.eq(time));
            CountQuery<MessageModel> query = queryBuilder.buildCount();
            long count =  query.count();
            return count > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 是否存在相同的消息
     * 
     * @param _id
     */
    public synchronized boolean hasMessageWithModelId(long _id) {
        try {
            MessageModelDao dao = getMessageDao();
            QueryBuilder<MessageModel> queryBuilder = dao.queryBuilder();
            // updateMessage uses this check before updating; an exception here reads as "not
            // present".
            queryBuilder.where(MessageModelDao.Properties._id.eq(_id));
            CountQuery<MessageModel> query = queryBuilder.buildCount();
            long count =  query.count();
            return count > 0;
        } catch (Exception e) {
            return false;
        }
    } 
    
    /**
     * 未读消息数量
     * 
     * @param targetId
     * @param targetType
     */
    public synchronized long getUnReadedCountWithTarget(long targetId, int targetType) {
        try {
            MessageModelDao dao = getMessageDao();
            QueryBuilder<MessageModel> queryBuilder = dao.queryBuilder();
            // Uses the same filter that setReadedWithTarget selects on, so after that call
            // succeeds this count for the target is 0.
            CountQuery<MessageModel> query = queryBuilder
                    .where(MessageModelDao.Properties.TargetId.eq(targetId),
                            MessageModelDao.Properties.TargetType.eq(targetType),
                            MessageModelDao.Properties.IsSend.eq(MessageModel.IS_RECEIVE),
                            MessageModelDao.Properties.Status.eq(MessageModel.STATUS_UNREAD))
                    .buildCount();
            long count =  query.count();
            return count;
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * 所有未读消息数量
     */
    public synchronized long getAllUnReadedCount() {
        try {
            MessageModelDao dao = getMessageDao();
            QueryBuilder<MessageModel> queryBuilder = dao.queryBuilder();
            // Counts every incoming unread message of any type and conversation, including those
            // counted by getNewsUnReadedCount. setReadedForAll clears exactly this set.
            CountQuery<MessageModel> query = queryBuilder
                    .where(MessageModelDao.Properties.IsSend.eq(MessageModel.IS_RECEIVE),
                            MessageModelDao.Properties.Status.eq(MessageModel.STATUS_UNREAD))
                    .buildCount();
            long count =  query.count();
            return count;
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Marks all incoming unread messages of one conversation as STATUS_READED in one transaction.
     * Returns true also when there was nothing to mark, and false only on an exception, which is
     * printed.
     */
    public synchronized boolean setReadedWithTarget(int targetType, long targetId) {
        try {
            MessageModelDao dao = getMessageDao();
            QueryBuilder<MessageModel> queryBuilder = dao.queryBuilder();
            Query<MessageModel> query = queryBuilder
                    .where(MessageModelDao.Properties.TargetId.eq(targetId), 
                            MessageModelDao.Properties.TargetType.eq(targetType), 
                            MessageModelDao.Properties.IsSend.eq(MessageModel.IS_RECEIVE),
                            MessageModelDao.Properties.Status.eq(MessageModel.STATUS_UNREAD))
                    .build();
            List<MessageModel> list = query.list();
            if (list != null && !list.isEmpty()) {
                for (MessageModel message : list) {
                    message.setStatus(MessageModel.STATUS_READED);
                }
                dao.updateInTx(list);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    public synchronized boolean setReadedWithModelId(long _id) {
        // Negative ids are rejected before any query. Returns false also when no row has this _id.
        if (_id < 0) {
            return false;
        }
        try {
            MessageModelDao dao = getMessageDao();
            QueryBuilder<MessageModel> queryBuilder = dao.queryBuilder();
            Query<MessageModel> query = queryBuilder
                    .where(MessageModelDao.Properties._id.eq(_id))
                    .limit(1).build();
            MessageModel message = query.unique();
            if (message != null) {
                message.setStatus(MessageModel.STATUS_READED);
                dao.update(message);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Works like setReadedWithTarget without the conversation filter: every incoming unread
     * message becomes STATUS_READED in one transaction.
     */
    public synchronized boolean setReadedForAll() {
        try {
            MessageModelDao dao = getMessageDao();
            QueryBuilder<MessageModel> queryBuilder = dao.queryBuilder();
            Query<MessageModel> query = queryBuilder
                    .where(MessageModelDao.Properties.IsSend.eq(MessageModel.IS_RECEIVE),
                            MessageModelDao.Properties.Status.eq(MessageModel.STATUS_UNREAD))
                    .build();
            List<MessageModel> list = query.list();
            if (list != null && !list.isEmpty()) {
                for (MessageModel message : list) {
                    message.setStatus(MessageModel.STATUS_READED);
                }
                dao.updateInTx(list);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /********************************************/
    private synchronized MessageModelDao getMessageDao() {
        // Resolved on every call rather than cached, so the DAO always comes from whatever helper
        // LocalSqliteHelper returns for the account UUID at that moment.
        return LocalSqliteHelper.getInstance(mAccount.getUuid()).getMessageModelDao();
    }

    
    /**************************** Notice消息处理 ****************************************/
    public synchronized long saveNotice(NoticeModel notice) {
        if (notice == null) {
            return -1;
        }
        try {
            // As in saveMessage, clearing _id forces a new row. The result is the new row id, or
            // -1 on null or failure.
            notice.set_id(null);
            NoticeModelDao dao = getNoticeDao();
            return dao.insert(notice);
        } catch (Exception e) {
            return -1;
        }
    } 
    
    /**
     * 是否存在相同的通知
     * 
     * @param noticeId
     * @param time
     */
    public synchronized boolean hasNotice(long noticeId, long time) {
        try {
            NoticeModelDao dao = getNoticeDao();
            QueryBuilder<NoticeModel> queryBuilder = dao.queryBuilder();
            // A notice counts as a duplicate only when both noticeId and time match.
            queryBuilder.where(NoticeModelDao.Properties.NoticeId.eq(noticeId), 
                            NoticeModelDao.Properties.Time.eq(time));
            CountQuery<NoticeModel> query = queryBuilder.buildCount();
            long count =  query.count();
            return count > 0;
        } catch (Exception e) {
            return false;
        }
    }
    
    public synchronized long getUnReadedNoticeCount() {
        try {
            NoticeModelDao dao = getNoticeDao();
            QueryBuilder<NoticeModel> queryBuilder = dao.queryBuilder();
            // Counts notices whose Status is 0, the value that setNoticeAllReaded changes to 1.
            CountQuery<NoticeModel> query = queryBuilder
                    .where(NoticeModelDao.Properties.Status.eq(0))
                    .buildCount();
            long count =  query.count();
            return count;
        } catch (Exception e) {
            return 0;
        }
    }
    
    public synchronized NoticeModel getTopNotice() {
        try {
            NoticeModelDao dao = getNoticeDao();
            QueryBuilder<NoticeModel> queryBuilder = dao.queryBuilder();
            // Picks the notice with the latest Time rather than the latest inserted row, or null
            // when there are no notices.
            Query<NoticeModel> query = queryBuilder
                    .orderDesc(NoticeModelDao.Properties.Time)
                    .limit(1).build();
            NoticeModel notice = query.unique();
            return notice;
        } catch (Exception e) {
            return null;
        }
    }
    
    public synchronized boolean setNoticeAllReaded() {
        try {
            NoticeModelDao dao = getNoticeDao();
            QueryBuilder<NoticeModel> queryBuilder = dao.queryBuilder();
            Query<NoticeModel> query = queryBuilder
                    .where(NoticeModelDao.Properties.Status.eq(0))
                    .build();
            List<NoticeModel> list = query.list();
            if (list != null && !list.isEmpty()) {
                for (NoticeModel notice : list) {
                    // Moves every notice from Status 0 to 1 in one transaction. Returns true also
                    // when no notice was at 0.
                    notice.setStatus(1);
                }
                dao.updateInTx(list);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    public synchronized List<NoticeModel> getNotices() {
        try {
            NoticeModelDao dao = getNoticeDao();
            QueryBuilder<NoticeModel> queryBuilder = dao.queryBuilder();
            // Returns at most 200 notices, newest Time first; older ones stay stored but are not
            // returned.
            Query<NoticeModel> query = queryBuilder
                    .orderDesc(NoticeModelDao.Properties.Time)
                    .limit(200)
                    .build();
            List<NoticeModel> notices = query.list();
            return notices;
        } catch (Exception e) {
            return new ArrayList<NoticeModel>();
        }
    }

    private synchronized NoticeModelDao getNoticeDao() {
        // The same per-account lookup as getMessageDao, for the notice table.
        return LocalSqliteHelper.getInstance(mAccount.getUuid()).getNoticeModelDao();
    }

}
