/*
 * A ViewFlipper that shows one item view of a MarqueeFactory at a time, flipping every 3000 ms
 * unless setInterval changes it. Each flip slides the next view in from below while the current
 * one slides out upward. setMarqueeFactory links the two both ways, so the factory's setData can
 * call refreshChildViews, which replaces all children with the factory's current views.
 */
package callara.client.android.uilibrary.publicview.MarqueeView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * Flips through its factory's item views, sliding each new one up from below, every interval.
 */
public class MarqueeView extends ViewFlipper {

    private MarqueeFactory mFactory;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    /**
     * Offsets are fractions of the view's own height: in goes from 1 to 0, starting one height
     * below; out goes from 0 to -1, ending one height above. Each lasts 500 ms.
     */
    private static Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    public void setInterval(int interval) {
        setFlipInterval(interval);
    }

    public void setMarqueeFactory(MarqueeFactory factory) {
        mFactory = factory;
        factory.attachedToMarqueeView(this);
        refreshChildViews();
    }

    void refreshChildViews() {
        removeAllViews();
        if (mFactory == null) {
            return;
        }
        for (Object item : mFactory.getMarqueeViews()) {
            View view = (View) item;
            // A view can have only one parent, so one still held by another group is detached
            // before it is added here.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view);
        }
    }
}
