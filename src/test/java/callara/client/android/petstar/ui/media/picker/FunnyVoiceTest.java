/*
 * Opens the picker's photo tab through CameraShotTest with PhoneCamera as the camera shadow, then
 * works the funny-sound list and the shutter. setUp registers a camera, grants the camera and
 * audio permissions, waits for the bell file to appear in the files directory, and gives the media
 * player shadow an entry for it. After each step the test reads the camera fragment's current
 * audio player by reflection. Choosing the bell plays it, a looping player plays while the shutter
 * is down and stops when it is released, and once the first item is chosen a press makes no
 * player.
 */
package callara.client.android.petstar.ui.media.picker;

import android.Manifest;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import callara.client.android.audio.AudioPlayer;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.PhoneCamera;

import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.item;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 41: a funny sound chosen on the camera's photo controls plays once, then while the shutter
 * is held; the "off" item at the head of the list takes it away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class FunnyVoiceTest {

    /**
     * The bell's path under the app's files directory; its URI is the data source both registered
     * and compared in the test.
     */
    private static final File BELL = new File(RuntimeEnvironment.getApplication().getFilesDir(), "assets/sounds/funnyvoice/bell.mp3");

    @Before
    public void setUp() {
        logIn("Ann");
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Registers camera 0 with its info left as created.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the sounds bundled with the app are unpacked at its start
        await(BELL::exists);
        // The shadow player needs an entry for this data source before it can be prepared; 400 is
        // the duration in ms and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(BELL)), new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    /**
     * Sends one touch action to the shutter at point (10, 10); press and release are separate
     * calls so the test can check between them.
     */
    private static void hold(View shutter, int action) {
        long now = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void theChosenSoundPlaysWhileTheShutterIsHeldUntilItIsTurnedOff() throws Exception {
        MediaPickerActivity picker = CameraShotTest.photoTab();
        picker.findViewById(R.id.sounds).performClick();
        await(() -> picker.findViewById(R.id.funny_voice_recycler_view) != null
                && ((RecyclerView) picker.findViewById(R.id.funny_voice_recycler_view)).getAdapter().getItemCount() == 3);
        RecyclerView sounds = picker.findViewById(R.id.funny_voice_recycler_view);
        item(sounds, 1).performClick();
        // Choosing a sound hides the sound list.
        assertEquals(View.GONE, picker.findViewById(R.id.funny_voice_fragment).getVisibility());

        // The picker's second fragment is the one whose mCurrentAudioPlayer field is read below.
        Fragment camera = picker.getSupportFragmentManager().getFragments().get(1);
        MediaPlayer player = ReflectionHelpers.<AudioPlayer>getField(camera, "mCurrentAudioPlayer").getMediaPlayer();
        // Playback starts asynchronously, so the test waits before comparing the player's data
        // source with the bell's.
        await(player::isPlaying);
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(BELL)), shadowOf(player).getDataSource());

        View shutter = picker.findViewById(R.id.take_pic);
        hold(shutter, MotionEvent.ACTION_DOWN);
        // The field is read again after the press, since the player now playing can be a different
        // one.
        MediaPlayer held = ReflectionHelpers.<AudioPlayer>getField(camera, "mCurrentAudioPlayer").getMediaPlayer();
        await(held::isPlaying);
        // Looping keeps the sound going for as long as the shutter stays down.
        assertTrue(held.isLooping());
        hold(shutter, MotionEvent.ACTION_UP);
        // Releasing the shutter stops the player at once, with no wait.
        assertFalse(held.isPlaying());

        // pause lets the release's work run before the list is opened again.
        pause();
        picker.findViewById(R.id.sounds).performClick();
        // Item 0 is the off item at the head of the list.
        item(sounds, 0).performClick();
        hold(shutter, MotionEvent.ACTION_DOWN);
        // no sound is started for the shutter any more
        assertNull(ReflectionHelpers.<AudioPlayer>getField(camera, "mCurrentAudioPlayer").getMediaPlayer());
    }
}
