/*
 * Drives a camera screen that takes square photos and records video in segments, and reports each
 * result through CameraFragmentListener. The preview view is built when the fragment becomes
 * visible and removed when it is hidden. Its mode and camera id are saved in fields so that the
 * next preview reopens in the same state. For a photo, the tap leads to the takePicture callback,
 * and MyImageRunnable then fixes orientation, mirrors and square-crops the image on an async
 * queue. Video parts are recorded and polled every 50 ms until recordDone finalises them off the
 * UI thread. A local video instead goes through the picker and then the crop activity, and
 * checkVideoStatus resyncs the video buttons after each change.
 */
package callara.client.android.petstar.ui.media.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.mms.exif.ExifInterface;

import callara.client.android.audio.AudioPlayer;
import callara.client.android.audio.AudioUtil;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.petstar.ui.media.photo.fragment.FunnyVoicesFragment;
import callara.client.android.petstar.ui.media.video.crop.CropVideoActivity;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedViewPager;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.camera.RecordSurfaceView;
import dravidor.client.android.camera.recorder.RecorderCamera;
import dravidor.client.android.camera.utils.FFmpegUtils;

public class CameraFragment extends PetstarFragment {

    /**
     * Request codes that tell apart the two activity results handled in onSafeActivityResult:
     * picking a local video, and then cropping it.
     */
    private final static int REQUEST_CODE_PICKER_SINGLE_VIDEO = 152;
    private final static int REQUEST_CODE_CROP_VIDEO = 153;

    /**
     * Recording limits handed to the recorder and compared with its getDuration(). A take shorter
     * than RECORD_TIME_MIN keeps the done button disabled, and onSwap switches the maximum between
     * the short and long values.
     */
    public final static int RECORD_TIME_MIN = 3000;
    public final static int RECORD_TIME_MAX_SHORT = 10000;
    public final static int RECORD_TIME_MAX_LONG = 60000;

    /**
     * Camera id used to build each preview. It is seeded from the arguments, changed by
     * onCheckCamera and copied back from the preview in removeCameraView, so a rebuilt preview
     * reopens the same camera.
     */
    private int mCurrentPhotoCameraId;
    private RecordSurfaceView.RecordSize mRecordSize = RecordSurfaceView.RecordSize._480_480;

    private View mRoot;
    private FrameLayout mCameraViewLayout;
    private RecordSurfaceView mRecordPreviewView;
    private FixedViewPager mControllerViewPager;
    private View mPermissionTipLayout;
    private MaterialDialog mProgressDialog;

    private CameraPhotoControllFragment mCameraPhotoControllFragment;
    private CameraVideoControllFragment mCameraVideoControllFragment;
    private FunnyVoicesFragment mFunnyVoicesFragment;

    private ControllerFragmentAdapter mControllerFragmentAdapter;

    private CameraFragmentListener mCameraFragmentListener;

    /**
     * Mode set by switchControllerMode or saved when the preview is removed, then reapplied to the
     * next preview. While it is null the preview keeps whatever default RecordSurfaceView gives
     * it.
     */
    private RecordSurfaceView.Mode mCurrentRecordSurfaceViewMode;

    private Uri mCurrentVoiceUri;
    private AudioPlayer mCurrentAudioPlayer;

    /**
     * Set only after startRecord succeeds and cleared on pause or auto-stop, so onPauseRecord and
     * refreshProgressView never pause the same take twice.
     */
    private boolean isRecording = false;

    /**
     * Stores the settings as arguments. onSafeViewCreated and initCameraControllers read them
     * back, where a missing camera id becomes 0 and each missing flag becomes true.
     */
    public static CameraFragment newInstance(int defaultCameraId, boolean enableFunnyVoice, boolean enableLocalVideo, boolean enableLongVideo) {
        CameraFragment fragment = new CameraFragment();
        Bundle b = new Bundle();
        b.putInt("defaultCameraId", defaultCameraId);
        b.putBoolean("enableFunnyVoice", enableFunnyVoice);
        b.putBoolean("enableLocalVideo", enableLocalVideo);
        b.putBoolean("enableLongVideo", enableLongVideo);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picker_camera, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Looks up the layouts that addCameraView needs later. The preview itself is not built
        // here but when the fragment becomes visible.
        initPhoto(getRootView());
        initPermissionsView(getRootView());
        initCameraControllers();
        // The camera id is read after the controllers are built, which is harmless because it only
        // matters to the preview created later in addCameraView.
        if (null != getArguments()) {
            mCurrentPhotoCameraId = getArguments().getInt("defaultCameraId", 0);
        }
    }

