/*
 * Lays out child views left to right and wraps them onto a new row when the next child would pass
 * the available width. onMeasure measures each visible child, groups the children into rows and
 * records each row's height, including vertical spacing, in lineHeightArray. onLayout then walks
 * the children in the same order and reads those heights back, one per row break, so it relies on
 * a measure pass over the same children.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FlowLayout extends ViewGroup {
    /**
     * One density-independent pixel in pixels, computed once per instance and used to build the
     * 12dp default spacing.
     */
    private final int m1dp = ScreenUtils.dp2px(getContext(), 1);
    /**
     * Height of each row from the latest onMeasure, in row order.
     */
    private List<Integer> lineHeightArray;

    public FlowLayout(Context context) {
        super(context);

        lineHeightArray = new ArrayList<Integer>();
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        lineHeightArray = new ArrayList<Integer>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int childCount = getChildCount();

        int lineWidth = getPaddingLeft();
        int lineHeight = 0;
        int layoutHeight = getPaddingTop();

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Under AT_MOST, children may be as tall as the space left after padding. Under EXACTLY or
        // UNSPECIFIED, they are measured with no height limit.
        int childHeightSpec = (heightMode == MeasureSpec.AT_MOST)?MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.AT_MOST):MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        lineHeightArray.clear();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) continue;

            FlowLayout.LayoutParams lParams = (FlowLayout.LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.AT_MOST), childHeightSpec);
            int childWidth = child.getMeasuredWidth();
            // Take a width of 300, no padding, child widths 120, 120 and 100, and spacing 10. The
            // running width goes 0, 130, 260, and 260 + 100 > 300 puts the third child on a new
            // row.
            if (lineWidth + childWidth > sizeWidth) {
                lineWidth = getPaddingLeft();
                layoutHeight += lineHeight;
                lineHeightArray.add(lineHeight);
                lineHeight = child.getMeasuredHeight() + lParams.vertical_spacing;
            } else {
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lParams.vertical_spacing);
            }
            lineWidth += childWidth + lParams.horizontal_spacing;
        }
        // The last row never triggers a wrap, so its height is added here. With no visible
        // children this adds a single 0.
        lineHeightArray.add(lineHeight);

        // UNSPECIFIED takes the summed row heights. AT_MOST takes them capped at the available
        // height. EXACTLY keeps the available height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            sizeHeight = layoutHeight + lineHeight;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            int height = layoutHeight + lineHeight;
            if (height < sizeHeight) {
                sizeHeight = height;
            }
        }

        setMeasuredDimension(sizeWidth, sizeHeight);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new FlowLayout.LayoutParams(12 * m1dp, 12 * m1dp);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Keeps the width and height of the given params and adds 12dp spacing on both axes.
        return new FlowLayout.LayoutParams(12 * m1dp, 12 * m1dp, p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only FlowLayout.LayoutParams are accepted, which the casts in onMeasure and onLayout
        // depend on.
        if (p instanceof FlowLayout.LayoutParams) return true;
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        int width = r - l;
        int lineX = getPaddingLeft();
        int lineY = getPaddingTop();

        // Line heights recorded in onMeasure, consumed as each new line starts
        Iterator<Integer> lineHeightIter = lineHeightArray.listIterator();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            FlowLayout.LayoutParams lParams = (FlowLayout.LayoutParams) child.getLayoutParams();

            // Repeats the wrap test from onMeasure, and each wrap moves lineY down by the next
            // recorded row height.
            if (lineX + childWidth > width) {
                lineX = getPaddingLeft();
                lineY += lineHeightIter.next();
            }

            child.layout(lineX, lineY, lineX + childWidth, lineY + childHeight);

            lineX += childWidth + lParams.horizontal_spacing;
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int horizontal_spacing;
        public final int vertical_spacing;

        public LayoutParams(int horizontal_spacing, int vertical_spacing) {
            super(0, 0);
            this.horizontal_spacing = horizontal_spacing;
            this.vertical_spacing = vertical_spacing;
        }

        public LayoutParams(int horizontal_spacing, int vertical_spacing, ViewGroup.LayoutParams params) {
            super(params);
            this.horizontal_spacing = horizontal_spacing;
            this.vertical_spacing = vertical_spacing;
        }
    }
}
