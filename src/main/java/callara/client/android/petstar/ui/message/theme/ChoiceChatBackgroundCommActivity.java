/*
 * Shows a three-column grid of chat backgrounds fetched page by page from ChatController, with a
 * header for the current choice plus gallery and camera pickers, and a footer load-more view.
 * Paging state (mPageNextNo, isLoading, mLastController) lives in the activity and is driven by a
 * load-more attacher. Each page is appended to mChatBackgroundBeans, whose first page is preceded
 * by a default entry, and the list is copied into the adapter. Tapping a tile saves it to
 * ChatPreferencesStore and, for remote images, starts a download whose progress the adapter draws
 * as a DownloadController listener. Picked or camera images go through
 * PreviewChatBackgroundActivity and return through onSafeActivityResult before being saved as a
 * photo background.
 */
package callara.client.android.petstar.ui.message.theme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BackgroundBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.CommonChatBackgroundDownloadEvent;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.ChangeChatBackgroundEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.decoration.GridItemDecorationWidthHead;
import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;
import callara.client.android.uilibrary.headerrecyclerview.HeaderSpanSizeLookup;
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

public class ChoiceChatBackgroundCommActivity extends PetstarActivity {

    /**
     * Request code passed to PreviewChatBackgroundActivity; onSafeActivityResult only acts on
     * results that carry this code.
     */
    public static final int REQUEST_CODE_PREVIEW_PICTRUE = 64264;

    private RecyclerView mRecyclerView;
    private ChatBackgroundsRecyclerAdapter mChatBackgroundsRecyclerAdapter;

    private LayoutInflater mLayoutInflater;
    private LoadMoreView mLoadMoreView;

    private BaseAttacher mLoadMoreAttacher;
    /**
     * Read by the load-more callback so a scroll does not start a second request. onStart sets it,
     * and onNext or onError clears it.
     */
    private boolean isLoading;

    /**
     * Master list of every loaded background in page order. The adapter never holds this instance,
     * only copies made by setData, so changes here appear only after setData is called again.
     */
    private final LinkedList<BackgroundBean> mChatBackgroundBeans = new LinkedList<>();
    /**
     * One-based page number for the next request. Only onNext advances it, so a failed page is
     * requested again on the next load.
     */
    private long mPageNextNo = 1;

    /**
     * Kept across process recreation through the instance state bundle under the key
     * "LastCameraPicOutPath".
     */
    private String mLastCameraPicOutPath;

