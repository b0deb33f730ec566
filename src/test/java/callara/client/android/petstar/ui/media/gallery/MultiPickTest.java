/*
 * Drives the chat screen through its add panel into the multi-photo picker and checks what the
 * picker hands back. setUp starts a chat session, logs in as Ann with Bo as the other member,
 * registers a fake media provider holding ten photos and opens the chat with Bo. The single test
 * checks all ten grid items, expects the refusal toast after the tenth, confirms with the title
 * bar's right view and reads the result intent. tearDown stops the chat session that setUp
 * started.
 */
package callara.client.android.petstar.ui.media.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;

import java.io.File;
import java.util.List;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.ChatSession;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ui.media.picker.GalleryPickTest.addPhoto;
import static callara.client.android.petstar.ui.message.ChatSession.await;
import static callara.client.android.petstar.ui.message.ChatSession.bean;
import static callara.client.android.petstar.ui.message.ChatSession.logIn;
import static callara.client.android.petstar.ui.message.ChatSession.member;
import static callara.client.android.petstar.ui.message.ChatSession.uid;
import static callara.client.android.petstar.ui.person.StandInSession.item;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 52: photos checked in the system-gallery picker (opened from the chat's add panel, at most
 * 9) go back to the caller as file URIs with their thumbnails; a tenth is refused with a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPickTest {

    /**
     * The chat with Bo, built and set up in setUp; the test reaches the picker only through this
     * activity's views.
     */
    private UserMessageActivity mChat;

    @Before
    public void setUp() throws Exception {
        // Started before any other ChatSession helper is called, and stopped again in tearDown.
        ChatSession.start();
        // Bo's member record is what the chat intent carries, through bean and uid, to say whom
        // Ann is talking to.
        JsonObject bo = member("Bo");
        logIn("Ann");
        // The picker reads photos through the MediaStore authority, so the fake provider must be
        // registered before addPhoto fills it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // Ten photos, one more than the limit of 9, so that the last check has something to be
        // refused on.
        for (int i = 0; i < 10; i++) {
            addPhoto("pet" + i + ".jpg", 400, 300);
        }
        // The chat is opened for Bo with the user and uid extras taken from his member record.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class).putExtra("user", bean(bo)).putExtra("uid", uid(bo));
        mChat = Robolectric.buildActivity(UserMessageActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        ChatSession.stop();
    }

    @Test
    public void ninePhotosGoBackAndATenthIsRefused() throws Exception {
        ((EditText) mChat.findViewById(R.id.message_edit)).setText("");
        // The add button opens the panel whose picture item starts the picker; the wait below lets
        // the panel show before that item is clicked.
        mChat.findViewById(R.id.add_btn).performClick();
        await(() -> mChat.findViewById(R.id.picture).isShown());
        mChat.findViewById(R.id.picture).performClick();
        MultiMediaSelectorActivity picker = openStarted(mChat, MultiMediaSelectorActivity.class).get();
        RecyclerView grid = picker.findViewById(R.id.grid);
        // The grid fills after the picker opens; a count of 10 means each photo added in setUp is
        // listed.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10);
        // Each checkmark is clicked in turn, i from 0 to 9: the first nine are accepted and the
        // tenth, at i = 9, is over the limit.
        for (int i = 0; i < 10; i++) {
            item(grid, i).findViewById(R.id.checkmark_layout).performClick();
            // pause lets each click's work run before the next checkmark is clicked.
            pause();
        }
        // The last toast must be the limit string formatted with 9, shown for the refused tenth
        // check.
        assertEquals(String.format(picker.getString(R.string.pet_text_996), 9), lastToast());
        ((TitleBar) picker.findViewById(R.id.titleBar)).getRightView().performClick();
        // Confirming with the title bar's right view finishes the picker with RESULT_OK.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // EXTRA_RESULT holds one URI string per checked photo, so 9 and not 10.
        List<String> photos = result.getStringArrayListExtra(MultiMediaSelectorActivity.EXTRA_RESULT);
        assertEquals(9, photos.size());
        for (String photo : photos) {
            // Each URI is parsed to a file path; a missing or empty file has length 0 and fails
            // the check.
            assertTrue(new File(Uri.parse(photo).getPath()).length() > 0);
        }
        // EXTRA_RESULT_THUMB is checked to hold one entry per returned photo.
        assertEquals(9, result.getStringArrayListExtra(MultiMediaSelectorActivity.EXTRA_RESULT_THUMB).size());
    }
}
