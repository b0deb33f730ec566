/*
 * One test takes the cover chooser's camera tile through three device states in order. First there
 * is no external storage, then storage is mounted but no app handles ACTION_IMAGE_CAPTURE, and
 * finally a camera app is registered. Each step adds one condition to the ones before and clicks
 * the first tile again, so the order of the steps decides which toast or activity is expected. In
 * the last step the test writes a PNG where the capture intent's EXTRA_OUTPUT points, and returns
 * RESULT_OK as the camera would. The screen must then start BlackPhotoCropActivity.
 */
package callara.client.android.petstar.module;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.inside.BlackPhotoCropActivity;
import callara.client.android.petstar.ui.person.ChoiceUserInfoBackgroundActivity;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.item;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.png;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A photo taken with the phone's camera app for a screen (job 64; the cover chooser asks for it):
 * without storage for the photo, or without a camera app, the screen says so; with both, the
 * photo the camera writes is handed to the screen, which opens it in the cropper.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    @Test
    public void cameraPhotoGoesToTheScreenAndWithoutStorageOrCameraAppItSaysSo() throws Exception {
        signUp(newMobile(), "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoiceUserInfoBackgroundActivity.class).putExtra("cover", "");
        ChoiceUserInfoBackgroundActivity covers = Robolectric.buildActivity(ChoiceUserInfoBackgroundActivity.class, intent).setup().get();
        RecyclerView list = covers.findViewById(R.id.background_grid_recycler_view);
        // The camera button is inside the first grid item, so the test waits until the adapter has
        // at least one item before it clicks.
        await(() -> list.getAdapter().getItemCount() > 0);
        pause();
        item(list, 0).findViewById(R.id.camera).performClick();
        // No external storage state has been set yet, and with that the click must give the
        // pet_text_691 toast.
        assertEquals(covers.getString(R.string.pet_text_691), lastToast());

        // A phone with its storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pause();
        item(list, 0).findViewById(R.id.camera).performClick();
        // Storage is mounted now, but nothing resolves the capture intent yet, so the click gives
        // a different toast, pet_text_788.
        assertEquals(covers.getString(R.string.pet_text_788), lastToast());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering a ResolveInfo for ACTION_IMAGE_CAPTURE lets the package manager find an app
        // for the capture intent. From this click on, the screen starts that intent for a result
        // instead of showing a toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        pause();
        item(list, 0).findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(covers).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The screen picks the file the camera should write to and sends it as EXTRA_OUTPUT. The
        // test writes png() to that path itself, in place of the camera app.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream photo = new FileOutputStream(output.getPath())) {
            photo.write(png());
        }
        // The result goes back with the captured intent, so it matches the request the screen
        // made. The data is null because the photo is in the output file, not in the result.
        shadowOf(covers).receiveResult(capture.intent, Activity.RESULT_OK, null);
        started(covers, BlackPhotoCropActivity.class);
    }
}
