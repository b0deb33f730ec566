package callara.client.android.petstar.ui.dynamic;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.news.NewsMainFragment;
import callara.client.android.petstar.ui.news.NewsVideoDetailActivity;
import callara.client.android.video.player.view.PlayerView;

import static callara.client.android.petstar.ui.dynamic.ShowTabSession.await;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.logIn;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.server;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video player with full controls (job 31), as a news video's detail holds it: played inline,
 * then full screen, which closes itself when the video ends and lets go of the player.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** Gives the first texture view under the view its surface, as the screen's drawing does; whether there was one. */
    private static boolean surface(View view) {
        if (view instanceof TextureView) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 240);
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (surface(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aVideoPlaysInlineThenFullScreenUntilItEnds() throws Exception {
        logIn("Ann");
        JsonObject news = server().state.table("news").values().stream()
                .filter(n -> !n.getAsJsonObject("video").get("videoUrl").getAsString().isEmpty()).findFirst().get();
        String video = news.getAsJsonObject("video").get("videoUrl").getAsString();
        // A 5 s video, read from the server or, once the app's video cache holds it, from there.
        String cached = Uri.fromFile(BaseApplication.appLike.getVideoCacheProxy().getCacheFile(video)).toString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), new ShadowMediaPlayer.MediaInfo(5000, 0));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewsVideoDetailActivity.launch(host, news.get("newsId").getAsLong(), false);
        NewsVideoDetailActivity detail = Robolectric.buildActivity(NewsVideoDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        await(() -> detail.findViewById(R.id.video_player) != null && ((ViewGroup) detail.findViewById(R.id.thumb_container)).getChildCount() > 0);
        PlayerView inline = detail.findViewById(R.id.video_player);

        // On mobile data the app asks before it streams the video; the user goes on.
        NewsMainFragment.isPlayVideoInMobileNet = false;
        tap(inline.findViewById(R.id.start));
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.using_mobil_net_are_u_sure), ask.getTitleView().getText().toString());
        assertFalse(inline.isPlaying());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        tap(inline.findViewById(R.id.start));
        await(() -> surface(inline.findViewById(R.id.surface_container)));
        await(inline::isPlaying);

        tap(inline.findViewById(R.id.fullscreen));
        View decor = detail.getWindow().getDecorView();
        await(() -> decor.findViewById(R.id.fullscreen_video_player_view_id) != null);
        View full = decor.findViewById(R.id.fullscreen_video_player_view_id);
        await(() -> surface(full));
        long resumed = SystemClock.uptimeMillis();
        await(() -> decor.findViewById(R.id.fullscreen_video_player_view_id) == null);
        // It closed when the rest of the video had played, not at once.
        assertTrue(SystemClock.uptimeMillis() - resumed >= 2000);

        // Played inline again, the video no longer reaches the closed full-screen view.
        tap(inline.findViewById(R.id.start));
        await(() -> surface(inline.findViewById(R.id.surface_container)));
        await(inline::isPlaying);
        assertFalse(full.getKeepScreenOn());
    }
}
