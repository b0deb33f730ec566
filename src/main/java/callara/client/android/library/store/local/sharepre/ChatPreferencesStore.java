/*
 * Stores chat drafts, chat backgrounds and unread counters for an account. Drafts live in the
 * "Chat_Draft_" cache, with a one-time migration from an older per-chat settings key; saving a
 * draft also makes sure a private chat record exists in the chat database and posts a
 * ChatRecordChangeEvent on the message bus. Backgrounds are looked up per chat, then as a common
 * background, then under the older settings key. getPrivateChatDraft and savePrivateChatDraft call
 * each other, so the migration path depends on the old key being cleared first.
 */
package callara.client.android.library.store.local.sharepre;

import android.text.TextUtils;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.BackgroundBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.entity.ChatDraft;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.GsonUtils;

public class ChatPreferencesStore {
    private ChatPreferencesStore(){}

    public static ChatDraft getPrivateChatDraft(Account account, UserBean user) {
        // The current key is "chat_draft_1_<uid>" in the account's "Chat_Draft_" cache; the older
        // format sits in a cache named with the account uuid and the uid.
        String draftString = account.getPreferencesStoreManager()
                .getStringCacheByAccount("Chat_Draft_", "chat_draft_" + 1 + "_" + user.uid);
        String oldDraftString = account.getPreferencesStoreManager()
                .getStringCache("Chat_Setting_" + account.getUuid() + "_" + 1  + "_" + user.uid, "chat_draft");
        // The old entry is cleared before migrating, so the nested getPrivateChatDraft reached
        // through savePrivateChatDraft finds neither copy, returns null and lets the save take its
        // first-time branch instead of recursing again.
        if (!TextUtils.isEmpty(oldDraftString)) {
            account.getPreferencesStoreManager()
                    .clearCache("Chat_Setting_" + account.getUuid() + "_" + 1  + "_" + user.uid);
        }
        // A draft under the new key wins; any old value found alongside it is only discarded.
        if (!TextUtils.isEmpty(draftString)) {
            ChatDraft draft = GsonUtils.getInstance().parseIfNull(ChatDraft.class, draftString);
            return draft;
        } else if (!TextUtils.isEmpty(oldDraftString)) {
            // migrate the draft from the old per-chat settings store
            ChatDraft draft = new ChatDraft();
            draft.content = oldDraftString;
            // Migrated drafts get time 0, which also becomes the time of a chat record created for
            // them.
            draft.time = 0;
            savePrivateChatDraft(account, user, draft);
            return draft;
        } else {
            return null;
        }
    }

