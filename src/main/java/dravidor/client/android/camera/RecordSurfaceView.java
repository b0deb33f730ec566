/*
 * Shows a camera preview and records video in parts or takes pictures. The camera and audio
 * capture open when the view's drawing surface appears. The surface callback drives the lifecycle,
 * and it is registered on attach and removed on detach. On surfaceCreated it builds a fresh
 * VideoModel, opens the camera and audio, and starts both feeding that model; on surfaceDestroyed
 * it stops them and clears the model. Callers act through the inner helpers Tools, Recorder and
 * TakePicturer, which share the outer fields, so each call works on whatever camera, audio and
 * model the surface currently holds. Failures go to the optional RecordSurfaceListener, which also
 * hears when the view switches to a square layout.
 */
package dravidor.client.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.io.IOException;

import dravidor.client.android.camera.recorder.RecorderAudio;
import dravidor.client.android.camera.recorder.RecorderCamera;
import dravidor.client.android.camera.recorder.model.VideoModel;

/**
 * 用来显示相机预览、录像的SurfaceView。
 */
public class RecordSurfaceView extends SurfaceView {
    /** 打开相机异常 */
    public static final int EXCEPTION_CODE_CAMERA_OPEN_ERROR = 1;
    /** 开启声音采集异常 */
    public static final int EXCEPTION_CODE_AUDIO_OPEN_ERROR = 2;
    /** 开启录制异常 */
    public static final int EXCEPTION_CODE_START_RECORD_ERROR = 3;
    /** 暂停录制异常 */
    public static final int EXCEPTION_CODE_PAUSE_RECORD_ERROR = 4;

    /** 当前相机工具 */
    private Tools mTools;

    /** 录制功能 */
    private Recorder mRecorder;

    /** 关于照片的工具方法 */
    private TakePicturer mTakePicturer;

    /** 视频帧数据存储 */
    private VideoModel mVideoModel;
    /** 相机 */
    private RecorderCamera mRecorderCamera;
    /**
     * Set by restartCamera and null after a failed open. Recorder.startRecord refuses to start
     * while it is null.
     */
    private RecorderCamera.PreviewParams mPreviewParams;
    /** 声音采集 */
    private RecorderAudio mRecorderAudio;
    /**
     * Audio settings from initAudio, null when audio setup failed. This also makes startRecord
     * refuse to start.
     */
    private RecorderAudio.AudioParams mAudioParams;

    /** 录制缓存文件 */
    private File mRecordCacheDir;
    /** 录制尺寸 */
    private RecordSize mRecordSize = RecordSize._480_480;

    /** 用来接收画面的SurfaceHolder-相当于画布 */
    private SurfaceHolder mSurfaceHolder;

    /** 是否正在录制 */
    private boolean mRecordingStatus = false;

    /** 最短录制时长 */
    private int mMinRecordTime = 0;
    /** 最长录制时长 */
    private int mMaxRecordTime = 0;
    /** 当前打开相机ID */
    private int mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /** 当前录制模式（true：录制模式；false：拍照模式） */
    private boolean mCurrentRecordMode = true;

    /**
     * Sizes the view from the record size during construction, so its layout params exist before
     * it is attached. The camera opens only later, once the surface exists.
     */
    public RecordSurfaceView(Context context, File recordCacheDir, RecordSize recordSize, int defaultCameraId, int minRecordTime, int maxRecordTime) {
        super(context);
        init(recordCacheDir, recordSize, defaultCameraId, minRecordTime, maxRecordTime);
    }

