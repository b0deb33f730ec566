/*
 * Keeps the account's chat list in its local chat database and serves it to listeners through
 * Controller callbacks, along with a few chat-related server calls. Chat-row reads and writes run
 * on the DB command executor and report onStart, then onNext and onComplete, on the main thread,
 * while the three Sync methods run on the caller's thread. loadChats fills each row's unread
 * count, and isUnAttentionChat picks out private chats whose stored user fails
 * isAttentionOrFriend. getChats folds those chats into one synthetic special row whose pin lives
 * in ChatPreferencesStore, not in the database.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.http.bean.GetPOIListBean;
import callara.client.android.library.store.local.db.ChatDBStore;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.store.remote.HttpBusinessStore;
import callara.client.android.library.store.remote.HttpUserStore;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Singleton for the chat list: the account's chat rows (one per chater), their pinning, the
 * private chats with users the account does not follow (shown as one CHATER_ID_UNATTENTION entry)
 * and the chat backgrounds. Every change posts a ChatRecordChangeEvent.
 */
public class ChatController extends BaseControllers {

    /**
     * Pinned chats first, the latest pinned on top, then the latest chats.
     */
    private static final Comparator<ChatModel> CHAT_ORDER = new Comparator<ChatModel>() {
        @Override
        public int compare(ChatModel lhs, ChatModel rhs) {
            // The pin value decides first, and the greater isTop sorts earlier: with pin values
            // 1700 and 0 the first chat comes first (-1).
            if (lhs.getIsTop() != rhs.getIsTop()) {
                return lhs.getIsTop() > rhs.getIsTop() ? -1 : 1;
            }
            // Equal pin values fall back to time, newest first. The explicit branches keep the
            // result at -1, 0 or 1, where a subtraction could overflow.
            return lhs.getTime() == rhs.getTime() ? 0 : (lhs.getTime() > rhs.getTime() ? -1 : 1);
        }
    };

    private ChatController() {
    }

    public static ChatController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The nested holder creates the single instance on first access to getInstance, using the
     * JVM's class-initialization rules.
     */
    private static class SingletonHolder {
        public static final ChatController INSTANCE = new ChatController();
    }

