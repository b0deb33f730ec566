/*
 * Records a short video clip while the user holds a button, and hands the saved file's path back
 * to the calling activity. onSafeResume attaches a camera preview and installs the hold-to-record
 * touch handler, and onSafePause detaches both, so recording is only possible while resumed.
 * Pressing starts recording and a 50 ms polling loop that redraws progress and enforces the
 * maximum duration. Releasing either discards the recorded parts, if the finger was dragged up
 * past 50dp, or finalizes them on a background thread. The mRecording flag is shared by the touch
 * handler, the poller and stopRecord, so a clip already stopped by the time limit is not stopped
 * or finalized again on release.
 */
package callara.client.android.petstar.ui.media.video.record;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.audio.AudioUtil;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.record.widget.RecordProgressView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.MainThreadExecutor;

import dravidor.client.android.camera.RecordSurfaceView;

public class FloatRecordActivity extends PetstarActivity {
    private RecordSurfaceView mRecordPreviewView;
    private RelativeLayout mCameraToolsLayout;
    private FrameLayout mCameraViewLayout;
    private TextView mController;
    private TextView mStatusText;
    private ImageView mFocusView;
    private ImageView mSwitchCamera;
    private RecordProgressView mRecordProgressView;
    /**
     * True from a successful startRecord until stopRecord; the poller stops rescheduling itself
     * once this is false.
     */
    private boolean mRecording;

    /**
     * Output size passed to the RecordSurfaceView constructor in addCameraView.
     */
    private RecordSurfaceView.RecordSize mRecordSize = RecordSurfaceView.RecordSize._480_360;

    /**
     * Intent extra key under which recordDone returns the absolute path of the finished video
     * file.
     */
    public static final String RESULT_DATA = "data";
    public static final int RECORD_TIME_MIN = 1200;//录制最短时间
    /**
     * Same units as the recorder's getDuration(), which the poller compares against this limit.
     */
    public static final int RECORD_TIME_MAX = 6000;//录制最长时间