    /**
     * 初始化数据
     *
     * @param recordCacheDir 缓存目录
     * @param recordSize     录制尺寸
     * @param maxRecordTime  录制总时长限制
     */
    private void init(File recordCacheDir, RecordSize recordSize, int defaultCameraId, int minRecordTime, int maxRecordTime) {
        this.mRecordCacheDir = recordCacheDir;
        this.mTools = new Tools();
        this.mRecorder = new Recorder();
        this.mTakePicturer = new TakePicturer();
        /** 当前打开相机ID */
        this.mCurrentCameraId = defaultCameraId;
        this.mMinRecordTime = minRecordTime;
        this.mMaxRecordTime = maxRecordTime;
        this.mRecordSize = recordSize;

        // Must follow the assignment of mRecordSize above, because setPreviewSize picks its
        // dimensions from it.
        setPreviewSize();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here means surfaceCreated will call surfaceTextureAvailable, which is where
        // the camera and audio are actually started.
        getHolder().addCallback(mCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the callback stops later surface events from reopening the camera for a
        // detached view.
        getHolder().removeCallback(mCallback);
    }

    /**
     * 初始化相机
     */
    private void initCamera() {
        // Reuses the existing wrapper when one is kept. setMode clears it, so a new one is built
        // after a mode switch.
        if (mRecorderCamera == null) {
            mRecorderCamera = new RecorderCamera();
        }
        // Opens with the stored id and mode, so a camera chosen through Tools.setCamera survives
        // surface recreation.
        restartCamera(mCurrentCameraId, mCurrentRecordMode);
    }

    /**
     * 初始化声音
     */
    private void initAudio() {
        if (mRecorderAudio == null) {
            mRecorderAudio = new RecorderAudio();
        }
        // Runs on every call even when the wrapper already existed, so mAudioParams always
        // reflects the latest attempt.
        mAudioParams = mRecorderAudio.initAudio(getContext());
        if (mAudioParams != null) {
            Log.d("demo", "RecorderAudio sampleRateInHz--->" + mAudioParams.sampleRateInHz);
            Log.d("demo", "RecorderAudio audioFormat--->" + mAudioParams.audioFormat);
            Log.d("demo", "RecorderAudio bufferSize--->" + mAudioParams.bufferSize);
            Log.d("demo", "RecorderAudio channelConfig--->" + mAudioParams.channelConfig);
        } else {
            // A null result is reported as EXCEPTION_CODE_AUDIO_OPEN_ERROR. The wrapper is still
            // kept, and startRecord is where the null params then block recording.
            if (mRecordSurfaceListener != null) {
                mRecordSurfaceListener.onException(new ClientException(EXCEPTION_CODE_AUDIO_OPEN_ERROR));
            }
        }
    }

    /**
     * 切换录制/拍照模式，关闭当前相机和声音采集后重新打开
     *
     * @param mode Record：录制模式；TakePicture：拍照模式
     */
    public void setMode(@NonNull Mode mode) {
        // The flag is stored first so the reopen below, through surfaceTextureAvailable and
        // initCamera, uses the new mode.
        this.mCurrentRecordMode = mode == Mode.Record;
        if (mRecorderCamera != null) {
            try {
                mRecorderCamera.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mRecorderCamera.stopPreview();
                // Dropping the wrapper makes initCamera build a new RecorderCamera. If
                // setFlashMode or stopPreview throws, this line is skipped and the old wrapper is
                // reused.
                mRecorderCamera = null;
            } catch (Exception e) {
                if (mRecordSurfaceListener != null) {
                    mRecordSurfaceListener.onException(new ClientException(e));
                }
            }
        }
        if (mRecorderAudio != null) {
            mRecorderAudio.stopListener();
            mRecorderAudio = null;
        }
        // Without a live surface nothing reopens now; the new mode takes effect at the next
        // surfaceCreated. Reopening also replaces the VideoModel, so any recorded parts are
        // cleaned.
        if (mSurfaceHolder != null) {
            surfaceTextureAvailable(mSurfaceHolder);
        }
    }

    /**
     * 获取当前录制模式
     */
    public Mode getMode() {
        return mCurrentRecordMode ? Mode.Record : Mode.TakePicture;
    }

    public Tools getTools() {
        return mTools;
    }

    public int getCurrentCameraId() {
        return mCurrentCameraId;
    }

    public Recorder getRecorder() {
        return mRecorder;
    }

    public TakePicturer getTakePicturer() {
        return mTakePicturer;
    }

    /**
     * 重新打开相机
     */
    private void restartCamera(int cameraId, boolean isRecordMode) {
        // Id and mode are stored before the null check, so a switch requested before the camera
        // exists still applies when initCamera runs later.
        this.mCurrentCameraId = cameraId;
        this.mCurrentRecordMode = isRecordMode;
        if (mRecorderCamera == null) {
            return;
        }
        try {
            // A failure to stop the old preview is reported, but the code still goes on to reopen
            // the camera.
            mRecorderCamera.stopPreview();
        } catch (Exception e) {
            if (mRecordSurfaceListener != null) {
                mRecordSurfaceListener.onException(new ClientException(e));
            }
        }
        try {
            // Passes the view's current measured size, so the chosen preview size depends on the
            // layout at the moment of the call.
            mPreviewParams = mRecorderCamera.initCamera(getContext(), mCurrentCameraId, mCurrentRecordMode, getMeasuredWidth(), getMeasuredHeight());
            if (mPreviewParams == null) {
                if (mRecordSurfaceListener != null) {
                    mRecordSurfaceListener.onException(new ClientException(EXCEPTION_CODE_CAMERA_OPEN_ERROR));
                }
                return;
            }

            Log.d("demo", "RecordCamera width--->" + getMeasuredWidth() + " height--->" + getMeasuredHeight());
            Log.d("demo", "RecordCamera previewSize--->" + mPreviewParams.previewSize.width + ":" + mPreviewParams.previewSize.height + "   === " + mPreviewParams.previewSize.height / (double) mPreviewParams.previewSize.width);
            Log.d("demo", "RecordCamera pictureSize--->" + mPreviewParams.pictureSize.width + ":" + mPreviewParams.pictureSize.height + "   === " + mPreviewParams.pictureSize.height / (double) mPreviewParams.pictureSize.width);
            // When the camera reports square preview support, the view layout is shrunk to a
            // square, except in full screen.
            if (mPreviewParams.supportPreviewSquare) {
                setSquarePreviewSize();
            }

            // The preview starts here only when a surface exists. Otherwise the next
            // surfaceTextureAvailable starts it.
            if (mSurfaceHolder != null) {
                try {
                    mRecorderCamera.startPreview(mVideoModel, mSurfaceHolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (RecorderCamera.NoSupportPreviewSizeException | RecorderCamera.NoSupportPreviewParamsException e) {
            if (mRecordSurfaceListener != null) {
                mRecordSurfaceListener.onException(new ClientException(e));
            }
        }
    }

    /**
     * Surface创建
     */
    private void surfaceTextureAvailable(SurfaceHolder surface) {
        try {
            // Kept so setMode can later rebuild camera, audio and model on the same surface.
            mSurfaceHolder = surface;
            // The previous model and its parts are cleaned first. Recreating the surface or
            // switching mode therefore discards an unfinished recording.
            if (mVideoModel != null) {
                mVideoModel.cleanAllParts();
                mVideoModel = null;
            }
            mVideoModel = new VideoModel(mRecordCacheDir, mRecordSize.getWidth(), mRecordSize.getHeight());
            initCamera();
            // Any failure from here on, including a null camera or audio wrapper, falls to the
            // catch below. The catch only prints it and skips the remaining steps.
            mRecorderCamera.startPreview(mVideoModel, mSurfaceHolder);
            initAudio();
            mRecorderAudio.startListener(mVideoModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Surface销毁
     */
    private void surfaceTextureDestroyed() {
        try {
            // Cleared first so restartCamera and setMode no longer start a preview on the
            // destroyed surface.
            mSurfaceHolder = null;
            if (mRecorderCamera != null) {
                mRecorderCamera.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mRecorderCamera.stopPreview();
            }
            if (mRecorderAudio != null) {
                mRecorderAudio.stopListener();
            }
            // Destroying the surface discards the current model's parts, just as recreating it
            // does.
            if (mVideoModel != null) {
                mVideoModel.cleanAllParts();
                mVideoModel = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public int getViewWidth() {
        return mViewWidth;
    }

    public int getViewHeight() {
        return mViewHeight;
    }

    /**
     * Sizes worked out by setPreviewSize. The preview pair is the camera area and the view pair is
     * the laid-out size; the two can differ.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mViewWidth;
    private int mViewHeight;

    /**
     * 设置View尺寸
     */
    private void setPreviewSize() {
        // Example for a 1080-wide screen: _480_360 and _320_240 give a preview of 1080 by 810 and
        // a view of 1080 by 1440. Full screen uses the screen size for both. Any other size, such
        // as _480_480, gives a preview of 1080 by 1080 and a view of 1080 by 1440. The ==
        // comparisons work because the four constants are the only RecordSize instances.
        if (mRecordSize == RecordSize._480_360) {
            mPreviewWidth = ScreenUtils.getScreenWidth(getContext());
            mPreviewHeight = (int) (ScreenUtils.getScreenWidth(getContext()) * 3f / 4f);
            mViewWidth = mPreviewWidth;
            mViewHeight = mPreviewWidth * 4 / 3;
        } else if (mRecordSize == RecordSize._320_240) {
            mPreviewWidth = ScreenUtils.getScreenWidth(getContext());
            mPreviewHeight = (int) (ScreenUtils.getScreenWidth(getContext()) * 3f / 4f);
            mViewWidth = mPreviewWidth;
            mViewHeight = mPreviewWidth * 4 / 3;
        } else if (mRecordSize == RecordSize._fullScreen) {
            mPreviewWidth = ScreenUtils.getScreenWidth(getContext());
            mPreviewHeight = ScreenUtils.getScreenHeight(getContext());
            mViewWidth = mPreviewWidth;
            mViewHeight = mPreviewHeight;
        } else {
            mPreviewWidth = ScreenUtils.getScreenWidth(getContext());
            mPreviewHeight = ScreenUtils.getScreenWidth(getContext());
            mViewWidth = mPreviewWidth;
            mViewHeight = mPreviewWidth * 4 / 3;
        }

        // A new LayoutParams is created because this runs from the constructor, before any parent
        // has supplied params.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mViewWidth, mViewHeight);
        layoutParams.width = mViewWidth;
        layoutParams.height = mViewHeight;
        setLayoutParams(layoutParams);

        LogUtils.d("demo", "初始化viewWidth--->" + mViewWidth);
        LogUtils.d("demo", "初始化viewHeight--->" + mViewHeight);
    }

    private void setSquarePreviewSize() {
        // Full screen keeps its layout. Other sizes become square at the preview width, so 1080 by
        // 1440 becomes 1080 by 1080, and the listener hears the new size.
        if (mRecordSize != RecordSize._fullScreen) {
            mViewWidth = mPreviewWidth;
            mViewHeight = mPreviewWidth;
            // Reuses the params set by setPreviewSize, which the constructor always runs first.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = mViewWidth;
            layoutParams.height = mViewHeight;
            setLayoutParams(layoutParams);

            LogUtils.d("demo", "调整后viewWidth--->" + mViewWidth);
            LogUtils.d("demo", "调整后viewHeight--->" + mViewHeight);

            if (mRecordSurfaceListener != null) {
                mRecordSurfaceListener.onChange(mViewWidth, mViewHeight);
            }
        }
    }

    /**
     * 录制工具-方法集
     */
    public class Recorder {
        /**
         * 删除最后一个视频片段
         */
        public void removeLastVideoPart() {
            // No model exists before the surface is created or after it is destroyed, so there is
            // nothing to remove.
            if (mVideoModel == null) {
                return;
            }
            // Removal takes two calls. The first marks the last part through removeLastVideoPart;
            // a second call while it is marked deletes it through deleteLastVideoPart.
            if (mVideoModel.isLastVideoPartRemove()) {
                // 之前的删除
                mVideoModel.deleteLastVideoPart();
            } else {
                // 标记删除
                mVideoModel.removeLastVideoPart();
            }
        }

        /**
         * 恢复已经删除的最后一个视频片段
         *
         * @return true：已恢复；false：不存在可恢复的对象；
         */
        public boolean cancelRemoveLastVideoPart() {
            // Returns true only when a marked part existed and its mark was cancelled.
            if (mVideoModel == null) {
                return false;
            }
            if (mVideoModel.isLastVideoPartRemove()) {
                mVideoModel.cancelRemoveLastVideoPart();
                return true;
            }
            return false;
        }

        /**
         * 清理数据
         */
        public void cleanAllParts() {
            // Clears the parts but keeps the model itself, unlike the surface handlers, which also
            // drop it.
            if (mVideoModel == null) {
                return;
            }
            mVideoModel.cleanAllParts();
        }

        /**
         * 设置最长录制时间
         */
        public void setMaxRecordTime(int maxRecordTime) {
            // Writes the outer field directly, replacing the value given to the constructor.
            mMaxRecordTime = maxRecordTime;
        }

        public int getMaxRecordTime() {
            return mMaxRecordTime;
        }

        /**
         * 获取已完成视频片段总时长
         */
        public long getDuration() {
            // Returns 0 when no model exists, the same as an empty recording.
            if (mVideoModel == null) {
                return 0;
            }
            return mVideoModel.getDuration();
        }

        /**
         * 最后一个视频片段是否已标记删除
         */
        public boolean isLastVideoPartDelete() {
            if (mVideoModel == null) {
                return false;
            }
            return mVideoModel.isLastVideoPartRemove();
        }

        public VideoModel getVideoModel() {
            return mVideoModel;
        }

        public RecorderCamera.PreviewParams getPreviewParams() {
            return mPreviewParams;
        }

        /**
         * 开始录制
         */
        public boolean startRecord() {
            // Five things must be ready: the model, the camera, the audio, and both parameter
            // sets. A failed camera or audio open therefore makes this return false without
            // raising anything.
            if (mVideoModel == null || mRecorderCamera == null || mRecorderAudio == null || mPreviewParams == null || mAudioParams == null) {
                return false;
            }
            try {
                if (mRecordSize != RecordSize._fullScreen) {
                    // The part is added first. If that throws IOException, neither source starts
                    // and the listener gets EXCEPTION_CODE_START_RECORD_ERROR.
                    mVideoModel.addVideoPart(getContext(), mPreviewParams);
                } else {
                    mVideoModel.addVideoPart(getContext(), mPreviewParams);
                }
                LogUtils.d("demo", "startRecord----------->");
                mRecorderCamera.startRecord();
                mRecorderAudio.startRecord();
                // pauseRecord checks this flag, so pausing when no recording is active does
                // nothing.
                mRecordingStatus = true;
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                if (mRecordSurfaceListener != null) {
                    mRecordSurfaceListener.onException(new ClientException(EXCEPTION_CODE_START_RECORD_ERROR));
                }
            }
            return false;
        }

        /**
         * 暂停录制
         */
        public void pauseRecord() {
            if (mVideoModel == null || mRecorderCamera == null || mRecorderAudio == null) {
                return;
            }
            if (mRecordingStatus == false) {
                return;
            }
            try {
                LogUtils.d("demo", "pauseRecord----------->");
                // The flag is cleared before the stop calls, so even if one throws, a second pause
                // is ignored.
                mRecordingStatus = false;
                mRecorderCamera.stopRecord();
                mRecorderAudio.stopRecord();
                // Called only after both camera and audio recording are stopped.
                mVideoModel.fillEndLastVideoPart();
            } catch (Exception e) {
                e.printStackTrace();
                if (mRecordSurfaceListener != null) {
                    mRecordSurfaceListener.onException(new ClientException(EXCEPTION_CODE_PAUSE_RECORD_ERROR));
                }
            }
        }

        /**
         * 录制结束
         *
         * @return 0:录制时间过短；-1：视频持久化失败；-2：数据错误；1：成功
         */
        public int recordDone() {
            // Returns -2 when nothing is set up. The running flag is not checked, so an active
            // recording is not paused here.
            if (mVideoModel == null || mRecorderCamera == null || mRecorderAudio == null) {
                return -2;
            }
            // Example: with mMinRecordTime 3000 and a duration of 2000, the parts are kept and 0
            // is returned, so the caller can record more.
            if (mVideoModel.getDuration() < mMinRecordTime) {
                return 0;
            }
            // Success and failure both clear all parts afterwards, so a failed save cannot be
            // retried from the same parts.
            if (mVideoModel.recordDone()) {
                cleanAllParts();
                return 1;
            }
            cleanAllParts();
            return -1;
        }
    }

    /**
     * 相机工具-方法集
     */
    public class Tools {
        /**
         * 切换闪光灯
         */
        public void toggleFlashMode() {
            // Without a camera the toggle is ignored; errors thrown by the wrapper go to the
            // listener.
            try {
                if (mRecorderCamera != null) {
                    mRecorderCamera.toggleFlashMode();
                }
            } catch (Exception e) {
                if (mRecordSurfaceListener != null) {
                    mRecordSurfaceListener.onException(new ClientException(e));
                }
            }
        }

        /**
         * 切换相机
         */
        public void toggleCamera() {
            // Front switches to back. Any other id, including back, switches to front.
            setCamera(mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        }

        /**
         * 设置闪光灯模式
         */
        public void setFlashMode(@NonNull String flashMode) {
            try {
                if (mRecorderCamera != null) {
                    mRecorderCamera.setFlashMode(flashMode);
                }
            } catch (Exception e) {
                if (mRecordSurfaceListener != null) {
                    mRecordSurfaceListener.onException(new ClientException(e));
                }
            }
        }

        /**
         * 设置相机
         *
         * @param cameraId 指定相机可以设置的相机Id： Camera.CameraInfo.CAMERA_FACING_BACK Camera.CameraInfo.CAMERA_FACING_FRONT
         */
        public void setCamera(int cameraId) {
            // Keeps the current mode and reopens in place. With no camera yet, only the id is
            // stored for the next open.
            restartCamera(cameraId, mCurrentRecordMode);
        }
    }

    /**
     * 关于照片的工具方法
     */
    public class TakePicturer {
        /**
         * 进行拍照
         */
        public void takePicture(RecorderCamera.TakePictureCallback takePictureCallback) {
            try {
                // There is no null check here. Before a camera exists, the resulting
                // NullPointerException is caught and passed to the listener.
                mRecorderCamera.takePicture(takePictureCallback);
            } catch (Exception e) {
                if (mRecordSurfaceListener != null) {
                    mRecordSurfaceListener.onException(new ClientException(e));
                }
            }
        }
    }

    /**
     * Public form of mCurrentRecordMode: setMode maps Record to true and TakePicture to false.
     */
    public enum Mode {
        /** 录制模式 */
        Record,
        /** 拍照模式 */
        TakePicture;
    }

    /** 相机状态回调 */
    private RecordSurfaceListener mRecordSurfaceListener;

    /**
     * Bridges surface events to the lifecycle methods above.
     */
    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            surfaceTextureAvailable(surfaceHolder);
        }

        // Size changes of the surface are ignored, so they neither reopen the camera nor resize
        // the preview.
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // Nothing
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            surfaceTextureDestroyed();
        }
    };

    /**
     * Each report site checks for null, so the listener is optional and can be set or replaced at
     * any time.
     */
    public void setRecordSurfaceListener(RecordSurfaceListener mRecordSurfaceListener) {
        this.mRecordSurfaceListener = mRecordSurfaceListener;
    }

    /**
     * onException receives either a wrapped exception or one of the EXCEPTION_CODE constants.
     * onChange fires only from setSquarePreviewSize.
     */
    public interface RecordSurfaceListener {
        /**
         * 相机异常
         */
        void onException(ClientException e);

        /**
         * view尺寸改变
         */
        void onChange(int width, int height);
    }

    /**
     * 录制大小
     */
    public static class RecordSize {
        /** 480*480 */
        public static final RecordSize _480_480 = new RecordSize(480, 480);
        public static final RecordSize _480_360 = new RecordSize(480, 360);
        public static final RecordSize _320_240 = new RecordSize(320, 240);
        /**
         * Starts at 0 by 0 until initFullScreenRecordSize fills in the screen size. A VideoModel
         * built before that call gets zero dimensions.
         */
        public static final RecordSize _fullScreen = new RecordSize(0, 0);

        /**
         * Changes the shared constant instead of creating a new instance. The == checks against
         * _fullScreen keep working, and every user sees the new size.
         */
        public static RecordSize initFullScreenRecordSize(Context context) {
            _fullScreen.width = ScreenUtils.getScreenWidth(context);
            _fullScreen.height = ScreenUtils.getScreenHeight(context);
            return _fullScreen;
        }

        private int width;
        private int height;

        /**
         * The constructor is private, so the four constants are the only instances, and the
         * identity comparisons in this class rely on that.
         */
        private RecordSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
