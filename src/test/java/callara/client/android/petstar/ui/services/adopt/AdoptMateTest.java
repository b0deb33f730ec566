/*
 * Tests the adoption and mate screens against the StandInServer state that ServicesSession shares
 * across the test JVM, logged in as a fresh user each time. Posts and pets go straight into the
 * server's tables, a screen is launched from a bare host activity, and next builds the screen from
 * the Intent the host started. The test then drives the screen with title-bar taps, pauses and
 * delivered activity results. Outcomes are read back from the server tables through await, since
 * the app answers on its own threads. Because the tables outlive each test, checks filter by this
 * test's ids or look for one item, never for an exact table.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import callara.client.android.library.bean.AdoptInfoBean;
import callara.client.android.library.bean.MateInfoBean;
import callara.client.android.library.entity.Media;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.picker.GalleryFragment;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;
import callara.client.android.petstar.ui.services.mate.MatePetActivity;
import callara.client.android.petstar.ui.services.mate.MatePetChoiceActivity;
import callara.client.android.petstar.ui.services.mate.MatePublishActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import standin.server.State;

import static callara.client.android.petstar.ui.services.ServicesSession.await;
import static callara.client.android.petstar.ui.services.ServicesSession.lastToast;
import static callara.client.android.petstar.ui.services.ServicesSession.logIn;
import static callara.client.android.petstar.ui.services.ServicesSession.clickRight;
import static callara.client.android.petstar.ui.services.ServicesSession.comment;
import static callara.client.android.petstar.ui.services.ServicesSession.next;
import static callara.client.android.petstar.ui.services.ServicesSession.otherUser;
import static callara.client.android.petstar.ui.services.ServicesSession.pause;
import static callara.client.android.petstar.ui.services.ServicesSession.row;
import static callara.client.android.petstar.ui.services.ServicesSession.state;
import static callara.client.android.petstar.ui.services.ServicesSession.text;
import static callara.client.android.petstar.ui.services.ServicesSession.view;
import static callara.client.android.petstar.ui.services.ServicesSession.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adoption and mate posts (and their favourites): the lists,
 * publishing, a post with its comments, the owner's status changes, messaging the poster; then the
 * checks the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdoptMateTest {

    /**
     * The server tables shared by the helpers below. Tests read what a screen sent from here
     * rather than from the screen.
     */
    private State mState;
    /**
     * Profile of the user logged in for this test; uid(mMe) is the owner id for the owner's-post
     * tests.
     */
    private JsonObject mMe;
    /**
     * Uid of a second user who is never logged in here (except in the pet-choice test), the poster
     * of the posts the logged-in user only views.
     */
    private long mOther;
    /**
     * Plain activity that only launches screens; next reads the Intent it started.
     */
    private Activity mHost;

    /**
     * state() runs first so the app's hosts point at the server before any login. A new user each
     * test keeps records filtered by uid(mMe) free of posts left by earlier tests in the shared
     * tables.
     */
    @Before
    public void setUp() throws Exception {
        mState = state();
        mMe = logIn("Ann");
        mOther = otherUser("Bob");
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A pet of the user in the stand-in. */
    private long pet(long uid, String name) {
        // The birthday is 400 days back: 400L * 24 * 3600 * 1000 = 34,560,000,000 ms. The L keeps
        // the product a long, since it would overflow an int (limit about 2,147,483,647).
        JsonObject pet = new JsonObject();
        long id = mState.nextId();
        pet.addProperty("id", id);
        pet.addProperty("uid", uid);
        pet.addProperty("name", name);
        pet.addProperty("icon", "");
        pet.addProperty("gender", 2);
        pet.addProperty("birthday", System.currentTimeMillis() - 400L * 24 * 3600 * 1000);
        mState.table("pet").put(id, pet);
        return id;
    }

    /** An open post (status 2) of the user, put straight into the stand-in's table ("adopt", or "mate" with a pet of theirs). */
    private long post(String table, long uid, String content, int gender) throws Exception {
        JsonObject post = new JsonObject();
        long id = mState.nextId();
        post.addProperty("id", id);
        post.addProperty("uid", uid);
        post.addProperty("type", 3);
        post.addProperty("breedId", 0);
        post.addProperty("gender", gender);
        post.addProperty("age", 6);
        // A mate post points at a new pet named Mimi owned by the same user, so the pet-choice
        // test finds Mimi among that user's pets; an adoption post has petId 0.
        post.addProperty("petId", table.equals("mate") ? pet(uid, "Mimi") : 0);
        post.addProperty("content", content);
        post.addProperty("introduce", "");
        post.add("imageUrls", new JsonArray());
        post.addProperty("attachment", "");
        post.addProperty("cityId", 1);
        post.addProperty("lat", 0);
        post.addProperty("lng", 0);
        post.addProperty("address", "");
        post.addProperty("status", 2);
        post.addProperty("createTime", System.currentTimeMillis());
        mState.table(table).put(id, post);
        // Two posts made one after the other carry different createTime values, which the
        // newest-first test relies on.
        Thread.sleep(2);
        return id;
    }

    /**
     * Linear scan comparing the field as a long; an empty list while nothing matches, which await
     * polls through isEmpty or size.
     */
    private List<JsonObject> records(String table, String field, long value) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject record : mState.table(table).values()) {
            if (record.get(field).getAsLong() == value) {
                list.add(record);
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<?> rows(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        return ((CommonRcvAdapter<Object>) list.getAdapter()).getData();
    }

    /**
     * The publisher's name being filled means the detail has come back from the server. Callers
     * then act on a loaded screen, not an empty one.
     */
    private AdoptDetailActivity adoptDetail(long id) {
        AdoptDetailActivity.launch(mHost, id);
        AdoptDetailActivity screen = next(mHost, AdoptDetailActivity.class);
        await(() -> !text(screen, R.id.publishname).isEmpty());
        return screen;
    }

    /**
     * Four bytes are enough for the app to treat the file as media. The name is the temp file's
     * suffix, so ".mp4" gives a file ending in .mp4.
     */
    private static File file(String name) throws Exception {
        File file = File.createTempFile("m2-post", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return file;
    }

    /**
     * The result the city picker would return: a ClientLocation under "clientLocation" holding
     * only the city id.
     */
    private static Intent city(int cityId) {
        ClientLocation location = new ClientLocation();
        location.setCityId(cityId);
        return new Intent().putExtra("clientLocation", location);
    }

    @Test
    public void adoptionPostsAreListedNewestFirst() throws Exception {
        post("adopt", mOther, "Kitten looking for a home", 2);
        post("adopt", mOther, "Puppy looking for a home", 1);
        AdoptPetActivity.launch(mHost);
        AdoptPetActivity screen = next(mHost, AdoptPetActivity.class);
        // At least two, not exactly two, because adoption posts from earlier tests stay in the
        // shared table. The newest two are still this test's.
        await(() -> rows(screen, R.id.recycler_view).size() >= 2);
        List<String> contents = new ArrayList<String>();
        for (Object row : rows(screen, R.id.recycler_view)) {
            contents.add(((AdoptInfoBean) row).adoptInfo.content);
        }
        // Puppy was stored after Kitten (later createTime), so it comes first.
        assertEquals(0, contents.indexOf("Puppy looking for a home"));
        assertEquals(1, contents.indexOf("Kitten looking for a home"));
    }

    @Test
    public void theFirstStepNeedsTheBreed() {
        AdoptPetPerfectInfoActivity.launchToPublish(mHost);
        AdoptPetPerfectInfoActivity screen = next(mHost, AdoptPetPerfectInfoActivity.class);
        clickRight(screen);
        assertEquals(String.format(screen.getString(R.string.something_cant_null), screen.getString(R.string.pet_text_930)), lastToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anAdoptionPostIsPublishedWithItsVideo() throws Exception {
        // The last argument is the introduction; it comes back as the post's "introduce" field
        // below.
        AdoptPublishActivity.launchToPublish(mHost, 2, 2, 1, 1, 0, 1, 6, "Friendly and healthy");
        AdoptPublishActivity screen = next(mHost, AdoptPublishActivity.class);
        // Empty content is refused first, with pet_text_44; the video check follows only once
        // there is text.
        clickRight(screen);
        assertEquals(screen.getString(R.string.pet_text_44), lastToast());

        ((EditText) screen.findViewById(R.id.content)).setText("Six months old, loves people.");
        // Without the 700 ms pause the screen drops this second tap as a double tap and no toast
        // changes.
        pause();
        clickRight(screen);
        assertEquals(screen.getString(R.string.please_add_vedio), lastToast());

        // The recorder hands back the video and its picture; then the city is chosen.
        Intent record = new Intent();
        GalleryFragment.ChoiceMedia media = new GalleryFragment.ChoiceMedia(
                new Media(file(".mp4").getPath(), file(".jpg").getPath(), "video", System.currentTimeMillis()));
        record.putExtra("datas", (Serializable) new ArrayList<>(Collections.singletonList(media)));
        // The tap starts the recorder; getNextStartedActivity must follow it so that Intent exists
        // to answer with the video.
        screen.findViewById(R.id.imageView).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, record);
        pause();
        // With text and video present, this tap opens the city picker instead of publishing. The
        // post goes out only on the tap after the city arrives.
        clickRight(screen);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, city(1));
        pause();
        clickRight(screen);

        await(() -> !records("adopt", "uid", uid(mMe)).isEmpty());
        JsonObject adopt = records("adopt", "uid", uid(mMe)).get(0);
        assertEquals("Six months old, loves people.", adopt.get("content").getAsString());
        assertEquals("Friendly and healthy", adopt.get("introduce").getAsString());
        // A non-empty attachment shows the video was uploaded and its address stored with the
        // post.
        assertFalse(adopt.get("attachment").getAsString().isEmpty());
        await(screen::isFinishing);
    }

    @Test
    public void anAdoptionPostShowsAndTakesAComment() throws Exception {
        long id = post("adopt", mOther, "Kitten looking for a home", 2);
        AdoptDetailActivity screen = adoptDetail(id);
        assertEquals("Bob", text(screen, R.id.publishname));
        // view() lays the screen out so the comment control exists. Tapping it opens the input
        // bar, and comment() pauses before sending so the send tap is not dropped.
        view(screen, R.id.comment_text_layout).performClick();
        comment(screen, "Is she still looking?");
        await(() -> records("adoptReview", "postId", id).size() == 1);
        assertEquals("Is she still looking?", records("adoptReview", "postId", id).get(0).get("content").getAsString());
    }

    @Test
    public void aGonePostClosesItsScreen() throws Exception {
        // A fresh id that no post has, so the detail load fails and the screen finishes itself.
        AdoptDetailActivity.launch(mHost, mState.nextId());
        AdoptDetailActivity screen = next(mHost, AdoptDetailActivity.class);
        await(screen::isFinishing);
    }

    @Test
    public void theOwnerMarksThePetAdoptedThenDeletesThePost() throws Exception {
        long id = post("adopt", uid(mMe), "Kitten looking for a home", 2);
        AdoptDetailActivity screen = adoptDetail(id);
        clickRight(screen);
        // The owner's sheet of an open post: mark adopted (101), edit, delete (103).
        await(() -> screen.getWindow().getDecorView().findViewById(101) != null);
        screen.getWindow().getDecorView().findViewById(101).performClick();
        // Marking adopted turns the stored status from 2 to 4.
        await(() -> mState.table("adopt").get(id).get("status").getAsInt() == 4);
        // The server stores the status before its answer reaches the app, which then shows the toast.
        await(() -> screen.getString(R.string.pet_text_87).equals(lastToast()));

        // The sheet must be opened again for delete, and the pause keeps this title-bar tap from
        // being dropped.
        pause();
        clickRight(screen);
        await(() -> screen.getWindow().getDecorView().findViewById(103) != null);
        screen.getWindow().getDecorView().findViewById(103).performClick();
        await(() -> mState.table("adopt").get(id) == null);
        await(screen::isFinishing);
    }

    @Test
    public void theChatButtonOpensAChatWithThePoster() throws Exception {
        long id = post("adopt", mOther, "Kitten looking for a home", 2);
        AdoptDetailActivity screen = adoptDetail(id);
        // Only the started Intent is checked; the chat screen itself is never built.
        screen.findViewById(R.id.bottom_layout).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserMessageActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void anAdoptionPostIsSavedAsAFavourite() throws Exception {
        long id = post("adopt", mOther, "Kitten looking for a home", 2);
        AdoptDetailActivity screen = adoptDetail(id);
        view(screen, R.id.collect_text_layout).performClick();
        await(() -> records("collect", "targetId", id).size() == 1);
        // A favourite of an adoption post is stored with type 2.
        assertEquals(2, records("collect", "targetId", id).get(0).get("type").getAsInt());
        // Once the server answers, the favourite label changes to pet_text_262.
        await(() -> screen.getString(R.string.pet_text_262).equals(text(screen, R.id.collect)));
    }

    @Test
    public void matePostsAreListed() throws Exception {
        post("mate", mOther, "Looking for a calm partner", 1);
        MatePetActivity.launch(mHost);
        MatePetActivity screen = next(mHost, MatePetActivity.class);
        // anyMatch, because the list also holds mate posts from earlier tests.
        await(() -> rows(screen, R.id.recycler_view).stream().anyMatch(row -> "Looking for a calm partner".equals(((MateInfoBean) row).mateInfo.content)));
    }

    @Test
    public void aMatePostIsPublishedWithItsPhoto() throws Exception {
        long petId = pet(uid(mMe), "Mimi");
        MatePublishActivity.launchToPublish(mHost, petId);
        MatePublishActivity screen = next(mHost, MatePublishActivity.class);
        ((EditText) screen.findViewById(R.id.content)).setText("Calm and healthy");
        clickRight(screen);
        // Text but no photo is refused with pet_text_1275.
        assertEquals(screen.getString(R.string.pet_text_1275), lastToast());

        // The picker hands back one photo; then the city is chosen.
        screen.onPickerImages(Collections.singletonList(Uri.fromFile(file(".jpg"))));
        pause();
        clickRight(screen);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, city(1));
        pause();
        clickRight(screen);
        await(() -> records("mate", "petId", petId).size() == 1);
        assertEquals("Calm and healthy", records("mate", "petId", petId).get(0).get("content").getAsString());
        assertEquals(1, records("mate", "petId", petId).get(0).getAsJsonArray("imageUrls").size());
    }

    @Test
    public void aMatePostBeingWrittenOutlivesARecreate() throws Exception {
        long petId = pet(uid(mMe), "Mimi");
        MatePublishActivity.launchToPublish(mHost, petId);
        // Built from the host's Intent directly, not through next, so the ActivityController is
        // kept for recreate.
        ActivityController<MatePublishActivity> screen = Robolectric.buildActivity(MatePublishActivity.class, shadowOf(mHost).getNextStartedActivity()).setup();
        screen.recreate();
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void aPetWithAMatePostIsNotOfferedAgain() throws Exception {
        post("mate", mOther, "Looking for a calm partner", 1);
        // Bob's pets, here only the Mimi that post() made, are copied into his profile so the
        // choice screen lists her. Bob then logs in in place of Ann.
        JsonArray pets = new JsonArray();
        records("pet", "uid", mOther).forEach(pets::add);
        mState.accounts.get(mOther).user.add("pets", pets);
        logIn(mState.accounts.get(mOther));
        MatePetChoiceActivity.launch(mHost);
        MatePetChoiceActivity screen = next(mHost, MatePetChoiceActivity.class);
        // row() lays the list out and climbs from the matching text to the list child, the view a
        // tap would land on.
        await(() -> row(screen.findViewById(R.id.recycler_view), "Mimi") != null);
        pause();
        row(screen.findViewById(R.id.recycler_view), "Mimi").performClick();
        assertEquals("Mimi already has a mate post", lastToast());
    }

    @Test
    public void aMateTextOver100CharactersIsRefused() throws Exception {
        MatePublishActivity.launchToPublish(mHost, mState.nextId());
        MatePublishActivity screen = next(mHost, MatePublishActivity.class);
        ((EditText) screen.findViewById(R.id.content)).setText(new String(new char[101]).replace('\0', 'a'));
        clickRight(screen);
        assertEquals(screen.getString(R.string.pet_text_990), lastToast());
    }

    @Test
    public void aMatePostTakesAComment() throws Exception {
        long id = post("mate", mOther, "Looking for a calm partner", 1);
        MateDetailActivity.launch(mHost, id);
        MateDetailActivity screen = next(mHost, MateDetailActivity.class);
        await(() -> !text(screen, R.id.publishname).isEmpty());
        view(screen, R.id.comment_text_layout).performClick();
        comment(screen, "Mine is calm too");
        await(() -> records("mateReview", "postId", id).size() == 1);
        // The review is stored under the logged-in user's uid.
        assertEquals(uid(mMe), records("mateReview", "postId", id).get(0).get("uid").getAsLong());
    }

    @Test
    public void theOwnerEditsTheAdoptionPost() throws Exception {
        long id = post("adopt", uid(mMe), "Kitten looking for a home", 2);
        JsonObject adopt = mState.table("adopt").get(id);
        // Gives the post a breed from the server's breed table, plus a video and a photo. The edit
        // screens then start with complete facts and media and only need new text and a city.
        adopt.addProperty("breedId", mState.table("petBreed").firstKey());
        adopt.addProperty("source", 1);
        adopt.addProperty("type", 3);
        adopt.addProperty("attachment", Uri.fromFile(file(".mp4")).toString());
        adopt.getAsJsonArray("imageUrls").add(Uri.fromFile(file(".jpg")).toString());
        AdoptDetailActivity screen = adoptDetail(id);
        clickRight(screen);
        // The owner's sheet of an open post: mark adopted (101), edit (102), delete (103).
        await(() -> screen.getWindow().getDecorView().findViewById(102) != null);
        screen.getWindow().getDecorView().findViewById(102).performClick();
        AdoptPetPerfectInfoActivity facts = next(screen, AdoptPetPerfectInfoActivity.class);
        // The two yes choices are stored as 2 in sterilization and inDisinfestation, checked at
        // the end.
        facts.findViewById(R.id.sterilization_y).performClick();
        facts.findViewById(R.id.worms_y).performClick();
        // Moves on to the text step with the facts carried over; next follows the Intent the facts
        // screen started.
        clickRight(facts);
        AdoptPublishActivity text = next(facts, AdoptPublishActivity.class);
        ((EditText) text.findViewById(R.id.content)).setText("Kitten still looking for a home");
        // Text and media are already there, so this tap opens the city picker.
        clickRight(text);
        shadowOf(text).receiveResult(shadowOf(text).getNextStartedActivity(), Activity.RESULT_OK, city(1));
        pause();
        clickRight(text);
        await(() -> mState.table("adopt").get(id).get("content").getAsString().equals("Kitten still looking for a home"));
        assertEquals(2, mState.table("adopt").get(id).get("sterilization").getAsInt());
        assertEquals(2, mState.table("adopt").get(id).get("inDisinfestation").getAsInt());
    }

    @Test
    public void theOwnerDeletesAMatePost() throws Exception {
        long id = post("mate", uid(mMe), "Looking for a calm partner", 1);
        MateDetailActivity.launch(mHost, id);
        MateDetailActivity screen = next(mHost, MateDetailActivity.class);
        await(() -> !text(screen, R.id.publishname).isEmpty());
        clickRight(screen);
        await(() -> screen.getWindow().getDecorView().findViewById(101) != null);
        // On a mate post the owner's first sheet item (101) deletes, unlike the adoption sheet
        // where 101 marks adopted.
        screen.getWindow().getDecorView().findViewById(101).performClick();
        await(() -> mState.table("mate").get(id) == null);
        await(screen::isFinishing);
    }

    @Test
    public void anotherUsersMatePostCanBeReported() throws Exception {
        long id = post("mate", mOther, "Looking for a calm partner", 1);
        MateDetailActivity.launch(mHost, id);
        MateDetailActivity screen = next(mHost, MateDetailActivity.class);
        await(() -> !text(screen, R.id.publishname).isEmpty());
        clickRight(screen);
        await(() -> screen.getWindow().getDecorView().findViewById(101) != null);
        // For another user's mate post, the first sheet item opens the report screen.
        screen.getWindow().getDecorView().findViewById(101).performClick();
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
    }
}
