/*
 * Writes an 800x600 JPEG to the cache directory, launches the crop screen on it at a 2:1 ratio
 * from a plain activity, confirms the crop with the title bar's right view, and checks that the
 * result file decodes to a 2:1 bitmap. Logging in comes first.
 */
package callara.client.android.petstar.ui.media.photo.outside;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.widget.CropImageView;

import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static callara.client.android.petstar.ui.person.StandInSession.openStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 54: an image cropped at a fixed ratio (CropImageActivity, launched by its own launcher, as
 * nothing in the app opens it) comes back as a file of that ratio.
 */
@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

    @Test
    public void aRatioCropComesBackAsAFile() throws Exception {
        logIn("Ann");
        // The source is 4:3, since 800/600 is about 1.33, so a 2:1 crop must cut it and cannot
        // just return the whole picture.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dog.jpg");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The last two arguments, 2 and 1, set the ratio that the result is checked against.
        CropImageActivity.launchCropRatio(caller, 7, photo.getPath(), 2, 1);
        CropImageActivity crop = openStarted(caller, CropImageActivity.class).get();
        CropImageView view = crop.findViewById(R.id.cropImageView);
        // The image must be loaded into the crop view before the crop is confirmed.
        await(() -> view.getDrawable() != null);
        pause();
        ((TitleBar) crop.findViewById(R.id.titleBar)).getRightView().performClick();
        await(crop::isFinishing);
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getData().getPath());
        // Width over height must be 2 within 0.05: 800x400 gives 2.0 and passes, while 800x420
        // gives about 1.905 and fails.
        assertEquals(2.0, cropped.getWidth() / (double) cropped.getHeight(), 0.05);
    }
}
