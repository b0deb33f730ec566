package callara.client.android.petstar.ui.media;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import callara.client.android.petstar.ShellSession;

import static callara.client.android.petstar.ui.person.StandInSession.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's camera in the media tests: Robolectric's shadow camera with a phone's preview and
 * picture sizes (a square one for recording), a JPEG of the picture size for each shot (the shadow
 * hands back no bytes), preview frames when a test lets time pass, and, as Android does, no camera
 * without the CAMERA permission. With it, a microphone and a record button held while recording.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {

    private static Camera sOpened;

    @RealObject
    private Camera mRealCamera;

    @Implementation
    protected static Camera open(int cameraId) {
        if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        sOpened = ShadowCamera.open(cameraId);
        return sOpened;
    }

    /** One grey NV21 preview frame of the camera opened last, to its preview callback. */
    public static void frame() {
        Camera.Size size = sOpened.getParameters().getPreviewSize();
        Shadow.<ShadowCamera>extract(sOpened).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    }

    /** The preview put in the camera container gets its surface, as the window gives it. */
    public static void showPreview(ViewGroup camera) {
        await(() -> camera.getChildCount() > 0);
        SurfaceView preview = (SurfaceView) camera.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
    }

    /** A microphone that gives its samples in real time (44.1 kHz, 16-bit mono). */
    public static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes * 1000L / 88200);
                } catch (InterruptedException e) {
                    return -1;
                }
                return sizeInBytes;
            }
        });
    }

    private static void touch(View button, int action) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /**
     * Holds the record button for about millis while the camera gives its 20 frames a second. The
     * recorder times its parts by the wall clock and takes a frame only 50 ms after the last, so
     * the frames come in real time, as a camera gives them.
     */
    public static void hold(View button, int millis) throws InterruptedException {
        touch(button, MotionEvent.ACTION_DOWN);
        for (int time = 0; time <= millis; time += 50) {
            frame();
            long next = System.currentTimeMillis() + 50;
            ShadowSystemClock.advanceBy(Duration.ofMillis(30));
            ShellSession.frame();
            while (System.currentTimeMillis() < next) {
                Thread.sleep(1);
            }
        }
        touch(button, MotionEvent.ACTION_UP);
    }

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("phone") == null) {
            parameters.set("phone", "1");
            parameters.set("preview-size-values", "1280x720,960x720,720x720,640x480,480x480");
            parameters.set("picture-size-values", "1920x1080,1280x960,960x720,720x720,640x480");
        }
        return parameters;
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        Bitmap shot = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xff996633);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(out.toByteArray(), mRealCamera);
        }
    }
}
