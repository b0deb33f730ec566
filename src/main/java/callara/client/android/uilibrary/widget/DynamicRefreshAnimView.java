/*
 * A banner that briefly shows an update count. start() fills the text from a format string, fades
 * the text in over 500 ms while making the view visible, and after 700 ms slides the whole view up
 * 300 pixels over 300 ms. When the slide ends or is cancelled, the view is hidden and its
 * translation and text alpha are reset for the next run. Between runs the view stays GONE.
 */
package callara.client.android.uilibrary.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.R;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;

public class DynamicRefreshAnimView extends RelativeLayout {

    /**
     * Empty implementations of every callback, so the anonymous subclasses in start() override
     * only the ones they use.
     */
    private static class AnimatorListenerWrapper implements Animator.AnimatorListener{

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    private TextView mTextView;
    private AnimatorSet mAnimatorSet;

    public DynamicRefreshAnimView(Context context) {
        super(context);
        initView();
    }

    public DynamicRefreshAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DynamicRefreshAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Inflated with this as the root, so the layout's views are attached directly inside this
        // RelativeLayout.
        View view = LayoutInflater.from(getContext()).inflate(dravidor.client.android.R.layout.activity_dynamic_refresh_view, this);
        mTextView = (TextView) view.findViewById(R.id.text);
        // Hidden until a start() run makes it visible.
        setVisibility(View.GONE);
    }

    public void start(int count){
        if(mAnimatorSet != null){
            // A set still running is cancelled before a new one is built, so an earlier run does
            // not keep animating alongside the new one.
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        // The count is turned into a string before formatting, so 3 is passed to the format string
        // as "3".
        mTextView.setText(String.format(PetStringUtil.getString(dravidor.client.android.R.string.update_dynamic_count), String.valueOf(count)));
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mTextView, "alpha", new float[]{0, 1}).setDuration(500);
        alphaAnimator.setInterpolator(new AccelerateInterpolator());
        alphaAnimator.addListener(new AnimatorListenerWrapper(){
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationCancel(animation);
                // The fade starts with the set, so the view appears as soon as start() runs.
                setVisibility(View.VISIBLE);
            }
        });
        // Moves this whole view, not just the text, from 0 to -300 px, that is, upward.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[]{0, -300}).setDuration(300);
        translationAnimator.setInterpolator(new AccelerateInterpolator());
        // The fade takes 500 ms, so the text is fully shown for about 200 ms before the slide
        // begins, and the run lasts 1000 ms in total.
        translationAnimator.setStartDelay(700);
        translationAnimator.addListener(new AnimatorListenerWrapper(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationCancel(animation);
                // Resets the view so the next start() begins hidden, unshifted and with
                // transparent text.
                setVisibility(View.GONE);
                setTranslationY(0);
                mTextView.setAlpha(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                setVisibility(View.GONE);
                setTranslationY(0);
                mTextView.setAlpha(0);
            }
        });

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(alphaAnimator, translationAnimator);
        mAnimatorSet.start();
    }

}
