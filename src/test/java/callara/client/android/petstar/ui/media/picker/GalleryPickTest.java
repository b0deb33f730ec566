/*
 * Exercises the photo picker under Robolectric against a fake MediaStore that setUp fills with
 * three real JPEG files before each test. addPhoto inserts an image row, reads back the file path
 * the provider assigned, writes a JPEG there and records its size, so the picker's gallery query
 * finds files it can decode. check taps a grid thumbnail and waits for the cropper's picture to
 * change, and both tests pick with it before pressing the title bar's right button. One test
 * follows two picks into the editor and checks every crop is square; the other reopens the picker
 * with the editor's photo, switches album and checks that the returned list still holds one photo.
 */
package callara.client.android.petstar.ui.media.picker;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.media.photo.inside.PhotoPrettifyActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.item;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static callara.client.android.petstar.ui.person.StandInSession.openStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryPickTest {

    @Before
    public void setUp() throws Exception {
        logIn("Ann");
        // Registers Robolectric's fake media provider under the MediaStore authority, so every
        // resolver call on MediaStore URIs, the picker's included, reaches it; this must run
        // before addPhoto inserts through the resolver.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // Three 800x600 photos; the later waits for more than three grid items can pass only once
        // the adapter holds at least one cell beyond these photos.
        for (int i = 0; i < 3; i++) {
            addPhoto("pet" + i + ".jpg", 800, 600);
        }
    }

    /**
     * Returns the content URI of the new row. The steps are ordered: the row is inserted first
     * because the provider assigns the _data path, then the JPEG is written at that path, then
     * SIZE is set from the written file's length.
     */
    public static Uri addPhoto(String name, int width, int height) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_MODIFIED is in seconds, hence the millisecond clock divided by 1000.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The file goes where the provider put it (its _data path), as a camera app writes it.
        String path;
        // moveToFirst is not checked, so a query that finds no row fails at getString rather than
        // returning a URI without a file.
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            path = row.getString(0);
        }
        // The assigned path may name a directory not yet on disk, so its parents are created
        // before the stream opens.
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Clears the insert columns so the update below changes only SIZE.
        values.clear();
        values.put(MediaStore.Images.Media.SIZE, new File(path).length());
        RuntimeEnvironment.getApplication().getContentResolver().update(uri, values, null, null);
        return uri;
    }

    /** Taps a thumbnail and waits until the cropper shows its picture. */
    public static void check(MediaPickerActivity picker, int position) throws Exception {
        // The drawable is captured before the tap so the wait can tell the new picture from the
        // old one; a plain non-null check would pass at once on the second pick, while the first
        // picture is still shown.
        ImageView cropper = picker.findViewById(R.id.cropper_view);
        Drawable before = cropper.getDrawable();
        item(picker.findViewById(R.id.grid), position).performClick();
        await(() -> cropper.getDrawable() != null && cropper.getDrawable() != before);
        pause();
    }

    @Test
    public void picksTwoPhotosAndCropsThemIntoTheEditor() throws Exception {
        SharePublishActivity publish = Robolectric.buildActivity(SharePublishActivity.class).setup().get();
        MediaPickerActivity picker = openStarted(publish, MediaPickerActivity.class).get();
        RecyclerView grid = picker.findViewById(R.id.grid);
        // The gallery loads asynchronously, so positions 0 and 1 are tapped only after the adapter
        // holds more than three items.
        await(() -> grid.getAdapter().getItemCount() > 3);
        check(picker, 0);
        check(picker, 1);
        ((TitleBar) picker.findViewById(R.id.titleBar)).getRightView().performClick();
        Intent editor = started(picker, PhotoPrettifyActivity.class);
        // The picked photos reach the editor as a Serializable list under the "datas" extra; the
        // cast is unchecked.
        List<GalleryFragment.ChoiceMedia> crops = (List<GalleryFragment.ChoiceMedia>) editor.getSerializableExtra("datas");
        assertEquals(2, crops.size());
        // Each croppedUri is a URI string whose path names the cropped file on disk, which is
        // decoded to compare its sides.
        for (GalleryFragment.ChoiceMedia crop : crops) {
            // each photo is cropped to the square the cropper shows
            Bitmap square = BitmapFactory.decodeFile(Uri.parse(crop.croppedUri).getPath());
            assertEquals(square.getWidth(), square.getHeight());
        }
    }

    @Test
    public void photosTheEditorHasAreNotAddedAgainWhenTheAlbumIsSwitched() throws Exception {
        SharePublishActivity publish = Robolectric.buildActivity(SharePublishActivity.class).setup().get();
        MediaPickerActivity picker = openStarted(publish, MediaPickerActivity.class).get();
        RecyclerView grid = picker.findViewById(R.id.grid);
        await(() -> grid.getAdapter().getItemCount() > 3);
        check(picker, 0);
        ((TitleBar) picker.findViewById(R.id.titleBar)).getRightView().performClick();
        Intent editor = started(picker, PhotoPrettifyActivity.class);
        // The editor's list is copied into a LinkedList, which is what the picker launch below is
        // handed.
        LinkedList<GalleryFragment.ChoiceMedia> chosen = new LinkedList<>((List<GalleryFragment.ChoiceMedia>) editor.getSerializableExtra("datas"));

        // the editor's "add" opens the picker with the photo it has; the user switches to all photos
        MediaPickerActivity.launchToEditPickerOnlyPhotoForResult(publish, chosen, 9, 1);
        MediaPickerActivity more = openStarted(publish, MediaPickerActivity.class).get();
        RecyclerView moreGrid = more.findViewById(R.id.grid);
        await(() -> moreGrid.getAdapter().getItemCount() > 3);
        pause();
        // Switching to all photos reloads the grid, so the test waits again for more than three
        // items before pressing the right button.
        more.findViewById(R.id.all_grallery_layout).performClick();
        pause();
        await(() -> moreGrid.getAdapter().getItemCount() > 3);
        pause();
        ((TitleBar) more.findViewById(R.id.titleBar)).getRightView().performClick();
        // In this mode the right button finishes the picker with a result instead of starting the
        // editor, so the test waits for finishing and reads the result intent.
        await(more::isFinishing);
        List<GalleryFragment.ChoiceMedia> photos = (List<GalleryFragment.ChoiceMedia>) shadowOf(more).getResultIntent().getSerializableExtra("datas");
        // Still one photo after the album switch: the photo the editor already had is not added a
        // second time.
        assertEquals(1, photos.size());
    }
}
