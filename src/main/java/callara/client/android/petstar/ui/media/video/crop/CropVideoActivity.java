/*
 * Lets the user choose a time range of a video and, in one mode, a framing offset, previews that
 * range in a loop, and hands back the cropped file and a thumbnail through setResult. The path
 * arrives in the "videoPath" extra; onSafePostCreate loads it behind a loading dialog, and the
 * first onPrepared passes the duration to the range strip. Each playback start runs the strip's
 * cursor animation, and when it reaches the end playback pauses and seeks back to the left offset.
 * Done crops through VideoController, then extracts a thumbnail from the result. While that runs,
 * the visible progress view blocks the back button.
 */
package callara.client.android.petstar.ui.media.video.crop;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.VideoController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.controller.core.ProgressListener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.crop.widget.CropVideoLayout;
import callara.client.android.petstar.ui.media.video.crop.widget.CropView;
import callara.client.android.petstar.ui.media.video.crop.widget.VideoCropProgressView;
import callara.client.android.petstar.ui.media.video.record.widget.BaseVideoView;
import callara.client.android.petstar.ui.media.video.record.widget.ScaleManager;
import callara.client.android.petstar.ui.media.video.record.widget.VideoCropView;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ScreenUtils;

import java.io.File;

public class CropVideoActivity extends PetstarActivity {
    /**
     * The number of 40 dp preview cells that fit across the screen, fixed once at class load. For
     * example, 1080 px wide at density 3 gives 1080 / 120 = 9; integer division drops any
     * remainder.
     */
    public static int _preViewCount = ScreenUtils.getScreenWidth(BaseApplication.app) / ScreenUtils.dp2px(BaseApplication.app, 40);

    private String mVideoPath;
    private CropVideoLayout mVideoLayout;
    private VideoCropView mVideoCropView;
    private VideoCropProgressView mProgress;
    private int mVideoDuration = 0;
    /**
     * Keeps later onPrepared calls from loading the range strip again with the same video.
     */
    private boolean mHasLoad = false;
    private DialogUtils mDialogUtils;

    /**
     * A null activity is ignored without notice. "thumbPath" is put in the intent, but this class
     * never reads it.
     */
    public static void launchForResult(Activity activity, String videoPath, String videoPhotoPath, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CropVideoActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("thumbPath", videoPhotoPath);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchForResult(Fragment fragment, String videoPath, String videoPhotoPath,int requestCode) {
        if (fragment == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), CropVideoActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("thumbPath", videoPhotoPath);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mVideoPath = getIntent().getStringExtra("videoPath");
        // A null or empty path closes the screen before any view is inflated.
        if (TextUtils.isEmpty(mVideoPath)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_crop_video);
        mDialogUtils = new DialogUtils();
        mProgress = (VideoCropProgressView) findViewById(R.id.crop_progress_view);

        initTitleBar();
        initVideoView();
        initCropView();
        initOtherButton();
    }

    @Override
    public void finish() {
        // When onSafeCreate leaves early, mDialogUtils is still null. Otherwise the dialog is
        // dismissed so it does not outlive the window.
        if (mDialogUtils != null) {
            mDialogUtils.dismissDialog(getActivity());
        }
        super.finish();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The video is set here, after creation, and the loading dialog stays until onPrepared
        // dismisses it.
        mVideoLayout.setVideoURI(Uri.parse(mVideoPath));
        mDialogUtils.showProgressDialog(getActivity(), getString(R.string.loading), true);
    }

    private void initVideoView() {
        mVideoLayout = (CropVideoLayout) findViewById(R.id.video_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
        // Gives the player area a height equal to the screen width, making it square.
        params.height = ScreenUtils.getScreenWidth(getContext());
        mVideoLayout.setVideoViewCallBack(new BaseVideoView.VideoViewCallback() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mDialogUtils.dismissDialog(getActivity());
                if (!mHasLoad) {
                    mVideoDuration = mp.getDuration();
                    mVideoCropView.loadData(mVideoPath, mVideoDuration);
                    mHasLoad = true;
                }
            }

            @Override
            public void onPause(MediaPlayer mp) {
                mVideoCropView.pauseAnim();
            }

            @Override
            public void onStart(MediaPlayer mp) {
                // The end callback stops the cursor and pauses, then seeks to the left offset, so
                // the chosen range plays on a loop as long as playback is started again.
                mVideoCropView.startCropAnim(new CropView.OnCropVideoPlayListener() {
                    @Override
                    public void onPlayVideoEnd() {
                        resetVideo();
                        mVideoLayout.seekTo(mVideoCropView.getLeftOffset());
                    }
                });
            }

            @Override
            public void onBufferingStart(MediaPlayer mp) {

            }

            @Override
            public void onBufferingEnd(MediaPlayer mp) {

            }

            @Override
            public void onScaleChange(boolean isFullScreen) {

            }
        });
    }

