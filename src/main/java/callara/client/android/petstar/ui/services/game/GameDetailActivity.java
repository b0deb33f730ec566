/*
 * Shows one game's details, picked by a long id from the launching intent, and keeps a download
 * button in step with a shared DownloadController. getGameDetail fills mGameDetailBean, from cache
 * first and then from the network. bindView paints the views and calls initDownloadView, which
 * picks the button label from the bean's status. Taps go through onClickDownloadBtn, which opens,
 * launches, resumes, pauses, installs or starts a download depending on status. Download
 * callbacks, filtered by URL, write status and downloadProgress back into the same bean, so that
 * bean is the state both sides read.
 */
package callara.client.android.petstar.ui.services.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.GameBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.GameDownloadEvent;
import callara.client.android.library.http.bean.GameDetailBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.APKUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.List;

/**
 * The activity is itself the download listener, and a callback may bring a task for any URL. So
 * each non-empty callback first compares task.getUrl() with the current game's downloadUrl and
 * ignores tasks that do not match.
 */
public class GameDetailActivity extends PetstarActivity implements DownloadController.DownloadListener {

    private TextView mNameView;
    private TextView mSizeView;
    private FrescoImageView mBannerView;
    private FrescoImageView mIcon;
    private TextView mIntroduceView;
    private TextView mSummaryView;
    private TextView mDownloadView;
    private RecyclerView mImagesRecyclerView;

    /**
     * Pixel size of each preview image. It is computed once in onSafeCreate and used both for the
     * recycler's height and for every item's layout params.
     */
    private int mImageWidth;
    private int mImageHeight;

