/*
 * Shows the overlay that appears while the voice button is held, and drives an AudioRecorder
 * through one recording. AudioRecordViewAdapter calls onStart, onComplete and onCancel, and the
 * display methods, from touch events. The recorder reports back through OnAudioRecorderListener.
 * Each callback asks the adapter to restyle or reset the button, then forwards the result to
 * OnInputVoiceListener. Audio focus is requested when recording starts and abandoned on every
 * ending path.
 */
package callara.client.android.petstar.ui.message.bar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.audio.AudioRecorder;
import callara.client.android.audio.AudioUtil;
import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.petstar.R;

import java.io.File;

public class AudioRecordView extends RelativeLayout implements AudioRecorder.OnAudioRecorderListener {
    private TextView mTimeView;
    private ImageView mVolumImage;
    private TextView mStatusView;

    /**
     * Recreated on each onStart and nulled on complete or cancel, so a second stop or cancel is a
     * no-op.
     */
    private AudioRecorder mAudioRecorder;
    private OnInputVoiceListener mOnInputVoiceListener;
    /**
     * Must be set before recording starts, because every recorder callback calls it without a null
     * check.
     */
    private AudioRecordViewAdapter mAudioRecordViewAdapter;
    private boolean isCancel = false;

    public AudioRecordView(Context context) {
        super(context);
        initView();
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_audio_record_view, this);
        mTimeView = (TextView) findViewById(R.id.time);
        mVolumImage = (ImageView) findViewById(R.id.volum_bar);
        mStatusView = (TextView) findViewById(R.id.status);
    }

    public void setAudioRecordViewAdapter(AudioRecordViewAdapter audioRecordViewAdapter) {
        mAudioRecordViewAdapter = audioRecordViewAdapter;
    }

    void setListener(OnInputVoiceListener onInputVoiceListener) {
        mOnInputVoiceListener = onInputVoiceListener;
    }

    /**
     * Returns the overlay to its idle look, with the countdown hidden and the volume drawable
     * restored, for reuse on the next press.
     */
    void resetView() {
        mTimeView.setVisibility(View.GONE);
        mTimeView.setText("");
        mVolumImage.setVisibility(View.VISIBLE);
        mVolumImage.setImageResource(R.drawable.input_voice_volum);
        mStatusView.setText(R.string.chat_message_bar_input_voice_cancel_help);
    }

    /**
     * Used while the too-short notice is shown; focus is given up here as well, since the
     * recording has already ended.
     */
    void soShort() {
        AudioUtil.abandonAudioFocus(getContext());
        mTimeView.setText("");
        mTimeView.setVisibility(View.GONE);
        mVolumImage.setImageResource(R.drawable.input_voice_so_short);
        mVolumImage.setVisibility(View.VISIBLE);
        mStatusView.setText(R.string.chat_message_bar_input_voice_so_short);
    }

    /**
     * Same image as the too-short state; only the status text differs.
     */
    void soLong() {
        AudioUtil.abandonAudioFocus(getContext());
        mTimeView.setText("");
        mTimeView.setVisibility(View.GONE);
        mVolumImage.setImageResource(R.drawable.input_voice_so_short);
        mVolumImage.setVisibility(View.VISIBLE);
        mStatusView.setText(R.string.chat_message_bar_input_voice_so_long);
    }

    /**
     * Finger is inside the send zone: shows the cancel hint and the volume drawable again.
     */
    void onMoveOut() {
        mStatusView.setText(R.string.chat_message_bar_input_voice_cancel_help);
        mVolumImage.setImageResource(R.drawable.input_voice_volum);
    }

    /**
     * Finger is past the cancel threshold: the trash image and second hint warn that releasing
     * will discard the recording.
     */
    void onMoveIn() {
        mStatusView.setText(R.string.chat_message_bar_input_voice_cancel_help_2);
        mVolumImage.setImageResource(R.drawable.input_voice_trash);
    }

    /**
     * Needs a logged-in account, since the cache directory comes from its file store manager; the
     * voice file is written there.
     */
    void onStart() {
        AudioUtil.requestFocus(getContext());
        mAudioRecorder = new AudioRecorder();
        mAudioRecorder.setOnAudioRecorderListener(AudioRecordView.this);

        Account mLoginAccount = AccountManager.getInstance().getLoginAccount();
        mAudioRecorder.startRecording(mLoginAccount.getFileStoreManager().getVoiceRecordCacheDir(), 1000, 60000);
    }

    void onComplete() {
        AudioUtil.abandonAudioFocus(getContext());
        if (null != mAudioRecorder) {
            mAudioRecorder.stopRecording();
            mAudioRecorder = null;
        }
    }

    void onCancel() {
        AudioUtil.abandonAudioFocus(getContext());
        if (null != mAudioRecorder) {
            mAudioRecorder.cancelRecord();
            mAudioRecorder = null;
        }
    }

    /**
     * Re-applies the pressed style to the trigger, then notifies the listener.
     */
    @Override
    public void onStartRecord() {
        mAudioRecordViewAdapter.down();
        if (null != mOnInputVoiceListener) {
            mOnInputVoiceListener.onStartInputVoice();
        }
    }

    /**
     * Resets the button and overlay, then hands the recorded file to the listener as a file Uri
     * with its duration.
     */
    @Override
    public void onRecordComplete(File file, long time) {
        mAudioRecordViewAdapter.up();
        if (null != mOnInputVoiceListener) {
            mOnInputVoiceListener.onInputVoice(Uri.fromFile(file), time);
        }
    }

    @Override
    public void onRecordFail(ClientException exception, String msg) {
        mAudioRecordViewAdapter.up();
        if (null != mOnInputVoiceListener) {
            mOnInputVoiceListener.onInputVoiceFail(exception, msg);
        }
    }

    @Override
    public void onRecordCancel() {
        mAudioRecordViewAdapter.up();
        if (null != mOnInputVoiceListener) {
            mOnInputVoiceListener.onCancelInputVoice();
        }
    }

    /**
     * Only the adapter is told, and it shows the notice for 1500 ms; no file reaches the listener.
     */
    @Override
    public void onRecordSoShort() {
        mAudioRecordViewAdapter.soShort();

    }

    /**
     * Unlike the too-short case, the file is still delivered to the listener, so an over-long
     * recording is sent as well as flagged.
     */
    @Override
    public void onRecordSoLong(File file, long time) {
        mAudioRecordViewAdapter.soLong();
        if (null != mOnInputVoiceListener) {
            mOnInputVoiceListener.onInputVoice(Uri.fromFile(file), time);
        }
    }

    /**
     * Reads the drawable at callback time, so levels apply only while the volume level-list is
     * showing; post() queues the update on the view's message queue.
     */
    @Override
    public void onVolumnChange(final double volumnLevel) {
        Drawable drawable = mVolumImage.getDrawable();
        if (null != drawable && drawable instanceof LevelListDrawable) {
            post(new Runnable() {

                @Override
                public void run() {
                    // Divides by 4 and clamps to 0..10, e.g. 26.5 gives 6, 50 gives 12 and is
                    // capped at 10, and a negative value gives 0.
                    int level = Math.min(10, Math.max(0, (int) (volumnLevel / 4)));
                    mVolumImage.setImageLevel(level);
                }
            });
        }
    }

    @Override
    public void onTimerChange(long timer) {
        // Worked example: at timer 52000 the remainder is 8000, which is at most 10000, so the
        // countdown replaces the volume image and shows "8" (integer division).
        long remainingTimeCalculate = 60000 - timer;
        if (remainingTimeCalculate <= 10 * 1000) {
            mTimeView.setVisibility(View.VISIBLE);
            mVolumImage.setVisibility(View.GONE);
        } else {
            mTimeView.setVisibility(View.GONE);
        }
        mTimeView.setText(String.valueOf(remainingTimeCalculate / 1000));
    }

    interface OnInputVoiceListener {

        void onCancelInputVoice();

        void onInputVoice(Uri uri, long time);

        void onInputVoiceFail(ClientException exception, String msg);

        void onStartInputVoice();
    }
}
