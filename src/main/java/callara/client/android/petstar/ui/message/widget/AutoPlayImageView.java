/*
 * Animates a LevelListDrawable shown in this image view by stepping through its levels, and puts
 * it back to a chosen resting level when stopped. startLevelAnim builds one repeating animator the
 * first time and reuses it on later calls. stopLevelAnim cancels and drops that animator, then
 * calls reset, which applies the level given to setInitValue. The level is only ever changed while
 * the current drawable is a LevelListDrawable.
 */
package callara.client.android.petstar.ui.message.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

public class AutoPlayImageView extends AppCompatImageView {
    private ValueAnimator mAnimator;

    /**
     * Level that reset restores; it stays 0 until setInitValue is called.
     */
    private int mInitValue;

    public AutoPlayImageView(Context context) {
        super(context);
    }

    public AutoPlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoPlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInitValue(int initValue){
        this.mInitValue = initValue;
    }

    public void startLevelAnim(){
        // Returns early while running, so repeated calls do not restart the cycle part-way
        // through.
        if (mAnimator != null && mAnimator.isRunning()){
            return;
        }
        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof LevelListDrawable){
            if (mAnimator == null){
                // Counts 0 to 4 linearly over one second and repeats forever, giving roughly a
                // quarter second per level.
                mAnimator = ValueAnimator.ofInt(0, 4);
                mAnimator.setDuration(1000);
                mAnimator.setInterpolator(new LinearInterpolator());
                mAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The value only reaches 4 at the very end of a pass, so it is clamped to
                        // 3. For example, fraction 0.8 gives 3 and fraction 1.0 gives 4, which
                        // becomes 3, so levels stay within 0 to 3.
                        setImageLevel(Math.min((Integer) animation.getAnimatedValue(), 3));
                    }
                });
            }
            mAnimator.start();
        }
    }

    public void stopLevelAnim(){
        if (mAnimator != null){
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            // Set to null so the next startLevelAnim builds a fresh animator with its update
            // listener.
            mAnimator = null;
        }
        reset();
    }

    public void reset(){
        Drawable drawable = getDrawable();
        // Other drawables are left untouched.
        if (drawable != null && drawable instanceof LevelListDrawable){
            setImageLevel(mInitValue);
        }
    }
}
