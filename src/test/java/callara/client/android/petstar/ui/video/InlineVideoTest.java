/*
 * Checks the inline video view with only a bare application and activity. Robolectric's
 * MediaPlayer shadow is told the clip lasts 5000 ms and prepares with no delay. The view is then
 * set up with the player and a separate cover view. play() hands the view its texture surface by
 * calling the texture's listener directly, then runs the main looper so playback starts. Taps are
 * synthesized as down and up events. The looper is run past the double-tap timeout so that a
 * single tap is delivered as one.
 */
package callara.client.android.petstar.ui.video;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import callara.client.android.video.player.MediaPlayerImpl;
import callara.client.android.video.player.model.VideoModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inline video of the feeds and previews (PausePlayVideoView over the app's MediaPlayer player):
 * it plays once the texture has its surface, the cover goes away, a tap pauses and resumes (feed
 * mode) or is a plain click (preview mode), a double tap reaches the like listener, and stopping
 * brings the cover back. The view needs no more of the app than an activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InlineVideoTest {

    /**
     * The same path registers the media info with the shadow and feeds the player's video model.
     */
    private static final String PATH = "/sdcard/clip.mp4";

    private Activity mActivity;
    private MediaPlayerImpl mPlayer;
    private PausePlayVideoView mVideoView;
    private View mCover;

    @Before
    public void setUp() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(5000, 0));
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mVideoView = new PausePlayVideoView(mActivity);
        mActivity.setContentView(mVideoView);
        mCover = new View(mActivity);
        mPlayer = new MediaPlayerImpl(mActivity);
        // The model is set in setUp, and the view receives the player only later, in play().
        mPlayer.setVideoModel(new VideoModel(PATH).looping(true));
    }

    /** startPlay, then the texture's surface arriving as the window hands it over. */
    private void play() {
        mVideoView.setup(mActivity, mPlayer, mCover);
        mVideoView.startPlay();
        // The view's first child is taken as its TextureView.
        TextureView texture = (TextureView) mVideoView.getChildAt(0);
        // In a test no window creates the surface, so the listener is called with a new
        // SurfaceTexture of 320 by 320.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 320);
        // 300 ms of looper time lets the queued playback work run.
        idle(300);
    }

    private void tap() {
        long now = SystemClock.uptimeMillis();
        // Both events are at (10, 10), with the up coming 50 ms after the down.
        mVideoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        mVideoView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void feedVideoPlaysAndATapPausesAndResumes() {
        // Passing true puts the view in feed mode, where a tap pauses and resumes.
        mVideoView.clickStopPlay(true);
        play();
        assertTrue(mPlayer.isPlaying());
        assertEquals(View.INVISIBLE, mCover.getVisibility());

        tap();
        // Waiting past the double-tap timeout lets the gesture handling confirm a single tap.
        idle(ViewConfiguration.getDoubleTapTimeout() + 50);
        assertTrue(mPlayer.isPausing());

        tap();
        idle(ViewConfiguration.getDoubleTapTimeout() + 50);
        assertTrue(mPlayer.isPlaying());

        mVideoView.stopPlay();
        // After stopping, the cover must be visible again.
        idle(50);
        assertFalse(mVideoView.isPlaying());
        assertEquals(View.VISIBLE, mCover.getVisibility());
    }

    @Test
    public void previewTapIsAClickAndADoubleTapLikes() {
        final AtomicInteger clicks = new AtomicInteger();
        final AtomicInteger likes = new AtomicInteger();
        // Passing false is preview mode: a tap goes to the click listener and playback continues.
        mVideoView.clickStopPlay(false);
        mVideoView.setOnClickListener(v -> clicks.incrementAndGet());
        mVideoView.setOnDoubleClickListener(v -> likes.incrementAndGet());
        play();

        tap();
        idle(ViewConfiguration.getDoubleTapTimeout() + 50);
        assertEquals(1, clicks.get());
        assertTrue(mPlayer.isPlaying());

        tap();
        // The second tap comes 100 ms after the first, within the double-tap timeout, so the pair
        // counts as a double tap. That gives one like, while the click count stays at 1.
        idle(100);
        tap();
        idle(ViewConfiguration.getDoubleTapTimeout() + 50);
        assertEquals(1, likes.get());
        assertEquals(1, clicks.get());
    }
}
