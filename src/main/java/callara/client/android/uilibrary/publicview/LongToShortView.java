/*
 * Lets the first TextView child shrink so the rest of the row keeps a minimum width. After each
 * measure, if there are two or more children and the first is a TextView, its max width becomes
 * the measured width minus the set minimum: 600 - 200 = 400 px. The default minimum of 0 allows
 * the full width.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LongToShortView extends LinearLayout {
    private int mShortViewWidth;

    public LongToShortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShortViewMinWidth(int minWidth) {
        mShortViewWidth = minWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if (getChildCount() >= 2 && getChildAt(0) instanceof TextView) {
            ((TextView) getChildAt(0)).setMaxWidth(width - mShortViewWidth);
        }
    }

}
