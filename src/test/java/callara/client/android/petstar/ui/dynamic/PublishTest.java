/*
 * Drives the share and post publishers under Robolectric, then checks the rows that the
 * ShowTabSession server stores and the screen each publisher starts next. Helpers build a screen
 * and answer the activities it starts for results by handing shadowed results back, so the
 * publisher runs as if the picker, topic search or photo editor had really replied. Sending is
 * always typing into the content field and tapping the title bar's right view. Publishing and
 * loading finish asynchronously, so every check on the server or on a later screen polls through
 * await. Tests log in only after creating any topic they need.
 */
package callara.client.android.petstar.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import callara.client.android.library.entity.Media;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.publish.MomentPostPublishActivity;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicSearchActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareVideoPreviewActivity;
import callara.client.android.petstar.ui.video.PausePlayVideoView;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.media.picker.GalleryFragment;
import callara.client.android.petstar.ui.media.picker.MediaPickerActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static callara.client.android.petstar.ui.dynamic.ShowTabSession.await;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.bound;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.firstCircle;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.lastToast;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.logIn;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.row;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.server;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.tap;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.topic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing (jobs 32, 33, 38): a share with text or a photo, a post to a circle or a topic,
 * the checks the publishers make before sending, and the attachments reviewed first (photos
 * deleted, a video previewed).
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /** The share publisher as the camera icon opens it, the picker it opens answered with these photos. */
    private static SharePublishActivity openSharePublisher(GalleryFragment.ChoiceMedia... photos) {
        // setup() runs the activity through create, start and resume, so by the time get() returns
        // the publisher has already launched its media picker, which the next line takes.
        SharePublishActivity screen = Robolectric.buildActivity(SharePublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SharePublishActivity.class)).setup().get();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaPickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<GalleryFragment.ChoiceMedia> picked = new ArrayList<GalleryFragment.ChoiceMedia>();
        for (GalleryFragment.ChoiceMedia photo : photos) {
            picked.add(photo);
        }
        // The picked photos go back under the "datas" extra with RESULT_OK; with no arguments the
        // list is empty, which is how the text-only tests open the publisher.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("datas", picked));
        return screen;
    }

    private static void publish(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.content)).setText(text);
        // The right view of the title bar is the send action on both publishers, so this helper
        // serves shares and posts alike.
        tap(((TitleBar) screen.findViewById(R.id.titleBar)).getRightView());
    }

    private static JsonObject find(String table, String content) {
        // Scans every row of the named table and returns the first whose content equals the text
        // exactly, or null when none does; each row scanned must carry a content field, or
        // get(...).getAsString() fails on null.
        return server().state.table(table).values().stream().filter(r -> r.get("content").getAsString().equals(content)).findFirst().orElse(null);
    }

    private static String repeat(String text, int times) {
        // Builds a string of times NUL characters and replaces each one with text, so repeat("a",
        // 3) gives "aaa" and a count of 0 gives an empty string.
        return new String(new char[times]).replace("\0", text);
    }

    @Test
    public void aTextShareIsPublishedAndItsDetailOpens() throws Exception {
        long me = logIn("Ann");
        SharePublishActivity screen = openSharePublisher();
        publish(screen, "Sunny afternoon nap");

        // The row is awaited before its uid is read, because the send completes asynchronously
        // after the tap.
        await(() -> find("share", "Sunny afternoon nap") != null);
        assertEquals(me, find("share", "Sunny afternoon nap").get("uid").getAsLong());
        // peekNextStartedActivity leaves the intent in place, so this check can poll until the
        // detail screen is started.
        await(() -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && ShareDetailActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void aPhotoShareIsUploadedAndPublished() throws Exception {
        logIn("Ann");
        // Writes a real 8x8 PNG into the cache, so the upload has actual bytes to send.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GalleryFragment.ChoiceMedia media = new GalleryFragment.ChoiceMedia(new Media(photo.getPath(), photo.getPath(), "camera", System.currentTimeMillis()));
        // croppedUri points at the same file, so the picked photo and its crop are one image.
        media.croppedUri = Uri.fromFile(photo).toString();
        SharePublishActivity screen = openSharePublisher(media);
        // Empty text is sent on purpose: with a photo attached, the five-character minimum checked
        // in a later test does not stop the share.
        publish(screen, "");

        await(() -> find("share", "") != null);
        // A single picked photo yields a single image URL on the share, and the server must hold
        // at least one uploaded file.
        assertEquals(1, find("share", "").getAsJsonArray("imageUrls").size());
        assertTrue(server().state.files.size() > 0);
    }

    @Test
    public void aShareNeedsFiveCharactersWithoutMediaAndAtMost280() throws Exception {
        logIn("Ann");
        SharePublishActivity screen = openSharePublisher();
        // "hi" has 2 characters, below the minimum of 5 for a share without media, so it is
        // refused with that toast.
        publish(screen, "hi");
        assertEquals(screen.getString(R.string.moments_publish_less_tip), lastToast());
        // 281 characters is one over the 280 limit, which shows a different toast.
        publish(screen, repeat("a", 281));
        assertEquals(screen.getString(R.string.pet_text_1424), lastToast());
        // Neither attempt may reach the server; the short text is looked up to prove it.
        assertEquals(null, find("share", "hi"));
    }

    @Test
    public void cancellingThePickerClosesTheSharePublisher() throws Exception {
        logIn("Ann");
        SharePublishActivity screen = Robolectric.buildActivity(SharePublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SharePublishActivity.class)).setup().get();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A cancelled picker with no data intent must finish the publisher, since there is nothing
        // to share.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    private static MomentPostPublishActivity openPostPublisher(Intent intent) {
        // setClass retargets the caller's intent but keeps its extras, so each test sets only
        // launchType and its ids.
        return Robolectric.buildActivity(MomentPostPublishActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), MomentPostPublishActivity.class)).setup().get();
    }

    @Test
    public void aPostIsPublishedToACircleWithATagAndItsDetailOpens() throws Exception {
        logIn("Ann");
        // launchType 1 with momentsId opens the publisher for a circle.
        MomentPostPublishActivity screen = openPostPublisher(new Intent().putExtra("launchType", 1).putExtra("momentsId", firstCircle()));
        ViewGroup tags = screen.findViewById(R.id.tag_flowlayout);
        // The tag list fills asynchronously; the wait is for its four checkboxes to be in place.
        await(() -> tags.getChildCount() == 4);
        ((CheckBox) tags.getChildAt(0)).setChecked(true);
        // Only the first tag is checked, so the post must carry exactly one tag id.
        publish(screen, "Our first week with a kitten");

        await(() -> find("post", "Our first week with a kitten") != null);
        JsonObject post = find("post", "Our first week with a kitten");
        assertEquals(firstCircle(), post.get("circleId").getAsLong());
        assertEquals(1, post.getAsJsonArray("tagIds").size());
        await(() -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && MomentsPostDetailActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void aPostToATopicCarriesTheTopic() throws Exception {
        // The topic exists before login, so the publisher can carry its id from the intent.
        long topicId = topic("Morning routines", false, 1, "A", "B");
        logIn("Ann");
        MomentPostPublishActivity screen = openPostPublisher(new Intent().putExtra("launchType", 2)
                .putExtra("topicId", String.valueOf(topicId)).putExtra("topicLabel", "#Morning routines#"));
        // The existing field text is kept ahead of the typed words, so whatever the publisher
        // placed there from the topic extras is sent along.
        publish(screen, screen.<EditText>findViewById(R.id.content).getText() + "Breakfast first, then a walk");

        // Passes once any post's topicIds holds exactly one id and that id is this topic's.
        await(() -> server().state.table("post").values().stream().anyMatch(p -> p.getAsJsonArray("topicIds").size() == 1
                && p.getAsJsonArray("topicIds").get(0).getAsLong() == topicId));
    }

    /** Taps the publisher's topic icon and picks that topic on the search screen it opens. */
    private static void pickTopic(MomentPostPublishActivity screen, String title) throws Exception {
        // The topic icon starts the search screen for a result; that request is what receives the
        // search screen's reply below.
        tap(screen.findViewById(R.id.topic_icon));
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The search screen is built from the very intent the publisher started, so it sees the
        // same extras.
        TopicSearchActivity search = Robolectric.buildActivity(TopicSearchActivity.class, pick.intent).setup().get();
        RecyclerView topics = search.findViewById(R.id.recycler_view);
        // Rows load asynchronously, so the row with the title is awaited before it is tapped.
        await(() -> row(topics, title) != null);
        tap(row(topics, title));
        // The search screen's result code and data are handed back to the publisher on the
        // original request intent.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void aTopicWhoseIdIsPartOfAnotherPickedTopicsIdIsAddedToo() throws Exception {
        long shorter = topic("Nap spots", false, 1, "A", "B");
        // The stand-in counts ids up: the next topic gets one holding the first one's digits (as 40
        // holds 4).
        while (!String.valueOf(server().state.nextId() + 1).contains(String.valueOf(shorter))) {
        }
        // This topic is created after the loop, so its id is meant to contain the first topic's
        // digits.
        topic("Window seats", false, 1, "A", "B");
        logIn("Ann");
        MomentPostPublishActivity screen = openPostPublisher(new Intent().putExtra("launchType", 1).putExtra("momentsId", firstCircle()));
        // The longer id is picked first, so the shorter one is then picked while its digits
        // already appear in the field.
        pickTopic(screen, "Window seats");
        pickTopic(screen, "Nap spots");

        String text = screen.<EditText>findViewById(R.id.content).getText().toString();
        // Both titles must be present; the message argument prints the actual text when the check
        // fails.
        assertTrue(text, text.contains("Window seats") && text.contains("Nap spots"));
    }

    @Test
    public void aPostNeedsTenCharactersAndAtMostThreeTags() throws Exception {
        logIn("Ann");
        MomentPostPublishActivity screen = openPostPublisher(new Intent().putExtra("launchType", 1).putExtra("momentsId", firstCircle()));
        ViewGroup tags = screen.findViewById(R.id.tag_flowlayout);
        await(() -> tags.getChildCount() == 4);
        // All four tags are checked, one more than the three allowed.
        for (int i = 0; i < 4; i++) {
            ((CheckBox) tags.getChildAt(i)).setChecked(true);
        }
        // Checking the fourth tag shows the tag-limit hint toast.
        assertEquals(screen.getString(R.string.moment_publish_choice_tag_hint), lastToast());

        // "Too short" is 9 characters, one under the 10 needed for a post, so it is refused and no
        // row is written.
        publish(screen, "Too short");
        assertEquals(screen.getString(R.string.moments_publish_less_tip), lastToast());
        assertEquals(null, find("post", "Too short"));
    }

    @Test
    public void aPostTextSetJustOverTheLimitIsCutToIt() throws Exception {
        logIn("Ann");
        MomentPostPublishActivity screen = openPostPublisher(new Intent().putExtra("launchType", 1).putExtra("momentsId", firstCircle()));
        EditText content = screen.findViewById(R.id.content);
        // Text of 1605 characters is set straight into the field, not typed, and the field keeps
        // only the first 1600.
        content.setText(repeat("a", 1605));
        assertEquals(repeat("a", 1600), content.getText().toString());
    }

    /** A photo of the picker's answer, cropped square into the cache. */
    private static GalleryFragment.ChoiceMedia photo(String name) throws Exception {
        // Each call writes its own 8x8 PNG under the given name, so several photos in one test
        // need distinct names.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GalleryFragment.ChoiceMedia media = new GalleryFragment.ChoiceMedia(new Media(photo.getPath(), photo.getPath(), "camera", System.currentTimeMillis()));
        media.croppedUri = Uri.fromFile(photo).toString();
        return media;
    }

    /** Taps the first photo of the share publisher; its editor, opened as the publisher opens it. */
    private static ShowImagesActivity review(SharePublishActivity screen) {
        // Tapping the first thumbnail opens the editor for a result; the intent is checked to name
        // the editor before the editor is built from it.
        tap(bound(screen.findViewById(R.id.imgs_recycler_view), 0));
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ShowImagesActivity.class.getName(), edit.intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShowImagesActivity.class, edit.intent).setup().get();
    }

    /** Taps delete in the editor and answers the confirmation. */
    private static void delete(ShowImagesActivity editor, DialogAction answer) {
        // The right view of the editor's title bar is its delete action, which first raises a
        // MaterialDialog.
        tap(((TitleBar) editor.findViewById(R.id.titleBar)).getRightView());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(answer).performClick();
    }

    /** Hands the editor's result back to the publisher, as the editor's closing does. */
    private static void back(SharePublishActivity screen, ShowImagesActivity editor) {
        // finish() is called only if the editor has not closed itself, so its result is final
        // before it is read.
        if (!editor.isFinishing()) {
            editor.finish();
        }
        // The result is delivered on an intent naming the editor class, with the code and data the
        // editor set.
        shadowOf(screen).receiveResult(new Intent(screen, ShowImagesActivity.class), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void photosAreReviewedAndDeletedBeforePublishing() throws Exception {
        logIn("Ann");
        SharePublishActivity screen = openSharePublisher(photo("a.png"), photo("b.png"), photo("c.png"));
        RecyclerView thumbs = screen.findViewById(R.id.imgs_recycler_view);
        // The adapter holds one more item than there are photos; every count below keeps that
        // extra item.
        assertEquals(3 + 1, thumbs.getAdapter().getItemCount());

        // The x on a thumbnail drops the photo.
        tap(bound(thumbs, 0).findViewById(R.id.delete));
        assertEquals(2 + 1, thumbs.getAdapter().getItemCount());

        // In the editor a delete is confirmed first; the photos left go back to the publisher.
        ShowImagesActivity editor = review(screen);
        // A negative answer keeps the photo and the positive one deletes it, so 2 photos become 1
        // and the editor stays open.
        delete(editor, DialogAction.NEGATIVE);
        delete(editor, DialogAction.POSITIVE);
        assertFalse(editor.isFinishing());
        back(screen, editor);
        // After the editor's result comes back, the publisher shows the single photo left.
        assertEquals(1 + 1, thumbs.getAdapter().getItemCount());

        // Deleting the last photo closes the editor with none left.
        editor = review(screen);
        // Deleting the one remaining photo leaves none, so the editor finishes itself.
        delete(editor, DialogAction.POSITIVE);
        assertTrue(editor.isFinishing());
        back(screen, editor);
        // With no photos left, only the extra item remains.
        assertEquals(0 + 1, thumbs.getAdapter().getItemCount());
    }

    /**
     * The share publisher with a recorded video; its thumbnail tapped, the preview it opens, there
     * given its surface (as the screen's drawing gives it).
     */
    private static ShareVideoPreviewActivity preview(String name) throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The video file holds 1024 zero bytes; how playback behaves comes from the
            // ShadowMediaPlayer entries registered for its path.
            out.write(new byte[1024]);
        }
        // The thumbnail is a real PNG made by the photo helper, named after the video.
        String thumb = Uri.parse(photo(name + ".png").croppedUri).getPath();
        // This Media carries a "video/mp4" type, so tapping its thumbnail starts the video preview
        // instead of the photo editor.
        GalleryFragment.ChoiceMedia media = new GalleryFragment.ChoiceMedia(new Media(video.getPath(), thumb, name, System.currentTimeMillis(), "video/mp4", 5000));
        SharePublishActivity screen = openSharePublisher(media);
        tap(bound(screen.findViewById(R.id.imgs_recycler_view), 0));
        // The preview is started without a result, so it is taken with getNextStartedActivity.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareVideoPreviewActivity.class.getName(), intent.getComponent().getClassName());
        ShareVideoPreviewActivity preview = Robolectric.buildActivity(ShareVideoPreviewActivity.class, intent).setup().get();
        PausePlayVideoView player = preview.findViewById(R.id.play_video_view);
        // Robolectric draws nothing, so no surface is ever created for the player; the helper
        // finds its TextureView and calls the listener's onSurfaceTextureAvailable with a 320x240
        // surface.
        for (int i = 0; i < player.getChildCount(); i++) {
            View child = player.getChildAt(i);
            if (child instanceof TextureView) {
                ((TextureView) child).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 240);
            }
        }
        return preview;
    }

    @Test
    public void aVideoIsPreviewedBeforePublishingAndOneThatCannotPlayClosesThePreview() throws Exception {
        logIn("Ann");
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // Both registrations use the exact cache paths that preview() writes: walk.mp4 plays with
        // a 5000 ms duration and no preparation delay, and broken.mp4 throws IOException when set
        // as the data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(cache, "walk.mp4").getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(cache, "broken.mp4").getPath()), new IOException("not a video"));

        ShareVideoPreviewActivity walk = preview("walk.mp4");
        // The playable video must reach the playing state and leave the preview open.
        await(() -> ((PausePlayVideoView) walk.findViewById(R.id.play_video_view)).isPlaying());
        assertFalse(walk.isFinishing());

        ShareVideoPreviewActivity broken = preview("broken.mp4");
        // The video that fails to load must close its preview without any input.
        await(broken::isFinishing);
    }
}
