/*
 * Reaches the photo editor as the app does: setUp opens the share publish screen and its media
 * picker, checks the first photo, confirms, and builds the editor from the intent the picker
 * started. The three tests then work on the editor's layers: a bubble sticker whose text is set
 * through the input bar and saved with the title bar's right view, a filter whose second tap shows
 * a strength slider tied to the photo view's alpha, and a sticker from a group loaded from the
 * server. The stickers helper counts the StickerView children of the render layout, and the bubble
 * and sticker tests wait on that count.
 */
package callara.client.android.petstar.ui.media.photo.inside;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.FakeMediaProvider;

import java.util.List;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.media.photo.singlefinger.StickerView;
import callara.client.android.petstar.ui.media.picker.GalleryFragment;
import callara.client.android.petstar.ui.media.picker.MediaPickerActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.media.picker.GalleryPickTest.addPhoto;
import static callara.client.android.petstar.ui.media.picker.GalleryPickTest.check;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.item;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static callara.client.android.petstar.ui.person.StandInSession.openStarted;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo editor after the picker: a text bubble typed on (job 50) is drawn into the photo that
 * "Done" hands back (job 51); a filter is chosen and its strength slid (job 48); a sticker of a
 * group served by the stand-in is put on the photo (job 49).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditTest {

    /**
     * The editor built in setUp from the picker's intent, so its datas extra holds the checked
     * photo.
     */
    private PhotoPrettifyActivity mEditor;

    @Before
    public void setUp() throws Exception {
        logIn("Ann");
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // An 800x800 photo; the picture saved by the editor is later checked to be square.
        addPhoto("pet.jpg", 800, 800);
        SharePublishActivity publish = Robolectric.buildActivity(SharePublishActivity.class).setup().get();
        MediaPickerActivity picker = openStarted(publish, MediaPickerActivity.class).get();
        RecyclerView grid = picker.findViewById(R.id.grid);
        // The grid is waited on before check(picker, 0), so item 0 exists when it is checked.
        await(() -> grid.getAdapter().getItemCount() > 1);
        check(picker, 0);
        ((TitleBar) picker.findViewById(R.id.titleBar)).getRightView().performClick();
        // started returns the intent the picker launched, and the editor is built from that intent
        // rather than reached through the picker.
        Intent editor = started(picker, PhotoPrettifyActivity.class);
        mEditor = Robolectric.buildActivity(PhotoPrettifyActivity.class, editor).setup().get();
    }

    /**
     * Only StickerView children are counted; other kinds of children are skipped, so a count of 1
     * means exactly one sticker has been added.
     */
    private int stickers() {
        ViewGroup layer = mEditor.findViewById(R.id.render_layout);
        int count = 0;
        for (int i = 0; i < layer.getChildCount(); i++) {
            count += layer.getChildAt(i) instanceof StickerView ? 1 : 0;
        }
        return count;
    }

    /**
     * A DOWN and an UP with the same time and point, with no movement between them, which makes a
     * short tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTypedBubbleIsDrawnIntoThePhoto() throws Exception {
        // The cropped URI from before editing, kept to show that saving writes a new file.
        GalleryFragment.ChoiceMedia crop = ((List<GalleryFragment.ChoiceMedia>) mEditor.getIntent().getSerializableExtra("datas")).get(0);
        mEditor.findViewById(R.id.bubbles_layout).performClick();
        RecyclerView bubbles = mEditor.findViewById(R.id.bubbles_recycler_view);
        // The bubble list fills after its tab is opened; the first bubble is then added as a
        // sticker.
        await(() -> bubbles.getAdapter() != null && bubbles.getAdapter().getItemCount() > 0);
        item(bubbles, 0).performClick();
        await(() -> stickers() == 1);
        ViewGroup layer = mEditor.findViewById(R.id.render_layout);
        // The newly added sticker is the layer's last child.
        StickerView bubble = (StickerView) layer.getChildAt(layer.getChildCount() - 1);
        // as the screen draws it (a sticker is hit where it was drawn last); a short tap on it opens the input bar
        bubble.draw(new Canvas(Bitmap.createBitmap(bubble.getWidth(), bubble.getHeight(), Bitmap.Config.ARGB_8888)));
        tap(bubble, bubble.getWidth() / 2f, bubble.getHeight() / 2f);
        View inputBar = mEditor.findViewById(R.id.inputbar);
        ((EditText) inputBar.findViewById(R.id.input)).setText("Woof!");
        // Done on the input bar copies the typed text into the bubble.
        inputBar.findViewById(R.id.done).performClick();
        assertEquals("Woof!", bubble.getText());

        // pause lets pending work finish before the title bar's right view saves the edit.
        pause();
        ((TitleBar) mEditor.findViewById(R.id.titleBar)).getRightView().performClick();
        await(mEditor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(mEditor).getResultCode());
        // The result carries the datas extra again, now with the edited picture's URI.
        List<GalleryFragment.ChoiceMedia> done = (List<GalleryFragment.ChoiceMedia>) shadowOf(mEditor).getResultIntent().getSerializableExtra("datas");
        assertEquals(1, done.size());
        // a new picture, rendered square as the photo was cropped
        assertNotEquals(done.get(0).croppedUri, crop.croppedUri);
        Bitmap photo = BitmapFactory.decodeFile(Uri.parse(done.get(0).croppedUri).getPath());
        // decodeFile returns null for a file that is no image, so this also checks that the new
        // file decodes.
        assertEquals(photo.getWidth(), photo.getHeight());
    }

    @Test
    public void aFilterIsChosenAndItsStrengthSlid() throws Exception {
        RecyclerView filters = mEditor.findViewById(R.id.filters_recycler_view);
        // More than two items must be listed before row 1 is used.
        await(() -> filters.getAdapter() != null && filters.getAdapter().getItemCount() > 2);
        View photo = mEditor.findViewById(R.id.imageView);
        // the first row is "no filter"; a filter shows at full strength, a second tap offers its slider
        item(filters, 1).performClick();
        // The photo view's alpha stands for the filter's strength; the first tap on a filter
        // leaves it at 1.
        assertEquals(1f, photo.getAlpha(), 0.001f);
        item(filters, 1).performClick();
        SeekBar strength = mEditor.findViewById(R.id.seek_bar);
        assertTrue(strength.isShown());
        // Progress 40 must give an alpha of 0.4, within 0.001.
        strength.setProgress(40);
        assertEquals(0.4f, photo.getAlpha(), 0.001f);
    }

    @Test
    public void aStickerOfAGroupIsPutOnThePhoto() throws Exception {
        mEditor.findViewById(R.id.stickers_layout).performClick();
        RecyclerView groups = mEditor.findViewById(R.id.gridView);
        // the history header, the stand-in's two groups and the footer
        await(() -> groups.getAdapter().getItemCount() == 4);
        // Row 1 is the first of the two groups, just after the history header.
        item(groups, 1).performClick();
        RecyclerView stickers = mEditor.findViewById(R.id.sticker_group_item_gridView);
        // the group's header and its three stickers
        await(() -> stickers.getAdapter().getItemCount() == 4);
        // Row 1 is the group's first sticker, just after its header.
        item(stickers, 1).performClick();
        await(() -> stickers() == 1);
        ViewGroup layer = mEditor.findViewById(R.id.render_layout);
        StickerView sticker = (StickerView) layer.getChildAt(layer.getChildCount() - 1);
        // The sticker's tag is its URL on the test server, under the files path with a sticker-
        // name.
        assertTrue(((String) sticker.getTag()).startsWith(server().url() + "/files/sticker-"));
        // The sticker's source bitmap must be loaded by now, and it is 1 pixel wide.
        assertEquals(1, sticker.getSourceBitmap().getWidth());
    }
}