    public static void launch(Activity activity) {
        // A null caller is ignored, so no intent is built without a context.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ChoiceChatBackgroundCommActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // Restores the saved camera path before the layout is built, so it is already set when any
        // later callback runs.
        if (savedInstanceState != null) {
            mLastCameraPicOutPath = savedInstanceState.getString("LastCameraPicOutPath");
        }
        setContentView(R.layout.activity_choice_chat_background_comm);

        initTitleBar();
        mLayoutInflater = LayoutInflater.from(this);

        mLoadMoreView = new LoadMoreView(getActivity());
        mLoadMoreView.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) findViewById(R.id.background_grid_recycler_view);
        // Ten-dp spacing for three columns; the span count must match the GridLayoutManager below.
        mRecyclerView.addItemDecoration(new GridItemDecorationWidthHead(getResources().getDimensionPixelSize(R.dimen.margin_10), 3, true));
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mChatBackgroundsRecyclerAdapter = new ChatBackgroundsRecyclerAdapter();
        // The span lookup is given the adapter so that header and footer rows can be sized apart
        // from the three-column tiles.
        layoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup(mChatBackgroundsRecyclerAdapter, layoutManager));
        // Mugen calls onLoadMore near the end of the list and asks isLoading first, so only one
        // page request runs at a time.
        mLoadMoreAttacher = Mugen.with(mRecyclerView, new MugenCallbacks() {

            @Override
            public void onLoadMore() {
                loadMoreData();
            }

            @Override
            public boolean isLoading() {
                return ChoiceChatBackgroundCommActivity.this.isLoading;
            }
        });
        // Threshold is read once at creation: 22 on Wi-Fi and 13 otherwise. A change of network
        // while the screen is open does not update it.
        mLoadMoreAttacher.setLoadMoreOffset(NetworkUtils.isWifiConnected(getContext()) ? 22 : 13);

        // Placeholder objects only mark that a header and footer row exist; the header binds from
        // preferences and the footer holds mLoadMoreView.
        mChatBackgroundsRecyclerAdapter.setHeader(new Object());
        // The adapter is not yet attached here, so setData skips its notify step and only stores
        // an empty copy.
        mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
        mChatBackgroundsRecyclerAdapter.setFooter(new Object());

        mRecyclerView.setAdapter(mChatBackgroundsRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // The adapter listens for download events from here until finish() or onSafeDestroy() removes it.
        DownloadController.getInstance().addListener(mChatBackgroundsRecyclerAdapter);

        // The first page is requested only after the download listener is registered, so tiles
        // bound from the first response already receive download callbacks.
        initData();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        // Left button goes back through finish(), which also detaches the listener and cancels the
        // pending request; the right button is hidden.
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
     * Handle of the most recent list request, kept so that loadData and finish can cancel it.
     */
    private Controller mLastController;

    public void initData() {
        // Resetting to page 1 makes the response callbacks clear the list and put the default
        // entry back in front.
        mPageNextNo = 1;
        loadData(true);
    }

    private void loadMoreData() {
        loadData(false);
    }

    /**
     * Cancels any request still running before starting one for page mPageNextNo with a page size
     * of 24. The refresh flag is true only for the initial load.
     */
    private void loadData(final boolean refresh) {
        cancelController(mLastController);
        registController(mLastController = ChatController.getInstance().getChatBackgroundList(getLoginAccount(), (int)mPageNextNo, 24, refresh, new Listener<GetChatBackGroundListBean>() {

            @Override
            public void onStart(Controller controller) {
                isLoading = true;
                // The footer shows "loading" only for later pages; the first page loads with the
                // footer hidden.
                if (mPageNextNo > 1) {
                    mLoadMoreView.setVisibility(View.VISIBLE);
                    mLoadMoreView.loadMoreText();
                } else {
                    mLoadMoreView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {

            }

            @Override
            public void onCacheComplete(Controller controller, GetChatBackGroundListBean result) {
                // For page 1, cached data replaces the list after a default entry. onNext for the
                // same page clears it again, so the first page does not end up duplicated.
                if (mPageNextNo <= 1) {
                    mChatBackgroundBeans.clear();
                    mChatBackgroundBeans.add(BackgroundBean.makeDefault());
                }
                // An empty cached page leaves the adapter unchanged; setData is only called when
                // there is something new to show.
                if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
                    mChatBackgroundBeans.addAll(result.backgrounds);
                    mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
                }
            }

            @Override
            public void onNext(Controller controller, GetChatBackGroundListBean result) {
                if (mPageNextNo <= 1) {
                    mChatBackgroundBeans.clear();
                    mChatBackgroundBeans.add(BackgroundBean.makeDefault());
                }
                if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
                    mChatBackgroundBeans.addAll(result.backgrounds);
                }
                // Called even when the page is empty, so a first page with no results still shows
                // the default tile.
                mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);

                // Load more stays on only while the list is shorter than the server's count. For
                // example, with a count of 30, page 1 gives 24 items plus the default entry, 25 in
                // all, so loading goes on; page 2 adds 6 to reach 31, and loading stops. The
                // default entry is counted in the size.
                if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
                    if (mChatBackgroundBeans.size() >= result.count) {
                        mLoadMoreAttacher.setLoadMoreEnabled(false);
                    } else {
                        mLoadMoreAttacher.setLoadMoreEnabled(true);
                        mLoadMoreAttacher.start();
                    }
                } else {
                    mLoadMoreAttacher.setLoadMoreEnabled(false);
                }
                // Footer text is reset after every successful page, whether or not more pages
                // remain.
                mLoadMoreView.noMoreText();

                // Advanced only after the data is applied, so onStart for the next request sees
                // the page number it is loading.
                mPageNextNo++;
                isLoading = false;
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                ToastUtils.show(getContext(), e.getDetail());
                mLoadMoreView.noMoreText();
                isLoading = false;
                // Load more is enabled again so the next scroll retries the same page, because
                // mPageNextNo was not advanced.
                mLoadMoreAttacher.setLoadMoreEnabled(true);
            }
        }));
    }

    @Override
    public void finish() {
        super.finish();
        // Detaches the adapter and cancels the request as soon as the screen starts closing, so no
        // list or download callback updates views on a finishing activity.
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        // Also removed here so the listener is dropped even when the activity is destroyed without
        // going through finish().
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
        super.onSafeDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onSafeCreate.
        outState.putString("LastCameraPicOutPath", mLastCameraPicOutPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PREVIEW_PICTRUE:
                // The preview screen returns the chosen file path in the "file" extra. A cancelled
                // result, missing data or an empty path changes nothing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String bgPath = data.getStringExtra("file");
                    if (!TextUtils.isEmpty(bgPath)) {
                        onChoiceChatBackground(Uri.fromFile(new File(bgPath)));
                    }
                }
                break;
        }
    }

    @Override
    public void onPickerImage(Uri uri) {
        // A picked image is not applied directly; its path goes to the preview screen first, and
        // the result comes back through REQUEST_CODE_PREVIEW_PICTRUE.
        PreviewChatBackgroundActivity.launchForResult(getActivity(), uri.getPath(), REQUEST_CODE_PREVIEW_PICTRUE);
    }

    /**
     * Stores the image as a photo background, tells other screens through the common event bus,
     * and redraws the grid so the header and check marks follow the new choice. A null uri does
     * nothing.
     */
    protected void onChoiceChatBackground(Uri uri) {
        if (uri == null) {
            return;
        }
        ChatPreferencesStore.saveChatBackgroundComm(getLoginAccount(), BackgroundBean.makePhoto(uri), false);
        EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent());
        mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Header, item and footer adapter that also takes DownloadController callbacks. Download
     * events update only the tiles that are visible, matched by image URL. Completion triggers a
     * full rebind so bindData reads the file state again.
     */
    private class ChatBackgroundsRecyclerAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Object, BackgroundBean, Object> implements DownloadController.DownloadListener {

        public void setData(List<BackgroundBean> data) {
            // Copies the list so that later edits to mChatBackgroundBeans cannot change the items
            // behind RecyclerView's back. A null list is passed through as is.
            setItems(data != null ? new LinkedList<>(data) : data);
            // Notifies only once the adapter is attached; before setAdapter, the RecyclerView has
            // no adapter to notify.
            if (mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            View headerView = mLayoutInflater.inflate(R.layout.choice_chat_background_head_comm, parent, false);
            return new HeadViewHolder(headerView);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_background_list_item, parent, false);
            ChatBackgroundViewHolder holder = new ChatBackgroundViewHolder(itemView);
            // An aspect ratio of 1 makes each tile square, with its width set by the grid column.
            holder.icon.setAspectRatio(1f);
            return holder;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            // Reuses the single mLoadMoreView made in onSafeCreate, so the paging callbacks can
            // change its text and visibility directly. It gets full width and wraps its height.
            mLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new FootViewHolder(mLoadMoreView);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((HeadViewHolder)holder).bindData();
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ChatBackgroundViewHolder)holder).bindData(getItem(position));
        }

        @Override
        protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Only downloads tagged with CommonChatBackgroundDownloadEvent belong to this grid;
            // every other download is ignored.
            if (task.getTag() == null || !(task.getTag() instanceof CommonChatBackgroundDownloadEvent)) {
                return;
            }

            // The cast holds because GridLayoutManager extends LinearLayoutManager. The adapter
            // position of each child is worked out as the first visible position plus the child
            // index.
            int firstPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int index = 0; index < mRecyclerView.getChildCount(); index++) {
                int itemPosition = firstPosition + index;

                RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(index));
                if (viewHolder instanceof ChatBackgroundViewHolder) {
                    BackgroundBean chatBackgroundBean = getItem(itemPosition);
                    // Tiles are matched by comparing the task URL with the bean's bigImage, so
                    // every visible tile showing that image is updated.
                    if (chatBackgroundBean != null && task.getUrl().equals(chatBackgroundBean.bigImage)) {
                        ChatBackgroundViewHolder backgroundViewHolder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(index));
                        backgroundViewHolder.downloadProgress.setMax(100);
                        backgroundViewHolder.downloadProgress.setProgress(0);
                        backgroundViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                        // On pending, the bar is reset to zero out of 100 and the download prompt
                        // icon is hidden, so the tile shows a started download.
                        backgroundViewHolder.downloadProgressIcon.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getTag() == null || !(task.getTag() instanceof CommonChatBackgroundDownloadEvent)) {
                return;
            }

            int firstPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int index = 0; index < mRecyclerView.getChildCount(); index++) {
                int itemPosition = firstPosition + index;

                RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(index));
                if (viewHolder instanceof ChatBackgroundViewHolder) {
                    BackgroundBean chatBackgroundBean = getItem(itemPosition);
                    if (chatBackgroundBean != null && task.getUrl().equals(chatBackgroundBean.bigImage)) {
                        ChatBackgroundViewHolder backgroundViewHolder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(index));
                        backgroundViewHolder.downloadProgress.setMax(100);
                        // A zero total or zero progress keeps the bar at 0 so no division is done.
                        // Otherwise the float division gives a percent: for example, 300 of 1200
                        // bytes gives 0.25 × 100 = 25. Integer division would round this down to
                        // 0.
                        if (0 == totalBytes || 0 == soFarBytes) {
                            backgroundViewHolder.downloadProgress.setProgress(0);
                        } else {
                            int progress = (int) ((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100);
                            backgroundViewHolder.downloadProgress.setProgress(progress);
                        }
                        backgroundViewHolder.downloadProgressIcon.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
        }

        @Override
        public void completed(BaseDownloadTask task) {
            if (task.getTag() == null || !(task.getTag() instanceof CommonChatBackgroundDownloadEvent)) {
                return;
            }
            // Rebinds everything rather than one tile, so each tile runs its file check again and
            // hides the bar once the file is complete.
            notifyDataSetChanged();
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (task.getTag() == null || !(task.getTag() instanceof CommonChatBackgroundDownloadEvent)) {
                return;
            }

            int firstPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int index = 0; index < mRecyclerView.getChildCount(); index++) {
                int itemPosition = firstPosition + index;

                RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(index));
                if (viewHolder instanceof ChatBackgroundViewHolder) {
                    BackgroundBean chatBackgroundBean = getItem(itemPosition);
                    if (chatBackgroundBean != null && task.getUrl().equals(chatBackgroundBean.bigImage)) {
                        ChatBackgroundViewHolder backgroundViewHolder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(index));
                        // A max of 0 with both views visible is the same state bindData uses for a
                        // file not yet downloaded, so the tile offers the download again.
                        backgroundViewHolder.downloadProgress.setMax(0);
                        backgroundViewHolder.downloadProgress.setProgress(0);
                        backgroundViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                        backgroundViewHolder.downloadProgressIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            // fall back to the default background when the selected one failed to download
            BackgroundBean backgroundBean = ChatPreferencesStore.getChatBackgroundComm(getLoginAccount());
            // Compared by URL against the stored choice; a failed download of a background that is
            // not the current choice leaves the preference unchanged.
            if (backgroundBean != null && task.getUrl().equals(backgroundBean.bigImage)) {
                ChatPreferencesStore.saveChatBackgroundComm(getLoginAccount(), BackgroundBean.makeDefault(), false);
                mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void warn(BaseDownloadTask task) {
        }
    }

    private class HeadViewHolder extends RecyclerView.ViewHolder {

        public View chatBgCommLayout;
        public FrescoImageView headIcon;
        public View choiceFromPicture;
        public View choiceFromCamera;

        public HeadViewHolder(View itemView) {
            super(itemView);
            chatBgCommLayout = itemView.findViewById(R.id.chat_bg_comm_layout);
            headIcon = (FrescoImageView)itemView.findViewById(R.id.head_icon);
            choiceFromPicture = itemView.findViewById(R.id.pictures);
            choiceFromCamera = itemView.findViewById(R.id.camera);
        }

        /**
         * Shows the current choice: a photo is loaded from bigImage, resized to 64 dp, and a
         * catalogue background from the 160 WebP URL of its icon. With nothing stored, the image
         * is empty. The click listeners are attached again on every bind.
         */
        public void bindData() {
            BackgroundBean backgroundBean = ChatPreferencesStore.getChatBackgroundComm(getLoginAccount());
            if (backgroundBean != null) {
                if (backgroundBean.isPhoto()) {
                    headIcon.setImageURI(backgroundBean.bigImage, ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64));
                } else {
                    headIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(backgroundBean.icon)));
                }
            } else {
                headIcon.setImageURI(Uri.EMPTY);
            }
            chatBgCommLayout.setOnClickListener(mChatBgCommClickListener);
            choiceFromPicture.setOnClickListener(mOnPicturesClickListener);
            choiceFromCamera.setOnClickListener(mOnCameraClickListener);
        }

        private OnNotFastClickListener mChatBgCommClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Asks for confirmation; only the positive button has a callback, and the negative
                // one does nothing.
                getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1321), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Saves the stored background again unchanged, with the last flag set to
                        // true instead of the false used by the selection paths.
                        ChatPreferencesStore.saveChatBackgroundComm(getLoginAccount(), ChatPreferencesStore.getChatBackgroundComm(getLoginAccount()), true);
                    }
                }, null);
            }

        };

        private OnNotFastClickListener mOnPicturesClickListener = new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // The picked image comes back through onPickerImage.
                getPickerModule().launchPickerForResult();
            }

        };

        private OnNotFastClickListener mOnCameraClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getPickerModule().launchSystemCameraToPictureForResult();
            }
        };

    }

    /**
     * Binds one background tile and handles taps on it. The bound bean is kept in a field because
     * the shared click listener reads it when tapped.
     */
    private class ChatBackgroundViewHolder extends RecyclerView.ViewHolder {

        public FrescoImageView icon;
        public ImageView choiceFlag;
        public BackgroundBean chatBackgroundBean;
        public ImageView downloadProgressIcon;
        public ProgressBar downloadProgress;

        public ChatBackgroundViewHolder(View itemView) {
            super(itemView);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            choiceFlag = (ImageView) itemView.findViewById(R.id.choice_flag);
            downloadProgressIcon = (ImageView) itemView.findViewById(R.id.download_progress_flag);
            downloadProgress = (ProgressBar) itemView.findViewById(R.id.download_progress);
        }

        public void bindData(BackgroundBean chatBackgroundBean) {
            this.chatBackgroundBean = chatBackgroundBean;
            // The default entry has no image, so an empty uri is set; the other tiles load their
            // 160 WebP icon.
            if (chatBackgroundBean.isDefault()) {
                icon.setImageURI(Uri.EMPTY);
            } else {
                icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(chatBackgroundBean.icon)));
            }
            BackgroundBean backgroundBean = ChatPreferencesStore.getChatBackgroundComm(getLoginAccount());
            // The check mark shows on the tile whose id matches the stored choice. When nothing is
            // stored, it shows on the default tile.
            if (backgroundBean != null && backgroundBean.id == chatBackgroundBean.id) {
                choiceFlag.setVisibility(View.VISIBLE);
            } else if (backgroundBean == null && chatBackgroundBean.isDefault()) {
                choiceFlag.setVisibility(View.VISIBLE);
            } else {
                choiceFlag.setVisibility(View.GONE);
            }

            if (chatBackgroundBean.isDefault()) {
                downloadProgress.setVisibility(View.GONE);
                downloadProgressIcon.setVisibility(View.GONE);
            } else {
                // The file path is made from the account and image URL, the same way the click
                // listener does it. Both must agree, or a downloaded file would not be found.
                File toFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), chatBackgroundBean.bigImage);
                if (!FileUtils.checkFile(toFile)) {
                    itemView.setOnClickListener(mOnClickListener);
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadProgressIcon.setVisibility(View.VISIBLE);
                    // A max of 0 with both views visible marks a tile that has no file yet and
                    // still needs a download.
                    downloadProgress.setMax(0);
                    downloadProgress.setProgress(0);
                } else {
                    BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(chatBackgroundBean.bigImage);
                    if (task != null) {
                        // Taps are turned off while a download is running, so a second tap cannot
                        // start another one. The bar starts from the running task's byte counts.
                        itemView.setOnClickListener(null);
                        downloadProgressIcon.setVisibility(View.GONE);
                        downloadProgress.setMax(100);
                        int totalBytes = task.getSmallFileTotalBytes();
                        int soFar = task.getSmallFileSoFarBytes();
                        if (totalBytes != 0 && soFar != 0) {
                            int progress = (int) ((Float.valueOf(soFar) / Float.valueOf(totalBytes)) * 100);
                            downloadProgress.setProgress(progress);
                        } else {
                            downloadProgress.setProgress(0);
                        }
                    } else {
                        // With no running task, the downloader's saved progress is read by the id
                        // made from the URL and file path. A nonzero total equal to the saved
                        // bytes counts as finished.
                        int downloadId = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, toFile.getAbsolutePath());
                        long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                        long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                        if (totalBytes > 0 && soFarBytes == totalBytes) {
                            itemView.setOnClickListener(mOnClickListener);
                            downloadProgress.setVisibility(View.GONE);
                            downloadProgressIcon.setVisibility(View.GONE);
                        } else {
                            // A partly downloaded file stays tappable and shows its saved percent,
                            // so a tap can resume it.
                            itemView.setOnClickListener(mOnClickListener);
                            downloadProgressIcon.setVisibility(View.GONE);
                            downloadProgress.setMax(100);
                            if (0 == totalBytes || 0 == soFarBytes) {
                                downloadProgress.setProgress(0);
                            } else {
                                int progress = (int) ((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100);
                                downloadProgress.setProgress(progress);
                            }
                        }
                    }
                }
            }
        }

        private View.OnClickListener mOnClickListener = new OnClickListener() {

            @Override
            public void onSafeClick(View view) {
                // The default background needs neither a network nor a file, so it is saved and
                // announced at once.
                if (chatBackgroundBean.isDefault()) {
                    ChatPreferencesStore.saveChatBackgroundComm(getLoginAccount(), chatBackgroundBean, false);
                    EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent());
                    mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                } else {
                    // When offline the tap returns before saving, so the stored choice stays as it
                    // was.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                        return;
                     }
                    // The choice is saved before any download starts. If that download then fails,
                    // the error callback finds it stored and resets it to the default.
                    ChatPreferencesStore.saveChatBackgroundComm(getLoginAccount(), chatBackgroundBean, false);
                    File toFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), chatBackgroundBean.bigImage);
                    if (!FileUtils.checkFile(toFile)) {
                        // The tag is what lets the adapter's download callbacks act on this task.
                        DownloadController.getInstance().download(chatBackgroundBean.bigImage, toFile, new CommonChatBackgroundDownloadEvent(chatBackgroundBean));
                        mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                    } else {
                        BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(chatBackgroundBean.bigImage);
                        // A tap during a running download only updates the saved choice; the
                        // running task goes on.
                        if (task != null) {
                            //do nothing
                        } else {
                            int downloadId = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, toFile.getAbsolutePath());
                            long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                            long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                            // The change event is posted only when the file is complete; after a
                            // new download, no event is posted from here.
                            if (totalBytes > 0 && soFarBytes == totalBytes) {
                                EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent());
                                mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                            } else {
                                DownloadController.getInstance().download(chatBackgroundBean.bigImage, toFile, new CommonChatBackgroundDownloadEvent(chatBackgroundBean));
                                mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        };

    }

    /**
     * Plain holder for the shared mLoadMoreView footer. It has no binding, because the paging
     * callbacks update that view directly.
     */
    private class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(View itemView) {
            super(itemView);
        }

    }

}
