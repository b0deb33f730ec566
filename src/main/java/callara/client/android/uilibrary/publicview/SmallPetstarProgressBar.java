/*
 * Shows a spinning circular image with an optional percentage label beneath it. init builds the
 * two children and a rotation animator once. Attaching to or detaching from the window, and
 * visibility changes, then start and end that animator, so the spin runs only while the view is
 * attached and visible. setProgress changes only the label text.
 */
package callara.client.android.uilibrary.publicview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dravidor.client.android.R;

public class SmallPetstarProgressBar extends LinearLayout {
    
    private TextView mProgressTextView;
    
    private ObjectAnimator mObjectAnimator;
    
    public SmallPetstarProgressBar(Context context) {
        super(context);
        init();
    }

    public SmallPetstarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ImageView progressView = new ImageView(getContext());
        progressView.setImageResource(R.drawable.chat_upload_progress_bg);
        addView(progressView);
        mProgressTextView = new TextView(getContext());
        mProgressTextView.setTextColor(Color.parseColor("#ffffff"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_4);
        addView(mProgressTextView, lp);
        // Rotates the image, not this layout, one full turn every 1200 ms at constant speed and
        // restarts from 0 indefinitely, so the loop shows no visible seam.
        mObjectAnimator = ObjectAnimator.ofFloat(progressView, "rotation", 0, 360);
        mObjectAnimator.setDuration(1200);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.setRepeatMode(ValueAnimator.RESTART);
        mObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }
    
    public void setProgress(int progress) {
        // A negative value clears the label: -1 shows nothing, while 45 shows "45%". Values above
        // 100 are shown as given.
        if (progress < 0) {
            mProgressTextView.setText("");
        } else {
            mProgressTextView.setText(progress + "%");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mObjectAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinite loop when the view leaves the window; onAttachedToWindow starts it
        // again.
        mObjectAnimator.end();
    }

    @Override
    public void setVisibility(int visibility) {
        // Skipping unchanged values means repeated calls with the same visibility never call start
        // or end again. INVISIBLE and GONE both end the animation.
        if (visibility != getVisibility()) {
            super.setVisibility(visibility);
            if (visibility == VISIBLE) {
                mObjectAnimator.start();
            } else {
                mObjectAnimator.end();
            }
        }
    }
}
