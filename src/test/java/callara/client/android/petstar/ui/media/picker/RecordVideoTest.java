package callara.client.android.petstar.ui.media.picker;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.PhoneCamera;
import callara.client.android.petstar.ui.media.video.preview.VideoPrettyActivity;
import dravidor.client.android.camera.jni.FFmpegKit;

import static callara.client.android.petstar.ShellSession.frame;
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
        // a microphone gives its samples in real time (44.1 kHz, 16-bit mono)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes * 1000L / 88200);
                } catch (InterruptedException e) {
                    return -1;
                }
                return sizeInBytes;
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private static void touch(View button, int action) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /**
     * Holds the record button for about millis while the camera gives its 20 frames a second. The
     * recorder times its parts by the wall clock and takes a frame only 50 ms after the last, so
     * the frames come in real time, as a camera gives them.
     */
    static void record(MediaPickerActivity picker, int millis) throws InterruptedException {
        View button = picker.findViewById(R.id.record);
        touch(button, MotionEvent.ACTION_DOWN);
        for (int time = 0; time <= millis; time += 50) {
            PhoneCamera.frame();
            long next = System.currentTimeMillis() + 50;
            ShadowSystemClock.advanceBy(Duration.ofMillis(30));
            frame();
            while (System.currentTimeMillis() < next) {
                Thread.sleep(1);
            }
        }
        touch(button, MotionEvent.ACTION_UP);
    }

    @Test
    public void twoSegmentsMakeOneVideoForTheEditor() throws Exception {
        MediaPickerActivity picker = CameraShotTest.cameraTab(2);
        record(picker, 2000);
        picker.findViewById(R.id.done).performClick();
        await(() -> picker.getString(R.string.pet_text_2170).equals(lastToast()));
        record(picker, 1500);
        picker.findViewById(R.id.done).performClick();
        Intent editor = started(picker, VideoPrettyActivity.class);
        File video = new File(editor.getStringExtra("filePath"));
        int[] info = new int[5];
        assertEquals(0, FFmpegKit.getVideoInfo(video.getPath(), info));
        // both segments (the first alone is 2 s), square
        assertTrue("duration " + info[1], info[1] > 3000);
        assertEquals(info[3], info[4]);
        assertTrue(new File(editor.getStringExtra("thumb")).length() > 0);
    }
}
