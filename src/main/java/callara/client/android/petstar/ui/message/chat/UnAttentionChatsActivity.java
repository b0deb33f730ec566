/*
 * Shows the logged-in account's unattention chats as a list that is rebuilt from ChatController on
 * every resume and on every ChatRecordChangeEvent from the message event bus. Each load lands in
 * mMessagingListener, which caches the returned ChatModel list in mChatModels, replaces every
 * adapter row with a MessageChatModel built from it, and closes the screen when no rows remain.
 * The title bar's right view hands the cached list to MessagingController to mark it read. Tapping
 * a row opens a private user conversation, and long-pressing offers a delete that removes both the
 * chat record and that chater's messages.
 */
package callara.client.android.petstar.ui.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.adapteritem.MessageChatModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnAttentionChatsActivity extends PetstarActivity {
    /**
     * Both models are created in initLoadingModel, which has to run before the adapter is
     * constructed, because the adapter receives them in its constructor.
     */
    private LoadMoreModel mLoadMoreModel;
    private LoadingModel mLoadingModel;
    private YCEpoxyAdapter mRecordsListAdapter;

    /**
     * The last list delivered by mMessagingListener; it stays null until the first load completes,
     * which the right-button handler checks for.
     */
    private List<ChatModel> mChatModels;

    /**
     * Does nothing when activity is null, so callers need not check it first.
     */
    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }

        activity.startActivity(new Intent(activity, UnAttentionChatsActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_unattention_chat);

        initTitleBar();
        // Must come before the adapter is built below; otherwise the adapter would be given two
        // null models.
        initLoadingModel();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listview_messages);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, the full clear-and-refill on each reload is applied without
        // per-item change animations.
        recyclerView.setItemAnimator(null);

        mRecordsListAdapter = new YCEpoxyAdapter(mLoadingModel, mLoadMoreModel);

        recyclerView.setAdapter(mRecordsListAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration here is paired with the unregister in onSafeRelease, so events are only
        // delivered between those two callbacks.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    private void initLoadingModel() {
        // A tap on the load-failed row retries the same load that onSafeResume uses, and a tap on
        // the empty row opens SharePublishActivity.
        mLoadingModel = new LoadingModel() {
            @Override
            public void onClickLoadFailItem() {
                reLoadMessageData();
            }

            @Override
            public void onClickLoadEmptyItem() {
                SharePublishActivity.launch(getActivity());
            }
        };

        mLoadMoreModel = new LoadMoreModel();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1453));

        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_78));

        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Acts only once rows are shown and a list has been cached; the whole cached list
                // is sent with a null listener, so this screen gets no callback from the call
                // itself.
                if (mRecordsListAdapter.hasItemModel() && mChatModels != null) {
                    MessagingController.getInstance().setReadedUnAttention(getLoginAccount(), mChatModels, null);
                }
            }
        });

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }

        });
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Runs on every resume, including the first one after create, so the initial load happens
        // here rather than in onSafeCreate.
        reLoadMessageData();
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();

        mRecordsListAdapter.release();
    }

    public void reLoadMessageData() {
        // The controller is registered with the activity, and its results arrive at
        // mMessagingListener, which rebuilds the whole list.
        registController(ChatController.getInstance().getUnAttentionChats(getLoginAccount(), mMessagingListener));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatRecordChangeEvent event) {
        reLoadMessageData();
    }

    /**
     * Builds one row per ChatModel in the given order; every row reports isUnAttention as true and
     * routes long presses to longOnClick with delete enabled and top disabled.
     */
    private List<EpoxyModel<?>> getModelList(List<ChatModel> chatModels) {
        ArrayList<EpoxyModel<?>> models = new ArrayList<>();

        for (ChatModel chatModel : chatModels) {
            models.add(new MessageChatModel(chatModel) {
                @Override
                public void onClickItem(ChatModel chatModel) {
                    // Only a positive chater id of private type opens a conversation; any other
                    // row ignores the tap.
                    if (chatModel.getChaterId() > 0 && chatModel.getChaterType() == ChatModel.CHAT_TYPE_PRIVATE) {
                        UserBean userBean = chatModel.getChaterBean();
                        UserMessageActivity.launch(getActivity(), userBean);
                    }
                }

                @Override
                public void onLongClickItem(ChatModel chatModel) {
                    longOnClick(chatModel, true, false);
                }

                @Override
                public boolean isUnAttention() {
                    return true;
                }
            });
        }
        return models;
    }

    /**
     * Builds the long-press menu from the two flags: with enableDelete true and enableTop false,
     * as passed from the rows, the menu holds only the delete entry, and with both false the
     * method returns without showing a dialog.
     */
    private void longOnClick(final ChatModel chatModel, boolean enableDelete, boolean enableTop) {
        String chatTop;
        final long topTime;
        // chater id -2000 is the aggregated unattention chat entry
        if (chatModel.getChaterId() == -2000L) {
            // For the aggregated entry, the top time comes from the per-account preference store
            // rather than from the model; a value above zero selects pet_text_234 as the toggle
            // label, and otherwise pet_text_1264.
            topTime = ChatPreferencesStore.getUnAttentionChatIsTop(getLoginAccount());
        } else {
            topTime = chatModel.getIsTop();
        }
        if (topTime > 0) {
            chatTop = PetStringUtil.getString(R.string.pet_text_234);
        } else {
            chatTop = PetStringUtil.getString(R.string.pet_text_1264);
        }

        String[] chatMenuItem = null;
        if (enableDelete && enableTop) {
            chatMenuItem = new String[] {chatTop, PetStringUtil.getString(R.string.pet_text_48)};
        } else if (enableTop) {
            chatMenuItem = new String[] {chatTop};
        } else if (enableDelete) {
            chatMenuItem = new String[] {PetStringUtil.getString(R.string.pet_text_48)};
        }

        if (chatMenuItem == null || chatMenuItem.length == 0) {
            return;
        }

        DraviDorDialogBuilder getPicMethodDialogBuilder = new DraviDorDialogBuilder(getActivity());
        getPicMethodDialogBuilder.items(chatMenuItem).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                // The choice is matched on the item's text, not on its index, so any entry other
                // than the delete text is treated as the top toggle.
                if (PetStringUtil.getString(R.string.pet_text_48).equals(text)) {
                    if (chatModel.getChaterId() == -2000L) {
                        // For the aggregated entry, the current unattention chats are fetched
                        // again, and each returned chat has its record and messages deleted.
                        registController(ChatController.getInstance().getUnAttentionChats(getLoginAccount(), new Listener<List<ChatModel>>() {
                            @Override
                            public void onNext(Controller controller, List<ChatModel> chatModels) {
                                for (ChatModel chatModel : chatModels) {
                                    deleteChatRecord(chatModel);
                                }
                            }
                        }));
                    } else {
                        deleteChatRecord(chatModel);
                    }
                } else {
                    if (chatModel.getChaterId() == -2000L) {
                        // The aggregated entry passes the raw top time, while a single chat passes
                        // true when its top time is zero or less, which requests pinning only when
                        // it is not already pinned.
                        registController(ChatController.getInstance().setUnAttentionChatIsTop(getLoginAccount(), topTime, null));
                    } else {
                        registController(ChatController.getInstance().setChatIsTop(getLoginAccount(), chatModel, topTime <= 0, null));
                    }
                }
            }
        }).show();
    }

    /**
     * Issues two independent controller calls, neither with a listener: one deletes the chat
     * record by type and id, and one deletes the messages for that chater id with a fixed target
     * value of 1.
     */
    private void deleteChatRecord(ChatModel chatModel) {
        registController(ChatController.getInstance().deleteChatRecord(getLoginAccount(), chatModel.getChaterType(), chatModel.getChaterId(), null));
        registController(MessagingController.getInstance().deleteMessagesByTarget(getLoginAccount(), 1, chatModel.getChaterId(), null));
    }

    private Listener<List<ChatModel>> mMessagingListener = new Listener<List<ChatModel>>() {

        @Override
        public void onNext(Controller controller, List<ChatModel> chatModels) {
            // The cache is replaced before the rows are rebuilt, so the mark-read button always
            // uses the same list that is on screen.
            mChatModels = chatModels;
            mRecordsListAdapter.clearAllItemModel();
            mRecordsListAdapter.addItemModels(getModelList(chatModels));
            // An empty result closes the screen; for example, deleting the last remaining chat
            // leads to the next reload finishing the activity.
            if (!mRecordsListAdapter.hasItemModel()) {
                finish();
            }
        }
    };
}
