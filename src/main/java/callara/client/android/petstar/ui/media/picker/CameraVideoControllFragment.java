/*
 * Runs the video-recording controls: a hold-to-record button, delete and done buttons, a
 * local-video picker, a duration swap view, a time label, and a progress bar taken from the root
 * view. Button input goes to a single CameraVideoControllFragmentListener. The host updates the
 * display through the show, hide and set methods, and those with null checks do nothing before the
 * views exist. getTouchListener lets another view turn a horizontal swipe into a swap direction of
 * 1, -1 or 0. The "enableLocalVideo" and "enableLongVideo" arguments control whether the picker
 * and swap view are shown.
 */
package callara.client.android.petstar.ui.media.picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.record.widget.RecordProgressView;
import callara.client.android.petstar.ui.media.video.record.widget.VideoDurationSwapView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import dravidor.client.android.camera.recorder.model.VideoModel;

public class CameraVideoControllFragment extends PetstarFragment {
    public interface CameraVideoControllFragmentListener {
        void onStartRecord();

        void onPauseRecord();

        void onClickDelete();

        void onClickRecordDone();


        void onClickPicker();

        void onSwap(int direction);
    }

    private RecordProgressView mRecordProgressView;
    private VideoDurationSwapView mSwapView;
    private CameraVideoControllFragmentListener mVideoControllFragmentListener;
    private View mCropLayout;

    private ImageView mDoneImageView;
    private ImageView mDeleteImageView;
    private TextView mRecordTimeView;

    /**
     * Recording runs only while the button is held: down starts, up or cancel pauses. Returning
     * true claims the whole gesture, so the up event reaches this listener.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (mVideoControllFragmentListener != null) {
                        mVideoControllFragmentListener.onStartRecord();
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if (mVideoControllFragmentListener != null) {
                        mVideoControllFragmentListener.onPauseRecord();
                    }
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Obtained in initVideoViews. The listener from getTouchListener uses it without a null check,
     * so that listener must not get events before the view is created.
     */
    private VelocityTracker mTracker;