    /**
     * The result reaches the caller's onActivityResult with requestCode; the same fade transition
     * is applied again in finish.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FloatRecordActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_activityin_slow, R.anim.none_activity);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Must run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the display awake during the hold-to-record gesture, which produces no touch
        // movement the system counts as activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_float_record);

        initView();
    }

    /**
     * Only looks up views and wires static buttons; the camera preview itself is created later, in
     * addCameraView on each resume.
     */
    private void initView() {
        mCameraToolsLayout = (RelativeLayout) findViewById(R.id.recorder_tools_layout);
        mCameraViewLayout = (FrameLayout) findViewById(R.id.camera);

        mController = (TextView) findViewById(R.id.controller);
        mStatusText = (TextView) findViewById(R.id.status_txt);
        mFocusView = (ImageView) findViewById(R.id.focus_view);

        mSwitchCamera = (ImageView) findViewById(R.id.switch_camera);
        mSwitchCamera.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Acts on the preview created in addCameraView; startRecord hides this button
                // while recording and stopRecord shows it again.
                mRecordPreviewView.getTools().toggleCamera();
            }
        });

        mRecordProgressView = (RecordProgressView) findViewById(R.id.record_progress);
        // The progress bar is scaled to the recording limit, while the minimum marker stays at 0.
        mRecordProgressView.setMaxDuration(RECORD_TIME_MAX);
        mRecordProgressView.setMinDuration(0);

        // Color 0 is fully transparent, so only the drawn progress shows.
        mRecordProgressView.setBackgroundColor(0);

        // Closing by either control finishes without setResult, so the caller receives
        // RESULT_CANCELED.
        findViewById(R.id.close).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                FloatRecordActivity.this.finish();
            }
        });

        findViewById(R.id.close_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                FloatRecordActivity.this.finish();
            }
        });
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        addCameraView();
        // Reinstalled on every resume because onSafePause clears it.
        mController.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                    // If startRecord fails, mRecording stays false and the later release does
                    // nothing but restore the button's alpha.
                    startRecord();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1.0f);
                    if (!mRecording) {
                        // The time limit has already stopped and finalized this recording.
                    } else if (event.getY() < -ScreenUtils.dp2px(FloatRecordActivity.this.getContext(), 50)) {//取消录制
                        // Y is relative to the button's top, so a release above it by more than
                        // 50dp cancels; at density 3 that means y below -150 px. The clip is
                        // stopped and all parts are discarded.
                        stopRecord();
                        deleteAll();
                    } else {
                        // A normal release pauses the recorder, then finalizes asynchronously in
                        // recordDone.
                        stopRecord();
                        recordDone();
                    }

                    mStatusText.setVisibility(View.INVISIBLE);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Uses the same 50dp threshold as the release branch, so the hint shown while
                    // dragging matches what releasing will do.
                    mStatusText.setPadding(ScreenUtils.dp2px(FloatRecordActivity.this.getContext(), 8), 0, ScreenUtils.dp2px(FloatRecordActivity.this.getContext(), 8), 0);
                    if (event.getY() < -ScreenUtils.dp2px(FloatRecordActivity.this.getContext(), 50)) {//取消录制
                        mStatusText.setText(PetStringUtil.getString(R.string.chat_message_bar_input_voice_cancel));
                        mStatusText.setVisibility(View.VISIBLE);
                        mStatusText.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_vi_background_14));
                    } else {
                        mStatusText.setText(PetStringUtil.getString(R.string.pet_text_1085));
                        mStatusText.setVisibility(View.VISIBLE);
                        mStatusText.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_1b1e21_background));
                    }
                }
                // Consuming the gesture is required to keep receiving MOVE, UP and CANCEL for this
                // button.
                return true;
            }
        });

        // The focus indicator shrinks from full size to 0.7 over 2 seconds with an overshoot,
        // visible only while the animation runs; it replays on each resume.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(mFocusView, "scaleX", 1f, 0.7f),
                ObjectAnimator.ofFloat(mFocusView, "scaleY", 1f, 0.7f));
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mFocusView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mFocusView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mFocusView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.setInterpolator(new OvershootInterpolator());
        set.setDuration(2 * 1000).start();
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        // The container is emptied here, so the next addCameraView call builds a fresh preview.
        removeCameraView();
        // Prevents presses from starting a recording while the preview is detached.
        mController.setOnTouchListener(null);
    }

    @Override
    protected void onSafeStart() {
        super.onSafeStart();
        // Audio focus is held from start to stop, bracketing the resume/pause period during which
        // recording can happen.
        AudioUtil.requestFocus(getContext());
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        AudioUtil.abandonAudioFocus(getContext());
    }

    private void addCameraView() {
        // A resume without an intervening pause keeps the existing preview instead of adding a
        // second one.
        if (mCameraViewLayout.getChildCount() > 0) {
            return;
        }

        mRecordPreviewView = new RecordSurfaceView(getActivity(), getLoginAccount().getFileStoreManager().getVideoRecordCacheDir(), mRecordSize, 0, RECORD_TIME_MIN, RECORD_TIME_MAX);
        // previewHeight is captured once here and reused by onChange, even after the view later
        // reports a new size.
        final int previewWidth = mRecordPreviewView.getPreviewWidth();
        final int previewHeight = mRecordPreviewView.getPreviewHeight();
        LogUtils.d("demo", "预览区previewWidth--->" + previewWidth);
        LogUtils.d("demo", "预览区previewHeight--->" + previewHeight);

        mRecordPreviewView.setRecordSurfaceListener(new RecordSurfaceView.RecordSurfaceListener() {
            @Override
            public void onException(ClientException e) {
                if (e == null) {
                    return;
                }

                // Codes 1 and 2 show the permission messages named by their string resources. An
                // exception carrying a cause is only logged, with no toast, and anything else
                // shows the generic error.
                if (e.getCode() == 1) {
                    ToastUtils.show(FloatRecordActivity.this.getContext(), PetStringUtil.getString(R.string.record_video_miss_camera_permission));
                    ExceptionLogUtils.postCatchedException("Video", PetStringUtil.getString(R.string.record_video_miss_camera_permission));
                } else if (e.getCode() == 2) {
                    ToastUtils.show(FloatRecordActivity.this.getContext(), PetStringUtil.getString(R.string.record_video_miss_audio_permission));
                    ExceptionLogUtils.postCatchedException("Video", PetStringUtil.getString(R.string.record_video_miss_audio_permission));
                } else if (e.getException() != null) {
                    ExceptionLogUtils.postCatchedException("Video", "", e.getException());
                } else {
                    ToastUtils.show(FloatRecordActivity.this.getContext(), PetStringUtil.getString(R.string.record_video_error));
                    ExceptionLogUtils.postCatchedException("Video", PetStringUtil.getString(R.string.record_video_error));
                }
            }

            @Override
            public void onChange(int width, int height) {
                ViewGroup.LayoutParams layoutParams = mCameraToolsLayout.getLayoutParams();
                // The tools strip grows by however much the view exceeds the preview, plus 40dp.
                // For example, at density 3 with height 1000 and previewHeight 800, the result is
                // 120 + 200 = 320 px.
                layoutParams.height = ScreenUtils.dp2px(FloatRecordActivity.this.getContext(), 40) + height - previewHeight;
                mCameraToolsLayout.setLayoutParams(layoutParams);
            }
        });

        mCameraViewLayout.addView(mRecordPreviewView);

        ViewGroup.LayoutParams layoutParams = mCameraToolsLayout.getLayoutParams();
        // Initial sizing with the same formula, using the view height known right after
        // construction.
        layoutParams.height = ScreenUtils.dp2px(getContext(), 40) + mRecordPreviewView.getViewHeight() - previewHeight;
        mCameraToolsLayout.setLayoutParams(layoutParams);
    }

    private void removeCameraView() {
        mCameraViewLayout.removeAllViews();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every finish, including the successful result path in recordDone.
        overridePendingTransition(R.anim.alpha_activityin_slow, R.anim.none_activity);
    }

    private void startRecord() {
        if (mRecordPreviewView == null) {
            return;
        }

        // On success the progress view is bound to the recorder's video model and the
        // self-rescheduling poller starts; on failure only a toast is shown.
        if (mRecordPreviewView.getRecorder().startRecord()) {
            mRecording = true;
            mSwitchCamera.setVisibility(View.GONE);
            mRecordProgressView.setData(mRecordPreviewView.getRecorder().getVideoModel());
            refreshProgressView();
        } else {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.record_video_error));
        }
    }

    /**
     * Pauses rather than finalizes, so recorded parts remain until recordDone consumes them or
     * deleteAll discards them.
     */
    private void stopRecord() {
        if (mRecordPreviewView == null) {
            return;
        }

        mRecording = false;
        mSwitchCamera.setVisibility(View.VISIBLE);
        mRecordPreviewView.getRecorder().pauseRecord();
    }

    private void deleteAll() {
        if (mRecordPreviewView != null) {
            // Also called after a too-short or failed finalization and on back press, so leftover
            // parts never carry into the next press.
            mRecordPreviewView.getRecorder().cleanAllParts();
        }

        if (mRecordProgressView != null) {
            // Redraws so the bar reflects the emptied model.
            mRecordProgressView.invalidate();
        }
    }

    private void recordDone() {
        // Finalization runs off the main thread. Its integer result selects the branch: 1 returns
        // the file and finishes, 0 means too short, -1 reports missing permission, and any other
        // value shows a generic error. Each UI update is posted back with runOnUiThread.
        runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                if (mRecordPreviewView == null) {
                    return;
                }
                int result = mRecordPreviewView.getRecorder().recordDone();
                if (result == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The preview field, the model and the target file are each rechecked
                            // on the UI thread; if any is missing, the activity simply stays open
                            // with no result.
                            if (mRecordPreviewView == null) {
                                return;
                            }

                            if (mRecordPreviewView.getRecorder().getVideoModel() == null) {
                                return;
                            }

                            if (mRecordPreviewView.getRecorder().getVideoModel().getTargetFile() == null) {
                                return;
                            }

                            Intent intent = new Intent();
                            intent.putExtra(RESULT_DATA, mRecordPreviewView.getRecorder().getVideoModel().getTargetFile().getAbsolutePath());
                            setResult(RESULT_OK, intent);
                            FloatRecordActivity.this.finish();
                        }
                    });
                } else if (result == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mStatusText == null) {
                                return;
                            }

                            if (mRecordPreviewView == null) {
                                return;
                            }

                            mStatusText.setPadding(ScreenUtils.dp2px(FloatRecordActivity.this.getContext(), 8), 0, ScreenUtils.dp2px(FloatRecordActivity.this.getContext(), 8), 0);
                            long recordDuration = mRecordPreviewView.getRecorder().getDuration();
                            // Durations up to 200 only hide the status text silently. Longer ones
                            // show the too-short hint for 1200 before hiding it, and the parts are
                            // discarded in both cases.
                            if (recordDuration > 200L) {//间隔太短不提示录制时间太短
                                mStatusText.setText(PetStringUtil.getString(R.string.pet_text_828));
                                mStatusText.setVisibility(View.VISIBLE);
                                mStatusText.setBackgroundResource(R.drawable.corners_vi_background_14);
                                mStatusText.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mStatusText.setVisibility(View.INVISIBLE);
                                    }
                                }, 1200);
                            } else {
                                mStatusText.setVisibility(View.INVISIBLE);
                            }
                            deleteAll();
                        }
                    });
                } else if (result == -1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deleteAll();
                            // Shown with a duration argument of 0, unlike the other toasts here.
                            ToastUtils.show(FloatRecordActivity.this.getActivity(), PetStringUtil.getString(R.string.render_video_error_miss_permission), 0);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deleteAll();
                            ToastUtils.show(FloatRecordActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1315));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes the activity first; the recorded parts are then discarded, since back
        // never delivers a result.
        deleteAll();
    }

    /**
     * Runs every 50 while mRecording is true and ends once stopRecord clears the flag. If the
     * duration reaches RECORD_TIME_MAX (6000), for instance after about 120 polls, the poller
     * stops and finalizes itself, and the later touch release then finds mRecording false.
     */
    private void refreshProgressView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRecordPreviewView == null || !mRecording) {
                    return;
                }

                if (mRecordPreviewView.getRecorder().getDuration() >= RECORD_TIME_MAX) {
                    stopRecord();
                    recordDone();
                } else {
                    mRecordProgressView.invalidate();
                    // Schedules the next poll through MainThreadExecutor; each call re-posts
                    // through runOnUiThread and checks the flag again before doing anything.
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
}
