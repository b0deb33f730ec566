/*
 * Renders a compact news row whose video plays inside the list. It also marks read items by title
 * colour and hides the duration label while the video plays. onBindViews finds the views once,
 * then each onUpdateViews call refreshes the labels and either stops and reuses this row's player
 * or creates one. It then re-attaches the playback listener, loads a cached VideoModel and sets up
 * the PlayerView. On mobile data the PlayerView callback asks for confirmation before http
 * playback, through the static flag NewsMainFragment.isPlayVideoInMobileNet. Subclasses supply the
 * Activity and react to the player in startPlay.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.autoplay.AutoPlayListItem;
import callara.client.android.petstar.ui.news.NewsMainFragment;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.video.player.AbsPlayer;
import callara.client.android.video.player.IJKMediaPlayerImpl;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.YCPlayListener;
import callara.client.android.video.player.model.VideoModel;
import callara.client.android.video.player.view.PlayerView;

/**
 * getActivity must return a PetstarActivity, because the mobile-data dialog casts to it.
 */
public abstract class NewsVideoBigItemAutoPlay extends AdapterItem<NewsBean> implements AutoPlayListItem{

    private TextView mTvTitle;
    protected PlayerView playerView;
    /**
     * Created on the first bind that has a video, then kept and reused as the row is rebound.
     */
    private IYCPlayer mYCPlayer;
    private TextView mTvVideoDuration;
    private TextView mTvWatchTimes;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_video;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        playerView = (PlayerView) root.findViewById(R.id.video_player);
        mTvVideoDuration = (TextView) root.findViewById(R.id.tv_video_duration);
        mTvWatchTimes= (TextView) root.findViewById(R.id.tv_video_watch_counts);
        mTvNewsTag = (TextView) root.findViewById(R.id.tv_news_tag);
        mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt",R.color.skin_news_title_txt));
        mTvEssence= (TextView) root.findViewById(R.id.tv_essence);
        mTvAuthor = (TextView) root.findViewById(R.id.tv_author);
        mTvTop = (TextView) root.findViewById(R.id.tv_top);
    }

    private TextView mTvEssence;
    private TextView  mTvAuthor;
    private TextView mTvTop;

    private TextView mTvNewsTag;

    /**
     * Confirming sets the static flag, so later canPlay checks in any row pass without a prompt.
     * The other button has no callback and leaves the video stopped.
     */
    private void showPlayTipDialog() {
        ((PetstarActivity) getActivity()).getDialogModule().showTwoButtonDialog(
                PetStringUtil.getString(R.string.using_mobil_net_are_u_sure),
                PetStringUtil.getString(R.string.continue_play),
                PetStringUtil.getString(R.string.stop_play),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        NewsMainFragment.isPlayVideoInMobileNet = true;
                        playerView.startPlay();
                    }
                }, null);
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        // The colour is set on every bind in both branches, because a recycled row can carry the
        // read colour of an earlier item.
        if (model.isRead){
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read",R.color.skin_news_read));
        }else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt",R.color.skin_news_title_txt));
        }
        if (model.video!=null){
            mTvVideoDuration.setText(PetTimeUtils.getPlayTime(model.video.videoTime));
            mTvWatchTimes.setText(LanguageUtil.getNewsUnitString(model.video.videoPlayTimes));
            mTvEssence.setVisibility(model.isEssence()?View.VISIBLE:View.GONE);
            mTvTop.setVisibility(model.isTop()?View.VISIBLE:View.GONE);
            mTvAuthor.setText(model.authorName);
            // Only videoType 2 shows the category name; the tag is hidden otherwise so a reused
            // row drops the previous item's tag.
            if (model.video.videoType== 2) {
                mTvNewsTag.setVisibility(View.VISIBLE);
                mTvNewsTag.setText(model.categoryName);
            }else{
                mTvNewsTag.setVisibility(View.GONE);
            }
            // Stopping the old playback and clearing callbacks before adding the listener stops a
            // recycled row from playing stale video or notifying the listener twice.
            if (mYCPlayer!=null){
                mYCPlayer.stopAndRelease();
                mYCPlayer.clearYCPlayCallback();
            }else{
                mYCPlayer = new IJKMediaPlayerImpl(getActivity());
            }
            mYCPlayer.addYCPlayCallback(mYCPlayListener);
            VideoModel videoModel = new VideoModel(model.video.videoUrl, model.video.videoThumb);
            videoModel.title(model.title).cache(BaseApplication.appLike.getVideoCacheProxy());
            mYCPlayer.setVideoModel(videoModel);
            // The player is made visible again because the no-video branch hides it on this same
            // recycled view.
            playerView.setVisibility(View.VISIBLE);

            playerView.setup(getActivity(), mYCPlayer,new PlayerView.YCPlayerViewCallback() {
                // Holding back an http URL on mobile data shows the dialog and returns false; the
                // dialog's confirm button restarts playback once the flag is true. Non-http URLs
                // always play.
                @Override
                public boolean canPlay(String videoUrl) {
                    // Ask before streaming over mobile data
                    if (videoUrl.startsWith("http")) {
                        if (NetworkUtils.isMobileConnected(getActivity())) {
                            if (!NewsMainFragment.isPlayVideoInMobileNet) {
                                showPlayTipDialog();
                                return false;
                            }
                        }
                    }
                    return true;
                }

                @Override
                public View getThumbView() {
                    // A new thumbnail view is built on each call, with aspect ratio 1.8, from the
                    // bound item's thumb URL passed through getWebPPicUrl.
                    FrescoImageView thumpView = new FrescoImageView(playerView.getContext());
                    thumpView.setAspectRatio(1.8f);
                    thumpView.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(model.video.videoThumb)));

                    return thumpView;
                }
            });

        }else{
            // Without a video the player is stopped, but its callbacks stay attached until the
            // next bind with a video clears them.
            if (mYCPlayer!=null){
                mYCPlayer.stopAndRelease();
            }
            playerView.setVisibility(View.GONE);
            mTvNewsTag.setVisibility(View.GONE);
        }
    }

    /**
     * Used to create the player, check the connection and show the confirmation dialog.
     */
    public abstract Activity getActivity();

    @Override
    public void onSetViews() {
        // The handlers read model and position at click time, so they follow the latest bind.
        root.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem(model, position);
            }
        });

        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning false lets the long press continue to other handlers.
                return false;
            }
        });
    }

    @Override
    public void onClickItem(NewsBean newsBean, int position) {

    }

    @Override
    public void onLongClickItem(NewsBean newsBean, int position) {

    }

    /**
     * Invoked from onStartPrepare with the player about to prepare.
     */
    public abstract void startPlay(IYCPlayer playerImpl);

    /**
     * Only the duration label reacts to playback: it is hidden on start and shown again on stop,
     * completion and each error path.
     */
    private YCPlayListener mYCPlayListener= new YCPlayListener() {
        @Override
        public void onStartPrepare(AbsPlayer player) {
            startPlay(player);
        }

        @Override
        public void onVideoModelError(AbsPlayer player) {
            mTvVideoDuration.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPrepareError(AbsPlayer player, Exception e) {
            mTvVideoDuration.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPrepared(AbsPlayer player) {

        }

        @Override
        public void onStartPlaying(AbsPlayer player) {
            // INVISIBLE rather than GONE keeps the label's space, so the row layout does not shift
            // when playback starts.
            mTvVideoDuration.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPausePlaying(AbsPlayer player) {

        }

        @Override
        public void onStopPlaying(AbsPlayer player) {
            mTvVideoDuration.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPlayError(AbsPlayer player, int what, int extra) {
            mTvVideoDuration.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCompletion(AbsPlayer player) {
            mTvVideoDuration.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStartSeek(AbsPlayer player) {

        }

        @Override
        public void onSeekComplete(AbsPlayer player) {

        }

        @Override
        public void onBufferingUpdate(AbsPlayer player, int percent) {

        }

        @Override
        public void onVideoSizeChanged(AbsPlayer player, int width, int height) {

        }

        @Override
        public void onInfo(int what, int extra) {

        }
    };

}
