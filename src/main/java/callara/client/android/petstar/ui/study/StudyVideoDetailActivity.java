/*
 * Shows one study video news item, whose id arrives as the "newsId" intent extra, with a player, a
 * share panel and a collect toggle. onSafeCreate closes the screen when the id is not positive and
 * otherwise binds the views. onSafeCheckData starts the detail request while no info is loaded.
 * Cached and network results fill mNewsVideoInfoBean, the text views and the collect icon, then
 * build the player once, guarded by isSetPlayer. mNewsVideoInfoBean gates both sharing and player
 * setup. onSafeRelease cancels the collect request and releases the share panel and the player.
 */
package callara.client.android.petstar.ui.study;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.NewsVideoInfoBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.news.NewsBaseActivity;
import callara.client.android.petstar.ui.news.NewsMainFragment;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.video.player.IJKMediaPlayerImpl;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.model.VideoModel;
import callara.client.android.video.player.view.PlayerView;

public class StudyVideoDetailActivity extends NewsBaseActivity {

    private TextView mTitle;

    private TextView mInfo;

    private Controller mGetNewsDetailController;

    /**
     * Comes from the intent; a missing extra reads as -1, and any value of 0 or below finishes the
     * activity before a layout is set.
     */
    private long mNewsId;
    private View mShareView;
    private View mCollectedView;
    private TextView mCollectedIcon;
    /**
     * Local collect state, flipped as soon as the user clicks and reverted by setCollectedView
     * when the server call fails.
     */
    private boolean mCollected = false;
    /**
     * Holds the collect or uncollect request in flight, so that a fast second click cancels the
     * first before sending its own.
     */
    private Controller mLastCollectContreller;

    /**
     * Stays null until the first detail callback, and is overwritten by each later one; share
     * clicks and player setup do nothing while it is null.
     */
    private NewsVideoInfoBean mNewsVideoInfoBean;

    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    private IYCPlayer mYCPlayer;

    private PlayerView mVideoView;

