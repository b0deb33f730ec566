/*
 * Opens and configures a legacy android.hardware.Camera for either video recording or photo
 * capture, then passes NV21 preview frames to a VideoModel while recording is on. initCamera
 * chooses preview and picture sizes, frame rate and orientation. startPreview attaches the
 * display, an auto-focus manager and a buffered preview callback. startRecord and stopRecord
 * switch frame forwarding, and stopPreview releases the camera. As a touch listener it sends
 * single-finger touches to tap-to-focus and metering and multi-finger touches to pinch zoom, while
 * flash and picture taking act on the same open camera.
 */
package dravidor.client.android.camera.recorder;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnTouchListener;

import com.tencent.android.tpush.XGPushManager;

import callara.client.android.exception.ClientException;
import callara.client.android.yearclass.YearClass;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import dravidor.client.android.camera.recorder.model.VideoModel;
import dravidor.client.android.camera.utils.AutoFocusManager;
import dravidor.client.android.camera.utils.CameraUtils;

public class RecorderCamera implements OnTouchListener {
    private static final String TAG = "ContentValues";

    private PreviewParams mPreviewParams;
    private Camera mCamera;
    private H264EncoderPreviewCallback mH264EncoderPreviewCallback;
    private AutoFocusManager mAutoFocusManager;
    private TakePictureCallback mPictureCallback;
    /**
     * Finger spacing at the previous pinch event; reset to 1 when the last finger lifts.
     */
    private float mOldDist = 1.0f;
    /**
     * Set in initCamera; gates startRecord and stopRecord and chooses torch rather than on when
     * the flash is toggled.
     */
    private boolean isRecordMode = false;
    /**
     * True from a takePicture request until its JPEG callback runs, so overlapping requests are
     * ignored.
     */
    private volatile boolean mTakePicturing = false;

    public interface TakePictureCallback {
        public void takePicture(byte[] data);
    }

