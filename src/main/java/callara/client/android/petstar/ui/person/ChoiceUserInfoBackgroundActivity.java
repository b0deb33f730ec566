/*
 * Shows a three-column grid where the user picks a profile cover, and saves the choice to the
 * login account and the server. The grid has a header row with gallery and camera buttons, then a
 * bundled default cover, then server backgrounds loaded 24 per page, and the shared load-more view
 * as its footer. Choosing a server background records it as mLastChoiceBackground and downloads
 * its big image; the adapter listens to DownloadController and closes the screen when that image
 * finishes downloading. A picked or captured photo goes through crop, then preview, then upload,
 * before it becomes the cover.
 */
package callara.client.android.petstar.ui.person;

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

import de.greenrobot.common.io.FileUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.BackgroundBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UserInfoBackgroundDownloadEvent;
import callara.client.android.library.events.person.CoverUpdateEvent;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.inside.BlackPhotoCropActivity;
import callara.client.android.petstar.ui.message.theme.PreviewUserSpaceBackgroundActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.FrescoUtils;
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
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the paging state, the current cover URL and the load-more view, which the callbacks and
 * inner holders below read and change directly.
 */
public class ChoiceUserInfoBackgroundActivity extends PetstarActivity {
    private LayoutInflater mLayoutInflater;

    private RecyclerView mRecyclerView;
    private BaseAttacher mLoadMoreAttacher;
    private LoadMoreView mLoadMoreView;
    private ChatBackgroundsRecyclerAdapter mChatBackgroundsRecyclerAdapter;
    /**
     * URL of the current cover. It starts as the "cover" extra and is replaced on a grid click or
     * a finished upload. bindData compares it with each bean's bigImage to place the check mark,
     * and completed() finishes the activity when a download's URL equals it.
     */
    private String mLastChoiceBackground;

    /**
     * Set true in onStart and false in onNext or onError, and returned to Mugen so a second
     * load-more is not triggered while a page is in flight.
     */
    private boolean isLoading;

    /**
     * Request codes that onSafeActivityResult uses to tell a preview result from a crop result.
     */
    public static final int REQUEST_CODE_PREVIEW_CAMERA_PICTRUE = 64263;
    public static final int REQUEST_CODE_CROP_IMAGE = 64273;

    /**
     * Written to the saved-instance bundle and read back in onSafeCreate, so it survives
     * recreation of the activity.
     */
    private String mLastCameraPicOutPath;

    /**
     * Master list that the adapter copies from. After any first-page response, index 0 holds the
     * default cover built from the bundled asset, followed by the server entries in page order.
     */
    private final LinkedList<BackgroundBean> mChatBackgroundBeans = new LinkedList<>();

    /**
     * One-based number of the page to request next. initData resets it to 1 and only a successful
     * onNext advances it.
     */
    private long mPageNextNo = 1;

