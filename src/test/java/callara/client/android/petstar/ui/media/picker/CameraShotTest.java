/*
 * Runs the media picker with PhoneCamera as the camera shadow and one back camera registered.
 * cameraTab opens the picker from the share publish screen, clicks a tab once the strip shows its
 * three tabs, and hands the camera preview its surface, as the test has no window to do it.
 * photoTab is the photo case, which FunnyVoiceTest reuses too. One test grants the camera and
 * audio permissions and takes a shot; the other grants none and expects the permission toast.
 */
package callara.client.android.petstar.ui.media.picker;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.media.PhoneCamera;
import callara.client.android.petstar.ui.media.photo.inside.PhotoPrettifyActivity;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStripNoViewPager;

import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static callara.client.android.petstar.ui.person.StandInSession.openStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 40: a photo taken with the in-app camera (the picker's photo tab) goes to the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class CameraShotTest {

    @Before
    public void setUp() {
        logIn("Ann");
        // Registers camera 0 as back-facing, for the picker to find and open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    static MediaPickerActivity photoTab() {
        return cameraTab(1);
    }

    /** The picker on a camera tab (1 photo, 2 video), with the preview's surface handed over as the window does. */
    static MediaPickerActivity cameraTab(int tab) {
        SharePublishActivity publish = Robolectric.buildActivity(SharePublishActivity.class).setup().get();
        MediaPickerActivity picker = openStarted(publish, MediaPickerActivity.class).get();
        PagerSlidingTabStripNoViewPager tabs = picker.findViewById(R.id.pager_tabstrip);
        // The strip's first child holds the tab views; the wait lets all three be added before one
        // is clicked.
        await(() -> ((ViewGroup) tabs.getChildAt(0)).getChildCount() == 3);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
        ViewGroup camera = picker.findViewById(R.id.camera);
        // The preview is added to the camera container only after the tab is shown, so the wait
        // comes before child 0 is read.
        await(() -> camera.getChildCount() > 0);
        SurfaceView preview = (SurfaceView) camera.getChildAt(0);
        // Calls surfaceCreated on each callback registered on the preview's holder, with that
        // holder.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return picker;
    }

    @Test
    public void theShotIsCroppedSquareAndOpensTheEditor() throws Exception {
        // Both permissions are granted before the picker opens, because PhoneCamera's open throws
        // without CAMERA.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MediaPickerActivity picker = photoTab();
        // The shutter goes through PhoneCamera's takePicture, which returns a JPEG of the picture
        // size; the picker then starts the editor with the shot.
        picker.findViewById(R.id.take_pic).performClick();
        Intent editor = started(picker, PhotoPrettifyActivity.class);
        // The editor intent carries the shot as the first ChoiceMedia in datas.
        GalleryFragment.ChoiceMedia shot = ((List<GalleryFragment.ChoiceMedia>) editor.getSerializableExtra("datas")).get(0);
        Bitmap square = BitmapFactory.decodeFile(Uri.parse(shot.croppedUri).getPath());
        // the wide shot, cut square on its height
        assertEquals(Camera.open(0).getParameters().getPictureSize().height, square.getHeight());
        // A wide shot of, say, 1920x1080 gives a square of 1080 on each side.
        assertEquals(square.getHeight(), square.getWidth());
    }

    @Test
    public void withoutTheCameraPermissionAToastSaysSo() {
        // No permission is granted in this test, so opening the camera throws in PhoneCamera, and
        // the picker's last toast must be the missing-permission string.
        MediaPickerActivity picker = photoTab();
        assertEquals(picker.getString(R.string.record_video_miss_camera_permission), lastToast());
    }
}
