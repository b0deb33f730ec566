/*
 * A loading indicator with a text label that spins an image with a repeating 1.6-second linear
 * rotation while it is visible. Showing sets the text, makes sure the spin is running and makes
 * the view visible. Hiding cancels the spin and removes the view from layout.
 */
package callara.client.android.petstar.ui.media.video.crop.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.petstar.R;

public class VideoCropProgressView extends RelativeLayout {

    private ObjectAnimator mCropVideoAnim;

    public VideoCropProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The child layout is inflated in the constructor, so progress_img and progress_text exist
        // by the time onFinishInflate looks them up.
        inflate(context, R.layout.video_process_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The rotation runs from 360 to 0 degrees, so the image turns anticlockwise.
        mCropVideoAnim = ObjectAnimator.ofFloat(findViewById(R.id.progress_img), "rotation", 360f, 0f);
        mCropVideoAnim.setDuration(1600).start();
        mCropVideoAnim.setRepeatCount(ObjectAnimator.INFINITE);
        mCropVideoAnim.setRepeatMode(ValueAnimator.RESTART);
        mCropVideoAnim.setInterpolator(new LinearInterpolator());
    }

    public void showCropVideoProgress(String text) {
        TextView textView = (TextView) findViewById(R.id.progress_text);
        // text must not be null. The same text while showing returns early without restarting anything.
        if (isShowing() && text.equals(textView.getText().toString())) {
            return;
        }
        textView.setText(text);
        if (!mCropVideoAnim.isRunning()) {
            mCropVideoAnim.start();
        }
        setVisibility(View.VISIBLE);
    }

    public void hideCropVideoProgress() {
        // Cancelling stops the spin while the view is hidden. The next showCropVideoProgress
        // starts it again because it is no longer running.
        mCropVideoAnim.cancel();
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }
}
