/*
 * Shows a three-column grid of chat backgrounds for one chat target and lets the user pick one,
 * either from the grid or from a gallery or camera image. Pages come from ChatController into the
 * shared list mChatBackgroundBeans, and each first page is rebuilt with a default entry in front.
 * A grid pick is stored in ChatPreferencesStore under the login account, target type and target
 * id, and is reported through useChatBackground; then the screen closes or a download of the full
 * image starts through DownloadController. The adapter listens for downloads from onSafePostCreate
 * until finish or onSafeDestroy, and its callbacks use the task tag to ignore tasks for other
 * targets. A gallery or camera image goes through PreviewChatBackgroundActivity and comes back in
 * onSafeActivityResult.
 */
package callara.client.android.petstar.ui.message.theme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BackgroundBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ChatBackgroundDownloadEvent;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.ChangeChatBackgroundEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;
import callara.client.android.uilibrary.headerrecyclerview.HeaderSpanSizeLookup;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.mugen.BaseAttacher;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class ChoiceChatBackgroundActivity extends PetstarActivity {
    /**
     * Request code compared in onSafeActivityResult to recognise the result of
     * PreviewChatBackgroundActivity started from onPickerImage.
     */
    public static final int REQUEST_CODE_PREVIEW_PICTRUE = 64264;

    /**
     * A null activity makes this a no-op. The two extras are read back in onSafeCreate, where a
     * missing extra becomes -1.
     */
    public static void launch(Activity activity, int targetType, long targetId) {
        if (activity == null) {
            return ;
        }
        activity.startActivity(new Intent(activity, ChoiceChatBackgroundActivity.class).putExtra("targetType", targetType).putExtra("targetId", targetId));
    }

    /**
     * Target type and id together say which chat the background belongs to. They key every
     * ChatPreferencesStore read and write, and they filter the tags of download callbacks.
     */
    private int mTargetType;
    private long mTargetId;

    private LayoutInflater mLayoutInflater;

    private RecyclerView mRecyclerView;
    private LoadMoreView mLoadMoreView;
    private BaseAttacher mLoadMoreAttacher;
    private ChatBackgroundsRecyclerAdapter mChatBackgroundsRecyclerAdapter;

    /**
     * Master list of the loaded entries. The adapter keeps its own copy made in setData, so
     * changes here are not shown until setData is called again.
     */
    private final LinkedList<BackgroundBean> mChatBackgroundBeans = new LinkedList<>();

    /**
     * Page number sent with the next request. It starts at 1 and is advanced only in onNext, so a
     * cached result or an error leaves the same page to be fetched again.
     */
    private long mPageNextNo = 1;
    /**
     * True from onStart until onNext or onError. Mugen reads it through isLoading() so it does not
     * start a second page while one is in flight.
     */
    private boolean isLoading;

    /**
     * Kept across recreation only through the "LastCameraPicOutPath" bundle key written in
     * onSaveInstanceState.
     */
    private String mLastCameraPicOutPath;

    /**
     * The page request currently in flight. loadData cancels it before sending a new one, and
     * finish cancels it as well.
     */
    private Controller mLastController;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // savedInstanceState is non-null only when the activity is recreated, so the saved path is
        // restored before anything else.
        if (savedInstanceState != null) {
            this.mLastCameraPicOutPath = savedInstanceState.getString("LastCameraPicOutPath");
        }

        setContentView(R.layout.activity_choice_chat_background);

        mTargetType = getIntent().getIntExtra("targetType", -1);
        mTargetId = getIntent().getLongExtra("targetId", -1);

        initTitleBar();

        mLayoutInflater = LayoutInflater.from(this);

        mLoadMoreView = new LoadMoreView(getActivity());
        mLoadMoreView.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) findViewById(R.id.background_grid_recycler_view);
        // Spacing between cells is 10dp, converted to pixels for the current screen.
        mRecyclerView.addItemDecoration(new YCDecoration(ScreenUtils.dp2px(getContext(), 10)));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mChatBackgroundsRecyclerAdapter = new ChatBackgroundsRecyclerAdapter();
        // The span lookup is built from this adapter, so the grid asks it for the width of header,
        // item and footer rows rather than giving each position one column.
        gridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup(mChatBackgroundsRecyclerAdapter, gridLayoutManager));

        // Mugen watches the list's scrolling and calls onLoadMore to fetch the next page. Its
        // isLoading callback returns the activity's flag, which holds back repeated triggers.
        mLoadMoreAttacher = Mugen.with(mRecyclerView, new MugenCallbacks() {

            @Override
            public void onLoadMore() {
                loadMoreData();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        //wifi下预加载的偏移量更大
        mLoadMoreAttacher.setLoadMoreOffset(NetworkUtils.isWifiConnected(getContext()) ? 22 : 13);

        // The header and footer objects are placeholders: their binders never read them, so only
        // their presence adds the extra rows. setData runs before setAdapter, so at this point
        // getAdapter() is null and no refresh is fired.
        mChatBackgroundsRecyclerAdapter.setHeader(new Object());
        mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
        mChatBackgroundsRecyclerAdapter.setFooter(new Object());
        mRecyclerView.setAdapter(mChatBackgroundsRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The adapter must exist before it is registered for download callbacks. It is
        // unregistered in finish() and in onSafeDestroy().
        DownloadController.getInstance().addListener(mChatBackgroundsRecyclerAdapter);
        // Runs after the adapter is registered for download callbacks, so download progress is
        // reported to the grid once it is filled.
        initData();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1056));
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Starts over from page 1, and only this first load asks for a cached copy.
     */
    public void initData() {
        mPageNextNo = 1;
        loadData(true);
    }

    /**
     * Triggered by Mugen. It fetches the page in mPageNextNo from the network, without the cache.
     */
    private void loadMoreData() {
        loadData(false);
    }

    /**
     * Requests 24 entries per page. The long page number is cast to int for the call.
     */
    private void loadData(boolean isFromCache) {
        cancelController(mLastController);
        Controller controller = ChatController.getInstance().getChatBackgroundList(getLoginAccount(), (int) mPageNextNo, 24, isFromCache, new Listener<GetChatBackGroundListBean>() {
            @Override
            public void onStart(Controller controller) {
                // The footer shows a loading state only for later pages. For the first page it
                // stays hidden so an empty grid shows no spinner.
                isLoading = true;
                if (mPageNextNo > 1) {
                    mLoadMoreView.setVisibility(View.VISIBLE);
                    mLoadMoreView.loadMoreText();
                } else {
                    mLoadMoreView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCacheComplete(Controller controller, GetChatBackGroundListBean result) {
                // The cached page does not advance mPageNextNo. If the network result for the same
                // page arrives later in onNext, it clears the list again and rebuilds it, so
                // cached entries are not counted twice. An empty cache skips setData, so the
                // adapter keeps its previous copy.
                if (mPageNextNo <= 1) {
                    mChatBackgroundBeans.clear();
                    //插入一个默认背景
                    mChatBackgroundBeans.add(BackgroundBean.makeDefault());
                }

                if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
                    mChatBackgroundBeans.addAll(result.backgrounds);
                    mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
                }
            }

            @Override
            public void onNext(Controller controller, GetChatBackGroundListBean result) {
                // The default entry counts toward the size checked against result.count. Example
                // with count 50: page 1 gives 1 + 24 = 25, so loading stays on; page 2 gives 49,
                // still below 50; page 3 adds 2 for 51, and loading is turned off.
                if (mPageNextNo <= 1) {
                    mChatBackgroundBeans.clear();
                    //插入一个默认背景
                    mChatBackgroundBeans.add(BackgroundBean.makeDefault());
                }

                if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
                    mChatBackgroundBeans.addAll(result.backgrounds);
                }
                // Called even when the page is empty, so clearing on page 1 still reaches the
                // adapter.
                mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);

                if (result.backgrounds == null || result.backgrounds.isEmpty()) {
                    mLoadMoreAttacher.setLoadMoreEnabled(false);
                } else {
                    if (mChatBackgroundBeans.size() >= result.count) {
                        mLoadMoreAttacher.setLoadMoreEnabled(false);
                    } else {
                        mLoadMoreAttacher.setLoadMoreEnabled(true);
                        mLoadMoreAttacher.start();
                    }
                }

                // The footer is set to its no-more state after every page. The next onStart for a
                // later page switches it back to loading text.
                mLoadMoreView.noMoreText();
                mPageNextNo++;
                isLoading = false;
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // mPageNextNo is not advanced here, so the next scroll-triggered load asks for the
                // same page again.
                ToastUtils.show(getContext(), exception.getDetail());
                mLoadMoreView.noMoreText();
                isLoading = false;
                //这里设置true后可以通过滑动再次加载数据
                mLoadMoreAttacher.setLoadMoreEnabled(true);
            }

            @Override
            public void onCacheFail(Controller controller) {

            }
        });
        // Remembered so that the next loadData call or finish can cancel it.
        registController(mLastController = controller);
    }

    @Override
    public void finish() {
        super.finish();
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
        super.onSafeDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        // Stored before the superclass call so it sits in the same bundle that onSafeCreate reads
        // back.
        outstate.putString("LastCameraPicOutPath", mLastCameraPicOutPath);
        super.onSaveInstanceState(outstate);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);

        // Only an OK result with a non-empty "file" extra is applied. The returned path is wrapped
        // as a file Uri.
        if (requestCode == REQUEST_CODE_PREVIEW_PICTRUE && resultCode == RESULT_OK && data != null) {
            String file = data.getStringExtra("file");
            if (!TextUtils.isEmpty(file)) {
                onChoiceChatBackground(Uri.fromFile(new File(file)));
            }
        }
    }

    @Override
    public void onPickerImage(Uri uri) {
        // Passes only the path of the picked image to the preview screen, which sends back the
        // path to use in its "file" extra.
        PreviewChatBackgroundActivity.launchForResult(getActivity(), uri.getPath(), REQUEST_CODE_PREVIEW_PICTRUE);
    }

    /**
     * A null uri does nothing. A photo background is only stored locally and announced with the
     * target, then the screen closes; no useChatBackground call is made, unlike grid picks.
     */
    protected void onChoiceChatBackground(Uri uri) {
        if (uri != null) {
            ChatPreferencesStore.saveChatBackground(getLoginAccount(), mTargetType, mTargetId, BackgroundBean.makePhoto(uri));
            EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent(mTargetType, mTargetId));
            finish();
        }
    }

    /**
     * Also receives download callbacks. Each callback ignores tasks whose tag is not a
     * ChatBackgroundDownloadEvent for this target type and id, and then updates only cells that
     * are on screen.
     */
    private class ChatBackgroundsRecyclerAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Object, BackgroundBean, Object> implements DownloadController.DownloadListener {

        public void setData(List<BackgroundBean> chatBackgroundBeans) {
            // Copies the list, so later changes to mChatBackgroundBeans stay hidden until the next
            // call. A null list is passed through as is. The refresh runs only once the adapter is
            // attached to the RecyclerView.
            setItems(chatBackgroundBeans != null ? new LinkedList<>(chatBackgroundBeans) : chatBackgroundBeans);
            if (mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return new HeadViewHolder(mLayoutInflater.inflate(R.layout.choice_chat_background_head, parent, false));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.chat_background_list_item, parent, false);
            ChatBackgroundViewHolder chatBackgroundViewHolder = new ChatBackgroundViewHolder(view);
            // Square cells come from the aspect ratio, whatever height the layout gives.
            chatBackgroundViewHolder.icon.setAspectRatio(1);//图标为等比例
            return chatBackgroundViewHolder;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            // The shared mLoadMoreView was created in onSafeCreate without a parent, so it needs
            // RecyclerView layout params: full width, height from its content.
            mLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FootViewHolder(mLoadMoreView);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            HeadViewHolder headViewHolder = (HeadViewHolder) holder;
            // The header's position and placeholder object are not used. Binding only wires its
            // two buttons.
            headViewHolder.bindData();
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder) holder;
            BackgroundBean bean = getItem(position);
            chatBackgroundViewHolder.bindData(bean);
        }

        @Override
        protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getTag() != null && task.getTag() instanceof ChatBackgroundDownloadEvent) {
                ChatBackgroundDownloadEvent event = (ChatBackgroundDownloadEvent) task.getTag();
                if (event.targetType == mTargetType && event.targetId == mTargetId) {
                    // The cast works because GridLayoutManager extends LinearLayoutManager. Each
                    // child is paired with an item by first visible position plus child index, and
                    // a match on the full-image URL resets that cell's bar to 0 of 100 and hides
                    // the download icon.
                    int startPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                        int position = i + startPosition;
                        View child = mRecyclerView.getChildAt(i);
                        RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(child);
                        if (viewHolder instanceof ChatBackgroundViewHolder) {
                            BackgroundBean bean = getItem(position);
                            if (task.getUrl().equals(bean.bigImage)) {
                                ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                                chatBackgroundViewHolder.downloadProgress.setMax(100);
                                chatBackgroundViewHolder.downloadProgress.setProgress(0);
                                chatBackgroundViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                                chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getTag() != null && task.getTag() instanceof ChatBackgroundDownloadEvent) {
                ChatBackgroundDownloadEvent event = (ChatBackgroundDownloadEvent) task.getTag();
                if (event.targetType == mTargetType && event.targetId == mTargetId) {
                    // Same pairing of children and items as in pending. Here the bar is set to a
                    // percentage for the matching visible cell.
                    int startPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                        int position = i + startPosition;
                        View child = mRecyclerView.getChildAt(i);
                        RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(child);
                        if (viewHolder instanceof ChatBackgroundViewHolder) {
                            BackgroundBean bean = getItem(position);
                            if (bean != null && task.getUrl().equals(bean.bigImage)) {
                                ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                                chatBackgroundViewHolder.downloadProgress.setMax(100);
                                if (totalBytes != 0 && soFarBytes != 0) {
                                    // Example: 300 of 1200 bytes gives 25. A zero in either count
                                    // shows 0 instead, which also avoids dividing by zero.
                                    float progress = Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100;
                                    chatBackgroundViewHolder.downloadProgress.setProgress((int) (progress));
                                } else {
                                    chatBackgroundViewHolder.downloadProgress.setProgress(0);
                                }
                                chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Nothing is shown between the end of the block write and completed, which does the work.
         */
        @Override
        public void blockComplete(BaseDownloadTask task) {
        }

        @Override
        public void completed(BaseDownloadTask task) {
            // Closes the screen only when the finished URL is the background stored for this
            // target. A download the user has since replaced with another pick does not close it.
            if (task.getTag() != null && task.getTag() instanceof ChatBackgroundDownloadEvent) {
                ChatBackgroundDownloadEvent event = (ChatBackgroundDownloadEvent) task.getTag();
                if (event.targetType == mTargetType && event.targetId == mTargetId) {

                    BackgroundBean backgroundBean = ChatPreferencesStore.getChatBackground(getLoginAccount(), mTargetType, mTargetId);
                    if (backgroundBean != null && task.getUrl().equals(backgroundBean.bigImage)) {
                        if (!isDestroyedActivity()) {
                            finish();
                        }
                    }
                }
            }
        }

        /**
         * A pause leaves the bar at its last value. bindData later rebuilds it from the stored
         * byte counts.
         */
        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (task.getTag() != null && task.getTag() instanceof ChatBackgroundDownloadEvent) {
                ChatBackgroundDownloadEvent event = (ChatBackgroundDownloadEvent) task.getTag();
                if (event.targetType == mTargetType && event.targetId == mTargetId) {

                    // On failure the matching visible cell goes back to the look bindData gives an
                    // image not yet downloaded: max 0, bar and download icon both visible.
                    int startPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                        int position = i + startPosition;
                        View child = mRecyclerView.getChildAt(i);
                        RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(child);
                        if (viewHolder instanceof ChatBackgroundViewHolder) {
                            BackgroundBean bean = getItem(position);
                            if (task.getUrl().equals(bean.bigImage)) {
                                ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                                chatBackgroundViewHolder.downloadProgress.setMax(0);
                                chatBackgroundViewHolder.downloadProgress.setProgress(0);
                                chatBackgroundViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                                chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // If the failed image is the stored choice, the choice falls back to the
                    // default entry. The refresh rebinds every cell, so the check mark moves to
                    // the default.
                    BackgroundBean backgroundBean = ChatPreferencesStore.getChatBackground(getLoginAccount(), mTargetType, mTargetId);
                    if (backgroundBean != null && task.getUrl().equals(backgroundBean.bigImage)) {
                        ChatPreferencesStore.saveChatBackground(getLoginAccount(), mTargetType, mTargetId, BackgroundBean.makeDefault());
                        mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                    }
                }
            }

        }

        /**
         * Warnings, connection and retry events do not change the grid. Progress keeps arriving
         * through progress().
         */
        @Override
        public void warn(BaseDownloadTask task) {
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

        }
    }

    /**
     * The two listeners are made once per holder and attached again on every bind. They open the
     * gallery picker or the system camera through the picker module. The results are handled
     * outside this holder.
     */
    private class HeadViewHolder extends RecyclerView.ViewHolder {

        public View choiceFromPicture;
        public View choiceFromCamera;

        private OnNotFastClickListener mOnPicturesClickListener = new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                getPickerModule().launchPickerForResult();
            }
        };

        private OnNotFastClickListener mOnCameraClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getPickerModule().launchSystemCameraToPictureForResult();
            }
        };

        public HeadViewHolder(View itemView) {
            super(itemView);
            choiceFromPicture = itemView.findViewById(R.id.pictures);
            choiceFromCamera = itemView.findViewById(R.id.camera);
        }

        public void bindData() {
            choiceFromPicture.setOnClickListener(mOnPicturesClickListener);
            choiceFromCamera.setOnClickListener(mOnCameraClickListener);
        }
    }

    /**
     * Wraps the single shared mLoadMoreView. It has no bind logic because onStart, onNext and
     * onError drive that view directly.
     */
    private class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * chatBackgroundBean is set on each bind and read by the click listener, so a click always
     * acts on the entry shown last.
     */
    private class ChatBackgroundViewHolder extends RecyclerView.ViewHolder {
        public FrescoImageView icon;
        public ImageView choiceFlag;
        public ImageView downloadProgressIcon;
        public ProgressBar downloadProgress;

        public BackgroundBean chatBackgroundBean;

        /**
         * The selection is stored before any download starts, so completed() and error() can
         * compare the task URL with the current choice. A non-default pick needs a network;
         * otherwise only a toast is shown. If the file exists and a task is already running,
         * nothing is started again.
         */
        private View.OnClickListener mOnClickListener = new OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                // The default entry needs no file, so it is applied at once: stored, reported to
                // the server, announced for this target, and the screen closes.
                if (chatBackgroundBean.isDefault()) {
                    ChatPreferencesStore.saveChatBackground(getLoginAccount(), mTargetType, mTargetId, chatBackgroundBean);
                    Controller controller = ChatController.getInstance().useChatBackground(getLoginAccount(), mTargetId, chatBackgroundBean.id, null);
                    registController(controller);
                    EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent(mTargetType, mTargetId));
                    finish();
                } else {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        //保存当前选择的背景
                        ChatPreferencesStore.saveChatBackground(getLoginAccount(), mTargetType, mTargetId, chatBackgroundBean);
                        Controller controller = ChatController.getInstance().useChatBackground(getLoginAccount(), mTargetId, chatBackgroundBean.id, null);
                        registController(controller);
                        File file = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), chatBackgroundBean.bigImage);
                        if (!FileUtils.checkFile(file)) {
                            DownloadController.getInstance().download(chatBackgroundBean.bigImage, file, new ChatBackgroundDownloadEvent(mTargetType, mTargetId, chatBackgroundBean));
                            // Rebinding every cell moves the check mark and switches the picked
                            // cell to its download state.
                            mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                        } else {
                            if (DownloadController.getInstance().getRunningDownloadTask(chatBackgroundBean.bigImage) == null) {
                                // The id comes from the URL and the save path, so FileDownloader
                                // reports stored progress for this same file. A total of 0 means
                                // nothing is recorded and counts as not finished, so the download
                                // starts again.
                                int downloadId = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, file.getAbsolutePath());
                                long smallFileSoFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                                long smallFileTotalBytes = FileDownloader.getImpl().getTotal(downloadId);
                                if (smallFileTotalBytes > 0 && smallFileSoFarBytes == smallFileTotalBytes) {
                                    // This event is built without target type or id, unlike the
                                    // one posted for the default entry.
                                    EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent());
                                    //当前下载完成之后就不要监听
                                    finish();
                                } else {
                                    DownloadController.getInstance().download(chatBackgroundBean.bigImage, file, new ChatBackgroundDownloadEvent(mTargetType, mTargetId, chatBackgroundBean));
                                    mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                    }
                }
            }
        };

        public ChatBackgroundViewHolder(View itemView) {
            super(itemView);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            choiceFlag = (ImageView) itemView.findViewById(R.id.choice_flag);
            downloadProgressIcon = (ImageView) itemView.findViewById(R.id.download_progress_flag);
            downloadProgress = (ProgressBar) itemView.findViewById(R.id.download_progress);
        }

        /**
         * Every visible field is set in each call because holders are reused across items.
         */
        public void bindData(BackgroundBean chatBackgroundBean) {
            this.chatBackgroundBean = chatBackgroundBean;
            if (chatBackgroundBean.isDefault()) {
                icon.setImageURI(Uri.EMPTY);
            } else {
                // The grid shows the small WebP icon variant. The full image in bigImage is only
                // downloaded after a click.
                icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(chatBackgroundBean.icon)));
            }

            // The check mark shows when the stored choice has this entry's id, or when nothing is
            // stored and this is the default entry.
            BackgroundBean current = ChatPreferencesStore.getChatBackground(getLoginAccount(), mTargetType, mTargetId);
            if (current != null && current.id == chatBackgroundBean.id) {
                choiceFlag.setVisibility(View.VISIBLE);
            } else if (current == null && chatBackgroundBean.isDefault()) {
                choiceFlag.setVisibility(View.VISIBLE);
            } else {
                choiceFlag.setVisibility(View.GONE);
            }

            // States for non-default cells: file missing means clickable with bar and icon; file
            // present with a running task means not clickable with a live percent; no task and all
            // bytes present means clickable with no indicators; anything else means clickable with
            // bar, icon and the stored percent.
            if (chatBackgroundBean.isDefault()) {
                downloadProgress.setVisibility(View.GONE);
                downloadProgressIcon.setVisibility(View.GONE);
            } else {
                File file = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), chatBackgroundBean.bigImage);
                if (!FileUtils.checkFile(file)) {
                    itemView.setOnClickListener(mOnClickListener);
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadProgressIcon.setVisibility(View.VISIBLE);
                    downloadProgress.setMax(0);
                    downloadProgress.setProgress(0);
                } else {
                    // While a task is running, clicks are switched off so a second tap cannot
                    // queue the same URL again. progress() keeps updating the bar.
                    BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(chatBackgroundBean.bigImage);
                    if (task != null) {
                        itemView.setOnClickListener(null);
                        downloadProgressIcon.setVisibility(View.GONE);
                        downloadProgress.setVisibility(View.VISIBLE);
                        downloadProgress.setMax(100);
                        int total = task.getSmallFileTotalBytes();
                        int so = task.getSmallFileSoFarBytes();
                        if (total != 0 && so != 0) {
                            // Example: 512 of 2048 bytes gives 25. A zero in either count shows 0.
                            int progress = (int) (Float.valueOf(so) / Float.valueOf(total) * 100);
                            downloadProgress.setProgress(progress);
                        } else {
                            downloadProgress.setProgress(0);
                        }
                    } else {
                        int downloadId = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, file.getAbsolutePath());
                        long smallFileSoFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                        long smallFileTotalBytes = FileDownloader.getImpl().getTotal(downloadId);
                        // A file whose stored bytes equal a positive total is treated as fully
                        // downloaded, so no progress indicators are shown.
                        if (smallFileTotalBytes > 0 && smallFileSoFarBytes == smallFileTotalBytes) {
                            itemView.setOnClickListener(mOnClickListener);
                            downloadProgress.setVisibility(View.GONE);
                            downloadProgressIcon.setVisibility(View.GONE);
                        } else {
                            itemView.setOnClickListener(mOnClickListener);
                            downloadProgressIcon.setVisibility(View.VISIBLE);
                            downloadProgress.setVisibility(View.VISIBLE);
                            downloadProgress.setMax(100);
                            if (0 == smallFileSoFarBytes || 0 == smallFileTotalBytes) {
                                downloadProgress.setProgress(0);
                            } else {
                                // Example: a partial file with 700 of 1400 bytes stored shows 50,
                                // with the download icon still visible.
                                int progress = (int) (Float.valueOf(smallFileSoFarBytes) / Float.valueOf(smallFileTotalBytes) * 100);
                                downloadProgress.setProgress(progress);
                            }
                        }
                    }
                }
            }
        }
    }
}
