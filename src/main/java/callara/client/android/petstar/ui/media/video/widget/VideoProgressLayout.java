/*
 * A seek bar with current and total time labels for a video, all measured in ms. The code treats
 * the bar's progress as a percentage. User drags send the matching ms position to the listener on
 * every change with false and once more on release with true. init(int) sets the duration; until
 * then setProgress updates only the time label.
 */
package callara.client.android.petstar.ui.media.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import callara.client.android.petstar.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VideoProgressLayout extends LinearLayout {

    private TextView mProgressText;

    private TextView mDurationText;

    private SeekBar mSeekBar;

    private int mDuration;

    private int mProgressTime;

    private OnVideoSeekListener mListener;

    public VideoProgressLayout(Context context) {
        super(context);
        init();
    }

    public VideoProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.video_progress_layout, this);
        mProgressText = (TextView) findViewById(R.id.progress_time);
        mDurationText = (TextView) findViewById(R.id.total_time);
        mSeekBar = (SeekBar) findViewById(R.id.progress_bar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null && fromUser) {
                    // Percent to ms: 40 × 90000 / 100 = 36000.
                    mListener.onVideoSeek(VideoProgressLayout.this, seekBar.getProgress() * mDuration / 100, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    // The final position when the finger lifts, flagged true.
                    mListener.onVideoSeek(VideoProgressLayout.this, seekBar.getProgress() * mDuration / 100, true);
                }
            }
        });

    }

    public void init(int duration) {
        // This public overload is separate from the private init() that inflates the layout.
        mDuration = duration;
        mDurationText.setText(formatGMTTime(duration));
    }


    public void setProgress(int progress) {
        mProgressTime = progress;
        mProgressText.setText(formatGMTTime(mProgressTime));

        if (mDuration != 0) {
            // ms to percent, in integer math: 36000 × 100 / 90000 = 40, and 899 of 90000 gives 0.
            // The product overflows int above about 21.4 million ms.
            mSeekBar.setProgress(mProgressTime * 100 / mDuration);
        }
    }

    public void setOnVideoSeekListener(OnVideoSeekListener listener) {
        mListener = listener;
    }

    private String formatGMTTime(int time) {
        try {
            // Formats ms as minutes and seconds: 90000 gives "01:30", and minutes wrap past 59, so
            // 3725000 gives "02:05".
            SimpleDateFormat simpleFormat = new SimpleDateFormat("mm:ss");
            //避免前面默认的+8小时
            simpleFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return simpleFormat.format(Long.valueOf(time));
        } catch (Exception e) {
            // Shown when formatting throws any exception.
            return "00:01";
        }
    }
}
