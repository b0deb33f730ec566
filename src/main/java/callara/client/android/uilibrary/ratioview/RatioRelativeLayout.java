/*
 * Makes a RelativeLayout keep a width:height ratio: its onMeasure passes the specs through a
 * RatioMeasureDelegate and measures the children with the exact specs that come back.
 */
package callara.client.android.uilibrary.ratioview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height follows its width (or the other way) by a set ratio.
 */
public class RatioRelativeLayout extends RelativeLayout {

    private final RatioMeasureDelegate mRatioDelegate = new RatioMeasureDelegate();

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRatio(RatioDatumMode mode, float widthRatio, float heightRatio) {
        mRatioDelegate.setRatio(mode, widthRatio, heightRatio);
        // The new ratio is only used on the next measure, so layout is requested here rather than
        // waiting for another change to trigger it.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no positive ratio set, the delegate returns the original specs and the layout
        // measures as a plain RelativeLayout.
        int[] specs = mRatioDelegate.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