    /**
     * The chat list: the chats with followed users and the special chats, plus one entry that
     * stands for all chats with users not followed.
     */
    public Controller getChats(final Account account, Listener<List<ChatModel>> listener) {
        // Each callback helper looks the listener up from this controller when it runs, and skips
        // it once the controller is cancelled.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // All database work runs on the DB command executor, off the calling thread.
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ChatModel> chats = new ArrayList<ChatModel>();
                    List<ChatModel> unAttentionChats = new ArrayList<ChatModel>();
                    // loadChats has already set each row's unread count, which the grouped entry
                    // below adds up.
                    for (ChatModel chat : loadChats(account)) {
                        if (isUnAttentionChat(chat)) {
                            unAttentionChats.add(chat);
                        } else {
                            chats.add(chat);
                        }
                    }
                    // No grouped entry is added when no chat qualifies. An account with no chats
                    // gets an empty list, not an error.
                    if (!unAttentionChats.isEmpty()) {
                        // Sorting with CHAT_ORDER makes index 0 the row that would head the list:
                        // a pinned unfollowed chat outranks a newer unpinned one, and otherwise
                        // the newest one wins.
                        Collections.sort(unAttentionChats, CHAT_ORDER);
                        ChatModel latest = unAttentionChats.get(0);
                        // The synthetic row exists only in memory and is never saved. It borrows
                        // the first row's name, icon, last message and time, so it displays and
                        // sorts like that chat.
                        ChatModel group = new ChatModel();
                        group.setChaterType(ChatModel.CHAT_TYPE_SPECIAL);
                        group.setChaterId(ChatModel.CHATER_ID_UNATTENTION);
                        group.setChaterName(latest.getChaterName());
                        group.setChaterIcon(latest.getChaterIcon());
                        group.setLastMsg(latest.getLastMsg());
                        group.setTime(latest.getTime());
                        // Its pin comes from the preference that setUnAttentionChatIsTop writes,
                        // not from any chat row.
                        group.setIsTop(ChatPreferencesStore.getUnAttentionChatIsTop(account));
                        // Unread counts add up: three unfollowed chats with 2, 0 and 5 unread give
                        // the entry 7.
                        for (ChatModel chat : unAttentionChats) {
                            group.unReadCount += chat.unReadCount;
                        }
                        chats.add(group);
                    }
                    // The grouped entry is sorted together with the ordinary chats, so its stored
                    // pin value and borrowed time decide its place.
                    Collections.sort(chats, CHAT_ORDER);
                    callNext(controller, chats);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(e));
                }
            }
        });
        return controller;
    }

    /**
     * The private chats with users the account does not follow.
     */
    public Controller getUnAttentionChats(final Account account, Listener<List<ChatModel>> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ChatModel> chats = new ArrayList<ChatModel>();
                    // Uses the same rule as getChats, so these are the rows that getChats folds
                    // into its grouped entry, in the same order.
                    for (ChatModel chat : loadChats(account)) {
                        if (isUnAttentionChat(chat)) {
                            chats.add(chat);
                        }
                    }
                    Collections.sort(chats, CHAT_ORDER);
                    callNext(controller, chats);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(e));
                }
            }
        });
        return controller;
    }

    /**
     * The stored chat with this chater; when there is none, only onComplete follows.
     */
    public Controller getChatByChater(final Account account, final int chaterType, final long chaterId, Listener<ChatModel> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                // A null row, meaning no chat stored for this type and id, skips onNext. Callers
                // must read onComplete without onNext as not found.
                ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(chaterType, chaterId);
                if (chat != null) {
                    callNext(controller, chat);
                }
                callComplete(controller);
            }
        });
        return controller;
    }

    public Controller setChatIsTop(Account account, ChatModel chatModel, boolean isTop, Listener<Boolean> listener) {
        // Pins or unpins without refreshing the chater's name, icon or profile.
        return setChatIsTop(account, chatModel, isTop, null, listener);
    }

    /**
     * Pins or unpins the chat; with a user, its name, icon and profile are refreshed too.
     */
    public Controller setChatIsTop(final Account account, final ChatModel chatModel, final boolean isTop, final UserBean user,
                                   Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                // Mutates the caller's ChatModel in place on the DB thread before saving it.
                chatModel.setTop(isTop);
                if (user != null) {
                    setChater(chatModel, user);
                }
                // updateOrInsertChat saves the row whether or not it already exists, and its
                // boolean is what the listener receives.
                boolean result = account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel);
                // The change event is posted whatever the store returned.
                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                callNext(controller, result);
                callComplete(controller);
            }
        });
        return controller;
    }

    /**
     * Toggles the pin of the entry of unfollowed users' chats: a topTime above 0 (pinned) unpins
     * it, any other pins it now.
     */
    public Controller setUnAttentionChatIsTop(final Account account, final long topTime, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                // The stored value is a time: topTime 0 stores the current millis, which getChats
                // uses as the entry's pin value, so a later pin sorts above an earlier one.
                // Storing 0 unpins it.
                ChatPreferencesStore.setUnAttentionChatIsTop(account, topTime > 0 ? 0 : System.currentTimeMillis());
                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                // Always reports true, because the preference write returns nothing to check.
                callNext(controller, true);
                callComplete(controller);
            }
        });
        return controller;
    }

    /**
     * Removes the chat row; its messages are deleted by MessagingController.
     */
    public Controller deleteChatRecord(final Account account, final int chaterType, final long chaterId, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                account.getDBStoreManager().getChatDBStore().deleteChatByChater(chaterType, chaterId);
                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                // The listener gets true whatever the delete did.
                callNext(controller, true);
                callComplete(controller);
            }
        });
        return controller;
    }

    /**
     * Runs on the caller's thread and only refreshes an existing private chat. Because updateChat
     * is used, no row is created for a user without a chat, and a null user returns at once.
     */
    public void updatePrivateChatUserInfoSync(Account account, UserBean user) {
        if (user == null) {
            return;
        }
        ChatDBStore chatDBStore = account.getDBStoreManager().getChatDBStore();
        // Private chats are keyed by the user's uid as chater id.
        ChatModel chat = chatDBStore.getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, user.uid);
        if (chat != null) {
            setChater(chat, user);
            chatDBStore.updateChat(chat);
            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
        }
    }

    /**
     * Rewrites only the attention flag inside the stored user JSON, which isUnAttentionChat reads.
     * The chat therefore moves into or out of the grouped entry on the next getChats.
     */
    public void updatePrivateChatUserIsAttentionSync(Account account, long uid, boolean isAttention) {
        ChatDBStore chatDBStore = account.getDBStoreManager().getChatDBStore();
        ChatModel chat = chatDBStore.getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, uid);
        // Nothing changes, and no event is posted, when there is no chat or its body yields no
        // user.
        UserBean user = chat == null ? null : chat.getChaterBean();
        if (user != null) {
            user.setAttention(isAttention);
            chat.setChaterBody(user.toJsonString());
            chatDBStore.updateChat(chat);
            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
        }
    }

    /**
     * Changes only the shown chat name. The stored user body, and with it the attention state,
     * stays as it was.
     */
    public void updatePrivateChatUserNoteSync(Account account, long uid, String displayName) {
        ChatDBStore chatDBStore = account.getDBStoreManager().getChatDBStore();
        ChatModel chat = chatDBStore.getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, uid);
        if (chat != null) {
            chat.setChaterName(displayName);
            chatDBStore.updateChat(chat);
            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
        }
    }

    /**
     * The chat backgrounds to choose from, a page at a time.
     */
    public Controller getChatBackgroundList(final Account account, final int pageNo, final int pageSize, boolean isFromCache,
                                            Listener<GetChatBackGroundListBean> listener) {
        // isFromCache turns on both cache reading and writing. The cache key is the name plus
        // pageNo and pageSize, so each page is cached separately.
        return runDataController(new ControllerCacheParams(isFromCache, isFromCache, "ChatBackgroundList", pageNo, pageSize), account,
                listener, new ControllerRunnable<GetChatBackGroundListBean>() {
                    @Override
                    public GetChatBackGroundListBean run(Controller controller) {
                        // The screen dpi goes with the page request, and the controller's tag is
                        // passed to the store as in every HTTP call here.
                        return account.getHttpStoreManager().getStore(HttpUserStore.class).userBackgroundList(controller.getTag(), pageNo,
                                2, pageSize, ScreenUtils.getDpi(BaseApplication.app));
                    }
                });
    }

    /**
     * Tells the server the background chosen for the chat with targetId.
     */
    public Controller useChatBackground(final Account account, final long targetId, final long backgroundId, Listener<Boolean> listener) {
        // A plain command: it runs on the HTTP executor without cache and uses the default
        // load-failure message for unexpected errors.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpUserStore.class).useChatBackground(controller.getTag(), targetId, backgroundId);
            }
        });
    }

    /**
     * Places matching the keyword, to share a location in a chat.
     */
    public Controller searchPOI(final Account account, final String keyword, final int pageIndex, final int pageSize,
                                Listener<GetPOIListBean> listener) {
        // Also uncached, so every search goes to the server.
        return runCommandController(account, listener, new ControllerRunnable<GetPOIListBean>() {
            @Override
            public GetPOIListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).searchPOI(controller.getTag(), keyword, pageIndex, pageSize);
            }
        });
    }

    /**
     * The account's chats with each one's unread count.
     */
    private static List<ChatModel> loadChats(Account account) {
        // Unread counts come from the message store, one query per chat, and are written into the
        // loaded models' unReadCount field.
        List<ChatModel> chats = account.getDBStoreManager().getChatDBStore().getChats();
        for (ChatModel chat : chats) {
            chat.unReadCount = account.getDBStoreManager().getMessageDBStore().getUnReadedCountWithTarget(chat.getChaterId(), chat.getChaterType());
        }
        return chats;
    }

    private static boolean isUnAttentionChat(ChatModel chat) {
        // Any non-private type, and any chater id of 0 or below, is never counted as unfollowed,
        // so those chats stay in the main list.
        if (chat.getChaterType() != ChatModel.CHAT_TYPE_PRIVATE || chat.getChaterId() <= 0) {
            return false;
        }
        // The user is rebuilt from the chat's stored body. When that yields null, the chat stays
        // in the main list.
        UserBean user = chat.getChaterBean();
        return user != null && !user.isAttentionOrFriend();
    }

    /**
     * Sets the chater's name, icon and body together, so the list shows the current display name
     * and icon and the body keeps the full user JSON that isUnAttentionChat reads.
     */
    private static void setChater(ChatModel chat, UserBean user) {
        chat.setChaterName(user.getDisplayName());
        chat.setChaterIcon(user.getIcon());
        chat.setChaterBody(user.toJsonString());
    }
}
