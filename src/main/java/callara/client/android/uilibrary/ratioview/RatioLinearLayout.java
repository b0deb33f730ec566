/*
 * Gives a LinearLayout a width:height ratio: onMeasure hands the incoming specs to a
 * RatioMeasureDelegate and measures with what it returns, so the children see the ratio-derived
 * size.
 */
package callara.client.android.uilibrary.ratioview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose height follows its width (or the other way) by a set ratio.
 */
public class RatioLinearLayout extends LinearLayout {

    private final RatioMeasureDelegate mRatioDelegate = new RatioMeasureDelegate();

    public RatioLinearLayout(Context context) {
        super(context);
    }

    public RatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRatio(RatioDatumMode mode, float widthRatio, float heightRatio) {
        mRatioDelegate.setRatio(mode, widthRatio, heightRatio);
        // onMeasure is where the ratio is applied, so a layout pass is requested; otherwise the
        // view keeps its old size until another layout happens.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both returned specs are EXACTLY once a positive ratio is set; until then they are the
        // specs passed in.
        int[] specs = mRatioDelegate.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