    /**
     * Opens the camera and picks sizes through CameraUtils within 480 to 720 for recording or 720
     * to 2800 for photos. The returned PreviewParams is also kept, because the preview callback
     * sizes its buffers from it. Any exception raised after Camera.open succeeded is rethrown
     * wrapped in NoSupportPreviewParamsException; if open itself fails, null is returned.
     */
    public PreviewParams initCamera(final Context context, int cameraId, boolean isRecordMode, int surfaceViewWidth, int surfaceViewHeight) throws NoSupportPreviewSizeException, NoSupportPreviewParamsException {
        try {
            this.isRecordMode = isRecordMode;
            mCamera = Camera.open(cameraId);
            Camera.Parameters parameters = mCamera.getParameters();
            boolean supportPreviewSquare = false;

            List<Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            // A square preview size is only looked for in record mode, so photo mode never forces
            // a square target below.
            for (Size size : supportedPreviewSizes) {
                if (isRecordMode) {
                    if (size.width == size.height) {
                        supportPreviewSquare = true;
                    }
                }
                Log.d("demo", "support supportedPreviewSize--->" + size.width + "x" + size.height);
            }

            for (Size size : parameters.getSupportedPictureSizes()) {
                Log.d("demo", "support supportedPictureSize--->" + size.width + "x" + size.height);
            }

            for (Integer format : parameters.getSupportedPreviewFormats()) {
                Log.d("demo", "support previewFormat--->" + format);
            }

            // 1 when the display orientation is 0 or 180, otherwise 0
            int landscape;
            // Orientation 90 or 270 means the sensor is rotated against the display, giving
            // landscape 0; for example, a portrait phone usually reports 90.
            int orientation = CameraUtils.getCameraDisplayOrientation(context, cameraId);
            mCamera.setDisplayOrientation(orientation);
            if (orientation == 90 || orientation == 270) {
                landscape = 0;
            } else {
                landscape = 1;
            }

            // With a square preview available the target becomes 1:1, e.g. a 1080x1920 view is
            // treated as 1080x1080.
            if (supportPreviewSquare) {
                surfaceViewHeight = surfaceViewWidth;
            }

            // In record mode, a year class below 2014 passes true as the last argument to both
            // size selectors.
            int yearClassInt = YearClass.get(context);
            Size interestedPreviewSize = null;
            Size interestedPictureSize = null;
            if (isRecordMode) {
                interestedPreviewSize = CameraUtils.getBestAspectPreviewSize(landscape, surfaceViewWidth, surfaceViewHeight, 480, 720, parameters, yearClassInt < 2014);
                interestedPictureSize = CameraUtils.getBestAspectPictureSize(landscape, surfaceViewWidth, surfaceViewHeight, 480, 720, parameters, yearClassInt < 2014);
            } else {
                interestedPreviewSize = CameraUtils.getBestAspectPreviewSize(landscape, surfaceViewWidth, surfaceViewHeight, 720, 2800, parameters, false);
                interestedPictureSize = CameraUtils.getBestAspectPictureSize(landscape, surfaceViewWidth, surfaceViewHeight, 720, 2800, parameters, false);
            }

            // Both sizes must be found; a missing one aborts before any parameter is applied.
            if (interestedPreviewSize == null || interestedPictureSize == null) {
                Log.e("demo", "没有合适的分辨率");
                throw new NoSupportPreviewSizeException();
            } else {
                mPreviewParams = new PreviewParams();
                Camera.getCameraInfo(cameraId, mPreviewParams.cameraInfo);
                mPreviewParams.previewSize = interestedPreviewSize;
                mPreviewParams.pictureSize = interestedPictureSize;
                mPreviewParams.supportPreviewSquare = supportPreviewSquare;
            }

            int mCameraRotation = CameraUtils.getRotation(context, cameraId);

            // The API expresses fps times 1000, so 20000 asks for about 20 fps;
            // setPreviewFrameRate(20) is the fallback when no range is returned.
            int[] range = CameraUtils.getBestPreviewFpsRange(20 * 1000, parameters);
            if (range != null) {
                parameters.setPreviewFpsRange(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            } else {
                parameters.setPreviewFrameRate(20);
            }

            // NV21 is required because the callback buffers are sized as width * height * 3 / 2.
            parameters.setPreviewFormat(ImageFormat.NV21);
            parameters.setPreviewSize(interestedPreviewSize.width, interestedPreviewSize.height);
            parameters.setPictureSize(interestedPictureSize.width, interestedPictureSize.height);
            parameters.setPictureFormat(ImageFormat.JPEG);

            parameters.setRotation(mCameraRotation);
            // All settings are applied in one call; a combination the device rejects throws here
            // and is wrapped in the catch below.
            mCamera.setParameters(parameters);
            return mPreviewParams;
        } catch (Exception e) {
            if (mCamera != null) {
                throw new NoSupportPreviewParamsException(e);
            }
        }
        return null;
    }

    /**
     * No-op before initCamera. The preview callback is created only once, so a repeat call keeps
     * the first VideoModel until stopPreview clears it.
     */
    public void startPreview(VideoModel videoModel, SurfaceHolder holder) throws Exception {
        if (mCamera == null) {
            return;
        }

        if (mH264EncoderPreviewCallback == null) {
            // 设置这个摄像头的预览回调
            mH264EncoderPreviewCallback = new H264EncoderPreviewCallback(mCamera, videoModel);
        }

        // Any earlier focus manager is stopped first so that only one drives focus.
        if (mAutoFocusManager != null) {
            mAutoFocusManager.stop();
            mAutoFocusManager = null;
        }
        mAutoFocusManager = new AutoFocusManager(XGPushManager.getContext(), mCamera);
        mAutoFocusManager.start();

        mCamera.setPreviewDisplay(holder);
        // In with-buffer mode, frames arrive only in buffers queued with addCallbackBuffer; the
        // callback's constructor queues them and each frame hands its buffer back.
        mCamera.setPreviewCallbackWithBuffer(mH264EncoderPreviewCallback);
        mCamera.startPreview();

        // Cleared so a capture whose callback never arrived cannot block takePicture after a
        // restart.
        mTakePicturing = false;
    }

    /**
     * Teardown order: stop forwarding frames, stop auto focus, then detach the callback, stop the
     * preview and release. After this, initCamera must run again before any other call has an
     * effect.
     */
    public void stopPreview() throws Exception {
        mPictureCallback = null;
        if (mH264EncoderPreviewCallback != null) {
            mH264EncoderPreviewCallback.stopRecord();
            mH264EncoderPreviewCallback = null;
        }

        if (mAutoFocusManager != null) {
            mAutoFocusManager.stop();
            mAutoFocusManager = null;
        }

        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Ignored in photo mode; before startPreview there is no callback and nothing happens.
     */
    public void startRecord() {
        if (isRecordMode == false) {
            return;
        }
        if (mH264EncoderPreviewCallback != null) {
            mH264EncoderPreviewCallback.startRecord();
        }
    }

    public void stopRecord() {
        if (isRecordMode == false) {
            return;
        }
        if (mH264EncoderPreviewCallback != null) {
            mH264EncoderPreviewCallback.stopRecord();
        }
    }

    /**
     * Off or empty turns the light on: torch in record mode, for constant light during video, or
     * on in photo mode, so it fires at capture. Any other mode turns it off. Returns true whenever
     * parameters could be read.
     */
    public boolean toggleFlashMode() throws Exception {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters != null) {
                String flashMode = parameters.getFlashMode();
                if (TextUtils.isEmpty(flashMode) || Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                    // 切换打开闪光灯
                    if (isRecordMode) {
                        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    } else {
                        setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    }
                } else {
                    // 切换关闭闪光灯
                    setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Only torch, on and off are applied; any other value is ignored but still returns true.
     */
    public boolean setFlashMode(String flash) throws Exception {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters != null) {
                if (Camera.Parameters.FLASH_MODE_TORCH.equals(flash) || Camera.Parameters.FLASH_MODE_ON.equals(flash) || Camera.Parameters.FLASH_MODE_OFF.equals(flash)) {
                    parameters.setFlashMode(flash);
                    mCamera.setParameters(parameters);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Pinch zoom: a second finger going down records the starting spacing, and each move compares
     * the spacing with the previous event and changes zoom by one step. For example, spacing
     * growing from 200 to 215 raises zoom 3 to 4 when below the maximum. Errors are printed and
     * the gesture continues.
     */
    public void handleZoom(MotionEvent event) {
        try {
            if (mCamera == null) {
                return;
            }

            if (event == null) {
                return;
            }
            // Masking drops the pointer-index bits, so a second finger's down event matches
            // ACTION_POINTER_DOWN.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:// 当触屏区域不是单点,最后一根手指放开时
                mOldDist = 1f;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mOldDist = CameraUtils.getFingerSpacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                float newDist = CameraUtils.getFingerSpacing(event);
                if (newDist > mOldDist) {
                    Camera.Parameters params = mCamera.getParameters();
                    if (params.isZoomSupported()) {
                        int maxZoom = params.getMaxZoom();
                        int zoom = params.getZoom();
                        if (zoom < maxZoom) {
                            zoom++;
                        } else if (zoom > 0) {
                            zoom--;
                        }
                        params.setZoom(zoom);
                        mCamera.setParameters(params);
                    } else {
                        Log.i(TAG, "zoom not supported");
                    }
                } else if (newDist < mOldDist) {
                    Camera.Parameters params = mCamera.getParameters();
                    if (params.isZoomSupported()) {
                        int maxZoom = params.getMaxZoom();
                        int zoom = params.getZoom();
                        zoom--;
                        params.setZoom(zoom);
                        mCamera.setParameters(params);
                    } else {
                        Log.i(TAG, "zoom not supported");
                    }
                }
                // Stored so the next move compares against this event rather than the gesture
                // start.
                mOldDist = newDist;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tap-to-focus: builds a focus rectangle (scale 1) and a larger metering rectangle (scale 1.5)
     * around the tap, each with weight 800 in the camera's 1 to 1000 range. Focus mode is switched
     * to macro for the autofocus run and restored in its callback. Areas are set only when the
     * device reports support for them.
     */
    public void handleFocusAndMetering(MotionEvent event) {
        try {
            if (mCamera == null) {
                return;
            }

            if (event == null) {
                return;
            }

            final Parameters parameters = mCamera.getParameters();
            Size previewSize = parameters.getPreviewSize();

            Rect focusRect2 = CameraUtils.calculateTapArea(event.getX(), event.getY(), 1f, previewSize);
            // A pending autofocus is cancelled before new areas are applied.
            mCamera.cancelAutoFocus();
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(focusRect2, 800));
                parameters.setFocusAreas(focusAreas);
            } else {
                Log.i(TAG, "focus areas not supported");
            }

            try {
                // Captured before switching to macro so the callback can put it back.
                final String currentFocusMode = parameters.getFocusMode();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                mCamera.setParameters(parameters);
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        try {
                            Camera.Parameters parameters = camera.getParameters();
                            parameters.setFocusMode(currentFocusMode);
                            camera.setParameters(parameters);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            Rect meteringRect = CameraUtils.calculateTapArea(event.getX(), event.getY(), 1.5f, previewSize);
            if (parameters.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> meteringAreas = new ArrayList<>();
                meteringAreas.add(new Camera.Area(meteringRect, 800));
                parameters.setMeteringAreas(meteringAreas);
                mCamera.setParameters(parameters);
            } else {
                Log.i(TAG, "metering areas not supported");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored while a capture is pending. Only a JPEG callback is registered; the preview stops at
     * capture, so the callback restarts it before handing the data to the caller's callback.
     */
    public void takePicture(TakePictureCallback pictureCallback) throws Exception {
        if (mCamera != null && !mTakePicturing) {
            mPictureCallback = pictureCallback;
            mCamera.takePicture(null, null, new PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    try {
                        camera.startPreview();
                        mTakePicturing = false;
                        if (mPictureCallback != null) {
                            mPictureCallback.takePicture(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mTakePicturing = false;
                    }
                }
            });
            // Set after the request is queued; if takePicture throws, the flag stays false and the
            // exception reaches the caller.
            mTakePicturing = true;
        }
    }

    /**
     * Always consumes the event. One pointer means tap-to-focus; two or more mean pinch zoom.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getPointerCount() == 1) {
            handleFocusAndMetering(event);
        } else {
            handleZoom(event);
        }
        return true;
    }

    /**
     * Receives every preview frame and passes it to the model only while recording.
     */
    private class H264EncoderPreviewCallback implements PreviewCallback {
        private AtomicBoolean isRecording;
        private VideoModel videoModel;

        public H264EncoderPreviewCallback(Camera camera, VideoModel videoModel) {
            this.isRecording = new AtomicBoolean(false);
            this.videoModel = videoModel;

            // NV21 frame size: width * height * 3 / 2
            int nframes = mPreviewParams.previewSize.width * mPreviewParams.previewSize.height * 3 / 2;
            for (int i = 0; i < 10; i++) {
                camera.addCallbackBuffer(new byte[nframes]);
            }
        }

        public void startRecord() {
            isRecording.set(true);
        }

        public void stopRecord() {
            isRecording.set(false);
        }

        /**
         * Earliest time the next frame may be stored; starting at 0 lets the first recorded frame
         * through.
         */
        private volatile long lastFillFrameTime;

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (isRecording.get()) {
                long now = System.currentTimeMillis();
                // Keeps at most one frame per 50 ms, about 20 fps. A frame stored at 1000 sets the
                // next slot to 1050, so one at 1033 is dropped.
                if (now >= lastFillFrameTime) {
                    Log.d("demo", "视频录制中》》》》》" + data.length);
                    videoModel.fillFrameToLastVideoPart(data);
                    lastFillFrameTime = now + 50L;
                }
            }
            // Each buffer is handed back whether stored or dropped; otherwise the ten buffers run
            // out and frames stop arriving.
            camera.addCallbackBuffer(data);
        }
    }

    /**
     * Result of initCamera; cameraInfo is filled for the opened camera id.
     */
    public static class PreviewParams {
        public Size previewSize;
        public Size pictureSize;
        public CameraInfo cameraInfo;
        public boolean supportPreviewSquare;

        public PreviewParams() {
            this.cameraInfo = new CameraInfo();
        }
    }

    /**
     * Raised inside initCamera when no preview or picture size fits the requested bounds.
     */
    public static class NoSupportPreviewSizeException extends ClientException {
        private static final long serialVersionUID = -1094237452240746928L;

        public NoSupportPreviewSizeException() {
        }
    }

    /**
     * Wraps any failure that occurs in initCamera after the camera was opened.
     */
    public static class NoSupportPreviewParamsException extends ClientException {
        private static final long serialVersionUID = -8365156191082655472L;

        public NoSupportPreviewParamsException(Throwable cause) {
            super(cause);
        }
    }
}
