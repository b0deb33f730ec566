/*
 * Runs a video editing screen: a preview fragment plays the clip, and filter, sticker and music
 * fragments report choices back through listener callbacks, which the activity forwards to the
 * preview fragment. The tool content sits in a sliding-up panel whose ViewFlipper shows child 0, 1
 * or 2 for filters, stickers or music. Expanding the panel hides the tools bar and pauses
 * playback, and collapsing it shows the bar again. The title bar's right button pauses the
 * preview, renders its model with VideoRender and returns the output as a one-item media list in
 * the result. Events from two event buses, registered after creation and unregistered on release,
 * refresh the red-dot flags on the tools bar.
 */
package callara.client.android.petstar.ui.media.video.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import de.greenrobot.common.io.FileUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.VideoMusicBean;
import callara.client.android.library.bean.VideoStickerBean;
import callara.client.android.library.entity.Media;
import callara.client.android.library.events.message.BgMusicMsgChangeEvent;
import callara.client.android.library.events.message.DynamicStickersRedDotMsgChangeEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.picker.GalleryFragment;
import callara.client.android.petstar.ui.media.video.crop.widget.VideoCropProgressView;
import callara.client.android.petstar.ui.media.video.preview.fragment.VideoFiltersFragment;
import callara.client.android.petstar.ui.media.video.preview.fragment.VideoMusicFragment;
import callara.client.android.petstar.ui.media.video.preview.fragment.VideoPrettifyToolsFragment;
import callara.client.android.petstar.ui.media.video.preview.fragment.VideoPrettyFragment;
import callara.client.android.petstar.ui.media.video.preview.fragment.VideoStickerFragment;
import callara.client.android.petstar.ui.media.video.preview.model.BackgroundMusicModel;
import callara.client.android.petstar.ui.media.video.preview.model.FilterModel;
import callara.client.android.petstar.ui.media.video.preview.model.PreviewVideoModel;
import callara.client.android.petstar.ui.media.video.preview.model.StickerResourceBean;
import callara.client.android.petstar.ui.media.video.preview.render.VideoRender;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.uilibrary.slidinguppanel.SlidingUpPanelLayout;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the four fragment listener interfaces so that each tool fragment calls straight back
 * into this activity, which owns the panel, the flipper and the preview fragment.
 */
