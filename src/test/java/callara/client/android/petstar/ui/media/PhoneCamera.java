package callara.client.android.petstar.ui.media;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * The phone's camera in the media tests: Robolectric's shadow camera with a phone's preview and
 * picture sizes (a square one for recording), a JPEG of the picture size for each shot (the shadow
 * hands back no bytes), preview frames when a test lets time pass, and, as Android does, no camera
 * without the CAMERA permission.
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
