/*
 * Shows the logged-in account's chats in a RecyclerView fed by an Epoxy-based adapter, with a
 * search header and a connection-state header above the chat rows. reLoadMessageData asks
 * ChatController for the chats and hands cached and fresh results to mMessagingListener, which
 * rebuilds the adapter's rows. Reloads are triggered on resume when rows exist, on data check when
 * none exist, on ChatRecordChangeEvent, and by the load-fail row. Connection and login events on
 * the message event bus only refresh the connection header. Positive chater ids become user rows
 * and the rest become system rows; a long press on either opens a pin/delete menu built by
 * longOnClick.
 */
package callara.client.android.petstar.ui.message.chat;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.events.message.ConnectMessageServiceEvent;
import callara.client.android.library.events.message.LoginMessageServiceEvent;
import callara.client.android.library.message.MessageReceiverImpl;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.message.CommentMessagesActivity;
import callara.client.android.petstar.ui.message.NoticeMessagesActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.adapteritem.MessageChatModel;
import callara.client.android.petstar.ui.message.adapteritem.MessageSystemItem;
import callara.client.android.petstar.ui.users.LikeUserListActivity;
import callara.client.android.petstar.ui.users.SearchUserByTypeActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageChatsFragment extends PetstarFragment {

    /**
     * Tolerance in pixels for the search-header snapping: an idle offset within 4 dp of the edge
     * the drag started near is treated as a small move.
     */
    public static final int SLOP = ScreenUtils.dp2px(BaseApplication.app, 4);

    private RecyclerView mRecyclerView;
    private MessageChatAdapter mRecordsListAdapter;
    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;

    public static MessageChatsFragment newInstance(){
        MessageChatsFragment instance = new MessageChatsFragment();
        return instance;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initLoadingModel();

        mRecyclerView = (RecyclerView)view.findViewById(R.id.listview_messages);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, rows replaced by frequent full reloads show up at once instead of
        // animating.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Positions are counted from the first chat row by subtracting the header count,
                // so headers never get this padding. mRecordsListAdapter is assigned below, but
                // offsets are only requested during layout, after the adapter is set.
                int position = parent.getLayoutManager().getPosition(view) - mRecordsListAdapter.getHeaderModelsCount();
                int count = mRecordsListAdapter.getItemModelsCount();
                if (position > 0 && position == count - 1) {
                    // Pads under the last chat row so the list fills at least the RecyclerView's
                    // height. Example: height 1000 px, 73 dp = 219 px at 3x density, 3 rows gives
                    // 1000 - 657 - 3 = 340 px. A single row (position 0) gets no padding, and
                    // Math.max keeps the value at 0 or more when the rows already overflow.
                    int height = Math.max(0, mRecyclerView.getHeight() - ScreenUtils.dp2px(getContext(),73) * count - count);
                    outRect.bottom = height;
                }
            }
        });

        mRecordsListAdapter = new MessageChatAdapter(mLoadingModel, mLoadMoreModel);
        mRecyclerView.setAdapter(mRecordsListAdapter);
    }


    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // Calls the handler directly so the header reflects the current state without waiting for
        // an event. It has an effect only once initHeadModels has created the connection header.
        onEventMainThread(new ConnectMessageServiceEvent());
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease; the three onEventMainThread handlers
        // only receive events in between.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // Resume reloads only when rows already exist; onSafeCheckData covers the empty case, so
        // between them both states get refreshed.
        if (mRecordsListAdapter.hasItemModel()) {
            reLoadMessageData();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (!mRecordsListAdapter.hasItemModel()) {
            reLoadMessageData();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released on destroy, after the event bus registration was dropped in
        // onSafeRelease.
        mRecordsListAdapter.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatRecordChangeEvent event) {
        // Events can arrive after the fragment is detached or while the activity is being
        // destroyed; both cases skip the reload.
        if(getActivity() == null){
            return;
        }
        if(((BaseActivity)getActivity()).isDestroyedActivity()){
            return;
        }
        reLoadMessageData();
    }

    private void initLoadingModel(){
        // The failed-load row retries the load, and the empty-list row opens the share publishing
        // screen instead.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectMessageServiceEvent event) {
        mRecordsListAdapter.updateNetworkState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginMessageServiceEvent event) {
        mRecordsListAdapter.updateNetworkState();
    }

    public boolean isNetWorkAvailable() {
        // Online only when the device has a network and the message receiver reports a login; the
        // connection header is hidden exactly when this is true.
        return NetworkUtils.isNetworkAvailable(getContext()) && MessageReceiverImpl.getInstance().isLogin();
    }

    /**
     * Handles the cached and the fresh chat list alike, except for empty results. A null or empty
     * cached result leaves the current rows and headers untouched. A null or empty fresh result
     * clears the rows and keeps the headers.
     */
    private Listener<List<ChatModel>> mMessagingListener = new Listener<List<ChatModel>>(){

        @Override
        public void onCacheComplete(Controller controller, List<ChatModel> messages) {
            if(getActivity() == null){
                return;
            }
            if(messages == null || messages.size() == 0){
                return;
            }

            // initHeadModels comes first so the headers exist and their network state is
            // refreshed; repeated calls do not add duplicate headers.
            mRecordsListAdapter.initHeadModels();
            // Clearing before adding replaces the whole row list rather than merging it with the
            // previous result.
            mRecordsListAdapter.clearAllItemModel();
            mRecordsListAdapter.addItemModels(getModels(messages));
        }

        @Override
        public void onNext(Controller controller, List<ChatModel> messages) {
            // Without an activity the result is dropped, since row clicks and contexts need it.
            if(getActivity() == null){
                return;
            }
            if(messages == null || messages.size() == 0){
                mRecordsListAdapter.clearAllItemModel();
                return;
            }
            mRecordsListAdapter.initHeadModels();
            mRecordsListAdapter.clearAllItemModel();
            mRecordsListAdapter.addItemModels(getModels(messages));
        }


    };

    class NetworkStateModel extends YCEpoxyModelWithHolder<NetworkStateModel.StateHolder> {
        @Override
        protected StateHolder createNewHolder() {
            return new StateHolder();
        }

        @Override
        public void bind(StateHolder holder) {
            super.bind(holder);
            // Offline shows one message; online but not logged in shows another. When both are
            // fine the text stays as it was, and updateNetworkState hides the header in that case
            // anyway.
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                if (!MessageReceiverImpl.getInstance().isLogin()) {
                    holder.mConnectStateView.setText(PetStringUtil.getString(R.string.pet_text_449));
                }
            } else {
                holder.mConnectStateView.setText(PetStringUtil.getString(R.string.pet_text_1028));
            }
        }

        @Override
        protected int getDefaultLayout() {
            return R.layout.fragment_message_list_head_item;
        }

        class StateHolder extends YCEpoxyHolder {
            private TextView mConnectStateView;

            @Override
            protected void bindView(View itemView) {
                super.bindView(itemView);
                // The text view is looked up once per holder and reused on every bind.
                mConnectStateView = (TextView) itemView.findViewById(R.id.connect_state);
            }
        }
    }

    private class SearchModel extends YCEpoxyModelWithHolder<SearchModel.SearchHolder>{

        @Override
        protected SearchHolder createNewHolder() {
            return new SearchHolder();
        }

        class SearchHolder extends YCEpoxyHolder{
            @Override
            protected void bindView(View itemView) {
                super.bindView(itemView);
                // The click listener is installed each time a holder binds; it opens the user
                // search screen with arguments 2 and 1 and records a statistics event.
                SearchModel.this.setOnItemClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        SearchUserByTypeActivity.launch(getActivity(),2,1);
                        UmengStatistics.addStatisticEvent(39016005);
                    }
                });
            }
        }

        /**
         * Snaps the 44 dp search header fully shown or fully hidden once scrolling stops within
         * it. At 3x density (header 132 px, SLOP 12 px): a drag from the top that stops at offset
         * 20 is over SLOP, so it scrolls 112 px on to 132. A drag that started lower and stops at
         * 125 is over 120, so it hides; at 100 it scrolls back by -100 to 0.
         */
        public RecyclerView.OnScrollListener getScrollListener(final RecyclerView recyclerView) {
            return new RecyclerView.OnScrollListener() {
                int searchViewHeight = ScreenUtils.dp2px(getContext(), 44);
                boolean isTop = false;
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    int offset = recyclerView.computeVerticalScrollOffset();
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        // Records whether the drag began with the list at its very top; this picks
                        // which edge the SLOP threshold is measured from.
                        isTop = offset == 0;
                    }else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Snap the search header fully shown or fully hidden
                        if (offset <= searchViewHeight) {
                            if (isTop) {
                                if (offset > SLOP) {
                                    hideSearchView(offset);
                                }else {
                                    showSearchView(offset);
                                }
                            } else {
                                if (offset > searchViewHeight - SLOP) {
                                    hideSearchView(offset);
                                }else {
                                    showSearchView(offset);
                                }
                            }
                        }
                    }
                }

                private void hideSearchView(int offset) {
                    recyclerView.smoothScrollBy(0, searchViewHeight - offset);
                }

                private void showSearchView(int offset) {
                    recyclerView.smoothScrollBy(0, -offset);
                }
            };
        }

        @Override
        protected int getDefaultLayout() {
            return R.layout.item_search_layout;
        }

    }

    private class MessageChatAdapter extends YCEpoxyAdapter {

        private NetworkStateModel mNetworkModel;
        private SearchModel mSearchModel;

        public MessageChatAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
            super(loadingModel, loadMoreModel);
        }

        /**
         * Headers are created lazily on the first non-empty result, and the null checks keep each
         * one from being added twice.
         */
        public void initHeadModels() {
            if(mSearchModel == null){
                mSearchModel = new SearchModel();
                addHeaderModel(mSearchModel);
            }
            if (mNetworkModel == null) {
                mNetworkModel = new NetworkStateModel();
                addHeaderModel(mNetworkModel);
            }
            updateNetworkState();
        }

        public SearchModel getSearchModel(){
            return mSearchModel;
        }

        public void updateNetworkState() {
            // Does nothing until the connection header exists. Otherwise it hides the header when
            // online and shows it when offline, then notifies the model so bind refreshes its
            // text.
            if (mNetworkModel != null) {
                if (isNetWorkAvailable()) {
                    hideModel(mNetworkModel);
                } else {
                    showModel(mNetworkModel);
                }
                notifyModel(mNetworkModel);
            }
        }
    }

    public void reLoadMessageData() {
        // The request's results go to mMessagingListener, which replaces the rows.
        registController(ChatController.getInstance().getChats(getLoginAccount(), mMessagingListener));
    }

    /**
     * Builds one model per chat in input order: positive chater ids get a user chat row, and zero
     * or negative ids get a system row.
     */
    public List<EpoxyModel<?>> getModels(List<ChatModel> chats){
        List<EpoxyModel<?>> models = new ArrayList<>();
        for (ChatModel chatModel : chats) {
            if(chatModel.getChaterId() > 0){
                models.add(new MessageChatModel(chatModel) {
                    @Override
                    public void onClickItem(ChatModel chatModel) {
                        // Only private chats with a positive id open a conversation. The three uid
                        // comparisons pick which statistics event is recorded, and special users
                        // other than those three record none; the conversation opens in every
                        // case.
                        if(chatModel.getChaterId() > 0 && chatModel.getChaterType() == ChatModel.CHAT_TYPE_PRIVATE){
                            UserBean userBean = chatModel.getChaterBean();
                            if(userBean.uid == 11007L){
                                UmengStatistics.addStatisticEvent(34016025);
                            }else if(userBean.uid == 10001L){
                                UmengStatistics.addStatisticEvent(32016019);
                            }else if(userBean.uid == 10005L){
                                UmengStatistics.addStatisticEvent(34016023);
                            }else if(!UserController.getInstance().isSpecialUser(chatModel.getChaterId())){
                                //除开上面系统UserId其他用户
                                UmengStatistics.addStatisticEvent(34016028);
                            }
                            UserMessageActivity.launch(getActivity(), userBean);
                        }
                    }

                    @Override
                    public void onLongClickItem(ChatModel chatModel) {
                        // Menu options follow the id: a positive id gets both pin and delete,
                        // -2000 gets delete only, and any other id gets pin only.
                        if (chatModel.getChaterId() > 0) {
                            longOnClick(chatModel, true, true);
                        } else if (chatModel.getChaterId() == -2000L) {
                            longOnClick(chatModel, true, false);
                        } else {
                            longOnClick(chatModel, false, true);
                        }
                    }

                    @Override
                    public boolean isUnAttention() {
                        return false;
                    }

                });
            }else{
                models.add(new MessageSystemItem(chatModel) {
                    @Override
                    public void onClickItem(ChatModel chatModel) {
                        // Only the four listed ids open a screen and record an event; any other
                        // non-positive id ignores the click.
                        if(chatModel.getChaterId() <= 0){
                            if(chatModel.getChaterId() == -999L){
                                CommentMessagesActivity.launch(getActivity());
                                UmengStatistics.addStatisticEvent(34016026);
                            }else if(chatModel.getChaterId() == -1000L){
                                LikeUserListActivity.launchFormMessage(getActivity());
                                UmengStatistics.addStatisticEvent(34016027);
                            }else if(chatModel.getChaterId() == -1001L){
                                NoticeMessagesActivity.launch(getActivity());
                                UmengStatistics.addStatisticEvent(34016022);
                            }else if(chatModel.getChaterId() == -2000L){
                                UnAttentionChatsActivity.launch(getActivity());
                                UmengStatistics.addStatisticEvent(34016029);
                            }
                        }
                    }

                    @Override
                    public void onLongClickItem(ChatModel chatModel) {
                        if (chatModel.getChaterId() > 0) {
                            longOnClick(chatModel, true, true);
                        } else if (chatModel.getChaterId() == -2000L) {
                            longOnClick(chatModel, true, false);
                        } else {
                            longOnClick(chatModel, false, true);
                        }
                    }

                });
            }
        }
        return models;
    }

    /**
     * The pin state comes from the stored preference for id -2000 and from the chat itself
     * otherwise; a value above 0 counts as pinned. If both flags are false no menu is built and
     * the method returns without a dialog.
     */
    private void longOnClick(final ChatModel chatModel, boolean isShowDelete, boolean isShowTop) {
        long topTime;
        if(chatModel.getChaterId() == -2000L){
            topTime = ChatPreferencesStore.getUnAttentionChatIsTop(getLoginAccount());
        }else{
            topTime = chatModel.getIsTop();
        }
        // Example: a topTime of 0 (not pinned) selects pet_text_1264, while any positive topTime
        // selects pet_text_234.
        String topTitle = topTime > 0 ? PetStringUtil.getString(R.string.pet_text_234) : PetStringUtil.getString(R.string.pet_text_1264);
        String[] itemArray = null;
        if (isShowDelete && isShowTop) {
            itemArray = new String[]{topTitle, PetStringUtil.getString(R.string.pet_text_48)};
        } else if (isShowTop) {
            itemArray = new String[]{topTitle};
        } else if (isShowDelete) {
            itemArray = new String[]{PetStringUtil.getString(R.string.pet_text_48)};
        }
        if (itemArray == null || itemArray.length == 0) {
            return ;
        }

        final long finalTopTime = topTime;
        DraviDorDialogBuilder builder = new DraviDorDialogBuilder(getActivity());
        builder.items(itemArray).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // The choice is matched by its text rather than by index, because the delete
                // entry's position differs between the menu variants; any other selection is the
                // pin toggle.
                if (PetStringUtil.getString(R.string.pet_text_48).equals(text)) {
                    if(chatModel.getChaterId() == -2000L){
                        // For id -2000 the grouped chats are fetched first, and each one returned
                        // is deleted separately.
                        registController(ChatController.getInstance().getUnAttentionChats(getLoginAccount(), new Listener<List<ChatModel>>() {
                            @Override
                            public void onNext(Controller controller, List<ChatModel> data) {
                                for (ChatModel chatModel1 : data) {
                                    deleteChatRecord(chatModel1);
                                }
                            }
                        }));
                    }else{
                        deleteChatRecord(chatModel);
                    }
                } else {
                    if(chatModel.getChaterId() == -2000L){
                        registController(ChatController.getInstance().setUnAttentionChatIsTop(getLoginAccount(),finalTopTime, null));
                    }else{
                        // The new state is the opposite of the current one: true when finalTopTime
                        // is 0 or less, false when it is positive.
                        registController(ChatController.getInstance().setChatIsTop(getLoginAccount(), chatModel, finalTopTime > 0 ? false : true, null));
                    }

                }
            }
        }).show();
    }

    private void deleteChatRecord(ChatModel chatModel){
        // Removes the chat record through ChatController and the messages for that target through
        // MessagingController, passing type 1. Both requests are issued together, but only the
        // first is passed to registController.
        registController(ChatController.getInstance().deleteChatRecord(getLoginAccount(), chatModel.getChaterType(), chatModel.getChaterId(), null));
        MessagingController.getInstance().deleteMessagesByTarget(getLoginAccount(), 1, chatModel.getChaterId(), null);
    }

}
