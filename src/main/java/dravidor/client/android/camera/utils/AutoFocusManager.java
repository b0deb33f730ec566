package dravidor.client.android.camera.utils;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the camera focused while the preview runs: one autofocus right away and another every
 * two seconds after the last one ended, when the camera's focus mode is auto or macro. The
 * context is not needed for that.
 */
public class AutoFocusManager implements Camera.AutoFocusCallback {
    private static final long INTERVAL_MS = 2000L;

    private final Camera mCamera;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final boolean mUseAutoFocus;
    private boolean mStopped;

    private final Runnable mFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focus();
        }
    };

    public AutoFocusManager(Context context, Camera camera) {
        mCamera = camera;
        String mode = camera.getParameters().getFocusMode();
        mUseAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode);
    }

    public synchronized void start() {
        mStopped = false;
        focus();
    }

    public synchronized void stop() {
        mStopped = true;
        mHandler.removeCallbacks(mFocusRunnable);
        if (mUseAutoFocus) {
            try {
                mCamera.cancelAutoFocus();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera camera) {
        if (!mStopped) {
            mHandler.postDelayed(mFocusRunnable, INTERVAL_MS);
        }
    }

    private synchronized void focus() {
        if (!mUseAutoFocus || mStopped) {
            return;
        }
        try {
            mCamera.autoFocus(this);
        } catch (RuntimeException e) {
            // the camera refuses a focus while another one runs; try again later
            mHandler.postDelayed(mFocusRunnable, INTERVAL_MS);
        }
    }
}
