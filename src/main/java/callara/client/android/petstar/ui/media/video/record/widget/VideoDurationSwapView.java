/*
 * A two-option toggle between a short and a long recording duration. Tapping a label, or calling
 * swap, recolors both labels, slides the shared swap layout horizontally, and reports
 * DIRECTION_SHORT or DIRECTION_LONG to the listener. mIsShort starts true, and each swap method
 * does nothing when that state is already selected, so the listener hears only real changes. The
 * two animators move the same translationX between 0 and -mAnimLength in opposite directions, and
 * each one expects the layout to be where the other left it.
 */
package callara.client.android.petstar.ui.media.video.record.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class VideoDurationSwapView extends LinearLayout {
    private TextView mShortTimeView;
    private TextView mLongTimeView;
    /**
     * These values are both the argument accepted by swap and the value passed to OnSwapListener.
     */
    public static final int DIRECTION_SHORT = 1;
    public static final int DIRECTION_LONG = -1;

    /**
     * Starts on the short option, so the swap layout is assumed to rest at translationX 0 at
     * first.
     */
    private boolean mIsShort = true;
    private OnSwapListener mSwapListener;
    /**
     * Slide distance in px: the average width of the two duration labels plus 40 dp.
     */
    public int mAnimLength;
    ObjectAnimator mShortAnim;
    ObjectAnimator mLengthAnim;


    public VideoDurationSwapView(Context context) {
        super(context);
        initView();
    }

    public VideoDurationSwapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoDurationSwapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_video_swap_layout, this);
        mShortTimeView = (TextView) findViewById(R.id.short_text);
        mLongTimeView = (TextView) findViewById(R.id.long_text);

        mShortTimeView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                swapToShort();

            }
        });
        mLongTimeView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                swapToLength();
            }
        });




        View swapLayout = findViewById(R.id.swap_layout);
        // Both strings are measured with the short label's paint, e.g. 60 px and 80 px average to
        // 70 px, to which 40 dp is added.
        float shortSize = mShortTimeView.getPaint().measureText(getResources().getString(R.string.record_video_10_second));
        float longSize = mShortTimeView.getPaint().measureText(getResources().getString(R.string.record_video_60_second));

        int averageSize = (int) ((shortSize + longSize) / 2);
        mAnimLength = averageSize + ScreenUtils.dp2px(getContext(),40);
        // Going short slides from -mAnimLength back to 0; going long slides from 0 to
        // -mAnimLength.
        mShortAnim = ObjectAnimator.ofFloat(swapLayout, "translationX", -mAnimLength, 0);
        mShortAnim.setDuration(300);
        mLengthAnim = ObjectAnimator.ofFloat(swapLayout, "translationX", 0, -mAnimLength);
        mLengthAnim.setDuration(300);

    }


    public void setSwapListener(OnSwapListener l) {
        this.mSwapListener = l;
    }

    public void swap(int swapDirection) {
        //如果动画在跑,就不准许点击 0:no 1;short -1:long
        if (isAnimRunning()) {
            return;
        }

        // Any direction other than 1 or -1 is ignored.
        if (swapDirection == DIRECTION_SHORT) {
            swapToShort();
        } else if (swapDirection == DIRECTION_LONG) {
            swapToLength();
        }
    }

    private boolean isAnimRunning() {
        return mShortAnim.isRunning() || mLengthAnim.isRunning();
    }

    public interface OnSwapListener {
        void onSwapDuration(int swapDurationType);
    }

    public void swapToShort() {
        // The selected label gets color vi and the other label grey; the guard keeps a repeated
        // tap from replaying the slide or notifying again.
        if (!mIsShort) {
            mShortTimeView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mLongTimeView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));

            mShortAnim.start();
            mIsShort = true;
            if (mSwapListener != null) {
                mSwapListener.onSwapDuration(DIRECTION_SHORT);
            }
        }

    }

    public void swapToLength() {
        // Mirror of swapToShort: it runs only while the short option is selected and then leaves
        // mIsShort false.
        if (mIsShort) {
            mShortTimeView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            mLongTimeView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));

            mLengthAnim.start();

            mIsShort = false;
            if (mSwapListener != null) {
                mSwapListener.onSwapDuration(DIRECTION_LONG);
            }
        }
    }
}
