/*
 * Asks the legacy Camera API about each camera in turn and stops at the first front-facing one.
 * Any exception from the camera service leaves the answer false.
 */
package callara.client.android.utils;

import android.hardware.Camera;

public class CameraUtils {

    /**
     * True when the device has a front-facing camera.
     */
    public static boolean isSupportFrontCamera() {
        try {
            // One info object is reused: getCameraInfo overwrites it for each index.
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return true;
                }
            }
        } catch (Exception e) {
            // no camera service
        }
        return false;
    }
}
