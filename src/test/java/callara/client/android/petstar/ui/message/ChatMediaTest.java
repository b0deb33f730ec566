package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.entity.Location;
import callara.client.android.petstar.R;
import standin.server.ChatPeer;

import static callara.client.android.petstar.ui.message.ChatSession.await;
import static callara.client.android.petstar.ui.message.ChatSession.bean;
import static callara.client.android.petstar.ui.message.ChatSession.logIn;
import static callara.client.android.petstar.ui.message.ChatSession.member;
import static callara.client.android.petstar.ui.message.ChatSession.name;
import static callara.client.android.petstar.ui.message.ChatSession.server;
import static callara.client.android.petstar.ui.message.ChatSession.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What else the chat sends (jobs 3, 4, 6, 7): pictures go to the upload host first and then over
 * the socket as their address; a place and a pet card chosen from the add panel; a recording
 * shorter than a second is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    private JsonObject mAnn;
    private JsonObject mBo;
    /**
     * The chat screen opened in setUp, with Bo's UserBean under "user" and Bo's uid under "uid",
     * so every message it sends goes to Bo.
     */
    private UserMessageActivity mChat;

    @Before
    public void setUp() throws Exception {
        ChatSession.start();
        mBo = member("Bo");
        mAnn = logIn("Ann");
        ChatSession.follow(mBo, mAnn);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class).putExtra("user", bean(mBo)).putExtra("uid", uid(mBo));
        mChat = Robolectric.buildActivity(UserMessageActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        ChatSession.stop();
    }

    /** Opens the add panel and presses one of its buttons; the screen it starts for a result. */
    private ShadowActivity.IntentForResult addPanel(int button) {
        ((EditText) mChat.findViewById(R.id.message_edit)).setText("");
        // The add panel's buttons may not be shown right after the click, so the main looper is
        // run until the wanted button is shown before it is pressed.
        mChat.findViewById(R.id.add_btn).performClick();
        await(() -> mChat.findViewById(button).isShown());
        mChat.findViewById(button).performClick();
        // The screen started for a result is returned so the test can answer it with
        // receiveResult, as the picker would.
        return shadowOf(mChat).getNextStartedActivityForResult();
    }

    @Test
    public void picturesAreUploadedAndSentAsTheirAddress() throws Exception {
        // A real 64×48 PNG is written to the cache directory so the picker callback gets a file
        // URI that can actually be read and uploaded.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dog.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int uploads = server().state.files.size();
        try (ChatPeer bo = new ChatPeer(server(), uid(mBo))) {
            mChat.onPickerImages(Collections.singletonList(Uri.fromFile(photo)));
            await(() -> !server().state.inbox(uid(mBo)).isEmpty());
            JsonObject picture = bo.receive();
            assertEquals(2, picture.get("type").getAsInt());
            assertTrue(picture.get("attachment").getAsString().startsWith(server().url() + "/files/"));
            assertTrue(server().state.files.size() > uploads);
        }
    }

    @Test
    public void aPlaceAndAPetCardChosenFromTheAddPanelAreSent() throws Exception {
        try (ChatPeer bo = new ChatPeer(server(), uid(mBo))) {
            ShadowActivity.IntentForResult pickPlace = addPanel(R.id.location);
            Location place = new Location();
            place.lat = 31230000;
            place.lng = 121470000;
            place.address = "People's Square";
            // Answers the place picker with the Location under "data", which the chat turns into a
            // message of type 5.
            shadowOf(mChat).receiveResult(pickPlace.intent, Activity.RESULT_OK, new Intent().putExtra("data", place));
            await(() -> !server().state.inbox(uid(mBo)).isEmpty());
            JsonObject location = bo.receive();
            assertEquals(5, location.get("type").getAsInt());
            assertEquals("People's Square", location.getAsJsonObject("content").get("address").getAsString());

            // Waits 700 ms of real time before the add panel is used a second time.
            Thread.sleep(700);
            ShadowActivity.IntentForResult pickPet = addPanel(R.id.petcard);
            JsonObject pet = new JsonObject();
            pet.addProperty("id", server().state.nextId());
            pet.addProperty("uid", uid(mAnn));
            pet.addProperty("name", "Rex");
            server().state.table("pet").put(pet.get("id").getAsLong(), pet);
            PetBean rex = new PetBean();
            rex.id = pet.get("id").getAsLong();
            rex.name = "Rex";
            shadowOf(mChat).receiveResult(pickPet.intent, Activity.RESULT_OK, new Intent().putExtra("result_from_choose", rex));
            await(() -> !server().state.inbox(uid(mBo)).isEmpty());
            JsonObject card = bo.receive();
            assertEquals("Rex", card.getAsJsonObject("content").get("name").getAsString());
            // The card names its owner by the logged-in member's nickname, which the test did not
            // put into the PetBean.
            assertEquals(name(mAnn), card.getAsJsonObject("content").get("userName").getAsString());
        }
    }

    @Test
    public void aRecordingShorterThanASecondIsNotSent() {
        // A duration of 0 with a file that was never written must be turned down before anything
        // is sent.
        mChat.onInputVoice(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.tmp")), 0);
        await(() -> RuntimeEnvironment.getApplication().getString(R.string.pet_text_689).equals(ShadowToast.getTextOfLatestToast()));
        // Bo's inbox is checked only after the toast has appeared, so the screen has already
        // handled the recording.
        assertTrue(server().state.inbox(uid(mBo)).isEmpty());
    }
}
