/*
 * Base for chat screens that switches the loudspeaker with the proximity sensor through the
 * abstract setSpeakerphoneOn. The listener is registered on resume and removed on pause, and on
 * destroy the audio mode, speakerphone and volume stream are reset. It gives empty message-bar and
 * add-panel callbacks and passes location and pet picker results to overridable hooks.
 */
package callara.client.android.petstar.ui.message;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.entity.Location;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.ui.message.bar.AddPanel;
import callara.client.android.petstar.ui.message.bar.MessageBar;

public abstract class BaseChatActivity extends PetstarActivity implements MessageBar.MessageBarListener, AddPanel.AddPanelListener, SensorEventListener {

    /**
     * Null on devices without a proximity sensor, which turns off both registration and switching.
     */
    private Sensor mSensor;
    private SensorManager mSensorManager;
    /**
     * Captured at create and put back on destroy, undoing any stream change made while chatting.
     */
    private int mDefaultVolumeControlStream;

    /**
     * Request codes for the location and pet pickers, matched in onSafeActivityResult.
     */
    public static final int REQUEST_CODE_CHOICE_LOCATION = 0xfb01;
    public static final int REQUEST_CODE_CHOICE_PET = 0xfb02;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // 声明sensor manager
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // 注册距离传感器
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        mDefaultVolumeControlStream = getVolumeControlStream();
    }

    @Override
    protected void onSafeResume() {
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        super.onSafeResume();
    }

    @Override
    protected void onSafePause() {
        // 取消监听
        mSensorManager.unregisterListener(this);
        super.onSafePause();
    }

    /**
     * Leaves audio as speakerphone on in normal mode, whatever routing the sensor last chose.
     */
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        //恢复默认音量控制
        ((AudioManager) getSystemService(AUDIO_SERVICE)).setSpeakerphoneOn(true);
        ((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);

        setVolumeControlStream(mDefaultVolumeControlStream);
    }

    @Override
    public void onInputVoice(Uri uri, long voiceLength) {
    }

    @Override
    public void onTouchVoiceRecorder() {

    }

    @Override
    public void onChoosePictures(Uri... uris) {
    }

    @Override
    public void onChooseVideo(String video) {
    }

    @Override
    public void onInputMessage(CharSequence msg) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With a wired headset plugged in, sensor readings do not change audio routing.
        if (mSensor != null && !((AudioManager) getSystemService(AUDIO_SERVICE)).isWiredHeadsetOn()){
            // A reading at or above the sensor's maximum range counts as nothing near, so sound
            // goes to the speaker; a lower one means something is close and the speaker is turned
            // off.
            if (event.values[0] >= mSensor.getMaximumRange()) {
                // 非接近
                setSpeakerphoneOn(true);
            } else {
                setSpeakerphoneOn(false);
            }
        }
    }


    /**
     * Subclasses decide how playback audio is routed for the given state.
     */
    protected abstract void setSpeakerphoneOn(boolean on);

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_LOCATION && resultCode == RESULT_OK) {
            //选择一个地址
            if (data != null) {
                // The location picker returns its result under "data" and the pet picker under
                // "result_from_choose"; a missing intent or extra is ignored.
                Location location = (Location) data.getSerializableExtra("data");
                if (location != null) {
                    onChoiceLocation(location);
                }
            }
        } else if (requestCode == REQUEST_CODE_CHOICE_PET && resultCode == RESULT_OK) {
            //选择了宠物
            PetBean pet = data != null ? (PetBean) data.getSerializableExtra("result_from_choose") : null;
            if (pet != null) {
                onChoicePet(pet);
            }
        }
    }

    /**
     * Default hooks do nothing; subclasses override the ones they handle.
     */
    protected void onChoiceLocation(Location location) {

    }

    protected void onChoicePet(PetBean pet) {

    }
}
