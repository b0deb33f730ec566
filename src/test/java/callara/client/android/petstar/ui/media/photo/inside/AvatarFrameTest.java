/*
 * Walks the account screen's avatar flow: the icon row opens a choice, the album entry starts the
 * multi-media selector, the only photo is picked, and the selector's result is handed back so that
 * the account screen opens the framing screen. setUp logs in, registers a fake media provider with
 * one 800x600 photo and builds the account screen. pickFromAlbum runs the steps up to the framing
 * screen, and the test then flips the background once and presses Done.
 */
package callara.client.android.petstar.ui.media.photo.inside;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.FakeMediaProvider;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;

import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ui.media.picker.GalleryPickTest.addPhoto;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.item;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static callara.client.android.petstar.ui.person.StandInSession.openStarted;
import static callara.client.android.petstar.ui.person.StandInSession.returnResult;
import static callara.client.android.petstar.ui.person.StandInSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 53: an avatar chosen from the album (account info screen) is framed on a white or black
 * background (a tap switches) and comes back as a JPEG.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarFrameTest {

    /**
     * The account info screen whose icon row starts the avatar flow.
     */
    private AccountInfoActivity mAccount;

    @Before
    public void setUp() throws Exception {
        logIn("Ann");
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        addPhoto("pet.jpg", 800, 600);
        mAccount = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
    }

    /** Picks the album's photo for the avatar; the framing screen the account screen opens. */
    private BlackPhotoCropActivity pickFromAlbum() throws Exception {
        mAccount.findViewById(R.id.icon_layout).performClick();
        // Idling the main looper lets the choice opened by the icon click appear before its entry
        // is looked up by text.
        shadowOf(Looper.getMainLooper()).idle();
        // The album entry is found by its displayed string, searched in the whole window.
        viewWithText(mAccount.getWindow().getDecorView(), mAccount.getString(R.string.pet_text_108)).performClick();
        MultiMediaSelectorActivity album = openStarted(mAccount, MultiMediaSelectorActivity.class).get();
        RecyclerView grid = album.findViewById(R.id.grid);
        // One photo was added in setUp, so the grid is ready at exactly one item.
        await(() -> grid.getAdapter().getItemCount() == 1);
        item(grid, 0).performClick();
        await(album::isFinishing);
        // The album's result is delivered to the account screen by hand, before it can start the
        // framing screen read on the next line.
        returnResult(album, mAccount);
        return openStarted(mAccount, BlackPhotoCropActivity.class).get();
    }

    @Test
    public void theFramedPhotoComesBackOnTheChosenBackground() throws Exception {
        BlackPhotoCropActivity frame = pickFromAlbum();
        View done = frame.findViewById(R.id.done);
        // The test waits for Done to become visible before touching the photo or pressing it.
        await(() -> done.getVisibility() == View.VISIBLE);
        View photo = frame.findViewById(R.id.subsamplingScaleImageView);
        int before = ((ColorDrawable) photo.getBackground()).getColor();
        photo.performClick();
        int after = ((ColorDrawable) photo.getBackground()).getColor();
        // Whichever background the screen starts on, one tap must flip it: black becomes white,
        // and any other colour must become black.
        assertEquals(before == Color.BLACK ? Color.WHITE : Color.BLACK, after);
        // pause lets the work queued by the tap run before Done is pressed.
        pause();
        done.performClick();
        await(frame::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(frame).getResultCode());
        // The result's data URI is the path of the saved picture; decodeFile returns null for a
        // file that is no image, and getWidth then fails.
        Bitmap framed = BitmapFactory.decodeFile(shadowOf(frame).getResultIntent().getData().getPath());
        assertTrue(framed.getWidth() > 0);
    }
}
