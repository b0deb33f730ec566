package callara.client.android.petstar.ui.dynamic.show;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.share.DynamicUnReadCountEvent;
import callara.client.android.library.http.bean.CountBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.DynamicPreferencesStore;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.DynamicFragment;
import callara.client.android.petstar.ui.dynamic.choice.ChoiceShareListFragment;
import callara.client.android.petstar.ui.dynamic.moments.MomentsFragment;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.event.JumpToChoiceSharesEvent;
import callara.client.android.petstar.ui.event.JumpToMomentsEvent;
import callara.client.android.petstar.ui.event.JumpToRecommendDynamicsEvent;
import callara.client.android.petstar.ui.event.RefreshChoiceSharesEvent;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStrip;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts three tabs in a ViewPager: choice shares (0), dynamic (1) and moments (2). These indices
 * are hard-coded in onPageSelected, the title bar click, jumpToListHead and the jump events.
 * Reordering the list in onSafePostResume means updating all of them.
 */
public class DynamicMainFragment extends PetstarFragment {

    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ViewPager mViewPager;
    private ChoiceShareListFragment mChoiceSharesFragment;
    private DynamicFragment mDynamicFragment;
    private MomentsFragment mMomentsFragment;
    private TitleBar mTitleBar;
    public static boolean isMute = true;
    /**
     * Starts at 0, matching the pager's first page. It changes only in onPageSelected and picks
     * the publish action.
     */
    private int mLastViewPagerPosition;
    private View mDynamicPointView;

    public static DynamicMainFragment newInstance() {
        DynamicMainFragment fragment = new DynamicMainFragment();
        return fragment;
    }

    public DynamicMainFragment() {
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be MainActivity or the cast fails. The flag is set before inflation and
        // cleared in initView after createSkinView, so only this fragment's views are recorded.
        if (((MainActivity) getActivity()).getSkinModule() != null) {
            ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView = true;
        }
        View rootView = inflater.inflate(R.layout.fragment_shared, container, false);
        return rootView;
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease. The handlers use mViewPager, which
        // exists once the view is created.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        // Child fragments are created only here, so the three fields are null until then. Every
        // other use checks for null. Each call builds fresh fragments and a new adapter.
        List<Fragment> fragments = new ArrayList<>();
        mChoiceSharesFragment = ChoiceShareListFragment.newInstance();
        mDynamicFragment = DynamicFragment.newInstance();
        mMomentsFragment = MomentsFragment.newInstance();
        fragments.add(mChoiceSharesFragment);
        fragments.add(mDynamicFragment);
        fragments.add(mMomentsFragment);
        ShareFragmentAdapter fragmentAdapter = new ShareFragmentAdapter(getChildFragmentManager());
        fragmentAdapter.setData(fragments);
        mViewPager.setAdapter(fragmentAdapter);
        // The tab strip is bound after the adapter is set so it can read the page count and
        // titles.
        mPagerSlidingTabStrip.setViewPager(mViewPager);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        //检查是否有新动态
        loadDynamicUnreadCount();
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // The dot offset depends on language: 37dp left and 14dp bottom for English, 30dp and 16dp
        // otherwise.
        if (mDynamicPointView.getVisibility() != View.VISIBLE) {
            return;
        }

        if ("en".equals(LanguageUtil.getCurrentLanguage())) {
            mDynamicPointView.setPadding(ScreenUtils.dp2px(BaseApplication.app, 37), 0, 0, ScreenUtils.dp2px(BaseApplication.app, 14));
        } else {
            mDynamicPointView.setPadding(ScreenUtils.dp2px(BaseApplication.app, 30), 0, 0, ScreenUtils.dp2px(BaseApplication.app, 16));
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initView(View rootView) {
        if (((MainActivity) getActivity()).getSkinModule() != null) {
            ((MainActivity) getActivity()).getSkinModule().createSkinView(rootView);
            ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView = false;
        }
        initTitleBar(rootView);
        mDynamicPointView = rootView.findViewById(R.id.dynamic_hot_point);

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.pager_tabstrip_shared);
        mPagerSlidingTabStrip.setOnTabItemClickListener(new PagerSlidingTabStrip.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(int oldSelectedPosition, int newSelectedPosition) {
                // Tapping the tab that is already selected scrolls that list to its head.
                if (oldSelectedPosition == newSelectedPosition) {
                    jumpToListHead(newSelectedPosition);
                }
            }
        });
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mLastViewPagerPosition = position;
                // Leaving a page stops video in all three children, not just the old page.
                stopPlayVideo();
                if (mLastViewPagerPosition == 0) {
                    mTitleBar.setRightView(R.drawable.selector_ic_photo);
                } else if (mLastViewPagerPosition == 1) {
                    mTitleBar.setRightView(R.drawable.selector_ic_photo);
                    // Hides the unread dot only. The stored unread count is not cleared here.
                    setDynamicPointVisiability(false);
                } else if (mLastViewPagerPosition == 2) {
                    mTitleBar.setRightView(R.drawable.selector_ic_post);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //更新mPagerSlidingTabStrip上的指示器和文字颜色
        updateSlidingTabStrip();
        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager_shared);
        // A limit of 2 keeps all three pages alive when any one is shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.margin_20));
    }