    /**
     * Does nothing for a null activity; the "newsId" key must match the one read in onSafeCreate.
     */
    public static void launch(Activity activity, long newsId) {
        if (activity != null) {
            Intent intent = new Intent(activity, StudyVideoDetailActivity.class);
            intent.putExtra("newsId", newsId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The return after finish() skips setContentView and initView, so no view fields are bound
        // on this path.
        mNewsId = getIntent().getLongExtra("newsId", -1);
        if (mNewsId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_study_detail_videos);
        initView();
    }

    private void initView() {
        initTitleBar();
        // Asks the swipe-back layout not to intercept touch events, so gestures on this screen
        // reach its own views.
        getSwipeBackLayout().requestDisallowInterceptTouchEvent(true);
        mTitle = (TextView) findViewById(R.id.tv_video_title);
        mInfo = (TextView) findViewById(R.id.tv_video_intro);
        mShareView = findViewById(R.id.share_view);
        mCollectedView = findViewById(R.id.collect_view);
        mCollectedIcon = (TextView) findViewById(R.id.collect_icon);
        setLisetner();
    }


    private void setLisetner() {
        mShareView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Sharing needs the loaded title and URLs, so clicks made before the first detail
                // result are ignored.
                if (mNewsVideoInfoBean != null) {
                    share(mNewsVideoInfoBean);
                }
            }
        });
        mCollectedView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                setCollected();
            }
        });
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only while nothing is loaded yet, so repeated checks after a successful load do
        // not refetch.
        if (mNewsVideoInfoBean == null) {
            initData(mNewsId);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_429));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Updates the icon optimistically: with mCollected false it sends collect, then flips the
     * field to true and shows the collected icon at once. The error handlers pass !mCollected,
     * which after the flip at the end of this method is the state before the click, so a failed
     * request rolls the icon back to it. The type code 6 and mNewsId identify the item on the
     * server.
     */
    private void setCollected() {
        // Cancelling the earlier request keeps an old reply from showing its toast or rolling back
        // the icon after a newer click.
        if (mLastCollectContreller != null) {
            mLastCollectContreller.cancelController();
            mLastCollectContreller = null;
        }
        if(mCollected){
            mLastCollectContreller = UserController.getInstance().cancelCollect(getLoginAccount(), 6, mNewsId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean data) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
                }

                @Override
                public void onError(Controller controller, ClientException exception) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_798));
                    setCollectedView(!mCollected);
                }
            });
            registController(mLastCollectContreller);
        }else {
            mLastCollectContreller = UserController.getInstance().collect(getLoginAccount(), 6, mNewsId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean data) {
                    super.onNext(controller, data);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1422));
                }

                @Override
                public void onError(Controller controller, ClientException exception) {
                    super.onError(controller, exception);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                    setCollectedView(!mCollected);
                }
            });
            registController(mLastCollectContreller);
        }
        // The flip runs after the request is sent, whichever branch was taken.
        mCollected = !mCollected;
        setCollectedView(mCollected);
    }

    /**
     * Also writes mCollected, so server-loaded state and rollbacks keep the field and the icon in
     * step.
     */
    private void setCollectedView(boolean collected){
        mCollectedIcon.setText(PetStringUtil.getString(collected ? R.string.pet_text_262 : R.string.pet_text_1350));
        mCollected = collected;
        mCollectedIcon.setCompoundDrawables(collected ? DrawableUtil.getDrawable(getActivity(), R.drawable.collected_icon) : DrawableUtil.getDrawable(getActivity(), R.drawable.collect_icon),null,null,null);
    }

    /**
     * An empty summary falls back to a default community text, and a null or empty icon falls back
     * to ThirdShareModule.LOGO_IMAGE_PATH. The builder is created once and reused, and every
     * platform's parameters are set again on each call. Each platform gets its own page URL from
     * WebUrlConfig.getNewsWebUrl with its share-source constant.
     */
    private void share(NewsVideoInfoBean bean){
        String shareTitle = bean.title;
        String shareContent = TextUtils.isEmpty(bean.summary) ? PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : bean.summary;
        String shareUrl = bean.icon != null && !TextUtils.isEmpty(bean.icon) ? bean.icon : ThirdShareModule.LOGO_IMAGE_PATH;
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // 微博分享参数
        mThirdShareBuilder.setWeiboParams(shareTitle,
                WebUrlConfig.getNewsWebUrl(bean.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO),
                shareUrl);
        // QQ分享参数
        mThirdShareBuilder.setQQParams(shareTitle, shareContent, shareUrl,
                WebUrlConfig.getNewsWebUrl(bean.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));
        // QQ空间分享参数
        mThirdShareBuilder.setQzoneParams(" ", shareTitle, shareUrl, WebUrlConfig.getNewsWebUrl(bean.htmlUrl, WebUrlConfig.SHARE_FROM_QZONE));
        // 微信好友分享参数
        mThirdShareBuilder.setWechatParams(shareTitle, shareContent,
                shareUrl, WebUrlConfig.getNewsWebUrl(bean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        // 微信朋友圈分享参数
        mThirdShareBuilder.setWechatMomentsParams(shareTitle, " ",
                shareUrl, WebUrlConfig.getNewsWebUrl(bean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(shareTitle,
                WebUrlConfig.getNewsWebUrl(bean.htmlUrl, WebUrlConfig.SHARE_FROM_FACEBOOK),
                shareUrl);

        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(bean.newsId);
        // A new panel is built on every share and replaces the reference that onSafeRelease
        // releases.
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Cancels any earlier detail request before registering a new one. The cache and network
     * callbacks handle a result the same way, so the screen can be filled twice; the second
     * setVideoView call returns early because isSetPlayer is already true. On error only a toast
     * with the exception detail is shown, and the views keep what they had.
     */
    private void initData(long newsId) {
        cancelController(mGetNewsDetailController);
        registController(mGetNewsDetailController = NewsController.getInstance()
                .getNewsVideoInfo(getLoginAccount(), true, newsId, new Listener<NewsVideoInfoBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, NewsVideoInfoBean infoBean) {
                        // Assigned even when null, which keeps sharing and player setup disabled
                        // for an empty result.
                        mNewsVideoInfoBean = infoBean;
                        if(infoBean != null){
                            mTitle.setText(infoBean.title);
                            mInfo.setText(infoBean.summary);
                            setCollectedView(infoBean.isCollected());
                        }
                        setVideoView();
                    }

                    @Override
                    public void onNext(Controller controller, NewsVideoInfoBean infoBean) {
                        mNewsVideoInfoBean = infoBean;
                        if(infoBean != null){
                            mTitle.setText(infoBean.title);
                            mInfo.setText(infoBean.summary);
                            setCollectedView(infoBean.isCollected());
                        }

                        setVideoView();
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        ToastUtils.show(getContext(), exception.getDetail());
                    }
                }));
    }

    /**
     * Only the continue button has a callback. It sets the static flag read by NewsMainFragment
     * and by canPlay below, so later mobile-data plays skip this prompt.
     */
    private void showPlayTipDialog(){
        getDialogModule().showTwoButtonDialog(getString(R.string.using_mobil_net_are_u_sure), getString(R.string.continue_play),
                getString(R.string.stop_play), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        NewsMainFragment.isPlayVideoInMobileNet = true;
                        setVideoView();
                    }
                }, null);
    }
    /**
     * Set before the player is built and never cleared here, so at most one setup pass runs for
     * each instance.
     */
    private boolean isSetPlayer = false;
    private void setVideoView(){
        // A result without video leaves the player area untouched.
        if(mNewsVideoInfoBean == null || mNewsVideoInfoBean.video == null){
            return;
        }
        if(!isSetPlayer){
            isSetPlayer = true;
            // The first pass creates an IJK player; a reused player is stopped and cleared of
            // callbacks before it gets a new model.
            if(mYCPlayer == null){
                mYCPlayer = new IJKMediaPlayerImpl(getActivity());
            }else{
                mYCPlayer.stopAndRelease();
                mYCPlayer.clearYCPlayCallback();
            }
            VideoModel videoModel = new VideoModel(mNewsVideoInfoBean.video.videoUrl, mNewsVideoInfoBean.video.videoThumb);
            // The title is shown by the player, and playback goes through the app-wide video cache
            // proxy.
            videoModel.title(mNewsVideoInfoBean.title).cache(BaseApplication.appLike.getVideoCacheProxy());
            mYCPlayer.setVideoModel(videoModel);

            mVideoView = (PlayerView) findViewById(R.id.video_player);
            // The callback decides each play attempt. For example, an https URL on mobile data
            // with the flag false shows the dialog and returns false, while a local file path
            // returns true.
            mVideoView.setup(getActivity(), mYCPlayer, new PlayerView.YCPlayerViewCallback() {
                @Override
                public boolean canPlay(String videoPath) {
                    // Ask before playing on mobile data unless the user already agreed
                    if(videoPath.startsWith("http") && NetworkUtils.isMobileConnected(getActivity()) && !NewsMainFragment.isPlayVideoInMobileNet){
                        showPlayTipDialog();
                        return false;
                    }
                    return true;
                }

                @Override
                public View getThumbView() {
                    // Builds a fresh thumbnail view on each call, loading the thumb through the
                    // WebP URL that ImageDisplayer.getWebPPicUrl produces.
                    FrescoImageView thumbImage = new FrescoImageView(getActivity());
                    thumbImage.setAspectRatio(1.8f);
                    thumbImage.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(mNewsVideoInfoBean.video.videoThumb)));
                    return thumbImage;
                }

            });
        }
    }

    /**
     * Teardown order: the base release, the pending collect request, the share panel, then the
     * player is stopped and its callbacks cleared.
     */
    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastCollectContreller);
        if(mThirdSharePannel != null){
            mThirdSharePannel.release();
        }
        if(mYCPlayer != null){
            mYCPlayer.stopAndRelease();
            mYCPlayer.clearYCPlayCallback();
        }
    }

    @Override
    public void onBackPressed() {
        // A back press while a video plays only stops the player and consumes the event; once the
        // player no longer reports playing, a press reaches super.onBackPressed.
        if(mYCPlayer != null && mYCPlayer.isPlaying()){
            mYCPlayer.stopAndRelease();
            return;
        }
        super.onBackPressed();
    }
}
