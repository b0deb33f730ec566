/*
 * Collapses a header view as the user drags a scrolling view, fading and shrinking chosen views
 * along with it. Setup is fluent: stickTo takes the scrolling view, translation and
 * translationHeight give the header and its full travel in pixels, and alpha, scale and listener
 * add the rest. build then installs an inner touch listener on the scrolling view. Finger moves
 * shift the header between 0 and -translationHeight and set alpha and scale to match. On lift, a
 * half-moved header is animated fully hidden or shown, and OnStikkyListener hears onShow and
 * onHide.
 */
package callara.client.android.uilibrary.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class StikkyViewUtils {
    private View mTranslationView;
    private View mScrollerView;
    /**
     * Full travel of the header: translationY runs from 0 (shown) to minus this value (hidden),
     * and the scale and alpha factor is measured against it.
     */
    private int mTranslationHeight;
    private OnStikkyListener mOnStikkyListener;
    private StikkyViewOnTouchListener mStikkyViewOnTouchListener;
    /**
     * Read from ViewConfiguration in build; onTouch compares the previous finger Y with it.
     */
    private int mTouchSlop;
    private final List<View> mAlphaViews = new ArrayList<>();
    private final List<View> mScaleViews = new ArrayList<>();
    /**
     * Shared with the touch listener so that onShow or onHide from a drag fires at most once per
     * gesture; cleared on ACTION_UP.
     */
    private boolean isCalledListener;

    public interface GetStikkyAnimationViewCallBack {
        View translation();

        int translationHeight();

        List<View> alpha();

        List<View> scale();

        OnStikkyListener listener();
    }

    public interface OnStikkyListener {
        void onShow();

        void onHide();
    }

    private StikkyViewUtils(View scrollerView) {
        mScrollerView = scrollerView;
    }

    public static StikkyViewUtils stickTo(View scrollerView) {
        return new StikkyViewUtils(scrollerView);
    }

    public StikkyViewUtils translation(View translation) {
        mTranslationView = translation;
        return this;
    }

    public StikkyViewUtils translationHeight(int height) {
        mTranslationHeight = height;
        return this;
    }

    /**
     * 需要渐变的View列表
     */
    public StikkyViewUtils alpha(List<View> alpha) {
        if (alpha != null) {
            mAlphaViews.addAll(alpha);
        }
        return this;
    }

    /**
     * 需要缩放的View列表
     */
    public StikkyViewUtils scale(List<View> scale) {
        if (scale != null) {
            mScaleViews.addAll(scale);
        }
        return this;
    }

    /**
     * 需要渐变的View
     */
    public StikkyViewUtils alpha(View alphaView) {
        if (alphaView != null) {
            mAlphaViews.add(alphaView);
        }
        return this;
    }

    /**
     * 需要缩放的View
     */
    public StikkyViewUtils scale(View scaleView) {
        if (scaleView != null) {
            mScaleViews.add(scaleView);
        }
        return this;
    }

    public StikkyViewUtils listener(OnStikkyListener onStikkyListener) {
        mOnStikkyListener = onStikkyListener;
        return this;
    }

    /**
     * Does nothing without a scrolling view. Setters called later still apply, since the touch
     * listener reads the fields on each event. setEnable(true) before build would install a null
     * listener.
     */
    public void build() {
        if (mScrollerView == null) {
            return;
        }
        mTouchSlop = ViewConfiguration.get(mScrollerView.getContext()).getScaledTouchSlop();
        mStikkyViewOnTouchListener = new StikkyViewOnTouchListener();
        setEnable(true);
    }

    /**
     * Animates the header back to shown and clears the drag state; does nothing before build.
     */
    public void reset() {
        if (mStikkyViewOnTouchListener != null) {
            mStikkyViewOnTouchListener.reset();
        }
    }

    /**
     * onTouch returns false on every path, so the scrolling view still receives each event and
     * scrolls normally while the header moves.
     */
    private class StikkyViewOnTouchListener implements View.OnTouchListener {
        private float lastY;
        /**
         * Sign of the previous move, positive when the finger went up. It persists across gestures
         * until reset clears it.
         */
        private float lastDistanceY;
        /**
         * Direction of the last applied move; on lift it chooses between hiding and showing.
         */
        private boolean isUpScroll;
        /**
         * Cleared when a gesture starts on a view that cannot scroll either way. The rest of that
         * gesture is ignored, and ACTION_UP sets it back.
         */
        private boolean isEnable = true;

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            if (mScrollerView == null) return false;
            if (mTranslationView == null) return false;
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Direction -1 checks scrolling toward the top and 1 toward the bottom.
                if (!ViewCompat.canScrollVertically(mScrollerView, -1) && !ViewCompat.canScrollVertically(mScrollerView, 1)) {
                    isEnable = false;
                    return false;
                }
                lastY = ev.getY();
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (!isEnable) {
                    return false;
                }
                // Positive when the finger moves up, which moves the header toward hidden.
                final float distanceY = lastY - ev.getY();
                // Moves are applied only when the previous touch point lies farther than the slop
                // from the view's top.
                if (lastY > mTouchSlop) {
                    // Requires two consecutive moves in the same direction, so a single reversed
                    // or zero move is skipped.
                    if ((lastDistanceY > 0 && distanceY > 0) || (lastDistanceY < 0 && distanceY < 0)) {
                        final float viewTranslationY = mTranslationView.getTranslationY();

                        // At either end of travel the code only reports, once per gesture: onShow
                        // when fully shown and dragging down, onHide when fully hidden and
                        // dragging up.
                        if (distanceY < 0 && viewTranslationY == 0) {
                            if (mOnStikkyListener != null && !isCalledListener) {
                                isCalledListener = true;
                                mOnStikkyListener.onShow();
                            }
                            return false;
                        }
                        if (distanceY > 0 && viewTranslationY == -mTranslationHeight) {
                            if (mOnStikkyListener != null && !isCalledListener) {
                                isCalledListener = true;
                                mOnStikkyListener.onHide();
                            }
                            return false;
                        }
                        if (distanceY >= 0) {
                            isUpScroll = true;
                        } else {
                            isUpScroll = false;
                        }
                        // Posted to the next animation frame, using the translation and distance
                        // captured at this move.
                        ViewCompat.postOnAnimation(mScrollerView, new Runnable() {
                            @Override
                            public void run() {
                                // Half the finger distance moves the header. Example with
                                // translationHeight 200: from -40, a 20 px upward move gives -50,
                                // and scale and alpha become (-50 + 200) / 200 = 0.75.
                                float translationY = viewTranslationY - (float) (distanceY / 2.0);
                                if (translationY < -mTranslationHeight) {
                                    translationY = -mTranslationHeight;
                                }
                                if (translationY > 0) {
                                    translationY = 0;
                                }
                                mTranslationView.setTranslationY(translationY);

                                float scale = (translationY + mTranslationHeight) / mTranslationHeight;
                                for (View view : mScaleViews) {
                                    view.setScaleX(scale);
                                    view.setScaleY(scale);
                                }
                                for (View view : mAlphaViews) {
                                    view.setAlpha(scale);
                                }
                            }
                        });
                    }
                }
                // Recorded on every move, including skipped ones, so the next move is measured
                // from here.
                lastY = ev.getY();
                lastDistanceY = distanceY;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (!isEnable) {
                    isEnable = true;
                    return false;
                }
                // Lets the next gesture report onShow or onHide again.
                isCalledListener = false;

                float translationY = mTranslationView.getTranslationY();
                // Only a partly moved header is snapped; a fully shown or hidden one is left as it
                // is.
                if (translationY < 0 && translationY > -mTranslationHeight) {
                    if (isUpScroll) {
                        run();
                    } else {
                        reset();
                    }
                }
            }
            return false;
        }

        /**
         * Animates the header to fully hidden and the scaled and faded views to 0 over 300 ms,
         * then calls onHide when the header animation ends.
         */
        public void run() {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTranslationView, "translationY", -mTranslationHeight);
            objectAnimator.setDuration(300);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mOnStikkyListener != null) {
                        mOnStikkyListener.onHide();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            objectAnimator.start();

            for (View view : mScaleViews) {
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0);
                scaleXAnimator.setDuration(300).start();
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0);
                scaleYAnimator.setDuration(300).start();
            }

            for (View view : mAlphaViews) {
                ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(view, "alpha", 0);
                objectAnimator1.setDuration(300).start();
            }
        }

        /**
         * Clears the drag history and animates the header back to 0, and scale and alpha back to
         * 1, over 300 ms; onShow is called when the header animation ends.
         */
        public void reset() {
            lastDistanceY = 0;
            lastY = 0;
            isUpScroll = false;

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTranslationView, "translationY", 0);
            objectAnimator.setDuration(300);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mOnStikkyListener != null) {
                        mOnStikkyListener.onShow();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            objectAnimator.start();

            for (View view : mScaleViews) {
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1);
                scaleXAnimator.setDuration(300).start();
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1);
                scaleYAnimator.setDuration(300).start();
            }
            for (View view : mAlphaViews) {
                ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(view, "alpha", 1);
                objectAnimator1.setDuration(300).start();
            }
        }

        private float clampMag(float value, float absoluteMin, float absoluteMax) {
            final float absValue = Math.abs(value);
            if (absValue < absoluteMin) {
                return 0;
            }
            if (absValue > absoluteMax) {
                return value > 0 ? absoluteMax : -absoluteMax;
            }
            return value;
        }
    }

    /**
     * setOnTouchListener replaces any other touch listener on the scrolling view. Enabling relies
     * on build having created the inner listener.
     */
    public void setEnable(boolean enable) {
        if (enable) {
            mScrollerView.setOnTouchListener(mStikkyViewOnTouchListener);
        } else {
            mScrollerView.setOnTouchListener(null);
        }
    }
}
