/*
 * Records video in two held segments on the picker's camera tab and checks the joined file that
 * reaches the editor. setUp installs a back camera, grants camera and microphone permissions and
 * calls PhoneCamera.microphone; tearDown clears ShadowAudioRecord's source so no audio source
 * carries into the next test. The first Done, after 2 s, only shows a toast; the second, after
 * another 1.5 s, starts the editor, whose file is read with FFmpegKit.getVideoInfo.
 */
package callara.client.android.petstar.ui.media.picker;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.PhoneCamera;
import callara.client.android.petstar.ui.media.video.preview.VideoPrettyActivity;
import dravidor.client.android.camera.jni.FFmpegKit;

import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 42: a video recorded in segments on the picker's video tab (Robolectric's camera frames and
 * microphone, encoded by the native stand-in over ffmpeg) opens in the video editor; under 3 s,
 * "Done" says the video is too short.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class RecordVideoTest {

    @Before
    public void setUp() {
        logIn("Ann");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Prepares the microphone input the recorder reads; tearDown clears it again through
        // ShadowAudioRecord.
        PhoneCamera.microphone();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void twoSegmentsMakeOneVideoForTheEditor() throws Exception {
        MediaPickerActivity picker = CameraShotTest.cameraTab(2);
        // A 2000 ms hold makes one segment of about 2 s, under the 3 s minimum, so Done shows the
        // pet_text_2170 toast instead of opening the editor.
        PhoneCamera.hold(picker.findViewById(R.id.record), 2000);
        picker.findViewById(R.id.done).performClick();
        await(() -> picker.getString(R.string.pet_text_2170).equals(lastToast()));
        // Another 1500 ms brings the total to about 3.5 s, so this Done starts the editor.
        PhoneCamera.hold(picker.findViewById(R.id.record), 1500);
        picker.findViewById(R.id.done).performClick();
        Intent editor = started(picker, VideoPrettyActivity.class);
        File video = new File(editor.getStringExtra("filePath"));
        int[] info = new int[5];
        assertEquals(0, FFmpegKit.getVideoInfo(video.getPath(), info));
        // both segments (the first alone is 2 s), square
        assertTrue("duration " + info[1], info[1] > 3000);
        // Equal entries 3 and 4 mean the joined video's frame is square.
        assertEquals(info[3], info[4]);
        assertTrue(new File(editor.getStringExtra("thumb")).length() > 0);
    }
}