    /**
     * Does nothing for a null activity. The current cover goes in the "cover" extra, which
     * onSafeCreate reads into mLastChoiceBackground.
     */
    public static void launchForResult(Activity activity, String userCover) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ChoiceUserInfoBackgroundActivity.class);
        intent.putExtra("cover", userCover);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // Restores the camera output path only when the activity is being recreated from saved
        // state.
        if (savedInstanceState != null) {
            mLastCameraPicOutPath = savedInstanceState.getString("LastCameraPicOutPath");
        }

        setContentView(R.layout.activity_choice_chat_background);

        initTitleBar();

        mLayoutInflater = LayoutInflater.from(this);

        // Stays hidden until a page after the first starts loading. The same instance becomes the
        // grid footer in onCreateFooterViewHolder.
        mLoadMoreView = new LoadMoreView(ChoiceUserInfoBackgroundActivity.this.getActivity());
        mLoadMoreView.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) findViewById(R.id.background_grid_recycler_view);
        int space = getResources().getDimensionPixelSize(R.dimen.margin_10);
        // The decoration and the layout manager both use 3 columns, with margin_10 spacing between
        // cells.
        mRecyclerView.addItemDecoration(new GridItemDecorationWidthHead(space, 3, true));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mChatBackgroundsRecyclerAdapter = new ChatBackgroundsRecyclerAdapter();
        // Gives the span lookup both the adapter and the layout manager, so it can tell header and
        // footer positions apart from background cells.
        gridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup(mChatBackgroundsRecyclerAdapter, gridLayoutManager));

        // Mugen calls loadMoreData when the user scrolls near the end of the grid, but skips the
        // call while isLoading reports true.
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
        // The load-more offset is 22 on Wi-Fi and 13 otherwise, so a load starts at a different
        // point depending on the connection.
        mLoadMoreAttacher.setLoadMoreOffset(NetworkUtils.isWifiConnected(ChoiceUserInfoBackgroundActivity.this.getContext()) ? 22 : 13);

        mLastChoiceBackground = getIntent().getStringExtra("cover");
        // The header and footer are placeholder objects, and the binders never read them. The data
        // list is still empty at this point; setData runs before setAdapter, so its notify call is
        // skipped here.
        mChatBackgroundsRecyclerAdapter.setHeader(new Object());
        mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
        mChatBackgroundsRecyclerAdapter.setFooter(new Object());
        mRecyclerView.setAdapter(mChatBackgroundsRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The adapter gets download callbacks only after creation, and finish() or destroy removes it.
        DownloadController.getInstance().addListener(mChatBackgroundsRecyclerAdapter);
        initData();
    }

    @Override
    public void finish() {
        // Unregisters the adapter as soon as finish starts, so download callbacks that arrive
        // after that do not update the grid or call finish again.
        super.finish();
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
    }

    @Override
    protected void onSafeDestroy() {
        // Unregisters again for the case where the activity is destroyed without going through
        // finish.
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
        super.onSafeDestroy();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_340));
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Restarts paging from page 1. This is the only path that allows a cached response.
     */
    public void initData() {
        mPageNextNo = 1;
        loadData(true);
    }

    /**
     * Requests the page in mPageNextNo from the network only. mPageNextNo was already advanced by
     * the last successful onNext.
     */
    private void loadMoreData() {
        loadData(false);
    }

    /**
     * Requests page mPageNextNo with 24 entries per page, and registers the controller with the
     * activity. Both cache and network callbacks rebuild the master list when the page number is
     * 1, so a network response replaces whatever the cache showed first.
     */
    private void loadData(boolean fromCache) {
        registController(UserController.getInstance().userBackgroundList(getLoginAccount(), (int) mPageNextNo, 24, fromCache, new Listener<GetChatBackGroundListBean>() {
            @Override
            public void onStart(Controller controller) {
                isLoading = true;
                // The footer spinner text appears only for pages after the first; the initial load
                // keeps the footer hidden.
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
            public void onCacheComplete(Controller controller, GetChatBackGroundListBean bean) {
                // Cache path: on page 1 it rebuilds the list with the default entry first. It
                // pushes to the adapter only when the cache held backgrounds, and it leaves paging
                // and isLoading untouched.
                if (mPageNextNo <= 1) {
                    mChatBackgroundBeans.clear();
                    mChatBackgroundBeans.add(BackgroundBean.makeDefault(FrescoUtils.getUriFromAsset(ChoiceUserInfoBackgroundActivity.this.getContext(), "user_cover_default.webp").toString()));
                }
                if (bean.backgrounds != null && !bean.backgrounds.isEmpty()) {
                    mChatBackgroundBeans.addAll(bean.backgrounds);
                    mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
                }
            }

            @Override
            public void onNext(Controller controller, GetChatBackGroundListBean bean) {
                // Network path: it rebuilds page 1 the same way, then always pushes the list, so
                // the default entry appears even when the server returns no backgrounds.
                if (mPageNextNo <= 1) {
                    mChatBackgroundBeans.clear();
                    mChatBackgroundBeans.add(BackgroundBean.makeDefault(FrescoUtils.getUriFromAsset(ChoiceUserInfoBackgroundActivity.this.getContext(), "user_cover_default.webp").toString()));
                }
                if (bean.backgrounds != null && !bean.backgrounds.isEmpty()) {
                    mChatBackgroundBeans.addAll(bean.backgrounds);
                }

                mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);

                if (bean.backgrounds != null && !bean.backgrounds.isEmpty()) {

                    // The default entry is left out of this size, so with a count of 24 and 24
                    // fetched backgrounds the list holds 25 and load-more turns off.
                    if (mChatBackgroundBeans.size() - 1 >= bean.count) {
                        mLoadMoreAttacher.setLoadMoreEnabled(false);
                    } else {
                        mLoadMoreAttacher.setLoadMoreEnabled(true);
                        mLoadMoreAttacher.start();
                    }
                } else {
                    // An empty or missing page means there is nothing further, so load-more stays
                    // off.
                    mLoadMoreAttacher.setLoadMoreEnabled(false);
                }
                // The footer shows the no-more text after every successful page; onStart switches
                // it back to loading text when the next page begins.
                mLoadMoreView.noMoreText();

                // Advances only on success. A failed request keeps the same page number, so the
                // next load-more asks for that page again.
                mPageNextNo++;
                isLoading = false;
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // Shows the error detail and re-enables load-more without changing mPageNextNo, so
                // the failed page is retried on the next scroll.
                ToastUtils.show(getContext(), e.getDetail());
                mLoadMoreView.noMoreText();

                isLoading = false;
                mLoadMoreAttacher.setLoadMoreEnabled(true);
            }
        }));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the camera output path under the same key that onSafeCreate reads on recreation.
        outState.putString("LastCameraPicOutPath", mLastCameraPicOutPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);

        // A preview result carries a "file" path extra, which is uploaded as the new cover. A
        // missing extra, an empty path or a non-OK result does nothing.
        if (requestCode == REQUEST_CODE_PREVIEW_CAMERA_PICTRUE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String file = data.getStringExtra("file");
                if (!TextUtils.isEmpty(file)) {
                    onChoiceChatBackground(Uri.fromFile(new File(file)));
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri image = data.getData();
                if (image != null) {
                    PreviewUserSpaceBackgroundActivity.launchForResult(getActivity(), image.getPath(), REQUEST_CODE_PREVIEW_CAMERA_PICTRUE);
                }
            }
        }
    }

    /**
     * Every image delivered through the picker module is cropped first; it never goes straight to
     * upload.
     */
    @Override
    public void onPickerImage(Uri imageUri) {
        BlackPhotoCropActivity.launchForResult(getActivity(), imageUri, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Uploads the local photo through UploadController. A null URI does nothing. A blocking
     * progress dialog stays up until the upload succeeds or fails.
     */
    protected void onChoiceChatBackground(final Uri photoUri) {
        if (photoUri != null) {
            registController(UploadController.getInstance().uploadFile(getLoginAccount(), 1, 0, photoUri.getPath(), new Listener<UploadFileResultBean>() {
                @Override
                public void onStart(Controller controller) {
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_505), false);
                }

                @Override
                public void onNext(Controller controller, UploadFileResultBean uploadFileResultBean) {
                    // Copies the photo into the file DownloadController derives for this photo
                    // URI. An IOException is only printed, and the cover update below still goes
                    // ahead.
                    try {
                        File saveFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), photoUri.toString());
                        if (saveFile != null) {
                            FileUtils.copyFile(new File(photoUri.getPath()), saveFile);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Stores the uploaded URL as the cover on the login account, posts a
                    // CoverUpdateEvent, and sends backgroundUpdate with -1 in place of a list
                    // entry's id, in that order, before closing the screen.
                    mLastChoiceBackground = uploadFileResultBean.url;
                    Account account = getLoginAccount();
                    account.setCover(mLastChoiceBackground);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new CoverUpdateEvent(mLastChoiceBackground));

                    registController(UserController.getInstance().backgroundUpdate(getLoginAccount(), -1, uploadFileResultBean.url, null));

                    getDialogModule().dismissDialog();
                    finish();
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    // On failure the dialog is dismissed and the activity stays open, so the user
                    // can choose again.
                    ToastUtils.show(ChoiceUserInfoBackgroundActivity.this, e.getDetail());
                    getDialogModule().dismissDialog();
                }
            }));
        }
    }

    /**
     * Wraps the single shared mLoadMoreView, so the grid can hold only one footer row.
     */
    private class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header row with the gallery and camera buttons. Both buttons use not-fast-click listeners,
     * which are attached again on each bind.
     */
    private class HeadViewHolder extends RecyclerView.ViewHolder {

        public View choiceFromPicture;
        public View choiceFromCamera;

        public HeadViewHolder(View itemView) {
            super(itemView);
            choiceFromPicture = itemView.findViewById(R.id.pictures);
            choiceFromCamera = itemView.findViewById(R.id.camera);
        }

        public void bindData() {
            choiceFromPicture.setOnClickListener(mOnPicturesClickListener);
            choiceFromCamera.setOnClickListener(mOnCameraClickListener);
        }

        private OnNotFastClickListener mOnPicturesClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                getPickerModule().launchPickerForResult();
            }
        };

        private OnNotFastClickListener mOnCameraClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                getPickerModule().launchSystemCameraToPictureForResult();
            }
        };
    }

    /**
     * One grid cell. It keeps the bound bean so the click listener knows which background was
     * tapped.
     */
    private class ChatBackgroundViewHolder extends RecyclerView.ViewHolder {
        public FrescoImageView icon;
        public ImageView choiceFlag;
        public ImageView downloadProgressIcon;
        public ProgressBar downloadProgress;

        public BackgroundBean chatBackgroundBean;

        public ChatBackgroundViewHolder(View itemView) {
            super(itemView);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            choiceFlag = (ImageView) itemView.findViewById(R.id.choice_flag);
            downloadProgressIcon = (ImageView) itemView.findViewById(R.id.download_progress_flag);
            downloadProgress = (ProgressBar) itemView.findViewById(R.id.download_progress);
        }

        /**
         * The default entry's icon is already an asset URI and is used as it is. Server entries
         * are shown through the 160 WebP URL that ImageDisplayer derives from the icon.
         */
        public void bindData(BackgroundBean bean) {
            chatBackgroundBean = bean;
            if (bean.isDefault()) {
                icon.setImageURI(UriUtils.parseUri(bean.icon));
            } else {
                icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(bean.icon)));
            }

            // The default entry is checked when no cover is recorded. Otherwise only the entry
            // whose bigImage equals mLastChoiceBackground is checked. A stored cover that matches
            // no bigImage leaves every cell unchecked.
            if (TextUtils.isEmpty(mLastChoiceBackground) && bean.isDefault()) {
                choiceFlag.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(mLastChoiceBackground) && mLastChoiceBackground.equals(bean.bigImage)) {
                    choiceFlag.setVisibility(View.VISIBLE);
                } else {
                    choiceFlag.setVisibility(View.GONE);
                }
            }

            // Picks one of four states from the local file and the download status: the default
            // entry has no progress; a file that fails checkFile shows an empty bar with max 0
            // plus the download icon; a running task shows live progress and the cell takes no
            // clicks; otherwise the stored byte counts decide between finished and partial.
            if (bean.isDefault()) {
                itemView.setOnClickListener(mOnClickListener);
                downloadProgress.setVisibility(View.GONE);
                downloadProgressIcon.setVisibility(View.GONE);
            } else {

                File saveFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), bean.bigImage);

                if (!callara.client.android.utils.java.FileUtils.checkFile(saveFile)) {
                    itemView.setOnClickListener(mOnClickListener);
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadProgressIcon.setVisibility(View.VISIBLE);

                    downloadProgress.setMax(0);
                    downloadProgress.setProgress(0);
                } else {

                    BaseDownloadTask baseDownloadTask = DownloadController.getInstance().getRunningDownloadTask(bean.bigImage);
                    if (baseDownloadTask != null) {
                        itemView.setOnClickListener(null);
                        downloadProgressIcon.setVisibility(View.GONE);
                        downloadProgress.setVisibility(View.VISIBLE);
                        downloadProgress.setMax(100);

                        int totalBytes = baseDownloadTask.getSmallFileTotalBytes();
                        int soFarBytes = baseDownloadTask.getSmallFileSoFarBytes();
                        if (totalBytes == 0 || soFarBytes == 0) {
                            downloadProgress.setProgress(0);
                        } else {
                            // Percent from the task's byte counts; for example, 512 of 2048 bytes
                            // gives 0.25 × 100 = 25. A zero count on either side shows 0 and so
                            // avoids dividing by zero.
                            int progress = (int) ((float) soFarBytes / Float.valueOf(totalBytes) * 100);
                            downloadProgress.setProgress(progress);
                        }

                    } else {

                        // With no running task, the progress FileDownloader stored under the id
                        // made from the URL and the save path decides the state. A total above
                        // zero that equals the bytes so far counts as finished.
                        int downloadId = FileDownloadUtils.generateId(bean.bigImage, saveFile.getAbsolutePath());
                        long soFar = FileDownloader.getImpl().getSoFar(downloadId);
                        long total = FileDownloader.getImpl().getTotal(downloadId);

                        if (total > 0 && soFar == total) {
                            itemView.setOnClickListener(mOnClickListener);
                            downloadProgress.setVisibility(View.GONE);
                            downloadProgressIcon.setVisibility(View.GONE);
                        } else {
                            itemView.setOnClickListener(mOnClickListener);
                            downloadProgressIcon.setVisibility(View.VISIBLE);
                            downloadProgress.setVisibility(View.VISIBLE);
                            downloadProgress.setMax(100);
                            if (0 == total || 0 == soFar) {
                                downloadProgress.setProgress(0);
                            } else {
                                int progress = (int) ((float) soFar / Float.valueOf(total) * 100);
                                downloadProgress.setProgress(progress);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Tapping the default entry applies it at once: it sets the account cover, posts a
         * CoverUpdateEvent, sends backgroundUpdate and closes. There is no download in this case.
         */
        private View.OnClickListener mOnClickListener = new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (chatBackgroundBean.isDefault()) {
                    Account account = getLoginAccount();
                    account.setCover(chatBackgroundBean.bigImage);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new CoverUpdateEvent(chatBackgroundBean.bigImage));

                    registController(UserController.getInstance().backgroundUpdate(getLoginAccount(), chatBackgroundBean.id, chatBackgroundBean.bigImage, null));
                    finish();
                } else {
                    // For server entries, without a network connection it shows a toast and
                    // changes nothing.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                        return;
                    }
                    // The account cover and the server update are set before any download begins.
                    // The CoverUpdateEvent is posted here only when the image is already fully
                    // downloaded; otherwise completed() closes the screen once the download for
                    // this URL finishes.
                    mLastChoiceBackground = chatBackgroundBean.bigImage;
                    Account account = getLoginAccount();
                    account.setCover(mLastChoiceBackground);
                    account.updateToLoginAccount();

                    registController(UserController.getInstance().backgroundUpdate(getLoginAccount(), chatBackgroundBean.id, chatBackgroundBean.bigImage, null));

                    File saveFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), chatBackgroundBean.bigImage);
                    // A missing or failed file starts a download and rebinds the grid, so the cell
                    // picks up the running task.
                    if (!callara.client.android.utils.java.FileUtils.checkFile(saveFile)) {
                        DownloadController.getInstance().download(chatBackgroundBean.bigImage, saveFile, new UserInfoBackgroundDownloadEvent(chatBackgroundBean));
                        mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                    } else {
                        // If a task for this URL is already running, nothing more happens here.
                        // Its completion will match the new mLastChoiceBackground.
                        if (DownloadController.getInstance().getRunningDownloadTask(chatBackgroundBean.bigImage) == null) {
                            int downloadId = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, saveFile.getAbsolutePath());
                            long soFar = FileDownloader.getImpl().getSoFar(downloadId);
                            long total = FileDownloader.getImpl().getTotal(downloadId);

                            // A fully stored download posts the event and closes at once. A
                            // partial one is handed to download again.
                            if (total > 0 && soFar == total) {
                                EventBusUtil.getInstance().getCommonEventBus().post(new CoverUpdateEvent(chatBackgroundBean.bigImage));
                                finish();
                            } else {
                                DownloadController.getInstance().download(chatBackgroundBean.bigImage, saveFile, new UserInfoBackgroundDownloadEvent(chatBackgroundBean));
                                mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Grid adapter and download listener in one. Each download callback walks the attached child
     * views, takes the first visible position plus the child index as the item position passed to
     * getItem, and updates only cells whose bigImage equals the task URL.
     */
    private class ChatBackgroundsRecyclerAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Object, BackgroundBean, Object> implements DownloadController.DownloadListener {

        public void setData(List<BackgroundBean> data) {
            // Keeps a shallow copy, so later changes to mChatBackgroundBeans show in the grid only
            // after the next setData.
            setItems(data == null ? null : new LinkedList<BackgroundBean>(data));
            // Notifies only once this adapter is attached. The first call, in onSafeCreate, runs
            // before setAdapter and skips the notify.
            if (mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerViewType) {
            View itemView = mLayoutInflater.inflate(R.layout.choice_user_background_head, parent, false);
            return new HeadViewHolder(itemView);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int itemViewType) {
            View itemView = mLayoutInflater.inflate(R.layout.chat_background_list_item, parent, false);
            ChatBackgroundViewHolder viewHolder = new ChatBackgroundViewHolder(itemView);
            // An aspect ratio of 1 makes every background cell square.
            viewHolder.icon.setAspectRatio(1f);
            return viewHolder;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerViewType) {
            // Gives the shared load-more view full-width layout parameters, because it is added to
            // the grid as a row.
            mLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FootViewHolder(mLoadMoreView);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int positionStart) {
            ((HeadViewHolder) holder).bindData();
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int positionStart) {
            ((ChatBackgroundViewHolder) holder).bindData(getItem(positionStart));
        }

        @Override
        protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int positionStart) {

        }

        /**
         * A queued download resets the matching cell to an empty bar out of 100 and hides the
         * download icon.
         */
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            for (int index = 0 ; index < mRecyclerView.getChildCount() ; index ++) {
                int positionStart = firstVisibleItemPosition + index;

                if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(index)) instanceof ChatBackgroundViewHolder) {
                    BackgroundBean backgroundBean = getItem(positionStart);
                    if (task.getUrl().equals(backgroundBean.bigImage)) {
                        final ChatBackgroundViewHolder holder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(index));
                        holder.downloadProgress.setMax(100);
                        holder.downloadProgress.setProgress(0);
                        holder.downloadProgress.setVisibility(View.VISIBLE);
                        holder.downloadProgressIcon.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void warn(BaseDownloadTask task) {

        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        /**
         * Uses the same percent formula and zero guard as bindData; 300 of 1200 bytes shows 25.
         */
        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            for (int index = 0 ; index < mRecyclerView.getChildCount() ; index ++) {
                int positionStart = firstVisibleItemPosition + index;

                if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(index)) instanceof ChatBackgroundViewHolder) {
                    BackgroundBean backgroundBean = getItem(positionStart);
                    if (task.getUrl().equals(backgroundBean.bigImage)) {
                        final ChatBackgroundViewHolder holder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(index));
                        holder.downloadProgress.setMax(100);
                        holder.downloadProgressIcon.setVisibility(View.GONE);
                        if (totalBytes == 0 || soFarBytes == 0) {
                            holder.downloadProgress.setProgress(0);
                        } else {
                            int progress = (int) ((float) soFarBytes / Float.valueOf(totalBytes) * 100);
                            holder.downloadProgress.setProgress(progress);
                        }
                    }
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        @Override
        public void retry(final BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

        }

        /**
         * Hides both progress views on the matching cell. If the URL is the chosen cover and the
         * activity is not destroyed, it closes the screen. This is the close that the click
         * handler defers while a download is running.
         */
        @Override
        public void completed(BaseDownloadTask task) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            for (int index = 0 ; index < mRecyclerView.getChildCount() ; index ++) {
                int positionStart = firstVisibleItemPosition + index;

                if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(index)) instanceof ChatBackgroundViewHolder) {
                    BackgroundBean backgroundBean = getItem(positionStart);
                    if (task.getUrl().equals(backgroundBean.bigImage)) {
                        final ChatBackgroundViewHolder holder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(index));
                        holder.downloadProgress.setVisibility(View.GONE);
                        holder.downloadProgressIcon.setVisibility(View.GONE);

                        if (!TextUtils.isEmpty(mLastChoiceBackground) && mLastChoiceBackground.equals(task.getUrl())) {
                            if (!isDestroyedActivity()) {
                                ChoiceUserInfoBackgroundActivity.this.finish();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Puts the cell back in the empty-bar, icon-visible state that bindData uses for a missing
         * file, so tapping it starts the download again.
         */
        @Override
        public void error(BaseDownloadTask task, Throwable ex) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            for (int index = 0 ; index < mRecyclerView.getChildCount() ; index ++) {
                int positionStart = firstVisibleItemPosition + index;

                if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(index)) instanceof ChatBackgroundViewHolder) {
                    BackgroundBean backgroundBean = getItem(positionStart);
                    if (task.getUrl().equals(backgroundBean.bigImage)) {
                        final ChatBackgroundViewHolder holder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(index));
                        holder.downloadProgress.setMax(0);
                        holder.downloadProgress.setProgress(0);
                        holder.downloadProgress.setVisibility(View.VISIBLE);
                        holder.downloadProgressIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
