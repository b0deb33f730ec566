/*
 * Tests voice messages in the chat with Bo; setUp logs Ann in and sets up the follow with Bo. The
 * recording test feeds ShadowAudioRecord a source that delivers samples in real time and holds the
 * voice button for two seconds. It then checks that Bo's peer gets a type 3 message whose
 * attachment names a file the server holds, starting as an MP3 does. The playback test has Bo send
 * a voice pointing at a server file and waits until the app's media cache holds it. It then
 * registers that file with ShadowMediaPlayer and taps the bubble, expecting the stored message's
 * tag1 to become 1 and the unread icon to go.
 */
package callara.client.android.petstar.ui.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomRecyclerViewEx;
import standin.server.ChatPeer;

import static callara.client.android.petstar.ui.message.ChatSession.await;
import static callara.client.android.petstar.ui.message.ChatSession.bean;
import static callara.client.android.petstar.ui.message.ChatSession.item;
import static callara.client.android.petstar.ui.message.ChatSession.logIn;
import static callara.client.android.petstar.ui.message.ChatSession.member;
import static callara.client.android.petstar.ui.message.ChatSession.server;
import static callara.client.android.petstar.ui.message.ChatSession.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice messages (jobs 3, 14): a held voice button records, and the recording goes to the upload
 * host as an MP3 and over the socket as its address; a voice message received is fetched, played
 * on a tap and then marked heard. (Their own class: the downloader's connection of one test
 * delivers nothing to the next.)
 */
@RunWith(RobolectricTestRunner.class)
public class ChatVoiceTest {

    private JsonObject mAnn;
    private JsonObject mBo;

    @Before
    public void setUp() throws Exception {
        ChatSession.start();
        mBo = member("Bo");
        mAnn = logIn("Ann");
        ChatSession.follow(mBo, mAnn);
    }

    @After
    public void tearDown() {
        // The audio source is set statically on ShadowAudioRecord, so it is cleared before the
        // session stops.
        ShadowAudioRecord.clearSource();
        ChatSession.stop();
    }

    private UserMessageActivity chat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class).putExtra("user", bean(mBo)).putExtra("uid", uid(mBo));
        return Robolectric.buildActivity(UserMessageActivity.class, intent).setup().get();
    }

    private static RecyclerView bubbles(UserMessageActivity chat) {
        return ((PullToZoomRecyclerViewEx) chat.findViewById(R.id.swipe_target)).getPullRootView();
    }

    private static void touch(View view, int action) {
        // Down and event time are both the current uptime. The event lands at (10, 10) inside the
        // view with no meta state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }


    /** On a phone's screen the finger lifted on the button is well below the recording overlay. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void holdingTheVoiceButtonRecordsAndSendsTheVoiceAsAnUploadedMp3() throws Exception {
        // A microphone giving its 8 kHz samples in real time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    // At 8 kHz, 8 samples take 1 ms, so a read of 1600 samples sleeps 200 ms and
                    // recording proceeds in real time.
                    Thread.sleep(sizeInShorts / 8);
                } catch (InterruptedException e) {
                    // Returns -1 instead of a sample count if the reading thread is interrupted
                    // while it sleeps.
                    return -1;
                }
                // Reports every requested sample as read; the array keeps whatever values it
                // already held.
                return sizeInShorts;
            }
        });
        UserMessageActivity chat = chat();
        try (ChatPeer bo = new ChatPeer(server(), uid(mBo))) {
            // Switches the input bar to voice mode, which shows the hold button.
            chat.findViewById(R.id.voice_input_text).performClick();
            View hold = chat.findViewById(R.id.message_input_voice);
            await(hold::isShown);
            touch(hold, MotionEvent.ACTION_DOWN);
            // Holds the button for two seconds of wall-clock time, with await polling until the
            // deadline passes.
            long end = System.currentTimeMillis() + 2000;
            await(() -> System.currentTimeMillis() > end);
            touch(hold, MotionEvent.ACTION_UP);

            await(() -> !server().state.inbox(uid(mBo)).isEmpty());
            JsonObject voice = bo.receive();
            assertEquals(3, voice.get("type").getAsInt());
            String file = voice.get("attachment").getAsString();
            // The attachment is an address under the server's /files/ path, and the name after the
            // last slash is its key in server().state.files.
            assertTrue(file.startsWith(server().url() + "/files/"));
            byte[] mp3 = server().state.files.get(file.substring(file.lastIndexOf('/') + 1));
            // Accepts either an ID3 tag at the start or a first byte of 0xff, where an MPEG audio
            // frame's sync bits begin.
            assertTrue(mp3[0] == 'I' && mp3[1] == 'D' && mp3[2] == '3' || (mp3[0] & 0xff) == 0xff);
        }
    }


    @Test
    public void aVoiceMessageReceivedPlaysOnATapAndIsThenRead() throws Exception {
        // 4096 zero bytes; only their length is compared with the cached file.
        byte[] sound = new byte[4096];
        server().state.files.put("bark.mp3", sound);
        try (ChatPeer bo = new ChatPeer(server(), uid(mBo))) {
            JsonObject time = new JsonObject();
            // The voice's time goes into the content JSON as a string.
            time.addProperty("time", "2");
            // Sends to Ann with type 3, the content JSON and the file's address as attachment.
            bo.send(uid(mAnn), 3, time.toString(), server().url() + "/files/bark.mp3");
        }
        // The voice is fetched into the app's media cache as it arrives.
        File cached = BaseApplication.appLike.getVideoCacheProxy().getCacheFile(server().url() + "/files/bark.mp3");
        // Waits until the voice message is stored and the cache file holds all 4096 bytes. Each
        // poll first advances the looper by 20 ms.
        await(() -> clockPasses() && voice() != null && cached.length() == sound.length);
        // ShadowMediaPlayer needs media info registered for the data source before it can play;
        // here that is a 2000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(cached)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        UserMessageActivity chat = chat();
        await(() -> voiceBubble(chat) != null);
        // Before it is played, the voice bubble shows its unread icon.
        assertEquals(View.VISIBLE, voiceBubble(chat).findViewById(R.id.voice_unread_icon).getVisibility());

        voiceBubble(chat).findViewById(R.id.voice_layout).performClick();
        // The stored message's tag1 must turn to 1 after the tap, and then the icon must be GONE.
        await(() -> voice().getTag1() == 1);
        await(() -> voiceBubble(chat).findViewById(R.id.voice_unread_icon).getVisibility() == View.GONE);
    }

    private static View voiceBubble(UserMessageActivity chat) {
        // Starts at adapter position 2, skipping the first two items. It returns the first bubble
        // from there on that has a voice layout, or null.
        for (int i = 2; i < bubbles(chat).getAdapter().getItemCount(); i++) {
            View bubble = item(bubbles(chat), i);
            // item can return null for a position that has no view bound yet.
            if (bubble != null && bubble.findViewById(R.id.voice_layout) != null) {
                return bubble;
            }
        }
        return null;
    }

    /**
     * The download service's callbacks come to the main thread a few milliseconds after each
     * other, as on a phone: the main looper's clock goes on by 20 ms; always true.
     */
    private static boolean clockPasses() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
    }

    private MessageModel voice() {
        // Returns the first type 3 message among the first 10 in the chat with Bo, or null.
        for (MessageModel message : AccountManager.getInstance().getLoginAccount().getDBStoreManager().getMessageDBStore().getMessages(1, uid(mBo), 0, 10)) {
            if (message.getType() == 3) {
                return message;
            }
        }
        return null;
    }
}
