/*
 * Fills the base tab strip from a ViewPager's adapter and keeps it in step through a page change
 * listener added to the pager. Scroll callbacks move the indicator by feeding the page offset to
 * the base onDraw, selection callbacks restyle the tabs, and each callback is then passed to the
 * optional delegate listener. Tapping a tab sets the pager's page, and the selection callback that
 * follows updates the strip.
 */
package callara.client.android.uilibrary.tabstrip;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Tabs for a ViewPager, titled by its adapter's page titles. A tap selects the tapped page and
 * reports the old and new positions; the indicator follows the pager as it scrolls.
 */
public class PagerSlidingTabStrip extends PagerSlidingTabStripNoViewPager {

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    /**
     * Fraction from 0 to 1 that the pager has scrolled past mCurrentPosition; returned by
     * getIndicatorOffset.
     */
    private float mPageOffset;

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The position here is the leftmost visible page, so an offset of 0.4 draws the
                // indicator 40% of the way to the next tab; only the indicator is redrawn, and the
                // tab alpha waits for onPageSelected.
                mCurrentPosition = position;
                mPageOffset = positionOffset;
                invalidate();
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentItem(position);
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Builds the tabs at once when the pager already has an adapter.
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        mTabsContainer.removeAllViews();
        // A null page title becomes an empty tab label.
        for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
            CharSequence title = mPager.getAdapter().getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        mCurrentPosition = mPager.getCurrentItem();
        updateTabStyles();
    }

    @Override
    protected void onTabClick(int position) {
        if (mPager != null) {
            // The tab is restyled later, when the pager's onPageSelected reaches the listener
            // above.
            mPager.setCurrentItem(position);
        }
    }

    @Override
    protected float getIndicatorOffset() {
        return mPageOffset;
    }
}