    private void loadDynamicUnreadCount() {
        // A cached positive count shows the dot without a request. Otherwise the count since the
        // last choice time is fetched and saved.
        long unreadCount = DynamicPreferencesStore.getDynamicUnReadCount(getLoginAccount());
        if (unreadCount > 0) {
            setDynamicPointVisiability(true);
        } else {
            registController(DynamicController.getInstance().getDynamicUnreadCount(getLoginAccount(), DynamicPreferencesStore.getLastDynamicChoiceTime(getLoginAccount()), new Listener<CountBean>() {
                @Override
                public void onNext(Controller controller, CountBean result) {
                    // The response may arrive after the fragment is detached.
                    if (getActivity() == null) {
                        return;
                    }
                    DynamicPreferencesStore.saveDynamicUnReadCount(getLoginAccount(), result.count);
                    setDynamicPointVisiability(result.count > 0);
                }
            }));
        }
    }

    public void setDynamicPointVisiability(boolean visiability) {
        if (mDynamicPointView != null) {
            mDynamicPointView.setVisibility(visiability ? View.VISIBLE : View.GONE);
        }
    }

    public void updateSlidingTabStrip() {
        // Skin lookup errors are caught and printed so a skin change cannot crash the tab strip.
        try {
            if (mPagerSlidingTabStrip == null) {
                return;
            }
            mPagerSlidingTabStrip.setIndicatorColor(SkinManager.getInstance().getColor("skin_bg_tab_indicator", R.color.skin_bg_tab_indicator));
            mPagerSlidingTabStrip.setTextColor(SkinManager.getInstance().getColor("skin_tab_indicator_txt", R.color.skin_tab_indicator_txt));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放视频
     */
    public void stopPlayVideo() {
        if (mChoiceSharesFragment != null) {
            mChoiceSharesFragment.stopPlayVideo();
        }

        if (mDynamicFragment != null) {
            mDynamicFragment.stopPlayVideo();
        }

        if (mMomentsFragment != null) {
            mMomentsFragment.stopPlayVideo();
        }
    }

    /**
     * No-op before the view is created. Otherwise it acts on the current page.
     */
    public void jumpToListHead() {
        if (mViewPager == null) {
            return;
        }
        jumpToListHead(mViewPager.getCurrentItem());
    }

    private void jumpToListHead(int position) {
        if (position == 0) {
            if (mChoiceSharesFragment != null) {
                mChoiceSharesFragment.jumpToListHead();
            }
        } else if (position == 1) {
            if (mDynamicFragment != null) {
                mDynamicFragment.jumpToListHead();
            }
        } else if (position == 2) {
            if (mMomentsFragment != null) {
                mMomentsFragment.jumpToListHead();
            }
        }
    }

    private void initTitleBar(View rootView) {
        mTitleBar = (TitleBar) rootView.findViewById(R.id.titleBar_shared);
        mTitleBar.setLeftViewIsGone();
        mTitleBar.setTitleViewIsGone();
        mTitleBar.setRightView(R.drawable.selector_ic_photo);
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // If either intercept check returns true, nothing is published and no statistic is
                // recorded.
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }
                // Pages 0 and 1 open SharePublishActivity, and page 2 opens the moments publish
                // panel.
                if (mLastViewPagerPosition == 0 || mLastViewPagerPosition == 1) {
                    SharePublishActivity.launch(getActivity());
                } else if (mLastViewPagerPosition == 2) {
                    ((MainActivity) getActivity()).showMomentsPublishPanel();
                }
                //添加统计
                UmengStatistics.addStatisticEvent(40003012);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshChoiceSharesEvent event) {
        if (mChoiceSharesFragment != null) {
            mChoiceSharesFragment.refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToChoiceSharesEvent event) {
        // Switches without animation.
        mViewPager.setCurrentItem(0, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToRecommendDynamicsEvent event) {
        // Ignored until onSafePostResume has created the child fragments.
        if (mDynamicFragment != null) {
            mViewPager.setCurrentItem(1, false);
            mDynamicFragment.jumpToListHead();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToMomentsEvent event) {
        if (mMomentsFragment != null) {
            mViewPager.setCurrentItem(2, false);
            mMomentsFragment.jumpToListHead();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicUnReadCountEvent event) {
        if (mDynamicFragment != null) {
            // Reads the stored count rather than anything on the event.
            setDynamicPointVisiability(DynamicPreferencesStore.getDynamicUnReadCount(getLoginAccount()) > 0);
        }
    }

    public void onSkinChange() {
        LogUtils.e("showFragment : onSkinChange");
        updateSlidingTabStrip();
        if (mChoiceSharesFragment != null) {
            mChoiceSharesFragment.onSkinChange();
        }
        if (mMomentsFragment != null) {
            mMomentsFragment.onSkinChange();
        }
        if (mDynamicFragment != null) {
            mDynamicFragment.onSkinChange();
        }
    }

    /**
     * Only the choice page can consume the back key.
     */
    public boolean onBackPressed() {
        return mChoiceSharesFragment != null && mChoiceSharesFragment.onBackKeyDown();
    }

    public class ShareFragmentAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> mFragments;

        public ShareFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Copies the list, so later changes to the caller's list do not affect the pages. A null
         * list becomes an empty one.
         */
        public void setData(List<Fragment> fragments) {
            if (fragments == null) {
                mFragments = new ArrayList<>();
            } else {
                mFragments = new ArrayList<>(fragments);
            }
            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages that do not implement ITitleFragment get an empty title.
            Fragment fragment = mFragments == null ? null : mFragments.get(position);
            if (fragment != null && fragment instanceof ITitleFragment) {
                return ((ITitleFragment) fragment).getTitle();
            }
            return "";
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

    }
    public interface ITitleFragment {
        String getTitle();
    }
}
