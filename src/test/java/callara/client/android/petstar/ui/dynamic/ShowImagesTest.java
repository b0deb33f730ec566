/*
 * Tests the full-screen photo viewer under Robolectric against the shared test server that
 * ShowTabSession starts. photo puts a generated 800×600 PNG on that server and share posts it as
 * one user's share, then logIn signs in a different user, and only after that are screens opened.
 * tapThePhoto drives ShareDetailActivity until the photo's grid cell appears, taps it and hands
 * back the Intent the tap started. saveShown builds ShowImagesActivity from such an Intent,
 * long-presses the image, picks the save entry and reads the saved file's path out of the toast.
 */
package callara.client.android.petstar.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;

import static callara.client.android.petstar.ui.dynamic.ShowTabSession.await;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.lastToast;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.logIn;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.server;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.share;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.shows;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.step;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.tap;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.tapText;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.user;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A share's photo full screen (job 29): tapped in the share's detail it opens with the author's
 * name for the watermark of a saved copy; it shows, and a long press saves it to the phone, with
 * the watermark or (opened without one) plain; a photo that cannot load says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowImagesTest {

    /** A photo kept by the stand-in (as uploaded there); its URL. */
    private static String photo(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; the 800-pixel width is what the
        // save tests later compare against.
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        server().state.files.put(name, out.toByteArray());
        // The file is reachable under /files/ followed by the same name used as the key just
        // above.
        return server().url() + "/files/" + name;
    }

    /** The share's detail, its photo tapped: the full-screen viewer it opens. */
    private static Intent tapThePhoto(long shareId, String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDetailActivity.class).putExtra("shareId", shareId);
        ShareDetailActivity screen = Robolectric.buildActivity(ShareDetailActivity.class, intent).setup().get();
        // Both parts are needed: the text shows that the share's data has arrived, and the tap
        // below needs the first grid cell to exist.
        await(() -> shows(screen.findViewById(R.id.recycler_view), content) && screen.findViewById(R.id.simple_grid_child_1) != null);
        tap(screen.findViewById(R.id.simple_grid_child_1));
        // The started Intent is taken from the activity's shadow, so the viewer itself never runs
        // here; callers build it from this Intent when they need it.
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowImagesActivity.class.getName(), viewer.getComponent().getClassName());
        return viewer;
    }

    @Test
    public void aPhotoOpensFullScreenWithTheAuthorsNameAsItsWatermark() throws Exception {
        String url = photo("sofa.png");
        long shareId = share(user("Bella"), "Max on the sofa", url);
        logIn("Ann");

        Intent viewer = tapThePhoto(shareId, "Max on the sofa");
        // The viewer gets exactly one URL, the stored file's, and the watermark is the author's
        // nickname, not that of the user who is logged in.
        assertArrayEquals(new String[]{url}, viewer.getStringArrayExtra("uris"));
        assertEquals("Bella", viewer.getStringExtra("watermark"));
    }

    /** The photo shown full screen, long-pressed, saved to the phone: the file written. */
    private static File saveShown(Intent viewer) throws Exception {
        ShowImagesActivity full = Robolectric.buildActivity(ShowImagesActivity.class, viewer).setup().get();
        ImageView photo = full.findViewById(R.id.subsamplingScaleImageView);
        // The image loads in the background, so the looper is stepped until the view holds a
        // drawable.
        await(() -> photo.getDrawable() != null);
        // held down for a second: the viewer offers to save the photo
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Each step advances the app's clock by 100 ms, so ten steps keep the finger down for 1000
        // ms before the UP event.
        for (int i = 0; i < 10; i++) {
            step();
        }
        photo.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // tapText matches the whole visible text exactly and fails the test, listing the texts it
        // found, when nothing matches.
        tapText(full, full.getString(R.string.save_to_local));
        // Formatting the message with an empty argument leaves only its fixed text; the toast is
        // that text followed by the saved file's path.
        String saved = String.format(full.getString(R.string.pet_text_1383), "");
        await(() -> lastToast().startsWith(saved));
        // Removing the prefix's length from the toast leaves just the path of the written file.
        return new File(lastToast().substring(saved.length()));
    }

    @Test
    public void aLoadedPhotoIsSavedWithAndWithoutTheAuthorsWatermark() throws Exception {
        String url = photo("sofa.png");
        long shareId = share(user("Bella"), "Max on the sofa", url);
        logIn("Ann");
        // The shadowed environment reports external storage as mounted, so the viewer's save can
        // go ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // from the share (the author's name drawn on), then as a photo opened without a watermark
        Intent viewer = tapThePhoto(shareId, "Max on the sofa");
        File marked = saveShown(viewer);
        // The decoded width is still 800, so the full photo was saved and not the 100*100 size
        // listed in the share.
        assertEquals(800, BitmapFactory.decodeFile(marked.getPath()).getWidth());
        // Deleting the first copy also confirms that the path read from the toast names a real
        // file.
        assertTrue(marked.delete());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The static launch entry opens the same URL with no watermark extra; its Intent is then
        // taken from the host's shadow.
        ShowImagesActivity.launch(host, url);
        File plain = saveShown(shadowOf(host).getNextStartedActivity());
        assertEquals(800, BitmapFactory.decodeFile(plain.getPath()).getWidth());
    }

    @Test
    public void aPhotoThatCannotLoadSaysSoAndStays() throws Exception {
        // Nothing was ever stored under gone.png, so loading this URL fails.
        long shareId = share(user("Bella"), "Max in the garden", server().url() + "/files/gone.png");
        logIn("Ann");

        ShowImagesActivity full = Robolectric.buildActivity(ShowImagesActivity.class, tapThePhoto(shareId, "Max in the garden")).setup().get();
        // Success here means the toast equals the pet_text_411 string exactly.
        await(() -> full.getString(R.string.pet_text_411).equals(lastToast()));
        assertFalse(full.isFinishing());
        // Besides staying open, the viewer has to hide its progress bar once the load has failed.
        assertTrue(full.findViewById(R.id.progressbar).getVisibility() == View.GONE);
    }
}
