/*
 * Binds a Button's touch events to an AudioRecordView, which works like a press-to-talk control.
 * Pressing starts a recording. Releasing either completes it or cancels it, depending on how far
 * the finger has moved vertically. The record view calls back into down, up, soShort and soLong to
 * restyle the button. init() attaches the touch listener and release() detaches it.
 */
package callara.client.android.petstar.ui.message.bar;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class AudioRecordViewAdapter {
    private Button mTrigger;
    private AudioRecordView mRecordView;

    private int mAudioRecordViewSize;
    /**
     * Set for 1500 ms while a too-short or too-long notice is shown; touches during that time are
     * not consumed.
     */
    private boolean ignoreTouchEvent;

    public AudioRecordViewAdapter(Button trigger, AudioRecordView recordView, int audioRecordViewSize) {
        mTrigger = trigger;
        mRecordView = recordView;
        mAudioRecordViewSize = audioRecordViewSize;
    }

    public void init() {
        mTrigger.setOnTouchListener(mOnTouchListener);
    }

    public void release() {
        mTrigger.setOnTouchListener(null);
    }

    public void down() {
        mTrigger.setText(R.string.chat_message_bar_input_voice_send);
        mTrigger.setBackgroundResource(R.drawable.message_bat_input_voice_button_bg);
    }

    public void up() {
        mRecordView.setVisibility(View.INVISIBLE);
        mTrigger.setText(R.string.chat_message_bar_input_voice_say);
        mTrigger.setBackgroundResource(R.drawable.message_bat_input_voice_button_bg_normal);
        mRecordView.resetView();
    }

    /**
     * Shows the notice and blocks touches, then after 1500 ms resets through up() and re-enables
     * touches.
     */
    public void soShort() {
        ignoreTouchEvent = true;
        mRecordView.soShort();
        mTrigger.postDelayed(new Runnable() {
            @Override
            public void run() {
                up();
                ignoreTouchEvent = false;
            }
        }, 1500);
    }

    public void soLong() {
        ignoreTouchEvent = true;
        mRecordView.soLong();
        mTrigger.postDelayed(new Runnable() {
            @Override
            public void run() {
                up();
                ignoreTouchEvent = false;
            }
        }, 1500);
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean flag = true;

            // Returning false leaves the event unconsumed, so a press during a notice starts
            // nothing.
            boolean isTouchWeakDisable = ignoreTouchEvent;

            if (isTouchWeakDisable) {
                return false;
            }

            int[] location = new int[2];
            mTrigger.getLocationInWindow(location);
            int x = location[0];
            int y = location[1];
            // Reuses the same array, so the trigger's coordinates must be copied out before this
            // call overwrites them.
            mRecordView.getLocationInWindow(location);
            int recordViewX = location[0];
            int recordViewY = location[1];

            // Vertical window distance between the trigger and the overlay, used to build the
            // cancel threshold.
            int moveOutRange = Math.abs(y - recordViewY);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                down();
                mRecordView.setVisibility(View.VISIBLE);
                mRecordView.onStart();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // event.getY() is relative to the trigger, and abs() lets an upward drag count.
                // Example: range 900, view size 300, 80dp = 240 px, so the threshold is 360, and a
                // release at y -400 cancels.
                if (Math.abs(event.getY()) > moveOutRange - mAudioRecordViewSize - ScreenUtils.dp2px(mRecordView.getContext(), 80)) {
                    mRecordView.onCancel();
                } else {
                    mRecordView.onComplete();
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Uses the same threshold as release, so the label and overlay during a move
                // predict whether releasing will cancel or send.
                if (Math.abs(event.getY()) > moveOutRange - mAudioRecordViewSize - ScreenUtils.dp2px(mRecordView.getContext(), 80)) {
                    mTrigger.setText(R.string.chat_message_bar_input_voice_cancel);
                    mRecordView.onMoveIn();
                } else {
                    mTrigger.setText(R.string.chat_message_bar_input_voice_send);
                    mRecordView.onMoveOut();
                }
            }
            return flag;
        }
    };
}
