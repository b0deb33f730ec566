/*
 * Sizes a face cell inside a GridView so that six cells fit across the grid and two fit down it,
 * with a square icon. Outside a GridView it measures as a plain LinearLayout. The icon reference
 * is found in onFinishInflate, so the view must be inflated from XML with a child whose id is
 * icon, or the GridView branch cannot measure the icon.
 */
package callara.client.android.petstar.ui.face.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class MapFaceLayout extends LinearLayout {

    private View mIcon;

    public MapFaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIcon = findViewById(R.id.icon);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's own measured size is what sets this cell's size, so the result depends on
        // the grid having a measured width and height.
        View parent = (View) getParent();
        if (parent instanceof GridView) {
            int gridViewWidth = parent.getMeasuredWidth();
            int gridViewHeight = parent.getMeasuredHeight();
            // Example: a grid 720 px wide and 400 px tall gives a cell 120 px wide and 200 px
            // tall.
            int selfViewWidth = gridViewWidth / 6;
            int selfWidthMeasureSpec = MeasureSpec.makeMeasureSpec(selfViewWidth, MeasureSpec.EXACTLY);
            int selfViewHeight = gridViewHeight / 2;
            int selfHeightMeasureSpec = MeasureSpec.makeMeasureSpec(selfViewHeight, MeasureSpec.EXACTLY);
            super.onMeasure(selfWidthMeasureSpec, selfHeightMeasureSpec);
            // The icon side leaves room for 14 sp and 6 dp below it; with the 120 px cell, if
            // these come to 28 px and 12 px, the icon is 80 px square.
            int iconWidthAndHeight = selfViewWidth - ScreenUtils.sp2px(getContext(), 14) - ScreenUtils.dp2px(getContext(), 6);
            mIcon.measure(MeasureSpec.makeMeasureSpec(iconWidthAndHeight, MeasureSpec.EXACTLY), 
                    MeasureSpec.makeMeasureSpec(iconWidthAndHeight, MeasureSpec.EXACTLY));
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) mIcon.getLayoutParams();
            // The offset is half of the height minus the width: a 200 px tall, 120 px wide cell
            // gets a 40 px top margin. A cell wider than it is tall gets a negative margin.
            iconParams.topMargin = (selfViewHeight - selfViewWidth) / 2;
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
