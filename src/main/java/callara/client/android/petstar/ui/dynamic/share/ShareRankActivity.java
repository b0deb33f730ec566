/*
 * Hosts two ranking pages in a ViewPager, a day ranking at position 0 and the history ranking at
 * position 1, with two text tabs above them. Tab clicks go through setDisplayPosition, swipes go
 * through onPageSelected, and both paths restyle the tabs with refreshTab. The optional "showTab"
 * extra from launch picks the starting page once the pager has its adapter. The adapter records
 * the history fragment in mShareHistoryRankFragment so that selecting page 1 can trigger that
 * fragment's first load through initData.
 */
package callara.client.android.petstar.ui.dynamic.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class ShareRankActivity extends PetstarActivity {
    /**
     * The two constants are 0 and 1, the same values as the page positions accepted by the
     * "showTab" extra.
     */
    public static int TAP_DAY = 0;
    public static int TAP_HISTORY = 1;
    private TextView mCharmSelectView;
    private TextView mPrideSelectView;
    private ViewPager mViewPager;
    private ShareHistoryRankFragment mShareHistoryRankFragment;

    /**
     * charm_select maps to page 0 and pride_select to page 1. Clicks from any other view id are
     * ignored.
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
            }
        }
    };

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShareRankActivity.class));
        }
    }

    /**
     * The position travels as the "showTab" int extra, which onSafeCreate reads back with a
     * default of 0.
     */
    public static void launch(Activity activity, int position) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShareRankActivity.class).putExtra("showTab", position));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_square_share_rank);
        initView();

        mRankFragmentAdapter = new RankFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mRankFragmentAdapter);
        // The page is chosen in a posted Runnable, so it runs after the pager has been attached
        // with its adapter. Without the extra the pager starts on page 0. The jump is not
        // animated.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                if (getIntent() != null) {
                    mViewPager.setCurrentItem(getIntent().getIntExtra("showTab", 0), false);
                }
            }
        });
    }

    private RankFragmentAdapter mRankFragmentAdapter;

    private void initView() {
        initTitleBar();
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.select_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        // The top margin is the combined title-bar-and-status-bar height minus the title bar
        // height alone, which pushes the tab row below the part not taken by the title bar.
        layoutParams.topMargin = TitleBar.getTitleBarAndStatusBarHeight(getContext()) - TitleBar.getTitleBarHeight(getContext());
        linearLayout.setLayoutParams(layoutParams);

        mCharmSelectView = (TextView) findViewById(R.id.charm_select);
        mPrideSelectView = (TextView) findViewById(R.id.pride_select);
        mCharmSelectView.setOnClickListener(mOnClickListener);
        mPrideSelectView.setOnClickListener(mOnClickListener);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                refreshTab(position);
                // The history page loads only when selected. mShareHistoryRankFragment is null
                // until the adapter has instantiated it.
                if (position == 1) {
                    if (mShareHistoryRankFragment != null) {
                        mShareHistoryRankFragment.initData();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void refreshTab(int position) {
        // Position 0 highlights the charm tab, and any other position highlights the pride tab.
        // The selected tab gets ff606a text and the rounded drawable, while the other gets white
        // text and no background.
        mCharmSelectView.setTextColor(ContextCompat.getColor(BaseApplication.app, position == 0 ? R.color.ff606a : R.color.white));
        mPrideSelectView.setTextColor(ContextCompat.getColor(BaseApplication.app, position == 0 ? R.color.white : R.color.ff606a));
        mCharmSelectView.setBackgroundDrawable(position == 0 ? ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_ffffff_17_round) : null);
        mPrideSelectView.setBackgroundDrawable(position == 0 ? null : ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_ffffff_17_round));
    }

    private void setDisplayPosition(int position) {
        // Tapping the tab that is already shown does nothing. Otherwise the pager jumps without
        // animation and the tabs are restyled here, and onPageSelected may restyle them again.
        if (position != mViewPager.getCurrentItem()) {
            mViewPager.setCurrentItem(position, false);
            refreshTab(position);
        }
    }

    public class RankFragmentAdapter extends FragmentPagerAdapter {

        /**
         * The page count comes from this array, so adding a page also requires a title here and a
         * branch in getItem.
         */
        private final String[] TITLES = {PetStringUtil.getString(R.string.pet_text_57),
                PetStringUtil.getString(R.string.pet_text_855)};

        public RankFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        /**
         * The base class returns either a new fragment from getItem or one the FragmentManager
         * already holds. Every non-zero position is therefore cast to the history fragment type,
         * and that covers restored fragments too.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position != 0) {
                mShareHistoryRankFragment = (ShareHistoryRankFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return ShareDayRankFragment.newInstance(0L);
            } else {
                // FragmentPagerAdapter calls getItem only for fragments the FragmentManager
                // doesn't already hold. After the activity is recreated, the restored fragment
                // skips this line and the field is set in instantiateItem instead.
                mShareHistoryRankFragment = ShareHistoryRankFragment.newInstance();
                return mShareHistoryRankFragment;
            }
        }
    }
}