    public static CameraVideoControllFragment newInstance(boolean enableLocalVideo, boolean enableLongVideo) {
        CameraVideoControllFragment fragment = new CameraVideoControllFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("enableLocalVideo", enableLocalVideo);
        bundle.putBoolean("enableLongVideo", enableLongVideo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picker_camera_video_controller, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        initVideoViews(view);
    }

    private void initVideoViews(View view) {
        mTracker = VelocityTracker.obtain();
        // Looked up from getRootView() rather than this fragment's view. Durations are in
        // milliseconds: 10 s maximum and 3 s minimum, and setRecordProgressMaxDuration can replace
        // the maximum later.
        mRecordProgressView = (RecordProgressView) getRootView().findViewById(R.id.record_progress);
        mRecordProgressView.setMaxDuration(10 * 1000);
        mRecordProgressView.setMinDuration(3 * 1000);

        mCropLayout = view.findViewById(R.id.select_layout);
        mRecordTimeView = (TextView) view.findViewById(R.id.record_time_view);
        mSwapView = (VideoDurationSwapView) view.findViewById(R.id.swap_view);
        mSwapView.setSwapListener(new VideoDurationSwapView.OnSwapListener() {
            @Override
            public void onSwapDuration(int direction) {
                if (mVideoControllFragmentListener != null) {
                    mVideoControllFragmentListener.onSwap(direction);
                }
            }
        });
        mDeleteImageView = (ImageView) view.findViewById(R.id.delete);
        mDeleteImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mVideoControllFragmentListener != null) {
                    mVideoControllFragmentListener.onClickDelete();
                }
            }
        });
        mDoneImageView = (ImageView) view.findViewById(R.id.done);
        mDoneImageView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mVideoControllFragmentListener != null) {
                    mVideoControllFragmentListener.onClickRecordDone();
                }
            }
        });

        ImageView selectView = (ImageView) view.findViewById(R.id.select);
        // Missing arguments count as enabled; INVISIBLE keeps the button's space in the layout.
        if (getArguments() == null || getArguments().getBoolean("enableLocalVideo", true)) {
            selectView.setVisibility(View.VISIBLE);
        } else {
            selectView.setVisibility(View.INVISIBLE);
        }
        selectView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mVideoControllFragmentListener != null) {
                    mVideoControllFragmentListener.onClickPicker();
                }
            }
        });

        // With no arguments the swap view keeps the visibility set by its layout.
        if (getArguments() != null) {
            mSwapView.setVisibility(getArguments().getBoolean("enableLongVideo", true) ? View.VISIBLE : View.GONE);
        }

        ImageView recordView = (ImageView) view.findViewById(R.id.record);
        recordView.setOnTouchListener(mOnTouchListener);
    }

    public void setVideoControllFragmentListener(CameraVideoControllFragmentListener listener) {
        mVideoControllFragmentListener = listener;
    }

    public void hideDeleteButton() {
        if (mDeleteImageView == null) {
            return;
        }
        // INVISIBLE keeps the button's space, unlike hideDoneButton's GONE.
        mDeleteImageView.setVisibility(View.INVISIBLE);
    }

    public void showDeleteButton(boolean show) {
        if (mDeleteImageView == null) {
            return;
        }

        // true shows the delete icon and false the cancel icon; the button becomes visible either
        // way. Its click still goes to onClickDelete, and the host tells the two meanings apart.
        if (show) {
            mDeleteImageView.setImageResource(R.drawable.picker_camera_video_delete);
        } else {
            mDeleteImageView.setImageResource(R.drawable.picker_camera_video_cancel);
        }
        mDeleteImageView.setVisibility(View.VISIBLE);
    }

    public void hideDoneButton() {
        if (mDoneImageView == null) {
            return;
        }
        // GONE here is the state hideOptionLayout checks to choose how it hides the select layout.
        mDoneImageView.setVisibility(View.GONE);
    }

    public void setRecordProgressViewData(VideoModel videoModel) {
        if (mRecordProgressView == null) {
            return;
        }
        mRecordProgressView.setData(videoModel);
    }

    public void invalidateRecordProgressView() {
        if (mRecordProgressView == null) {
            return;
        }
        // Only redraws the bar; its data comes from setRecordProgressViewData.
        mRecordProgressView.invalidate();
    }

    public void clearRecordProgress() {
        if (mRecordProgressView == null) {
            return;
        }
        mRecordProgressView.clear();
        // Empties the time text but leaves the label's visibility as it was.
        mRecordTimeView.setText("");
    }

    public void setRecordProgressMaxDuration(int duration) {
        if (mRecordProgressView == null) {
            return;
        }
        mRecordProgressView.setMaxDuration(duration);
    }

    public void showOptionLayout() {
        if (mCropLayout == null || mSwapView == null) {
            return;
        }
        mCropLayout.setVisibility(View.VISIBLE);
        // Reapplies the enableLongVideo argument, since hideOptionLayout sets the swap view to
        // GONE. This line reads getArguments() with no null check.
        mSwapView.setVisibility(getArguments().getBoolean("enableLongVideo", true) ? View.VISIBLE : View.GONE);
    }

    public void swapDuration(int direction) {
        if (mSwapView == null) {
            return;
        }
        // A hidden swap view ignores swipes, so with long video disabled or the options hidden a
        // swipe does nothing.
        if (mSwapView.getVisibility() == View.VISIBLE) {
            mSwapView.swap(direction);
        }
    }

    public void hideOptionLayout() {
        if (mDoneImageView == null || mCropLayout == null || mSwapView == null) {
            return;
        }
        // If the done button is GONE the select layout becomes INVISIBLE and keeps its space;
        // otherwise it becomes GONE.
        if (mDoneImageView.getVisibility() == View.GONE) {
            mCropLayout.setVisibility(View.INVISIBLE);
        } else {
            mCropLayout.setVisibility(View.GONE);
        }
        mSwapView.setVisibility(View.GONE);
    }

    public void showProgressText(int progressTime) {
        if (mRecordTimeView == null) {
            return;
        }
        // Zero hides the label, but the text below is still updated. 2500 ms, for example, is
        // passed as 2.5 into the video_record_second format.
        if (progressTime == 0) {
            mRecordTimeView.setVisibility(View.GONE);
        } else if (mRecordTimeView.getVisibility() != View.VISIBLE) {
            mRecordTimeView.setVisibility(View.VISIBLE);
        }
        String time = String.format(getString(R.string.video_record_second), progressTime / 1000f);
        mRecordTimeView.setText(time);
    }

    public void hideProgressText() {
        if (mRecordTimeView == null) {
            return;
        }
        mRecordTimeView.setVisibility(View.GONE);
    }

    public void showDoneButton(boolean isExceedMinDuration) {
        if (mDoneImageView == null) {
            return;
        }
        // The button is shown in both cases, and its click always reaches onClickRecordDone. Only
        // the drawable reflects whether the minimum duration was passed.
        if (isExceedMinDuration) {
            mDoneImageView.setImageResource(R.drawable.picker_camera_done_enable);
        } else {
            mDoneImageView.setImageResource(R.drawable.picker_camera_done_unenable);
        }
        mDoneImageView.setVisibility(View.VISIBLE);
    }

    private View.OnTouchListener mTouchListener;

    public View.OnTouchListener getTouchListener() {
        // Created once and cached, so every call returns the same listener sharing mTracker.
        if (mTouchListener == null) {
            mTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Down clears the old samples but is not itself added, so velocity
                            // comes only from move samples. The up event is not added either.
                            mTracker.clear();
                            break;
                        case MotionEvent.ACTION_UP:
                            swapDuration(checkTracker(mTracker));
                            break;
                        case MotionEvent.ACTION_MOVE:
                            mTracker.addMovement(event);
                            break;
                    }
                    return true;
                }
            };
        }
        return mTouchListener;
    }

    public int checkTracker(VelocityTracker tracker) {
        // Units of 1 give pixels per millisecond. A 300-pixel right swipe over 200 ms gives 1.5,
        // which returns 1. Speeds between -1 and 1 inclusive return 0.
        tracker.computeCurrentVelocity(1);
        float velocityX = tracker.getXVelocity();
        if (velocityX > 1) {
            return 1;
        } else if (velocityX < -1) {
            return -1;
        }
        return 0;
    }
}
