/*
 * Subclasses the library's sliding-up panel layout without adding behavior; each constructor
 * passes its arguments straight to the matching library constructor.
 */
package callara.client.android.uilibrary.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Sliding-up panel of the AndroidSlidingUpPanel library.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