public class VideoPrettyActivity extends PetstarActivity implements VideoPrettifyToolsFragment.PrettifyToolsFragmentListener,
        VideoFiltersFragment.FiltersFragmentListener, VideoStickerFragment.StickerFragmentListener,
        VideoMusicFragment.MusicFragmentListener {
    /**
     * Source video path read from the "filePath" extra; onSafeCreate finishes the activity when it
     * is empty, so every later use can expect a non-empty value.
     */
    private String mPath;
    private VideoPrettyFragment mVideoPrettyFragment;
    private VideoPrettifyToolsFragment mVideoPrettifyToolsFragment;
    private VideoFiltersFragment mVideoFiltersFragment;
    private VideoStickerFragment mVideoStickerFragment;
    private VideoMusicFragment mVideoMusicFragment;
    private ViewFlipper mContentViewFlipper;
    /**
     * Render progress overlay; while it is showing, onBackPressed ignores the back key so the
     * render is not left mid-way.
     */
    private VideoCropProgressView mProgressView;
    private SlidingUpPanelLayout mPanelLayout;

    /**
     * Launch type 1 carries an extra "params" bundle; addStatistics reports events only for launch
     * types 1 and 2.
     */
    public static Intent getLaunchIntentToShare(Activity activity, String path, String thumb, Bundle params) {
        return new Intent(activity, VideoPrettyActivity.class).putExtra("launchType", 1).putExtra("filePath", path).putExtra("thumb", thumb).putExtra("params", params);
    }

    /**
     * Launch type 2 has no params bundle, so the two entry points differ only in that bundle and
     * in the type passed to statistics.
     */
    public static Intent getLaunchIntentToPicker(Activity activity, String path, String thumb) {
        return new Intent(activity, VideoPrettyActivity.class).putExtra("launchType", 2).putExtra("filePath", path).putExtra("thumb", thumb);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The window feature must be requested before setContentView, which is why it comes ahead
        // of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // onSaveInstanceState always writes "isRecycle" as true, so any instance recreated from
        // saved state finishes at once instead of rebuilding the editor without its prior edits.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isRecycle", false)) {
            finish();
            return;
        }
        mPath = getIntent().getStringExtra("filePath");
        if (TextUtils.isEmpty(mPath)) {
            finish();
            return;
        }
        LogUtils.d("demo","filePath--->"+mPath);
        // The layout must be set before initView and initTitleBar, because both look up views and
        // fragment containers by id.
        setContentView(R.layout.activity_preview);
        initView();
        initTitleBar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isRecycle", true);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setFullScreen(true);
        titleBar.setLeftView(getString(R.string.cancel));
        titleBar.setRightView(getString(R.string.pet_text_1024));
        titleBar.setLeftViewTextColor(getResources().getColor(R.color.c464646));
        titleBar.setRightViewTextColor(getResources().getColor(R.color.vi));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Guards against a tap arriving before initView has created the preview fragment.
                if(mVideoPrettyFragment == null)
                    return;
                // Playback is paused first so the preview is not running while its model is handed
                // to the renderer.
                mVideoPrettyFragment.pause();
                PreviewVideoModel model = mVideoPrettyFragment.getVideoPreviewModel();
                VideoRender videoRender = new VideoRender(VideoPrettyActivity.this,model);
                videoRender.processVideo(new VideoRender.ProcessListener() {
                    @Override
                    public void onStart() {
                        mProgressView.showCropVideoProgress(VideoPrettyActivity.this.getString(R.string.video_handle));
                    }

                    @Override
                    public void onProgress(int progress) {
                        mProgressView.showCropVideoProgress(VideoPrettyActivity.this.getString(R.string.video_handle) + progress + "%");
                    }

                    @Override
                    public void onComplete(File path, File firstFrame) {
                        List<GalleryFragment.ChoiceMedia> result = new LinkedList<GalleryFragment.ChoiceMedia>();
                        Media media = new Media(path.getPath(), firstFrame.getPath(), "camera"
                                , System.currentTimeMillis(), "video/mp4"
                                , 0L);
                        GalleryFragment.ChoiceMedia choiceMedia = new GalleryFragment.ChoiceMedia(media);
                        choiceMedia.isLocalVideo=false;
                        result.add(choiceMedia);
                        Intent intent = new Intent();
                        intent.putExtra("datas", (Serializable) result);
                        setResult(RESULT_OK, intent);
                        finish();
                        mProgressView.hideCropVideoProgress();
                    }

                    @Override
                    public void onFail(ClientException e) {
                        mProgressView.hideCropVideoProgress();
                        ToastUtils.show(getApplicationContext(), e.getDetail());
                        ExceptionLogUtils.postCatchedException("Video", e.getDetail());
                    }
                });
            }
        });
    }

    /**
     * Creates the preview fragment with the source path under the "path" argument and wires each
     * tool fragment to this activity as its listener before the fragments are committed.
     */
    private void initView() {
        Bundle bundle = new Bundle();
        bundle.putString("path", mPath);
        mVideoPrettyFragment = new VideoPrettyFragment();
        mVideoPrettyFragment.setArguments(bundle);
        mVideoPrettifyToolsFragment = new VideoPrettifyToolsFragment();
        mVideoPrettifyToolsFragment.setPrettifyToolsFragmentListener(this);
        mVideoFiltersFragment = new VideoFiltersFragment();
        mVideoFiltersFragment.setFiltersFragmentListener(this);
        mVideoStickerFragment = new VideoStickerFragment();
        mVideoStickerFragment.setStickersFragmentListener(this);
        mVideoMusicFragment = new VideoMusicFragment();
        mVideoMusicFragment.setMusicFragmentListener(this);
        mProgressView = (VideoCropProgressView) findViewById(R.id.progress_view);

        // Each fragment goes into its own container in a separate transaction; the three tool
        // fragments fill the flipper's three tab containers.
        getSupportFragmentManager().beginTransaction().replace(R.id.video_pretty_layout, mVideoPrettyFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.prettify_content_tab1, mVideoFiltersFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.prettify_content_tab2, mVideoStickerFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.prettify_content_tab3, mVideoMusicFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.video_prettify_tools_fragment, mVideoPrettifyToolsFragment).commit();

        mContentViewFlipper = (ViewFlipper) findViewById(R.id.prettify_content_switcher);
        mPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            // Collapsing the panel brings the tools bar back, which mirrors the hide done on
            // expand.
            @Override
            public void onPanelCollapsed(View panel) {
                mVideoPrettifyToolsFragment.show();
            }

            // Expanding the panel hides the tools bar and pauses playback.
            @Override
            public void onPanelExpanded(View panel) {
                mVideoPrettifyToolsFragment.hide();
                mVideoPrettyFragment.pause();
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View view) {

            }
        });
    }


    /**
     * Collapses the panel from any other state and re-shows the tools bar; if the panel is already
     * collapsed nothing changes. Every tab click calls it, not just the sticker tab.
     */
    public void closeStickersPanel() {
        if (mPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            mVideoPrettifyToolsFragment.show();
        }
    }

    /**
     * The panel is disabled for filters, so it cannot be dragged open, and the flipper shows child
     * 0.
     */
    @Override
    public void onClickFilters() {
        closeStickersPanel();
        mPanelLayout.setEnabled(false);
        mContentViewFlipper.setDisplayedChild(0);
    }

    @Override
    public void onClickStickers() {
        closeStickersPanel();
        // Dragging is allowed only once the sticker fragment reports hasSetup. Child 1 is the
        // sticker tab.
        mPanelLayout.setEnabled(mVideoStickerFragment.hasSetup());
        mContentViewFlipper.setDisplayedChild(1);
        // When the stored red-dot flag for dynamic stickers says it has been shown, the remote
        // sticker groups are reloaded with true.
        if (RedDotMsgPreferencesStore.getDynamicStickersIsShowed(getLoginAccount())) {
            mVideoStickerFragment.initRemoteStickerGroups(true);
        }
    }

    @Override
    public void onClickMusic() {
        closeStickersPanel();
        mPanelLayout.setEnabled(false);
        mContentViewFlipper.setDisplayedChild(2);
        // Same pattern as stickers: when the stored background-music flag says it has been shown,
        // the remote music groups are reloaded with true.
        if (RedDotMsgPreferencesStore.getBgMusicIsShowed(getLoginAccount())) {
            mVideoMusicFragment.initRemoteMusicGroups(true);
        }
    }

    @Override
    public void onChoiceFilter(FilterModel filterModel, boolean isReset) {
        mVideoPrettyFragment.setFilter(filterModel);
        if (!isReset) {
            addStatistics(36101004, filterModel.id);
        }
    }

    @Override
    public void onChoiceSticker(VideoStickerBean stickerData) {
        addStatistics(36101002, stickerData.id);
        String path = getLoginAccount().getVideoResourceStoreManager().getStickerPath(stickerData);
        try {
            StickerResourceBean stickerResourceBean = checkJsonData(path + File.separator + "config.json");
            stickerResourceBean.path = path;
            mVideoPrettyFragment.addSticker(stickerResourceBean);
        } catch (ClientException e) {
            ExceptionLogUtils.postCatchedException("Video","onChoiceSticker",e);
            ToastUtils.show(getContext(), e.getMessage());
        }
    }

    /**
     * Fails with a ClientException when the file is absent, wraps any IOException from reading in
     * a ClientException with the cause attached, and otherwise returns the UTF-8 content parsed by
     * Gson.
     */
    private StickerResourceBean checkJsonData(String jsonFilePath) throws ClientException {
        File file = new File(jsonFilePath);
        if (!file.exists()) {
            throw new ClientException("文件不存在");
        }
        String data = null;
        try {
            data = FileUtils.readUtf8(file);
        } catch (IOException e) {
            e.printStackTrace();
            ClientException exception = new ClientException("文件读取失败");
            exception.setException(e);
            throw exception;
        }
        return GsonUtils.getInstance().parse(StickerResourceBean.class, data);
    }

    @Override
    public void onChoiceStickerGroup() {
        // After a 300 ms delay the panel is enabled and, if still collapsed, raised to ANCHORED.
        // The tools bar is hidden immediately, not after the delay.
        mPanelLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPanelLayout.setEnabled(true);
                if (mPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                }
            }
        }, 300);
        mVideoPrettifyToolsFragment.hide();
    }

    @Override
    public void onCreateScrollableView(View view) {
        mPanelLayout.setScrollableView(view);
    }

    @Override
    public void onChoiceMusic(VideoMusicBean musicData) {
        addStatistics(36101003, musicData.id);
        if (!musicData.isDefault()) {
            BackgroundMusicModel model = new BackgroundMusicModel();
            model.id = musicData.id;
            model.name = musicData.name;
            model.icon = musicData.icon;
            model.path = getLoginAccount().getVideoResourceStoreManager().getMusicFilePath(musicData);
            mVideoPrettyFragment.setBackgroundMusic(model);
        } else {
            mVideoPrettyFragment.setBackgroundMusic(null);
        }
    }

    /**
     * Returns true only when it actually collapsed the panel, letting onBackPressed treat the back
     * key as used up.
     */
    public boolean hidePanel() {
        if (mPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (hidePanel()) {
            return;
        }
        if (mProgressView != null && mProgressView.isShowing())
            return;
        super.onBackPressed();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The launch type defaults to 0 when the extra is missing, so such launches send no
     * statistics. For example, a picker launch records (action, resource id, 2).
     */
    private void addStatistics(int actionId, long resId) {
        int type = getIntent().getIntExtra("launchType", 0);
        if ((type == 1 || type == 2)
                ) {
            UmengStatistics.addStatisticEvent(actionId, resId, type);
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicStickersRedDotMsgChangeEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        setStickersFlag();
    }

    private void setStickersFlag() {
        // The null check covers events that arrive before initView has created the tools fragment.
        if (mVideoPrettifyToolsFragment != null) {
            mVideoPrettifyToolsFragment.setStickersFlag();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BgMusicMsgChangeEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        setMusicFlag();
    }

    private void setMusicFlag() {
        if (mVideoPrettifyToolsFragment != null) {
            mVideoPrettifyToolsFragment.setMusicFlag();
        }
    }
}
