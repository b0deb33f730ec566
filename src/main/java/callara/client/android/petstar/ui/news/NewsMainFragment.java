/*
 * Builds a tabbed news screen. A tag strip (NewsHorizonTagView) supplies the category list, and a
 * ViewPager shows one NewsListFragment per category. The tag view's callbacks show loading or
 * retry states, fill the adapter from cached or freshly loaded categories, and stop video when the
 * page changes. The adapter records the page on screen in mCurrentFragment, and scroll-to-top,
 * video stop and back-key handling all forward to it. A category update event rebuilds the pager,
 * while a result from the category screen only moves it to another page; the event bus
 * registration made after creation is removed on release.
 */
package callara.client.android.petstar.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.NewsCatesUpdateEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.NewsHorizonTagView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsMainFragment extends PetstarFragment {

    /**
     * Argument key shared with NewsRecommendImagesFragment, which reads it to decide whether to
     * finish its activity after opening a news item.
     */
    public static final String IS_LAUNCH_FROM_RECOMMEND = "isLaunchFromRecommend";

    /**
     * Request code for NewsCategoryActivity; onSafeActivityResult acts on it only together with
     * result code 17.
     */
    private static final int REQUEST_CATE = 1;

    private ViewPager mViewPager;
    private NewsHorizonTagView mNewsHorizonTagView;
    /**
     * Written by the adapter's setPrimaryItem, so it follows the page on screen; it stays null
     * until the pager has a primary page, which is why every use is null-checked.
     */
    private NewsListFragment mCurrentFragment;

    /**
     * Category id of the selected tab, kept so a page can be found again by id after the adapter
     * is reattached or the category screen returns.
     */
    private long mCurrSelColumnId = 0;

    private LoadingView mLoadingView;

    private int mLastViewPagerPosition;

    private NewsColumnFragmentAdapter mFragmentAdapter;

    public static boolean isPlayVideoInMobileNet = false;

    /**
     * The back-button choice travels in the arguments bundle under "hasBackButton", so it survives
     * fragment re-creation.
     */
    public static NewsMainFragment newInstance(boolean hasBackButton){
        NewsMainFragment fragment = new NewsMainFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("hasBackButton", hasBackButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The skin module's record flag is raised before inflating and lowered in
        // onSafeViewCreated after createSkinView, so the two steps bracket this layout's
        // inflation; both are skipped when the activity has no skin module.
        if (((PetstarActivity)getActivity()).getSkinModule() != null) {
            ((PetstarActivity)getActivity()).getSkinModule().isNeedRecordChangeView = true;
        }

        View view = inflater.inflate(R.layout.fragment_news, container, false);
        return view;

    }

    @Override
    public void onSafeViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(rootView, savedInstanceState);
        if (((PetstarActivity)getActivity()).getSkinModule() != null) {
            ((PetstarActivity)getActivity()).getSkinModule().createSkinView(rootView);
            ((PetstarActivity)getActivity()).getSkinModule().isNeedRecordChangeView = false;
        }

        // initView builds the tag view, pager and adapter, which later callbacks, the event
        // handler and onSkinChange check for null before use.
        initView(rootView);
        initLocalReadNewsList();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // onSafeRelease undoes this registration.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeVisibilityChanged(boolean isSafeVisible, boolean isVisibleToUser) {
        super.onSafeVisibilityChanged(isSafeVisible, isVisibleToUser);
        // Hiding the fragment stops any video in the current page; showing it again runs the data
        // check.
        if(isSafeVisible){
            checkData();
        }else{
            stopPlayVideo();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Tag data is refreshed only while the user can see the fragment.
        if(!isVisibleToUser()){
            return;
        }
        if(mNewsHorizonTagView != null){
            mNewsHorizonTagView.onCheckData();
        }
    }

    /**
     * Runs on the main thread because it replaces the pager adapter. Events without a non-empty
     * default list, and events that arrive before initView has built the views, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsCatesUpdateEvent event){
        if(event == null || event.newsCatesListBean == null || event.newsCatesListBean.defaultList == null || event.newsCatesListBean.defaultList.isEmpty()){
            return;
        }
        if(mFragmentAdapter == null || mNewsHorizonTagView == null || mViewPager == null){
            return;
        }

        final NewsCatesListBean newsCatesListBean = event.newsCatesListBean;
        // resetData returns the position to select in the new list. A new adapter is built rather
        // than refilled, so the pager starts from fresh pages for the new category set.
        final int currentSelPosition = mNewsHorizonTagView.resetData(newsCatesListBean.defaultList);
        mFragmentAdapter = new NewsColumnFragmentAdapter(getChildFragmentManager());
        mFragmentAdapter.setData(newsCatesListBean.defaultList);
        mViewPager.setAdapter(mFragmentAdapter);
        mNewsHorizonTagView.notifyDataSetChanged();
        // Posted so the jump runs after the pager has taken the new adapter; false turns off the
        // scroll animation.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(currentSelPosition, false);
            }
        });

    }

    /**
     * Reattaching the same adapter makes the pager tear down and rebuild its pages after the tag
     * view is reset. The selected category id is read first, and the posted loop returns to the
     * page whose categoryId matches. If none matches, the pager stays where setAdapter left it.
     */
    public void onSkinChange(){
        if(mNewsHorizonTagView == null || mViewPager == null || mFragmentAdapter == null){
            return;
        }

        mNewsHorizonTagView.resetView();
        mCurrSelColumnId = mNewsHorizonTagView.getCurrSelColumnId();

        mViewPager.setAdapter(mFragmentAdapter);

        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mNewsHorizonTagView.getNewsCatesBean().size(); i++) {
                    if (mNewsHorizonTagView.getNewsCatesBean().get(i).categoryId == mCurrSelColumnId) {
                        mViewPager.setCurrentItem(i, false);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Ignores calls made before the tag view has been found.
     */
    private void setNewsHorizonTagVisibility(int visibility){
        if(mNewsHorizonTagView == null){
            return;
        }
        mNewsHorizonTagView.setVisibility(visibility);
    }

    private void initView(View rootView) {

        initTitleBar();

        mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // Keeps two pages on each side of the current one alive; pages further away are saved and
        // destroyed by the state adapter.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setPageMargin(20);

        mNewsHorizonTagView = (NewsHorizonTagView) rootView.findViewById(R.id.horizontal_tag_view);
        mNewsHorizonTagView.setOnClickItem(new NewsHorizonTagView.OnTagViewChange() {
            @Override
            public void onClickItem(int oldItemPosition, int currentItemPosition) {
                //如果滚动到已经选中的位置，滚动到最顶部
                if(oldItemPosition == currentItemPosition){
                    if(mCurrentFragment != null){
                        mCurrentFragment.setScrollViewTop();
                    }
                    return;
                }

                // A tap on a different tab stops video in the current page.
                stopPlayVideo();
            }

            @Override
            public void onLoadTagError() {
                // The retry view's click reloads the tag data; the listener is set again on each
                // failure.
                mLoadingView.setLoadFailVisible(true);
                mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                    @Override
                    public void onClickFailView() {
                        mNewsHorizonTagView.loadTagData();
                    }
                });
            }

            @Override
            public void onCacheComplete(List<NewsCatesBean> newsColumns) {
                // Cached categories fill the pager before fresh data arrives; an empty cache
                // leaves the pager as it was.
                if(newsColumns == null || newsColumns.isEmpty()){
                    return;
                }
                setNewsHorizonTagVisibility(View.VISIBLE);
                mFragmentAdapter.setData(newsColumns);

                mNewsHorizonTagView.pageTabStripSetViewPager(mViewPager);

            }

            @Override
            public void onNext(List<NewsCatesBean> newsColumns) {
                // The loading state ends even when the fresh list is empty.
                mLoadingView.setLoading(false);
                if(newsColumns == null || newsColumns.isEmpty()){
                    return;
                }
                setNewsHorizonTagVisibility(View.VISIBLE);
                mFragmentAdapter.setData(newsColumns);

                mNewsHorizonTagView.pageTabStripSetViewPager(mViewPager);
                mNewsHorizonTagView.notifyDataSetChanged();
            }

            @Override
            public void onLoadTagCacheFail() {
                // With no cache, the loading text shows and the tag strip stays hidden until
                // onNext makes it visible.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                setNewsHorizonTagVisibility(View.GONE);
            }

            @Override
            public void onClickAddTag(int currentPosition, NewsCatesListBean newsCatesListBean) {
                UmengStatistics.addStatisticEvent(35004001);

                // The current position and category list go to the category screen; its answer
                // comes back through onSafeActivityResult under REQUEST_CATE.
                NewsCategoryActivity.launch(NewsMainFragment.this, currentPosition, newsCatesListBean, REQUEST_CATE);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Records the selected category id in statistics and stops video left playing in
                // the page being left.
                NewsCatesBean newsColumnsBean = mNewsHorizonTagView.getItem(i);
                if(newsColumnsBean != null){
                    UmengStatistics.addStatisticEvent(12209, newsColumnsBean.categoryId);
                }
                stopPlayVideo();
            }

        });
        if (Helper.isFullScreen()) {
            // In full screen the tag strip is pushed down by 25dp converted to pixels.
            UIUtils.setMargins(mNewsHorizonTagView, 0, ScreenUtils.dp2px(getContext(), 25), 0, 0);
        }

        // The first adapter uses whatever categories the tag view already holds; a null list gives
        // a count of 0 until a callback refills it.
        mFragmentAdapter = new NewsColumnFragmentAdapter(getChildFragmentManager());
        mFragmentAdapter.setData(mNewsHorizonTagView.getNewsCatesBean());
        mViewPager.setAdapter(mFragmentAdapter);
        mNewsHorizonTagView.updateSlidingTabStrip();

        // Restores a page only when a positive position is stored; posting defers the jump until
        // the pager has applied the adapter.
        if (mLastViewPagerPosition > 0) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(mLastViewPagerPosition);
                }
            });
        }
    }

    public void stopPlayVideo(){
        if(mCurrentFragment != null){
            mCurrentFragment.stopPlayVideo();
        }
    }

    private void initTitleBar(){

        // Looks up the title bar through getRootView, so the base class must already hold the root
        // view when initView runs.
        TitleBar titleBar = (TitleBar) getRootView().findViewById(R.id.titleBar);
        titleBar.setTitleView("");
        titleBar.setLeftViewIsGone();
        titleBar.setRightView2IsVisible();
    }

    public void setScrollViewTop(){
        if(mCurrentFragment != null){
            mCurrentFragment.setScrollViewTop();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if(mNewsHorizonTagView != null){
            mNewsHorizonTagView.release();
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Without result data nothing changes.
        if(data == null){
            return;
        }
        if(requestCode == REQUEST_CATE && resultCode == 17){
            // A missing extra reads as 0. The loop uses tag view positions as pager positions:
            // with ids [5, 9, 12] and 9 returned, currPosition is 1. If no id matches, the pager
            // and mCurrSelColumnId stay unchanged.
            long categoryId = data.getLongExtra("categoryId", 0);

            int currPosition = 0;
            boolean isOk = false;

            for (int i = 0; i < mNewsHorizonTagView.getNewsCatesBean().size(); i++) {
                if (mNewsHorizonTagView.getNewsCatesBean().get(i).categoryId == categoryId) {
                    currPosition = i;
                    mCurrSelColumnId = categoryId;
                    isOk = true;
                    break;
                }
            }

            if(isOk){
                mViewPager.setCurrentItem(currPosition, false);
            }
        }
    }

    //填充本地已阅读新闻列表
    private void initLocalReadNewsList(){
        registController(NewsController.getInstance().getLocalNewsReadList(getLoginAccount(), null));
    }

    /**
     * Holds its own copy of the category list and builds a new NewsListFragment for a position on
     * demand; FragmentStatePagerAdapter saves the state of pages it removes.
     */
    private class NewsColumnFragmentAdapter extends FragmentStatePagerAdapter {

        private List<NewsCatesBean> mAdapterNewsColumnBeans;

        public NewsColumnFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(List<NewsCatesBean> mAdapterNewsColumnBeans){
            if(mAdapterNewsColumnBeans == null){
                this.mAdapterNewsColumnBeans = new ArrayList<>();
            }else{
                // Copying keeps later changes to the caller's list from shifting the count between
                // notifications; null becomes an empty list.
                this.mAdapterNewsColumnBeans = new ArrayList<>(mAdapterNewsColumnBeans);
            }
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return NewsListFragment.getInstance(mAdapterNewsColumnBeans.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Out-of-range positions get an empty title instead of an exception.
            if(mAdapterNewsColumnBeans != null && mAdapterNewsColumnBeans.size() > position) {
                return mAdapterNewsColumnBeans.get(position).categoryName;
            }
            return "";
        }

        /**
         * Both overloads record the primary page, so mCurrentFragment stays current whichever one
         * the pager calls.
         */
        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if(object != null && object instanceof NewsListFragment){
                mCurrentFragment = (NewsListFragment) object;
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object != null && object instanceof NewsListFragment) {
                NewsMainFragment.this.mCurrentFragment = (NewsListFragment) object;
            }
        }

        @Override
        public int getCount() {
            return mAdapterNewsColumnBeans == null ? 0 : mAdapterNewsColumnBeans.size();
        }
    }

    /**
     * Returns true only when a page exists and consumes the back key itself.
     */
    public boolean onBackPressed(){
        return mCurrentFragment != null && mCurrentFragment.onBackKeyDown();
    }
}
