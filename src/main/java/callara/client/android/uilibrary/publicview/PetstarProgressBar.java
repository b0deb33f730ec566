/*
 * Spinner built from two centered images: a loading image that rotates continuously and a focus
 * image added after it, which draws on top and stays still. One animator turns the loading image a
 * full circle every 1200ms at constant speed and repeats without end. It runs while the view is
 * attached and visible, and it is ended on detach or when the view is hidden.
 */
package callara.client.android.uilibrary.publicview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dravidor.client.android.R;

public class PetstarProgressBar extends RelativeLayout{

    private ObjectAnimator mObjectAnimator;

    public PetstarProgressBar(Context context) {
        super(context);
        init();
    }

    public PetstarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        ImageView loading = new ImageView(getContext());
        loading.setImageResource(R.drawable.petstar_progress_bar);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, so this rule centers the image in the layout.
        layoutParams.addRule(CENTER_IN_PARENT, -1);
        addView(loading, layoutParams);

        ImageView focus = new ImageView(getContext());
        focus.setImageResource(R.drawable.petstar_progress_focus);
        LayoutParams focusParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The focus image is added second, so it is drawn above the rotating image.
        focusParams.addRule(CENTER_IN_PARENT, -1);
        addView(focus, focusParams);
        mObjectAnimator = ObjectAnimator.ofFloat(loading, "rotation", new float[]{0, 360});
        mObjectAnimator.setDuration(1200);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mObjectAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mObjectAnimator.end();
    }

    /**
     * Any value other than VISIBLE, whether INVISIBLE or GONE, ends the spin so it does not keep
     * running unseen.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility == VISIBLE){
            mObjectAnimator.start();
        }else{
            mObjectAnimator.end();
        }
    }
}