    private void initCropView() {
        mVideoCropView = (VideoCropView) findViewById(R.id.video_crop_view);
        mVideoCropView.setOnCropListener(new CropView.OnCropListener() {
            @Override
            public void onCrop() {
                // While the range is dragged, playback and the cursor stop and a still frame from
                // the left offset is shown. The int cast truncates, so an offset of 2.7 fetches
                // the frame at 2.
                resetVideo();
                File file = VideoController.getInstance().getVideoThumb(getLoginAccount(), mVideoPath, (int) mVideoCropView.getLeftOffset());
                if (file != null && file.exists()) {
                    mVideoLayout.preView(Uri.fromFile(file));
                }
            }

            @Override
            public void onCropUp() {
                // On release the player seeks to the new left offset, and the still is hidden 100
                // ms later, so the seeked frame can appear before the still goes away.
                mVideoLayout.seekTo(mVideoCropView.getLeftOffset());
                mVideoLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVideoLayout.hidePreView();
                    }
                }, 100);
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.pet_text_2029));
        titleBar.setTitleViewColor(ContextCompat.getColor(getContext(), R.color.c666666));
        titleBar.setLeftViewIsGone();
        titleBar.setFullScreen(true);
    }

    private void initOtherButton() {
        View done = findViewById(R.id.done);
        View cancel = findViewById(R.id.cancel);
        final ImageView switchButton = (ImageView)findViewById(R.id.switch_mode);
        cancel.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Goes through onBackPressed, so cancel gets the same confirmation dialog and is
                // ignored during a crop; the statistic is logged either way.
                onBackPressed();
                addStatistics(2);
            }
        });
        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                addStatistics(3);
                // Switches between the two modes and swaps the button icon to match; the mode
                // chosen here also decides which crop call Done makes.
                if (mVideoLayout.getCropMode() == ScaleManager.ScalableType.FOCUS_CROP) {
                    switchButton.setImageResource(R.drawable.picker_camera_video_crop_snap_press);
                    mVideoLayout.setCropMode(ScaleManager.ScalableType.FIT_CENTER);
                } else {
                    switchButton.setImageResource(R.drawable.picker_camera_video_crop_snap_unpress);
                    mVideoLayout.setCropMode(ScaleManager.ScalableType.FOCUS_CROP);
                }
            }
        });

        // Two steps: the crop yields a file, then a thumbnail is made from that cropped file, and
        // the result is set only after both succeed. A failure in either step hides the progress
        // view, which also lets back work again.
        final Listener<File> cropListener = new Listener<File>() {
            @Override
            public void onNext(Controller controller, final File file) {
                registController(VideoController.getInstance().getVideoThumb(getLoginAccount(), file.getAbsolutePath(), new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File thumb) {
                        mProgress.hideCropVideoProgress();
                        Intent result = new Intent();
                        // The caller gets file URI strings under "uri" for the cropped video and
                        // "thumb" for its thumbnail.
                        result.putExtra("uri", Uri.fromFile(file).toString());
                        result.putExtra("thumb", Uri.fromFile(thumb).toString());
                        setResult(Activity.RESULT_OK, result);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mProgress.hideCropVideoProgress();
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
                mProgress.hideCropVideoProgress();
            }
        };

        final ProgressListener cropProgressListener = new ProgressListener() {
            @Override
            public void onProgress(Controller controller, float progress) {
                // Progress runs from 0 to 1 and is shown as a whole percent; 0.456 shows as 45.
                mProgress.showCropVideoProgress(String.format(getString(R.string.pet_text_2021), (int) (progress * 100)));
            }
        };

        done.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addStatistics(1);
                // Playback pauses and the strip is released before cropping. Showing the progress
                // view first makes isCropping true, so back presses are ignored from here on.
                mVideoLayout.pausePlay();
                mVideoCropView.release();
                mProgress.showCropVideoProgress(getString(R.string.pet_text_2030));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may be destroyed before this callback runs; in that case no
                        // crop is started.
                        if (isDestroyedActivity()) {
                            return;
                        }
                        // Seconds become milliseconds before the cast, so an offset of 2.7
                        // becomes 2700.
                        long leftOffset = (long) (mVideoCropView.getLeftOffset() * 1000);
                        long rightOffset = (long) (mVideoCropView.getRightOffset() * 1000);
                        // FOCUS_CROP passes the horizontal framing offset, truncated to int. The
                        // other mode crops scaled to the centre and passes whether the background
                        // is black.
                        if (mVideoLayout.getCropMode() == ScaleManager.ScalableType.FOCUS_CROP) {
                            registController(VideoController.getInstance().cropVideoWithOffset(getLoginAccount(), mVideoPath, leftOffset, rightOffset, (int) mVideoLayout.getCropOffset(), cropListener, cropProgressListener));
                        } else {
                            registController(VideoController.getInstance().cropVideoWithScaleCenter(getLoginAccount(), mVideoPath, leftOffset, rightOffset, mVideoLayout.isBlackGround(), cropListener, cropProgressListener));
                        }
                    }
                }, 500);
            }
        });
    }

    private void resetVideo() {
        // Pauses the player and stops the cursor animation, so the two stay in step before a seek
        // or a still preview.
        mVideoLayout.pausePlay();
        mVideoCropView.stopAnim();
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        mVideoLayout.pausePlay();
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        mVideoLayout.resumePlay();
    }

    @Override
    protected void onSafeDestroy() {
        // Null when onSafeCreate finished early, before initCropView ran.
        if (mVideoCropView != null) {
            mVideoCropView.release();
        }
        super.onSafeDestroy();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Any OK result from an activity started from here closes this screen with RESULT_OK and
        // no data.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during a crop; otherwise a confirmation dialog appears, and the positive
        // button finishes the screen.
        if (isCropping()) {
            return;
        }
        mDialogUtils.showTwoBtnDialog(getActivity(),
                getResources().getString(R.string.pet_text_2031),
                getResources().getString(R.string.pet_text_ok),
                getResources().getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                }, null);
    }

    private boolean isCropping() {
        // The progress view's visibility doubles as the crop-in-progress flag, so it must stay
        // visible until each crop path ends.
        return mProgress.getVisibility() == View.VISIBLE;
    }

    private void addStatistics(int status) {
        // The status codes used in this class are 1 for Done, 2 for Cancel and 3 for the mode
        // switch.
        UmengStatistics.addStatisticEvent(36001014, status);
    }
}