    private LoadingView mLoadingView;
    /**
     * Handle of the last detail request, kept so that a retry or onSafeRelease can cancel it.
     */
    private Controller mLastGameDetailController;
    private ImagesRecyclerAdapter mImagesRecyclerAdapter;
    private long mGameId;
    /**
     * Stays null until the first cache or network result arrives. Its status and downloadProgress
     * are also rewritten by the download callbacks, so it holds the live button state.
     */
    private GameDetailBean mGameDetailBean;
    private ProgressBar mProgressBar;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Passes the id as the "gameId" extra; a null caller starts nothing.
     */
    public static void launch(Activity from, long id) {
        if(from != null){
            from.startActivity(new Intent(from, GameDetailActivity.class).putExtra("gameId", id));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // -1 is the fallback when the extra is missing. Any negative id closes the screen before
        // the layout is inflated, while 0 and above are accepted.
        mGameId = getIntent().getLongExtra("gameId",-1);
        if (mGameId < 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_game_detail);
        // Two fifths of the screen width after subtracting 22dp. For example, a 1080px screen at
        // density 3 gives (1080 - 66) * 2 / 5 = 405px with integer division.
        mImageWidth = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 22)) * 2 / 5;
        // A 9:16 portrait box, so a 405px width gives 405 * 16 / 9 = 720px height.
        mImageHeight = mImageWidth * 16 / 9;
        // These run after setContentView because each looks up views in the inflated layout.
        // initPreviewRecycleView also needs mImageHeight, which is set just above.
        initTitleBar();
        initViews();
        initPreviewRecycleView();
    }

    private void initViews() {
        mBannerView = (FrescoImageView) findViewById(R.id.banner);
        mBannerView.setAspectRatio(1.94f);
        mIcon = (FrescoImageView) findViewById(R.id.icon);
        mNameView = (TextView) findViewById(R.id.name);
        mSizeView = (TextView) findViewById(R.id.size);
        mIntroduceView = (TextView) findViewById(R.id.introduce);
        mSummaryView = (TextView) findViewById(R.id.summary);
        TextView desc = (TextView) findViewById(R.id.description);
        mDownloadView = (TextView) findViewById(R.id.download_button);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
        // Wraps the layout's own text in u tags so it renders underlined; tapping it opens the
        // game protocol page with an empty title argument.
        desc.setText(Html.fromHtml("<u>" + desc.getText().toString() + "</u>"));
        desc.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getGameDetProtocolUrl(), "");
            }
        });
        TextView titleBarRightBg = (TextView) findViewById(R.id.titleBar_right_bg);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleBarRightBg.getLayoutParams();
        // The share button's top margin is 36dp when Helper.isFullScreen() is true and 11dp
        // otherwise.
        if (Helper.isFullScreen()) {
            layoutParams.topMargin = ScreenUtils.dp2px(getContext(), 36);
        } else {
            layoutParams.topMargin = ScreenUtils.dp2px(getContext(), 11);
        }
        titleBarRightBg.setLayoutParams(layoutParams);
        titleBarRightBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                // share returns early on a null bean, so a tap before the detail loads only logs
                // the event.
                UmengStatistics.addStatisticEvent(32012018);
                share(mGameDetailBean);
            }
        });
    }

    private void initPreviewRecycleView() {
        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imgs_recycler_view);
        // The row height equals one image height, so the horizontal list is exactly as tall as its
        // items.
        mImagesRecyclerView.getLayoutParams().height = mImageHeight;
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.HORIZONTAL, R.drawable.item_decoration_h_5));
        mImagesRecyclerView.setItemAnimator(null);
        // Starts with no data; bindView supplies the image list once a detail result arrives.
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(null);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Paired with removeListener in onSafeRelease; keep the two matched so callbacks are only
        // registered for this screen's live span.
        DownloadController.getInstance().addListener(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Fetches only while nothing is loaded, so later data checks after a successful load do
        // not start another request.
        if (mGameDetailBean == null) {
            getGameDetail();
        }
    }

    /**
     * Can run twice per load, once for a cached result and once for the network result. Each run
     * rewrites every view from the current bean instead of adding to it.
     */
    private void bindView() {
        if (mGameDetailBean == null) {
            return;
        }
        mBannerView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(mGameDetailBean.banner)));
        mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mGameDetailBean.icon)));
        mNameView.setText(mGameDetailBean.name);
        mIntroduceView.setText(mGameDetailBean.introduce);
        mSummaryView.setText(mGameDetailBean.content);
        // Size is shown only when isFindGame() is true, as the raw size value with "M" appended.
        if (mGameDetailBean.isFindGame()) {
            mSizeView.setVisibility(View.VISIBLE);
            mSizeView.setText(mGameDetailBean.size + "M");
        } else {
            mSizeView.setVisibility(View.GONE);
        }
        // A null or empty image list hides the whole row rather than leaving an empty strip.
        if (mGameDetailBean.imageUrls != null && !mGameDetailBean.imageUrls.isEmpty()) {
            mImagesRecyclerView.setVisibility(View.VISIBLE);
            mImagesRecyclerAdapter.setData(mGameDetailBean.imageUrls);
        } else {
            mImagesRecyclerView.setVisibility(View.GONE);
        }

        // The click handler is attached only after data exists, and the null check still guards
        // the tap path.
        mDownloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (mGameDetailBean == null) {
                    return;
                }
                onClickDownloadBtn();
            }
        });
        initDownloadView();
    }

    /**
     * Maps status to the button. 4 and 5 share one label, 2 shows the resume label, 3 shows
     * install, and 1 shows the stored percent with the bar visible. Any other value shows the
     * default label. These branches must stay in step with onClickDownloadBtn and with the
     * callbacks that write status.
     */
    private void initDownloadView() {
        /**
         * status 1 下载中，2 已暂停，3 下载完成，4 已安装
         */
        if (mGameDetailBean.status == 5 || mGameDetailBean.status == 4) {
            hideProgressShowText(getString(R.string.game_come_in));
        } else if (mGameDetailBean.status == 2) {
            hideProgressShowText(getString(R.string.go_on));
        } else if (mGameDetailBean.status == 3) {
            hideProgressShowText(getString(R.string.install));
        } else if (mGameDetailBean.status == 1) {
            setDownloadProgress(mGameDetailBean.downloadProgress);
        } else {
            hideProgressShowText(getString(R.string.pet_text_494));
        }
    }

    private void onClickDownloadBtn() {
        // Status picks the action, matching the labels in initDownloadView. 5 opens the game's url
        // in a web view, 2 resumes, 1 pauses, 3 installs the finished file, and any other value
        // starts a new download.
        if (mGameDetailBean.status == 4) { //安装了直接打开
            APKUtils.openApp(getContext(), mGameDetailBean.packageName);
        } else if(mGameDetailBean.status==5) {
            // The second argument separates this web launch (2) from the fresh-download path below
            // (1).
            UmengStatistics.addStatisticEvent(3050001, 2L);
            PublicWebViewActivity.launchGame(getActivity(),mGameDetailBean.url,mGameDetailBean.icon,
                    mGameDetailBean.name,mGameDetailBean.introduce);
        } else if (mGameDetailBean.status == 2) {
            downloadUpdateUi();
        } else if (mGameDetailBean.status == 1) {
            // Pausing does not change status here. The paused callback later sets status 2 and the
            // resume label.
            stopDownload();
        } else if (mGameDetailBean.status == 3) {
            // Looks up the finished file by download URL through the logged-in account's store
            // manager, then hands it to the installer.
            File file = getLoginAccount().getGameStoreManager().getLocalApkFile(mGameDetailBean.downloadUrl);
            APKUtils.installApk(file, getApplicationContext());
        } else {
            //现在开始下载
            UmengStatistics.addStatisticEvent(3050001, 1L);
            downloadUpdateUi();
        }
    }

    private void stopDownload() {
        // Nothing can be paused without a download URL.
        if (mGameDetailBean == null || StringUtils.isEmpty(mGameDetailBean.downloadUrl)) {
            return;
        }
        BaseDownloadTask baseDownloadTask = DownloadController.getInstance().getRunningDownloadTask(mGameDetailBean.downloadUrl);
        // Only a task that is currently running is paused; a missing or idle task is left alone.
        if (baseDownloadTask != null && baseDownloadTask.isRunning()) {
            baseDownloadTask.pause();
        }
    }

    private void downloadUpdateUi() {
        // Without a bean or a download URL there is nothing to fetch, so the tap does nothing.
        if (mGameDetailBean == null || StringUtils.isEmpty(mGameDetailBean.downloadUrl)) {
            return;
        }
        BaseDownloadTask baseDownloadTask = DownloadController.getInstance().getRunningDownloadTask(mGameDetailBean.downloadUrl);
        if (baseDownloadTask != null) {
            // An existing task that is in use but not running, such as a paused one, is reused and
            // started again. If it is already running, this tap changes nothing.
            if (baseDownloadTask.isUsing() && !baseDownloadTask.isRunning()) {
                baseDownloadTask.reuse();
                baseDownloadTask.start();
            }
        } else {
            // 1 获取本地路径
            final File file = getLoginAccount().getGameStoreManager().getTempDownloadFile(mGameDetailBean.downloadUrl);
            // With no temp file path the download is not started and the button keeps its current
            // label.
            if (file == null) {
                return;
            }
            // When nothing has been downloaded yet, the bar appears at 0% at once instead of
            // waiting for the first callback.
            if (mGameDetailBean.downloadProgress == 0) {
                mGameDetailBean.downloadProgress = 0;
                setDownloadProgress(mGameDetailBean.downloadProgress);
            }
            // 2创建一个GameBean
            GameBean gameBean = new GameBean();
            // The event carries only the URL, id and package name copied from the detail bean; the
            // download is written to the temp file found above.
            gameBean.downloadUrl = mGameDetailBean.downloadUrl;
            gameBean.id = mGameDetailBean.id;
            gameBean.packageName = mGameDetailBean.packageName;
            // 3开始下载
            DownloadController.getInstance().download(mGameDetailBean.downloadUrl, file.getAbsoluteFile(), new GameDownloadEvent(gameBean));
        }
    }

    private void getGameDetail() {
        // Cancels the previous request before starting a new one, which matters when the retry
        // button calls this method again.
        cancelController(mLastGameDetailController);
        // The listener can receive a cached result and then a network result; onNext replaces
        // whatever the cache supplied and hides the loading view.
        mLastGameDetailController = ServicesController.getInstance().getGameDetail(getLoginAccount(), true, mGameId, new Listener<GameDetailBean>() {
            @Override
            public void onCacheComplete(Controller controller, GameDetailBean gameDetailBean) {
                super.onCacheComplete(controller, gameDetailBean);
                mGameDetailBean = gameDetailBean;
                bindView();
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // With no cached data there is nothing to show, so the loading view covers the
                // screen in its loading state.
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setLoading(true);
            }

            @Override
            public void onNext(Controller controller, GameDetailBean gameDetailBean) {
                super.onNext(controller, gameDetailBean);
                mGameDetailBean = gameDetailBean;
                mLoadingView.setVisibility(View.GONE);
                bindView();
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                super.onError(controller, exception);
                // With no data at all, the failure view offers a retry that reruns this method.
                // With data already shown, the screen stays as it is and only a toast reports the
                // error detail.
                if (mGameDetailBean == null) {
                    mLoadingView.setLoadFailVisible(true);
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            getGameDetail();
                        }
                    });
                } else {
                    mLoadingView.setVisibility(View.GONE);
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        });
        registController(mLastGameDetailController);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftView(R.drawable.icon_back_game_detail);
        // Only the back icon is shown; the share action lives on titleBarRightBg, set up in
        // initViews.
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Undoes what getGameDetail and onSafePostCreate set up: it cancels the pending request,
        // unregisters from download callbacks and releases the share panel if one was built.
        cancelController(mLastGameDetailController);
        DownloadController.getInstance().removeListener(this);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mImagesRecyclerAdapter);
    }

    /**
     * Horizontal preview list of image URLs; every item is sized to mImageWidth by mImageHeight.
     */
    private class ImagesRecyclerAdapter extends CommonRcvAdapter<String> {

        protected ImagesRecyclerAdapter(List<String> data) {
            super(data);
        }

        @Override
        public AdapterItem<String> onCreateItem(int viewType) {
            return new AdapterItem<String>() {
                private FrescoImageView img;

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView) root.findViewById(R.id.img);
                    // Setting RelativeLayout params here is what makes the cast in onUpdateViews
                    // hold.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageWidth, mImageHeight));
                }

                @Override
                public void onUpdateViews(String bean, int position) {
                    super.onUpdateViews(bean, position);
                    // Margins are reset on every bind because item views are recycled. The first
                    // item gets 12dp on the left, the last gets 8dp on the right, and the rest get
                    // none. With a single image, position 0 matches first, so it gets only the
                    // left margin.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    if (position == 0) {
                        layoutParams.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        layoutParams.rightMargin = 0;
                    } else if (position == getItemCount() - 1) {
                        layoutParams.leftMargin = 0;
                        layoutParams.rightMargin = ScreenUtils.dp2px(getContext(), 8);
                    } else {
                        layoutParams.leftMargin = 0;
                        layoutParams.rightMargin = 0;
                    }
                    img.setLayoutParams(layoutParams);
                    img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(bean)));
                }

                @Override
                public void onClickItem(String bean, int position) {
                    // Opens the full viewer with every image, starting at the tapped index.
                    ShowImagesActivity.launchToPosition(getActivity(), getImages(), position);
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.game_detail_image_item;
                }

                // Passes every stored URL through getWebPPicUrl, the same form the thumbnails
                // load. The array keeps list order, so the tapped position points at the same
                // image in the viewer.
                private String[] getImages() {
                    List<String> list = mImagesRecyclerAdapter.getData();
                    String[] result = new String[list.size()];
                    String bean;
                    for (int i = 0; i < result.length; i++) {
                        bean = list.get(i);
                        result[i] = ImageDisplayer.getWebPPicUrl(bean);
                    }
                    return result;
                }

                @Override
                public void onLongClickItem(String bean, int position) {

                }
            };
        }
    }


    /**
     * Shows the bar and puts the percent in the button text; callers pass values from 0 to 100.
     */
    private void setDownloadProgress(int progress) {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(progress);
        mDownloadView.setText(progress + "%");
    }

    private void hideProgressShowText(String text) {
        mProgressBar.setVisibility(View.GONE);
        mDownloadView.setText(text);
    }

    @Override
    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        LogUtils.e("pending : " + soFarBytes + " totalBytes :　" + totalBytes);
        if (task == null || mGameDetailBean == null || !task.getUrl().equals(mGameDetailBean.downloadUrl)) {
            return;
        }
        int progress;
        // A zero total would divide by zero, so progress shows 0. Otherwise, for example, 512 of
        // 2048 bytes gives 512f / 2048 * 100 = 25.
        if (totalBytes == 0) {
            progress = 0;
        } else {
            progress = (int) ((float) soFarBytes / totalBytes * 100);
        }
        setDownloadProgress(progress);
        // Writing status 1 and the percent back makes the next bind show the bar and the next tap
        // pause the download.
        mGameDetailBean.status = 1;
        mGameDetailBean.downloadProgress = progress;
    }

    @Override
    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        LogUtils.e("connected : " + soFarBytes + " totalBytes :　" + totalBytes);
        if (task == null || mGameDetailBean == null || !task.getUrl().equals(mGameDetailBean.downloadUrl)) {
            return;
        }
        int progress;
        // Same percent rule as in pending, applied once the connection is made.
        if (totalBytes == 0) {
            progress = 0;
        } else {
            progress = (int) ((float) soFarBytes / totalBytes * 100);
        }
        setDownloadProgress(progress);
        mGameDetailBean.status = 1;
        mGameDetailBean.downloadProgress = progress;
    }

    @Override
    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        if (task == null || mGameDetailBean == null || !task.getUrl().equals(mGameDetailBean.downloadUrl)) {
            return;
        }
        int progress;
        // Same percent rule, applied on each progress update for the matching task.
        if (totalBytes == 0) {
            progress = 0;
        } else {
            progress = (int) ((float) soFarBytes / totalBytes * 100);
        }
        setDownloadProgress(progress);
        mGameDetailBean.status = 1;
        mGameDetailBean.downloadProgress = progress;
    }

    @Override
    public void blockComplete(BaseDownloadTask task) {
    }

    @Override
    public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
    }

    @Override
    public void completed(BaseDownloadTask task) {
        // Completion can arrive after the screen is destroyed, so it returns before touching any
        // views.
        if(isDestroyedActivity()){
            return;
        }
        if (task == null || mGameDetailBean == null || StringUtils.isEmpty(task.getUrl()) || !task.getUrl().equals(mGameDetailBean.downloadUrl)) {
            return;
        }
        // Status 3 makes the next tap install the file rather than download it again.
        mGameDetailBean.downloadProgress = 100;
        mGameDetailBean.status = 3;
        hideProgressShowText(getString(R.string.install));
    }

    @Override
    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        if(isDestroyedActivity()){
            return;
        }
        if (task == null || mGameDetailBean == null || StringUtils.isEmpty(task.getUrl()) || !task.getUrl().equals(mGameDetailBean.downloadUrl)) {
            return;
        }
        // Status 2 makes the next tap resume through downloadUpdateUi.
        mGameDetailBean.status = 2;
        hideProgressShowText(getString(R.string.go_on));
    }

    @Override
    public void error(BaseDownloadTask task, Throwable e) {
        if (task == null || mGameDetailBean == null || StringUtils.isEmpty(task.getUrl()) || !task.getUrl().equals(mGameDetailBean.downloadUrl)) {
            return;
        }
        // An error shows a network toast and then leaves the bean like a pause, so the user can
        // tap to resume.
        ToastUtils.show(this,getString(R.string.game_net_work_bad));
        mGameDetailBean.status = 2;
        hideProgressShowText(getString(R.string.go_on));
    }

    @Override
    public void warn(BaseDownloadTask task) {
    }

    private void share(GameDetailBean gameDetailbean) {
        if (gameDetailbean == null) {
            return;
        }
        String title = gameDetailbean.name;
        String content = gameDetailbean.introduce;
        String imageUrl = "";
        // imageUrl stays empty when the game has no icon.
        if (!StringUtils.isEmpty(gameDetailbean.icon)) {
            imageUrl = gameDetailbean.icon;
        }

        // The builder is created once, and its parameters are rewritten on every share call. Each
        // target gets its own share URL built from the game id and its source constant.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(title + "," + content, WebUrlConfig.getGameShareUrl(gameDetailbean.id, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);

        mThirdShareBuilder.setQQParams(title, content,
                imageUrl, WebUrlConfig.getGameShareUrl(gameDetailbean.id, WebUrlConfig.SHARE_FROM_QQ));

        mThirdShareBuilder.setQzoneParams(title + "," + content, " ",
                imageUrl, WebUrlConfig.getGameShareUrl(gameDetailbean.id, WebUrlConfig.SHARE_FROM_QZONE));

        mThirdShareBuilder.setWechatParams(title, content,
                imageUrl, WebUrlConfig.getGameShareUrl(gameDetailbean.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);

        mThirdShareBuilder.setWechatMomentsParams(title + "," + content, " ",
                imageUrl, WebUrlConfig.getGameShareUrl(gameDetailbean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);

        mThirdShareBuilder.setFacebookParams(title + "," + content, WebUrlConfig.getGameShareUrl(gameDetailbean.id, WebUrlConfig.SHARE_FROM_FACEBOOK),
                imageUrl);

        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(gameDetailbean.id);

        // The panel is built on the first share and reused on later calls; onSafeRelease releases
        // it.
        if (mThirdSharePannel == null) {
            mThirdSharePannel = mThirdShareBuilder.build();
        }
        mThirdSharePannel.show();
    }
}
