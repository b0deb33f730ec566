/*
 * Drives video import under Robolectric: the picker's select button opens the multi-media selector
 * over two generated mp4 clips, the chosen clip goes to the crop screen, and the crop screen's
 * result reaches the video editor. PhoneMedia stands in for MediaStore by passing media rows to
 * Robolectric's fake provider and keeping video thumbnails in an in-memory SQLite table, choosing
 * by URI path. addVideo encodes each clip with ffmpeg at the path the provider assigns, registers
 * its length with ShadowMediaPlayer and inserts a thumbnail row, so setUp must register PhoneMedia
 * before adding videos. The cropped output is inspected with FFmpegKit.getVideoInfo.
 */
package callara.client.android.petstar.ui.media.picker;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.PhoneCamera;
import callara.client.android.petstar.ui.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.petstar.ui.media.video.crop.CropVideoActivity;
import callara.client.android.petstar.ui.media.video.preview.VideoPrettyActivity;
import callara.client.android.petstar.ui.media.video.record.widget.BaseVideoView;
import dravidor.client.android.camera.jni.FFmpegKit;

import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.item;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static callara.client.android.petstar.ui.person.StandInSession.openStarted;
import static callara.client.android.petstar.ui.person.StandInSession.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 43: a video of the phone picked from the video tab's picker button is cropped square on the
 * crop screen (the native stand-in over ffmpeg; back is blocked meanwhile) and opens in the video
 * editor; a video under 3 s is refused with a toast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class ImportVideoTest {

    /**
     * The phone's MediaStore: Robolectric's fake media provider, plus the video thumbnails it does
     * not keep (rows of video_id and _data, as the media scanner writes them).
     */
    public static class PhoneMedia extends ContentProvider {
        /**
         * Held and wrapped rather than registered itself; onCreate attaches it to this provider's
         * context before any call reaches it.
         */
        private final FakeMediaProvider mMedia = new FakeMediaProvider();
        /**
         * Created in onCreate; it is null until then.
         */
        private SQLiteDatabase mThumbnails;

        @Override
        public boolean onCreate() {
            mMedia.attachInfo(getContext(), null);
            // SQLiteDatabase.create(null) opens an in-memory database, so thumbnail rows last only
            // as long as this provider instance.
            mThumbnails = SQLiteDatabase.create(null);
            // The columns match what addVideo writes: video_id, _data and kind, with an
            // autoincrement _id.
            mThumbnails.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, video_id INTEGER, kind INTEGER)");
            return true;
        }

        private static boolean thumbnails(Uri uri) {
            // Routes by substring, so the thumbnails collection and any URI under it with an
            // appended id both go to the SQLite table.
            return uri.getPath().contains("/video/thumbnails");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
            if (!thumbnails(uri)) {
                return mMedia.query(uri, projection, args, signal);
            }
            // A null args bundle becomes an empty one, so selection and selection args read as
            // null and the query returns all thumbnail rows; any sort order in the bundle is not
            // used for this table.
            Bundle query = args == null ? new Bundle() : args;
            return mThumbnails.query("thumbnails", projection, query.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                    query.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null, null, null);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The five-argument form is folded into the Bundle form so both entry points share the
            // routing above.
            return query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
        }

        @Override
        public String getType(Uri uri) {
            return mMedia.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (thumbnails(uri)) {
                // SQLiteDatabase.insert returns the new row id, which is appended to the
                // thumbnails URI to form the returned row URI.
                return Uri.withAppendedPath(uri, String.valueOf(mThumbnails.insert("thumbnails", null, values)));
            }
            return mMedia.insert(uri, values);
        }

        /**
         * Delete, update and openFile go only to the media provider, so thumbnail rows are never
         * changed or removed through them.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return mMedia.delete(uri, selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return mMedia.update(uri, values, selection, selectionArgs);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return mMedia.openFile(uri, mode);
        }
    }

    @Before
    public void setUp() throws Exception {
        logIn("Ann");
        Camera.CameraInfo back = new Camera.CameraInfo();
        // The picker is opened on its camera tab, so a back camera with orientation 90 and the
        // camera and microphone permissions are set up before it.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Must precede addVideo, which inserts both media and thumbnail rows through the resolver.
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
        // The 2 s clip is the one the selector refuses; the 4 s clip is the one that is cropped.
        addVideo("short.mp4", 2);
        addVideo("walk.mp4", 4);
    }

    /** A wide mp4 of the given length in the phone's videos, with its thumbnail, as a phone's scanner keeps them. */
    private static void addVideo(String name, int seconds) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // DURATION is in milliseconds: a 4 s clip stores 4000.
        values.put(MediaStore.Video.Media.DURATION, seconds * 1000);
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            path = row.getString(0);
        }
        new File(path).getParentFile().mkdirs();
        // ffmpeg's lavfi testsrc source generates a 320x240, 15 fps clip of the given length
        // straight to the assigned path; a nonzero exit fails setUp instead of leaving an empty
        // file behind.
        assertEquals(0, FFmpegKit.run(new String[]{"ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=320x240:rate=15",
                "-pix_fmt", "yuv420p", path}));
        // Robolectric's MediaPlayer shadow decodes nothing itself, so the clip's length is
        // registered for its path; this is what lets the crop screen show "4s" later.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        // The thumbnail JPEG sits next to the clip, named as the clip's path plus ".jpg".
        File thumb = new File(path + ".jpg");
        try (OutputStream out = new FileOutputStream(thumb)) {
            Bitmap.createBitmap(96, 72, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues thumbnail = new ContentValues();
        // video_id is the id of the media row just inserted, the last segment of its content URI.
        thumbnail.put(MediaStore.Video.Thumbnails.VIDEO_ID, Long.parseLong(uri.getLastPathSegment()));
        thumbnail.put(MediaStore.Video.Thumbnails.DATA, thumb.getPath());
        thumbnail.put(MediaStore.Video.Thumbnails.KIND, MediaStore.Video.Thumbnails.MINI_KIND);
        resolver.insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbnail);
    }

    /** The grid's cell of the video labelled with this length. */
    private static View video(RecyclerView grid, String length) {
        // Scans every adapter position and returns the first cell whose duration label equals the
        // text exactly, such as "00:04"; with no match it throws an AssertionError naming the
        // length, which fails the test.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if (length.contentEquals(((TextView) item(grid, i).findViewById(R.id.duration)).getText())) {
                return item(grid, i);
            }
        }
        throw new AssertionError("no video of " + length);
    }

    @Test
    public void aPickedVideoIsCroppedSquareForTheEditorAndAShortOneRefused() throws Exception {
        // Opens the picker through CameraShotTest's helper with the argument passed as it stands.
        MediaPickerActivity picker = CameraShotTest.cameraTab(2);
        picker.findViewById(R.id.select).performClick();
        MultiMediaSelectorActivity selector = openStarted(picker, MultiMediaSelectorActivity.class).get();
        RecyclerView grid = selector.findViewById(R.id.grid);
        // The adapter can still be null while the selector loads, so both conditions are checked;
        // a count of 2 means both added clips are listed.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // the 2 s clip is refused (taps a second apart)
        pause();
        video(grid, "00:02").performClick();
        // The refusal is only a toast: the selector stays open for another pick.
        assertEquals(selector.getString(R.string.pet_text_2020), lastToast());
        assertFalse(selector.isFinishing());
        pause();
        video(grid, "00:04").performClick();
        await(selector::isFinishing);
        // Delivers the selector's result to the picker, which then starts the crop screen that
        // openStarted builds below.
        returnResult(selector, picker);

        CropVideoActivity crop = openStarted(picker, CropVideoActivity.class).get();
        // the player's surface, as the window hands it over
        BaseVideoView video = crop.findViewById(R.id.videoView);
        // Robolectric creates no real window surface, so the view's texture callback is called
        // directly with a 720x720 size.
        video.onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 720);
        // the player has read the video's length: the trim bar spans its 4 s
        await(() -> "4s".contentEquals(((TextView) crop.findViewById(R.id.middle)).getText()));
        pause();
        crop.findViewById(R.id.done).performClick();
        // back does nothing while the crop runs (no discard question)
        Dialog shown = ShadowDialog.getLatestDialog();
        crop.onBackPressed();
        assertSame(shown, ShadowDialog.getLatestDialog());
        await(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        // getVideoInfo fills five ints and returns 0 on success; the test reads entry 1 as the
        // duration in milliseconds and compares entries 3 and 4 to check for a square frame.
        int[] info = new int[5];
        assertEquals(0, FFmpegKit.getVideoInfo(Uri.parse(result.getStringExtra("uri")).getPath(), info));
        assertEquals(info[3], info[4]);
        // At least 3000 ms, the same 3 s below which the selector refused the short clip.
        assertTrue("duration " + info[1], info[1] >= 3000);
        assertTrue(new File(Uri.parse(result.getStringExtra("thumb")).getPath()).length() > 0);

        // Hands the crop result to the picker, which starts the editor with the cropped file's
        // path as "filePath".
        returnResult(crop, picker);
        Intent editor = started(picker, VideoPrettyActivity.class);
        assertEquals(Uri.parse(result.getStringExtra("uri")).getPath(), editor.getStringExtra("filePath"));
    }
}
