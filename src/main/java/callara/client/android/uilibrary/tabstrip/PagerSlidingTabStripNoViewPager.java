/*
 * Shows a horizontally scrolling row of equally weighted TextView tabs and paints a bar under the
 * tab at mCurrentPosition. Tabs are built by addTab from setTabTitles or a subclass, styled by
 * updateTabStyles whenever the selection or text color changes, and onDraw places the indicator,
 * sliding it toward the next tab by the fraction getIndicatorOffset returns. A tap calls the
 * onTabClick hook, then tells the listener.
 */
package callara.client.android.uilibrary.tabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of text tabs with an indicator under the selected one. A tap on a tab reports the
 * previously selected and the tapped position; the owner decides what to select.
 */
public class PagerSlidingTabStripNoViewPager extends HorizontalScrollView {

    /**
     * Holds only the tab views, so a child's index is its tab position.
     */
    protected final LinearLayout mTabsContainer;
    protected final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bar thickness in pixels, 2dp.
     */
    protected int mIndicatorHeight;
    protected int mTextColor = 0xff333333;
    /**
     * Index of the selected tab; subclasses may also set it while a pager scrolls.
     */
    protected int mCurrentPosition;
    private OnTabItemClickListener mOnTabItemClickListener;

    public interface OnTabItemClickListener {
        void onTabItemClick(int oldPosition, int newPosition);
    }

    public PagerSlidingTabStripNoViewPager(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStripNoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab container to the strip's width so the weighted tabs share it.
        setFillViewport(true);
        // Without clearing this flag the onDraw that paints the indicator would not be called.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        mIndicatorPaint.setColor(0xff6da1d7);
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        mOnTabItemClickListener = listener;
    }

    /**
     * Shows these titles with the tab at selectedPosition selected.
     */
    public void setTabTitles(String[] titles, int selectedPosition) {
        mTabsContainer.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            addTab(i, titles[i]);
        }
        mCurrentPosition = selectedPosition;
        updateTabStyles();
    }

    protected void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // 12dp side padding; at density 2 this is 24 pixels.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old position is read before onTabClick, which a subclass may use to change
                // the selection.
                int old = mCurrentPosition;
                onTabClick(position);
                if (mOnTabItemClickListener != null) {
                    mOnTabItemClickListener.onTabItemClick(old, position);
                }
            }
        });
        // Zero width with weight 1 gives every tab an equal share of the container's width.
        mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
    }

    /**
     * A tap on a tab; this strip leaves the selection to its owner.
     */
    protected void onTabClick(int position) {
    }

    public void setCurrentItem(int position) {
        mCurrentPosition = position;
        updateTabStyles();
    }

    public int getCurrentItem() {
        return mCurrentPosition;
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        updateTabStyles();
    }

    /**
     * Every tab takes mTextColor; the selected tab is fully opaque and the others 60%, and
     * invalidate then redraws the indicator.
     */
    protected void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View child = mTabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(mTextColor);
                child.setAlpha(i == mCurrentPosition ? 1f : 0.6f);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt gives null for a position with no tab, and nothing is drawn then.
        View tab = mTabsContainer.getChildAt(mCurrentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        float offset = getIndicatorOffset();
        // Interpolates both edges: current tab 0 to 200, next 200 to 400 and offset 0.25 give a
        // bar from 50 to 250; on the last tab there is no next one, so the bar stays put.
        if (offset > 0 && next != null) {
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        // The bar lies along the bottom edge, mIndicatorHeight tall.
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }

    /**
     * How far the indicator has slid toward the next tab (0 to 1).
     */
    protected float getIndicatorOffset() {
        return 0f;
    }
}
