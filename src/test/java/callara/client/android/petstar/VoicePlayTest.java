/*
 * Plays chat voice messages through MediaManager and AudioPlayer on Robolectric's
 * ShadowMediaPlayer, counting start and stop callbacks with a Bubble listener. The first test
 * turns the network off and writes bytes into the video cache proxy's cache file for one URL. It
 * then expects that voice to start once and a second, uncached one to stop twice without ever
 * starting. The second test makes the shadow player throw on one recording and checks that nothing
 * starts and the file is still there.
 */
package callara.client.android.petstar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import callara.client.android.audio.AudioPlayer;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.petstar.ui.setting.SettingActivity;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing a chat voice message (job 63) offline: one fetched before plays from the media cache;
 * one never fetched stops at once.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePlayTest {

    /**
     * Counts onStartPlay and onStopPlay in atomic counters, because the test thread polls them in
     * await while callbacks may arrive on other threads; the remaining callbacks are ignored.
     */
    private static final class Bubble implements AudioPlayer.OnAudioPlayerListener {
        final AtomicInteger started = new AtomicInteger();
        final AtomicInteger stopped = new AtomicInteger();

        @Override
        public void onPrepare() {
        }

        @Override
        public void onProgress(long value, long min, int max) {
        }

        @Override
        public void onTimerChange(long timer) {
        }

        @Override
        public void onStartPlay() {
            started.incrementAndGet();
        }

        @Override
        public void onPlayComplete() {
        }

        @Override
        public void onStopPlay() {
            stopped.incrementAndGet();
        }
    }

    /**
     * A minimal voice message: its id, the audio URL as attachment and a msg JSON holding a time
     * of 2.
     */
    private static MessageModel voice(long id, String url) {
        MessageModel message = new MessageModel();
        message.set_id(id);
        message.setAttachment(url);
        message.setMsg("{\"time\":\"2\"}");
        return message;
    }

    @Test
    public void offlineACachedVoicePlaysAndAnotherStops() throws Exception {
        signUp(newMobile(), "secret1");
        // The phone plays two seconds of sound; it is offline.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SettingActivity chat = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String fetched = server().url() + "/files/bark.mp3";
        // 4096 zero bytes at the proxy's cache file for this URL make it look fetched before;
        // offline, playback can only come from here.
        File cached = BaseApplication.appLike.getVideoCacheProxy().getCacheFile(fetched);
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }

        AudioPlayer player = new AudioPlayer();
        Bubble bubble = new Bubble();
        player.setOnAudioPlayerListener(bubble);
        // Exactly one start is expected for the cached voice.
        MediaManager.getInstance().playVoice(player, chat, voice(1L, fetched), true, 0);
        await(() -> bubble.started.get() == 1);

        Bubble other = new Bubble();
        // The same player gets a new listener, so the stop of the voice still playing reaches
        // other too, which is why two stops are awaited.
        player.setOnAudioPlayerListener(other);
        MediaManager.getInstance().playVoice(player, chat, voice(2L, server().url() + "/files/never-fetched.mp3"), true, 0);
        // Once for the voice playing before, once as this one cannot be had.
        await(() -> other.stopped.get() == 2);
        // The uncached voice never started.
        assertEquals(0, other.started.get());
    }

    @Test
    public void aRecordingThePhoneCannotPlayIsKept() throws Exception {
        signUp(newMobile(), "secret1");
        SettingActivity chat = Robolectric.buildActivity(SettingActivity.class).setup().get();
        File recording = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice.mp3");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[4096]);
        }
        // The phone's player cannot open this recording.
        ShadowMediaPlayer.addException(DataSource.toDataSource(chat.getApplicationContext(), Uri.fromFile(recording)), new IOException("unsupported"));

        AudioPlayer player = new AudioPlayer();
        Bubble bubble = new Bubble();
        player.setOnAudioPlayerListener(bubble);
        player.startPlaying(chat, Uri.fromFile(recording), 1L);
        // Checked without waiting, so the failure must happen inside startPlaying; the recording
        // must also not be deleted because of it.
        assertEquals(0, bubble.started.get());
        assertTrue(recording.exists());
    }
}
