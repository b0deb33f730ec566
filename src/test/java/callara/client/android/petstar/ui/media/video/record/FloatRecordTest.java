/*
 * Holds the chat's quick recorder for set times and checks what it does on release. setUp starts
 * the ChatSession server, creates the other member, logs in, installs a back camera, grants
 * permissions, prepares the microphone and opens that member's chat; tearDown clears the audio
 * source and stops the session. openRecorder reaches the recorder through the add panel's video
 * button and shows its preview by hand. A 2000 ms hold finishes the recorder with RESULT_OK and a
 * file path under RESULT_DATA that FFmpegKit can read; an 800 ms hold leaves it open with the
 * status hint.
 */
package callara.client.android.petstar.ui.media.video.record;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowCamera;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.PhoneCamera;
import callara.client.android.petstar.ui.message.ChatSession;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import dravidor.client.android.camera.jni.FFmpegKit;

import static callara.client.android.petstar.ui.message.ChatSession.await;
import static callara.client.android.petstar.ui.message.ChatSession.bean;
import static callara.client.android.petstar.ui.message.ChatSession.logIn;
import static callara.client.android.petstar.ui.message.ChatSession.member;
import static callara.client.android.petstar.ui.message.ChatSession.uid;
import static callara.client.android.petstar.ui.person.StandInSession.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 55: a quick video held on the chat's recorder (from the add panel) comes back to the chat
 * as a file; a release under 1.2 s only shows the "too short" hint.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class FloatRecordTest {

    /**
     * The open chat, rebuilt in setUp for each test; openRecorder starts the recorder from it.
     */
    private UserMessageActivity mChat;

    @Before
    public void setUp() throws Exception {
        // The session is started before member and logIn, which both run against it.
        ChatSession.start();
        JsonObject bo = member("Bo");
        logIn("Ann");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        PhoneCamera.microphone();
        // The chat screen is opened with the member's bean as "user" and its id as "uid".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class).putExtra("user", bean(bo)).putExtra("uid", uid(bo));
        mChat = Robolectric.buildActivity(UserMessageActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        ChatSession.stop();
    }

    private FloatRecordActivity openRecorder() {
        ((EditText) mChat.findViewById(R.id.message_edit)).setText("");
        mChat.findViewById(R.id.add_btn).performClick();
        // The panel opens asynchronously, so the video button is clicked only once it is shown.
        await(() -> mChat.findViewById(R.id.video).isShown());
        mChat.findViewById(R.id.video).performClick();
        FloatRecordActivity recorder = openStarted(mChat, FloatRecordActivity.class).get();
        // No real camera surface exists under Robolectric, so the preview on the recorder's camera
        // view is shown through PhoneCamera.
        PhoneCamera.showPreview(recorder.findViewById(R.id.camera));
        return recorder;
    }

    @Test
    public void aHeldVideoGoesBackToTheChat() throws Exception {
        FloatRecordActivity recorder = openRecorder();
        // 2000 ms is above the 1.2 s minimum, so the release ends the recording and finishes the
        // recorder.
        PhoneCamera.hold(recorder.findViewById(R.id.controller), 2000);
        await(recorder::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        int[] info = new int[5];
        assertEquals(0, FFmpegKit.getVideoInfo(shadowOf(recorder).getResultIntent().getStringExtra(FloatRecordActivity.RESULT_DATA), info));
        // Over 1500 ms: most of the 2 s hold ended up in the file.
        assertTrue("duration " + info[1], info[1] > 1500);
    }

    @Test
    public void aShortHoldOnlyShowsTheHint() throws Exception {
        FloatRecordActivity recorder = openRecorder();
        TextView status = recorder.findViewById(R.id.status_txt);
        // 800 ms is under the minimum, so the hint appears and the recorder is not finishing.
        PhoneCamera.hold(recorder.findViewById(R.id.controller), 800);
        await(() -> status.getVisibility() == View.VISIBLE && recorder.getString(R.string.pet_text_828).equals(status.getText().toString()));
        assertFalse(recorder.isFinishing());
    }
}