    @Override
    protected void onSafeVisibilityChanged(boolean visibility, boolean preVisibility) {
        super.onSafeVisibilityChanged(visibility, preVisibility);
        // Showing the fragment attaches a fresh preview and hiding it removes the preview, so the
        // camera surface exists only while the fragment is visible.
        if (visibility) {
            addCameraView();
        } else {
            removeCameraView();
        }
    }

    @Override
    protected void onSafeStart() {
        super.onSafeStart();
        // Audio focus is held from start to stop, which is the span in which funny voices can
        // play.
        AudioUtil.requestFocus(getContext());
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        AudioUtil.abandonAudioFocus(getContext());
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Local video flow. The picker returns path lists under "select_result" and
        // "select_result_thumb", and only the first entry of each is used. The video path, plus
        // the thumbnail path or null if none came back, goes to CropVideoActivity. A cancelled or
        // empty result does nothing.
        if (requestCode == REQUEST_CODE_PICKER_SINGLE_VIDEO) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                List<String> videos = data.getStringArrayListExtra("select_result");
                if (videos != null && !videos.isEmpty()) {
                    Uri path = UriUtils.parseUri(videos.get(0));
                    if (path != null) {
                        Uri thumb = null;
                        List<String> thumbs = data.getStringArrayListExtra("select_result_thumb");
                        if (thumbs != null && !thumbs.isEmpty()) {
                            thumb = UriUtils.parseUri(thumbs.get(0));
                        }
                        CropVideoActivity.launchForResult(this, path.getPath(), thumb == null ? null : thumb.getPath(), REQUEST_CODE_CROP_VIDEO);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP_VIDEO){
            // The crop screen returns "thumb" and "uri" strings. They are reported with local set
            // to true, so the listener can tell them apart from camera recordings, which pass
            // false.
            if (resultCode == Activity.RESULT_OK && null != data) {
                if (mCameraFragmentListener != null) {
                    mCameraFragmentListener.onRecordVideo(UriUtils.parseUri(data.getStringExtra("thumb")), UriUtils.parseUri(data.getStringExtra("uri")), true);
                }
            }
        }
    }

    public int getCurrentCameraId() {
        return mCurrentPhotoCameraId;
    }

    public void setCameraFragmentListener(CameraFragmentListener listener) {
        mCameraFragmentListener = listener;
    }

    /**
     * A preview already in the layout is kept, so repeated visibility callbacks do nothing. A new
     * one always starts with RECORD_TIME_MAX_SHORT as its limit, whatever an earlier onSwap chose.
     */
    private void addCameraView() {
        if (mCameraViewLayout.getChildCount() > 0) {
            return;
        }
        mRecordPreviewView = new RecordSurfaceView(getActivity(), getLoginAccount().getFileStoreManager().getVideoRecordCacheDir(), mRecordSize, mCurrentPhotoCameraId, RECORD_TIME_MIN, RECORD_TIME_MAX_SHORT);
        if (null != mCurrentRecordSurfaceViewMode) {
            mRecordPreviewView.setMode(mCurrentRecordSurfaceViewMode);
        }
        final int previewWidth = mRecordPreviewView.getPreviewWidth();
        final int previewHeight = mRecordPreviewView.getPreviewHeight();
        LogUtils.d("demo", "预览区previewWidth--->" + previewWidth);
        LogUtils.d("demo", "预览区previewHeight--->" + previewHeight);
        mRecordPreviewView.setRecordSurfaceListener(new RecordSurfaceView.RecordSurfaceListener() {
            @Override
            public void onException(ClientException e) {
                if (null == e) {
                    return;
                }
                // Code 1 shows the missing-camera-permission message and code 2 the missing-audio
                // one. Other codes show the generic record error only when no exception is
                // wrapped, and otherwise the wrapped exception is just logged. Every branch
                // reports to ExceptionLogUtils.
                if (e.getCode() == 1) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.record_video_miss_camera_permission));
                    ExceptionLogUtils.postCatchedException("Video",PetStringUtil.getString(R.string.record_video_miss_camera_permission));
                } else if (e.getCode() == 2) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.record_video_miss_audio_permission));
                    ExceptionLogUtils.postCatchedException("Video",PetStringUtil.getString(R.string.record_video_miss_audio_permission));
                } else {
                    if (e.getException() != null) {
                        ExceptionLogUtils.postCatchedException("Video","",e.getException());
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.record_video_error));
                        ExceptionLogUtils.postCatchedException("Video",PetStringUtil.getString(R.string.record_video_error));
                    }

                }
            }

            // Size changes are ignored; the pager height below is set once per preview.
            @Override
            public void onChange(int width, int height) {
            }
        });
        mCameraViewLayout.addView(mRecordPreviewView);
        // The controller pager takes the screen height left under the preview and a 96 dp band.
        // For example, a 1920 px screen at density 3 (96 dp = 288 px) with a 1080 px preview gives
        // 552 px.
        ViewGroup.LayoutParams layoutParams = mControllerViewPager.getLayoutParams();
        layoutParams.height = ScreenUtils.getScreenHeight(CameraFragment.this.getContext()) -ScreenUtils.dp2px(getContext(),96)
                - previewHeight;
        mControllerViewPager.setLayoutParams(layoutParams);
        // Syncs the video buttons with whatever the recorder already holds, then tells the
        // listener that the preview exists and can be used.
        checkVideoStatus();
        if (mCameraFragmentListener != null) {
            mCameraFragmentListener.onCameraViewReady();
        }
    }

    /**
     * Mode and camera id are saved before the view is dropped so addCameraView can restore them.
     * The field still references the detached view until the next addCameraView replaces it.
     */
    private void removeCameraView() {
        if (mRecordPreviewView != null) {
            mCurrentRecordSurfaceViewMode = mRecordPreviewView.getMode();
            mCurrentPhotoCameraId = mRecordPreviewView.getCurrentCameraId();
        }
        mCameraViewLayout.removeAllViews();
    }

    private void initPhoto(View view) {
        mRoot = view.findViewById(R.id.root);
        mCameraViewLayout = (FrameLayout) view.findViewById(R.id.camera);
    }

    private void initCameraControllers() {
        // Each flag defaults to true when there are no arguments or the key is absent.
        boolean enableFunnyVoice = true;
        boolean enableLocalVideo = true;
        boolean enableLongVideo = true;
        if (getArguments() != null) {
            enableFunnyVoice = getArguments().getBoolean("enableFunnyVoice", true);
            enableLocalVideo = getArguments().getBoolean("enableLocalVideo", true);
            enableLongVideo = getArguments().getBoolean("enableLongVideo", true);
        }
        List<Fragment> fragments = new ArrayList<>();
        // Page order is relied on elsewhere: index 0 is the photo controller and index 1 the video
        // controller, as used by isSwitchPhotoControllerMode and switchControllerMode.
        fragments.add(mCameraPhotoControllFragment = CameraPhotoControllFragment.newInstance(enableFunnyVoice));
        fragments.add(mCameraVideoControllFragment = CameraVideoControllFragment.newInstance(enableLocalVideo, enableLongVideo));
        mCameraPhotoControllFragment.setPhotoControllFragmnetListener(new CameraPhotoControllFragment.CameraPhotoControllFragmentListener() {
            @Override
            public void onClickTakePicture() {
                try {
                    // The JPEG bytes arrive in the callback. The flash is switched off, and
                    // decoding is queued on AsyncQueueExecutor so the heavy bitmap work does not
                    // run in the callback. Any throwable while requesting the picture, a null
                    // preview included, is printed and swallowed.
                    mRecordPreviewView.getTakePicturer().takePicture(new RecorderCamera.TakePictureCallback() {

                        @Override
                        public void takePicture(byte[] bitmap) {
                            //拍照后关闭闪光灯
                            closeFlashMode();
                            AsyncQueueExecutor.getInstance().execute(new MyImageRunnable(bitmap));
                        }

                    });
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onClickSounds(boolean showSounds) {
                if (showSounds) {
                    showFunnyVoicesFragment();
                } else {
                    hideFunnyVoicesFragment();
                }
            }

            @Override
            public void onPlayVoice() {
                // Replays, looping, the voice last chosen in the funny voices panel. If none is
                // chosen, the press does nothing.
                if (mCurrentVoiceUri != null) {
                    playVoice(mCurrentVoiceUri, true);
                }
            }

            @Override
            public void onStopPlayVoice() {
                if (mCurrentAudioPlayer != null) {
                    mCurrentAudioPlayer.stopPlaying();
                }
            }
        });
        mCameraVideoControllFragment.setVideoControllFragmentListener(new CameraVideoControllFragment.CameraVideoControllFragmentListener() {
            @Override
            public void onClickDelete() {
                if (mRecordPreviewView == null) {
                    return;
                }
                // After the removal call, checkVideoStatus redraws the delete button from
                // isLastVideoPartDelete(). A following start press first tries
                // cancelRemoveLastVideoPart.
                mRecordPreviewView.getRecorder().removeLastVideoPart();
                checkVideoStatus();
            }

            @Override
            public void onClickRecordDone() {
                recordDone();
            }

            @Override
            public void onClickPicker() {
                UmengStatistics.addStatisticEvent(35001012);
                // Opens the media picker for a single item; its answer comes back under
                // REQUEST_CODE_PICKER_SINGLE_VIDEO.
                MultiMediaSelectorActivity.launchSingleForResult(CameraFragment.this, 1, REQUEST_CODE_PICKER_SINGLE_VIDEO);
            }

            @Override
            public void onStartRecord() {
                if (mRecordPreviewView == null || mCameraVideoControllFragment == null) {
                    return;
                }
                // If a pending removal of the last part is cancelled, this press only redraws the
                // progress bar and does not start recording; the user must press again.
                if (mRecordPreviewView.getRecorder().cancelRemoveLastVideoPart()) {
                    mCameraVideoControllFragment.invalidateRecordProgressView();
                    return;
                }
                // On success the bar is bound to the recorder's video model and the 50 ms polling
                // loop starts. On failure only a toast is shown and isRecording stays false.
                if (mRecordPreviewView.getRecorder().startRecord()) {
                    isRecording = true;
                    mCameraVideoControllFragment.hideOptionLayout();
                    mCameraVideoControllFragment.setRecordProgressViewData(mRecordPreviewView.getRecorder().getVideoModel());
                    refreshProgressView();
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.record_video_error));
                }
            }

            @Override
            public void onPauseRecord() {
                // Ignored unless a take is running, so a release after a failed start or after the
                // auto-stop at the limit does not pause again.
                if (!isRecording) {
                    return;
                }
                isRecording = false;
                if (mRecordPreviewView != null) {
                    mRecordPreviewView.getRecorder().pauseRecord();
                }
                if (mCameraVideoControllFragment != null) {
                    mCameraVideoControllFragment.hideProgressText();
                    checkVideoStatus();
                }
            }

            @Override
            public void onSwap(int recordType) {
                if (mRecordPreviewView == null || mCameraVideoControllFragment == null) {
                    return;
                }
                // recordType 1 selects the short limit and -1 the long one, set on both the
                // recorder and the progress bar so the bar and the auto-stop agree. Any other
                // value only redraws.
                if (recordType == 1) {
                    mRecordPreviewView.getRecorder().setMaxRecordTime(RECORD_TIME_MAX_SHORT);
                    mCameraVideoControllFragment.setRecordProgressMaxDuration(RECORD_TIME_MAX_SHORT);
                } else if (recordType == -1) {
                    mRecordPreviewView.getRecorder().setMaxRecordTime(RECORD_TIME_MAX_LONG);
                    mCameraVideoControllFragment.setRecordProgressMaxDuration(RECORD_TIME_MAX_LONG);
                }
                mCameraVideoControllFragment.invalidateRecordProgressView();
            }
        });
        mControllerViewPager = (FixedViewPager) getRootView().findViewById(R.id.controller_view_pager);
        // Swiping is disabled, so pages change only through switchControllerMode.
        mControllerViewPager.setCanScroll(false);
        mControllerFragmentAdapter = new ControllerFragmentAdapter(getChildFragmentManager());
        mControllerFragmentAdapter.setData(fragments);
        mControllerViewPager.setAdapter(mControllerFragmentAdapter);
    }

    private void recordDone() {
        // Finalising runs on a background thread, and every UI step is posted back with
        // runOnUiThread. Status 1 means success, and a thumbnail is captured before reporting.
        // Statuses 0, -1 and any other value each dismiss the dialog, resync the buttons and show
        // a different toast.
        runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                if (mRecordPreviewView == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(getString(R.string.record_camera_progress_message));
                    }
                });
                try {
                    // Blocks this background thread for 500 ms before finalising. An interrupt is
                    // only printed and the work goes on.
                    Thread.sleep(500);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }


                int status = mRecordPreviewView.getRecorder().recordDone();
                if (status == 1) {
                    // The thumbnail name comes from System.nanoTime() in the image-process cache
                    // directory. The size string is built from the record size, for example 480
                    // and 480 give "480x480".
                    final File thumb = new File(getLoginAccount().getFileStoreManager().getImageProcessCacheDir(), System.nanoTime() + ".jpg");
                    boolean thumbSucc = FFmpegUtils.captureThumbnail(mRecordPreviewView.getRecorder().getVideoModel().getTargetFile(), thumb, mRecordSize.getWidth() + "x"
                            + mRecordSize.getHeight(), 1);
                    if (thumbSucc) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mRecordPreviewView == null) {
                                    return;
                                }
                                hideProgress();
                                checkVideoStatus();
                                if (mCameraFragmentListener != null) {
                                    // The video is reported with local set to false, using the
                                    // recorder's target file and the new thumbnail.
                                    mCameraFragmentListener.onRecordVideo(Uri.fromFile(thumb), Uri.fromFile(new File(mRecordPreviewView.getRecorder().getVideoModel().getTargetFile().getAbsolutePath())), false);
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                checkVideoStatus();
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.render_video_thumb_error));

                            }
                        });
                    }
                } else {
                    // Status -1 shows the missing-permission message, while 0 and the remaining
                    // values show their own texts.
                    if (status == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                checkVideoStatus();
                                Toast.makeText(CameraFragment.this.getActivity(), R.string.pet_text_2170, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (status == -1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                checkVideoStatus();
                                Toast.makeText(CameraFragment.this.getActivity(), R.string.render_video_error_miss_permission, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                checkVideoStatus();
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1315));
                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * The panel fragment is created on first show and placed in funny_voice_fragment, and later
     * calls reuse it. A choice with a gif path sets the shutter image and, when a voice file
     * exists, plays it once and keeps it for onPlayVoice. A choice without a gif path clears both
     * the image and the voice.
     */
    private void initFunnyVoicesFragment() {
        if (mFunnyVoicesFragment == null) {
            mFunnyVoicesFragment = FunnyVoicesFragment.newInstance();
            mFunnyVoicesFragment.setFunnyVoicesFragmentListener(new FunnyVoicesFragment.FunnyVoicesFragmentListener() {
                @Override
                public void onChoiceVoice(String gifPath, File voice) {
                    hideFunnyVoicesFragment();
                    mCameraPhotoControllFragment.switchDisplayBarMode();
                    if (!TextUtils.isEmpty(gifPath)) {
                        mCameraPhotoControllFragment.setTakePictureButtonImage(Uri.fromFile(new File(gifPath)));
                        if (voice != null) {
                            Uri uri = Uri.fromFile(voice);
                            playVoice(uri, false);
                            mCurrentVoiceUri = uri;
                        } else {
                            mCurrentVoiceUri = null;
                        }
                    } else {
                        mCurrentVoiceUri = null;
                        mCameraPhotoControllFragment.setTakePictureButtonImage(null);
                    }
                }
            });
            getFragmentManager().beginTransaction().replace(R.id.funny_voice_fragment, mFunnyVoicesFragment).commitAllowingStateLoss();
        }
    }

    /**
     * 是否显示格子线
     */
    public void onCheckLightGrating(boolean isChecked) {
        // Shows or hides the grid overlay view according to the flag.
        boolean enableGrating = isChecked;
        if (enableGrating) {
            getRootView().findViewById(R.id.gridLineView).setVisibility(View.VISIBLE);
        } else {
            getRootView().findViewById(R.id.gridLineView).setVisibility(View.GONE);
        }
    }

    /**
     * 选择前后置摄像头
     */
    public void onCheckCamera(int cameraId) {
        // Ignored while no preview exists, so in that case the id is not stored either.
        if (mRecordPreviewView != null) {
            mCurrentPhotoCameraId = cameraId;
            mRecordPreviewView.getTools().setCamera(cameraId);
        }
    }

    /**
     * 切换闪光灯
     */
    public void toggleFlashMode() {
        if (mRecordPreviewView != null) {
            mRecordPreviewView.getTools().toggleFlashMode();
        }
    }

    /**
     * 关闭闪光灯
     */
    public void closeFlashMode() {
        if (mRecordPreviewView != null) {
            // Called after every shot so the flash does not stay on for the next one.
            mRecordPreviewView.getTools().setFlashMode("off");
        }
    }

    /**
     * One AudioPlayer, created on first use, is reused for every voice.
     */
    private void playVoice(Uri uri, boolean loop) {
        if (mCurrentAudioPlayer == null) {
            mCurrentAudioPlayer = new AudioPlayer();
        }
        mCurrentAudioPlayer.startPlaying(getActivity(), uri, null, loop);
    }

    private void showFunnyVoicesFragment() {
        getRootView().findViewById(R.id.funny_voice_fragment).setVisibility(View.VISIBLE);
        initFunnyVoicesFragment();
    }

    private void hideFunnyVoicesFragment() {
        getRootView().findViewById(R.id.funny_voice_fragment).setVisibility(View.GONE);
    }

    /**
     * 当前是否为照片模式
     */
    public boolean isSwitchPhotoControllerMode() {
        // Page 0 is the photo controller. Before the pager exists this returns false.
        if (mControllerViewPager != null) {
            return mControllerViewPager.getCurrentItem() == 0;
        }
        return false;
    }

    /**
     * 是否可以关闭录制模式，已有录制内容时弹窗确认
     */
    public boolean canCloseVideoControllerMode(final Runnable runnable) {
        // With more than 1 unit recorded, a non-cancelable dialog appears and false is returned at
        // once. Only a confirm then clears every part, resyncs the buttons and runs the runnable,
        // so callers must act in the runnable. With nothing recorded, the method returns true
        // unless the finalising progress dialog is showing.
        if (mRecordPreviewView != null && mRecordPreviewView.getRecorder().getDuration() > 1) {
            new DraviDorDialogBuilder(getActivity())
                    .theme(Theme.LIGHT)
                    .title(R.string.pet_text_1362)
                    .content(R.string.record_camera_exit_dialog_message)
                    .positiveText(R.string.pet_text_ok)
                    .negativeText(R.string.cancel)
                    .positiveColor(ContextCompat.getColor(BaseApplication.app,R.color.light_theme_text_color_primary))
                    .negativeColor(ContextCompat.getColor(BaseApplication.app,R.color.light_theme_text_color_primary))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            if (mRecordPreviewView != null) {
                                mRecordPreviewView.getRecorder().cleanAllParts();
                            }
                            checkVideoStatus();
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    })
                    .cancelable(false)
                    .show();
            return false;
        } else {
            return !isProgressShowing();
        }
    }

    /**
     * 切换模式
     */
    public void switchControllerMode(boolean bePhoto) {
        if (mControllerViewPager == null || mRecordPreviewView == null) {
            return;
        }
        // Photo mode shows page 0, drops the root touch listener and puts the preview in
        // TakePicture. Video mode hides the voice panel, shows page 1 and forwards root touches to
        // the video controller. The mode is also kept in the field so a rebuilt preview keeps it.
        if (bePhoto) {
            mControllerViewPager.setCurrentItem(0, false);
            mRoot.setOnTouchListener(null);
            mCurrentRecordSurfaceViewMode = RecordSurfaceView.Mode.TakePicture;
            mRecordPreviewView.setMode(RecordSurfaceView.Mode.TakePicture);
        } else {
            hideFunnyVoicesFragment();
            mControllerViewPager.setCurrentItem(1, false);
            mRoot.setOnTouchListener(mCameraVideoControllFragment.getTouchListener());
            mCurrentRecordSurfaceViewMode = RecordSurfaceView.Mode.Record;
            mRecordPreviewView.setMode(RecordSurfaceView.Mode.Record);
        }
    }

    /**
     * Derives the video buttons from the recorded duration. At zero everything is cleared and the
     * options are shown. Otherwise the delete button reflects the pending-deletion state, done is
     * enabled once the duration reaches RECORD_TIME_MIN, and the options are hidden. For example,
     * 2500 keeps done disabled and 3000 enables it.
     */
    private void checkVideoStatus() {
        if (mCameraVideoControllFragment == null || mRecordPreviewView == null) {
            return;
        }
        if (mRecordPreviewView.getRecorder().getDuration() == 0) {
            mCameraVideoControllFragment.hideDeleteButton();
            mCameraVideoControllFragment.hideDoneButton();
            mCameraVideoControllFragment.hideProgressText();
            mCameraVideoControllFragment.showOptionLayout();
            mCameraVideoControllFragment.clearRecordProgress();
            mCameraVideoControllFragment.hideDeleteButton();
        } else {
            if (mRecordPreviewView.getRecorder().isLastVideoPartDelete()) {
                mCameraVideoControllFragment.showDeleteButton(true);
            } else {
                mCameraVideoControllFragment.showDeleteButton(false);
            }
            if (mRecordPreviewView.getRecorder().getDuration() < RECORD_TIME_MIN) {
                mCameraVideoControllFragment.showDoneButton(false);
            } else {
                mCameraVideoControllFragment.showDoneButton(true);
            }
            mCameraVideoControllFragment.hideOptionLayout();
        }
    }

    /**
     * Main-thread poll. Each pass below the maximum redraws the bar and text and schedules the
     * next pass 50 ms later. Once the duration reaches the maximum while recording, it pauses,
     * clears isRecording and calls recordDone, and no further pass is scheduled.
     */
    private void refreshProgressView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRecordPreviewView == null || mCameraVideoControllFragment == null) {
                    return;
                }
                if (mRecordPreviewView.getRecorder().getDuration() >= mRecordPreviewView.getRecorder().getMaxRecordTime()) {
                    if (isRecording) {
                        isRecording = false;
                        mRecordPreviewView.getRecorder().pauseRecord();
                        recordDone();
                    }
                } else {
                    mCameraVideoControllFragment.invalidateRecordProgressView();
                    mCameraVideoControllFragment.showProgressText((int) mRecordPreviewView.getRecorder().getDuration());
                    MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshProgressView();
                        }
                    }, 50);
                }
            }
        });
    }

    /**
     * Each call overwrites the stored dialog, so hideProgress and isProgressShowing see only the
     * latest one.
     */
    private void showProgress(String message) {
        mProgressDialog = new DraviDorDialogBuilder(getActivity())
                .theme(Theme.LIGHT)
                .content(message)
                .progress(true, 0)
                .cancelable(false)
                .show();

    }

    private void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private boolean isProgressShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    /**
     * Permission state is read only from the tip layout being gone. Before the view is looked up,
     * this returns false.
     */
    public boolean hasPermissions() {
        return mPermissionTipLayout != null && mPermissionTipLayout.getVisibility() == View.GONE;
    }

    private void initPermissionsView(View view) {
        mPermissionTipLayout = view.findViewById(R.id.get_permissions_layout);
    }

    private class ControllerFragmentAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> mFragments;

        public ControllerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Copies the list so later edits to the caller's list do not reach the pager, and null
         * becomes an empty list. notifyDataSetChanged then refreshes the pages.
         */
        public void setData(List<Fragment> data) {
            if (data == null) {
                mFragments = new ArrayList<>();
            } else {
                mFragments = new ArrayList<>(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    /**
     * The image callbacks come from MyImageRunnable on the AsyncQueueExecutor thread, not the UI
     * thread. onRecordVideo passes true for a cropped local pick and false for a camera recording.
     */
    public interface CameraFragmentListener {
        void onCameraViewReady();

        void onCreateImageStart();

        void onCreateImageComplete(Bitmap bitmap);

        void onCreateImageFail();

        void onRecordVideo(Uri thumb, Uri video, boolean local);
    }

    /**
     * Turns one captured JPEG into a square bitmap: mirror for the front camera, rotate by EXIF,
     * decode sampled, transform, crop, then report completion or failure. Each exit path goes
     * through the finally block.
     */
    private class MyImageRunnable implements Runnable {

        private byte[] image = null;

        public MyImageRunnable(byte[] image) {
            this.image = image;
        }

        @Override
        public void run() {
            Bitmap picture = null;
            Bitmap sourcePicture = null;
            try {
                if (mCameraFragmentListener != null) {
                    mCameraFragmentListener.onCreateImageStart();
                }

                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(mRecordPreviewView.getCurrentCameraId(), info);
                Matrix matrix = null;
                // Mirroring is applied only when both the current camera info and the recorder's
                // preview params report a front-facing camera.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT &&
                        mRecordPreviewView.getRecorder().getPreviewParams().cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    matrix = new Matrix();
                    matrix.postScale(-1f, 1f);
                }
                try {
                    ExifInterface exif = new ExifInterface();
                    exif.readExif(image);
                    Integer exifValue = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
                    int exifOrientation = 0;
                    if (null != exifValue) {
                        // Maps the standard EXIF orientation codes 6, 8 and 3 to 90, 270 and 180
                        // degrees. Any other value, or a missing tag, leaves 0, and then no
                        // rotation is added.
                        if (exifValue == 6) {
                            exifOrientation = 90;
                        } else if (exifValue == 8) {
                            exifOrientation = 270;
                        } else if (exifValue == 3) {
                            exifOrientation = 180;
                        } else if (exifValue == 1) {
                            exifOrientation = 0;
                        }
                    }
                    if (0 != exifOrientation) {
                        if (null == matrix) {
                            matrix = new Matrix();
                        }
                        matrix.setRotate(exifOrientation);
                    }
                } catch (IOException ex) {
                    // A parse failure is only logged; the picture is still decoded, without an
                    // EXIF rotation.
                    Log.e("CWAC-Camera", "Exception parsing JPEG", ex);
                }

                // Decodes with a 1080 by 1080 size request. Once that succeeds, the byte array is
                // dropped so only bitmaps remain in memory.
                sourcePicture = BitmapUtils.decodeSampledBitmapFromBytes(image, 1080, 1080);

                if (sourcePicture != null) {
                    image = null;
                    System.gc();
                    if (null != matrix) {
                        //对图片进行镜像翻转或旋转操作
                        Bitmap rotatedBitmap = Bitmap.createBitmap(sourcePicture, 0, 0, sourcePicture.getWidth(), sourcePicture.getHeight(), matrix, true);
                        if (rotatedBitmap != null) {
                            sourcePicture.recycle();
                            sourcePicture = null;
                            System.gc();
                            sourcePicture = rotatedBitmap;
                        }
                    }

                    //对图片进行正方形裁切
                    picture = BitmapUtils.cropPictureHeightWithWidth(sourcePicture, 0);

                    // Success returns early after calling the listener. A null decode or crop
                    // falls through to onCreateImageFail.
                    if (picture != null) {
                        if (mCameraFragmentListener != null) {
                            mCameraFragmentListener.onCreateImageComplete(picture);
                        }
                        return;
                    }
                }

                if (mCameraFragmentListener != null) {
                    mCameraFragmentListener.onCreateImageFail();
                }
            } finally {
                // Recycles the source bitmap unless it is the very object handed to the listener,
                // since the crop may return its input. Then the bytes are cleared.
                if (sourcePicture != null && !sourcePicture.isRecycled() && !sourcePicture.equals(picture)) {
                    sourcePicture.recycle();
                }
                sourcePicture = null;
                image = null;
                System.gc();
            }
        }
    }

}
