/*
 * Shows two ranking lists, both built from the same fragment class, in a two-page pager, with two
 * tab labels above it kept in step with the current page. onSafeCreate binds the views and the
 * title bar. onSafePostCreate then selects position 0 and attaches the adapter, whose getItem
 * builds each fragment once with its own "type" argument and caches it. Tapping a tab either jumps
 * to its page without animation or, if that page is already showing, scrolls its list to the top.
 * Swiping reports the page to statistics and repaints the tabs.
 */
package callara.client.android.petstar.ui.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.gift.fragment.GiftRankFragment;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FixedViewPager;

/**
 * 礼物排行榜
 */
public class GiftRankActivity extends PetstarActivity {
    /**
     * Tab labels whose text color and background are swapped by refreshTab.
     */
    private TextView mCharmSelectView;
    private TextView mPrideSelectView;

    private FixedViewPager mViewpager;

    /**
     * Cached by loadCharmFragment and loadPrideFragment, and null until the adapter first asks for
     * that page, so setDisplayPosition checks for null before scrolling a list.
     */
    private GiftRankFragment mCharmFragment;
    private GiftRankFragment mPrideFragment;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, GiftRankActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_gift_rank);

        initView();
        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        setDisplayPosition(0);

        // Index 0 gives the charm list and any other index the pride list, and getCount fixes the
        // pager at two pages; FragmentPagerAdapter calls getItem only when the fragment manager
        // does not already hold that page's fragment.
        FragmentPagerAdapter mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return loadCharmFragment();
                } else {
                    return loadPrideFragment();
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        };

        mViewpager.setAdapter(mPagerAdapter);

        UmengStatistics.addStatisticEvent(35018010);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });

        // The right-hand text opens a web view on the gift protocol URL.
        mTitleBar.setRightView(getString(R.string.pet_text_85));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getGiftProtocolUrl(), getString(R.string.pet_text_2095));
            }
        });
    }

    private void initView() {
        mViewpager = (FixedViewPager) findViewById(R.id.gift_switcher);
        mCharmSelectView = (TextView) findViewById(R.id.charm_select);
        mPrideSelectView = (TextView) findViewById(R.id.pride_select);

        LinearLayout mSelectLayout = (LinearLayout) findViewById(R.id.select_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSelectLayout.getLayoutParams();
        // The gap equals the combined title-and-status-bar height minus the title bar height
        // alone, for example 73 - 48 = 25 px.
        layoutParams.topMargin = TitleBar.getTitleBarAndStatusBarHeight(getContext())
                - TitleBar.getTitleBarHeight(getContext());
        mSelectLayout.setLayoutParams(layoutParams);

        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions other than 0 and 1 send no statistics event but still repaint the
                // tabs.
                if (position == 0) {
                    UmengStatistics.addStatisticEvent(3070003, 1L);
                } else if (position == 1) {
                    UmengStatistics.addStatisticEvent(3070003, 2L);
                }
                refreshTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mCharmSelectView.setOnClickListener(mOnClickListener);
        mPrideSelectView.setOnClickListener(mOnClickListener);
    }

    /**
     * Shared by both tab labels, which it tells apart by view id; any other id is ignored.
     */
    private View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.charm_select:
                    setDisplayPosition(0);
                    break;
                case R.id.pride_select:
                    setDisplayPosition(1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A tap on a different tab jumps straight to that page and repaints the tabs. A tap on the tab
     * already shown instead scrolls that list to its top, but only if its fragment has been
     * created.
     */
    private void setDisplayPosition(int position) {
        if (position != mViewpager.getCurrentItem()) {
            mViewpager.setCurrentItem(position, false);
            refreshTab(position);
        } else {
            if (position == 0 && mCharmFragment != null) {
                mCharmFragment.gotoListTop();
            } else if (position == 1 && mPrideFragment != null) {
                mPrideFragment.gotoListTop();
            }
        }
    }

    /**
     * Position 0 highlights the charm label with the rounded drawable and color vi, and any other
     * value highlights the pride label. The label that is not highlighted gets white text and no
     * background.
     */
    private void refreshTab(int position) {
        if (position == 0) {
            mCharmSelectView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mPrideSelectView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
            mCharmSelectView.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_ffffff_17_round));
            mPrideSelectView.setBackgroundDrawable(null);
        } else {
            mCharmSelectView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
            mPrideSelectView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mCharmSelectView.setBackgroundDrawable(null);
            mPrideSelectView.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_ffffff_17_round));
        }
    }

    /**
     * The fragment is created once with "type" 1, while the pride list uses 2; the two pages
     * differ only in this argument.
     */
    private GiftRankFragment loadCharmFragment() {
        if (mCharmFragment == null) {
            Bundle args = new Bundle();
            args.putInt("type", 1);
            mCharmFragment = (GiftRankFragment) Fragment.instantiate(GiftRankActivity.this, GiftRankFragment.class.getName(), args);
        }
        return mCharmFragment;
    }

    private GiftRankFragment loadPrideFragment() {
        if (mPrideFragment == null) {
            Bundle args = new Bundle();
            args.putInt("type", 2);
            mPrideFragment = (GiftRankFragment) Fragment.instantiate(GiftRankActivity.this, GiftRankFragment.class.getName(), args);
        }
        return mPrideFragment;
    }
}
