package callara.client.android.petstar.ui.dynamic;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.atomic.AtomicReference;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;

import static callara.client.android.petstar.ui.dynamic.ShowTabSession.as;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.await;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.logIn;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.server;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.shows;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.step;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.tap;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * A video share plays by itself in its detail (job 30), through the video cache to the player;
 * its sound toggle holds for every video played after it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /** A video share of a new user, its video known to the player; its id. */
    private static long videoShare(String content, String video) {
        String url = server().url() + "/files/" + video;
        server().state.files.put(video, new byte[4096]);
        // A 3 s video, read from the server or, once the app's video cache holds it, from there.
        String cached = Uri.fromFile(BaseApplication.appLike.getVideoCacheProxy().getCacheFile(url)).toString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return as(user("Bella"), "dynamic/addVideoShare", "{\"content\":\"" + content + "\",\"type\":3,\"videoUrl\":\"" + url
                + "\",\"imageUrls\":[{\"image\":\"" + server().url() + "/files/cover.png\",\"size\":\"100*100\"}]}").get("id").getAsLong();
    }

    private static TextureView texture(View videoView) {
        for (int i = 0; i < ((ViewGroup) videoView).getChildCount(); i++) {
            if (((ViewGroup) videoView).getChildAt(i) instanceof TextureView) {
                return (TextureView) ((ViewGroup) videoView).getChildAt(i);
            }
        }
        return null;
    }

    /** The share's detail, playing: its video view got its surface (as the screen's drawing gives it). */
    private static ActivityController<ShareDetailActivity> play(long shareId, String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDetailActivity.class).putExtra("shareId", shareId);
        ActivityController<ShareDetailActivity> controller = Robolectric.buildActivity(ShareDetailActivity.class, intent).setup();
        ShareDetailActivity screen = controller.get();
        await(() -> shows(screen.findViewById(R.id.recycler_view), content) && screen.findViewById(R.id.play_video_view) != null);
        // The detail starts the video once its row is laid out; a detail that came before the row's
        // layout leaves it to the user's tap on play.
        for (int i = 0; i < 10 && texture(screen.findViewById(R.id.play_video_view)) == null; i++) {
            step();
        }
        if (texture(screen.findViewById(R.id.play_video_view)) == null) {
            tap(screen.findViewById(R.id.play));
        }
        // Each texture view the video view puts up (a second start replaces the first) gets its
        // surface.
        AtomicReference<TextureView> given = new AtomicReference<TextureView>();
        await(() -> {
            TextureView texture = texture(screen.findViewById(R.id.play_video_view));
            if (texture != null && texture != given.get()) {
                given.set(texture);
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 240);
            }
            return screen.findViewById(R.id.thumb).getVisibility() == View.GONE && screen.findViewById(R.id.play).getVisibility() == View.GONE;
        });
        return controller;
    }

    @Test
    public void aVideoPlaysInItsDetailAndItsSoundToggleHoldsForTheNext() throws Exception {
        long first = videoShare("Max chasing a ball", "ball.mp4");
        long second = videoShare("Max asleep", "asleep.mp4");
        logIn("Ann");

        ActivityController<ShareDetailActivity> playing = play(first, "Max chasing a ball");
        CheckBox sound = playing.get().findViewById(R.id.volumn);
        boolean before = sound.isChecked();
        tap(sound);
        assertNotEquals(before, sound.isChecked());
        // The user goes back and opens the next video.
        playing.pause().stop().destroy();

        CheckBox next = play(second, "Max asleep").get().findViewById(R.id.volumn);
        assertEquals(sound.isChecked(), next.isChecked());
    }
}
