/*
 * Registers itself as the pager's page change listener, takes its dot count from the adapter and
 * moves the current dot on each page selection, passing every callback to an optional listener.
 * mCountSet records whether a caller fixed the count; internal updates call super.setCount so they
 * leave it unset.
 */
package callara.client.android.uilibrary.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Dots following a ViewPager. The dot count is the pager's page count unless set: with a set
 * count (for a looping pager) the current dot is the page modulo that count.
 */
public class CirclePageIndicator extends CircleCountIndicator implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Once true, the adapter's count never replaces the caller's.
     */
    private boolean mCountSet;

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        // The same pager again changes nothing; a different pager first removes this listener from
        // the old one.
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        if (!mCountSet && viewPager.getAdapter() != null) {
            super.setCount(viewPager.getAdapter().getCount());
        }
        // With a set count of 3 and the pager on page 7, dot 1 is current.
        setCurrentItem(viewPager.getCurrentItem());
    }

    @Override
    public void setCount(int count) {
        mCountSet = true;
        super.setCount(count);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Dots do not move while scrolling; the event is only passed on.
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The adapter's count is checked again here, since it may have changed after setViewPager.
        if (!mCountSet && mViewPager != null && mViewPager.getAdapter() != null
                && mViewPager.getAdapter().getCount() != mCount) {
            super.setCount(mViewPager.getAdapter().getCount());
        }
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