    public static void savePrivateChatDraft(Account account, UserBean user, ChatDraft draft) {
        // The current draft is read first; a write happens only when none exists yet or when the
        // new content is non-null and differs, so saving identical text neither rewrites nor posts
        // an event, and a null draft over an existing one is ignored.
        ChatDraft lastDraft = getPrivateChatDraft(account, user);
        if (lastDraft == null) {
            account.getPreferencesStoreManager()
                    .saveCacheByAccount(draft, "Chat_Draft_", "chat_draft_" + 1 + "_" + user.uid);
            // A missing private chat row is created from the user's name, icon and JSON body,
            // timed by the draft; an existing row is left as it is.
            ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, user.uid);
            if (chat == null) {
                chat = new ChatModel();
                chat.setChaterType(ChatModel.CHAT_TYPE_PRIVATE);
                chat.setChaterId(user.uid);
                chat.setChaterName(user.getDisplayName());
                chat.setChaterIcon(user.getIcon());
                chat.setChaterBody(user.toJsonString());
                chat.setChaterType(ChatModel.CHAT_TYPE_PRIVATE);
                chat.setTime(draft.time);
                account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
            }
            // Listeners are told the chat record changed even when no row was created.
            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
        } else if (draft != null && draft.content != null && !draft.content.equals(lastDraft.content)) {
            account.getPreferencesStoreManager()
                    .saveCacheByAccount(draft, "Chat_Draft_", "chat_draft_" + 1  + "_" + user.uid);
            ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, user.uid);
            if (chat == null) {
                chat = new ChatModel();
                chat.setChaterType(ChatModel.CHAT_TYPE_PRIVATE);
                chat.setChaterId(user.uid);
                chat.setChaterName(user.getDisplayName());
                chat.setChaterIcon(user.getIcon());
                chat.setChaterBody(user.toJsonString());
                chat.setChaterType(ChatModel.CHAT_TYPE_PRIVATE);
                chat.setTime(draft.time);
                account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
            }
            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
        }
    }

    public static void clearPrivateChatDraft(Account account , UserBean user) {
        account.getPreferencesStoreManager()
                .clearCacheByAccount("Chat_Draft_", "chat_draft_" + 1 + "_" + user.uid);
        // The change event is posted whether or not a draft existed to clear.
        EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
    }

    public static BackgroundBean getChatBackground(Account account, int chatType, long chatterId) {
        // Fallback order is the per-chat background, then the common background, then the older
        // settings key with the account uuid; null comes back if none is found.
        BackgroundBean backgroundBean = account.getPreferencesStoreManager()
                .getCacheByAccount(BackgroundBean.class, "Chat_Setting_", "chat_background_" + chatType + "_" + chatterId);
        if (backgroundBean != null) {
            return backgroundBean;
        } else {
            // The common background is read here as a string and parsed, while
            // getChatBackgroundComm reads the same key as a typed cache.
            backgroundBean = GsonUtils.getInstance().parseIfNull(BackgroundBean.class, account.getPreferencesStoreManager().getStringCacheByAccount("Chat_Setting_", "chat_background_comm"));
            if (backgroundBean != null) {
                return backgroundBean;
            } else {
                backgroundBean = account.getPreferencesStoreManager().getCache(BackgroundBean.class, "Chat_Setting_" + account.getUuid() + "_" + chatType + "_" + chatterId, "chat_background");
                return backgroundBean;
            }

        }
    }

    public static void saveChatBackground(Account account, int chatType, long chatterId, BackgroundBean backgroundBean) {
        account.getPreferencesStoreManager().saveCacheByAccount(backgroundBean, "Chat_Setting_", "chat_background_" + chatType + "_" + chatterId);
    }

    public static BackgroundBean getChatBackgroundComm(Account account) {
        return account.getPreferencesStoreManager().getCacheByAccount(BackgroundBean.class, "Chat_Setting_", "chat_background_comm");
    }

    public static void saveChatBackgroundComm(Account account, BackgroundBean backgroundBean, boolean isEmpty) {
        if (account == null) {
            return;
        }
        if (isEmpty) {
            // Clearing the whole "Chat_Setting_" cache also removes every per-chat background
            // saved by saveChatBackground, leaving only the common one written next.
            account.getPreferencesStoreManager().clearCacheByAccount("Chat_Setting_");
        }
        account.getPreferencesStoreManager().saveCacheByAccount(backgroundBean, "Chat_Setting_", "chat_background_comm");
    }


    public static void setUnAttentionChatIsTop(Account account, long chatterId) {
        // Only one chatter id is held; setting another replaces it.
        account.getPreferencesStoreManager().saveLongCacheByAccountToCommonDB(chatterId, "UnAttentionChatIsTop");
    }

    public static long getUnAttentionChatIsTop(Account account) {
        return account.getPreferencesStoreManager().getLongCacheToCommonDBByAccount("UnAttentionChatIsTop");
    }

    public static ReceiveUnReadMessageCountRequestBody getUnReadCommentCountBean(Account account) {
        return account.getPreferencesStoreManager().getCacheToCommonDBByAccount(ReceiveUnReadMessageCountRequestBody.class, "UnReadCommentCountBean");
    }

    public static ReceiveUnReadMessageCountRequestBody getUnReadLikeCountBean(Account account) {
        return account.getPreferencesStoreManager().getCacheToCommonDBByAccount(ReceiveUnReadMessageCountRequestBody.class, "UnReadLikeCountBean");

    }

    public static void clearUnReadCommentCountBean(Account account) {
        account.getPreferencesStoreManager().clearCacheByAccountToCommonDB("UnReadCommentCountBean");
    }

    public static void clearUnReadLikeCountBean(Account account) {
        account.getPreferencesStoreManager().clearCacheByAccountToCommonDB("UnReadLikeCountBean");
    }


}
