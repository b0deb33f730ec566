/*
 * Builds the expert-help screen: one RecyclerView whose header item holds shortcut buttons, a
 * paged four-column grid of experts and two tabs that switch between a newest list and an essence
 * list of help posts, with the posts loaded page by page below. onSafeCheckData calls updateData,
 * which starts the category request and asks the PageDataLoader for a first page. The loader's
 * callbacks pick the request from mCuttentHelpListType, and results flow through the delegate
 * listener into PostAdapter. The event bus, registered in onSafePostCreate and unregistered in
 * onSafeRelease, keeps the list in step with deletes and new publishes. Request code 352 returns
 * updated review counts from the detail screen.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ExpertHelpDeleteEvent;
import callara.client.android.library.events.ExpertHelpPublishCompleteEvent;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpItem;
import callara.client.android.petstar.ui.services.tools.DiseaseWikiChoiceRaceActivity;
import callara.client.android.petstar.ui.setting.bind.BindMobileActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExpertHelpActivity extends PetstarActivity {

    /**
     * Category chosen for the screen: the category whose type matches the intent's type extra,
     * else the first one received. A null value here makes updateData, refresh and showActionMenu
     * reload the categories.
     */
    public HelpCategoryBean mCurrentCategory;
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    private PostAdapter mPostAdapter;

    /**
     * Holds the help-list request in flight so each new page request can cancel the previous one
     * before starting, and so onSafeRelease can cancel it.
     */
    private Controller mLastController;
    /**
     * Holds the category request in flight, cancelled at the start of every loadCategoryData call
     * and again in onSafeRelease.
     */
    private Controller mLastCategoryListController;
    /**
     * Cancelled in onSafeRelease; no request is assigned to it in the code shown.
     */
    private Controller mLastRecommedListController;

    /**
     * The two list types are compared against mCuttentHelpListType. TYPE_ESSENCE has no
     * initializer, so as a static int it is 0.
     */
    private static int TYPE_NEW = 1;
    private static int TYPE_ESSENCE;
    private List<HelpCategoryBean> mHelpCategoryList;
    /**
     * Category type taken from the "type" intent extra, defaulting to 0. loadCategoryData uses it
     * to choose mCurrentCategory.
     */
    private int mType;
    /**
     * Pages the help list. It forwards first-page and next-page requests to the anonymous
     * overrides in initPageLoader and passes results to the delegate listener.
     */
    private PageDataLoader<GetExpertHelpListBean> mHelpsPageDataLoader;
    private ExpertHelpMainHeadItem mExpertHelpMainHeadItem;
    /**
     * Never assigned in the code shown, so it stays null. That is why updateData and refresh treat
     * the expert list as still needing a load.
     */
    private List<ProfessionalBean> mExpertList;
    /**
     * Starts at 0, which equals TYPE_ESSENCE, so the first list fetched is the essence list until
     * the user taps the newest tab.
     */
    private int mCuttentHelpListType;
    /**
     * Pixel width for one expert cell, shared by every grid page so that name and description fit
     * a quarter of the screen.
     */
    private int mExpertListItemWidth;

    /**
     * Opens the screen with no type extra, so mType falls back to 0. A null activity is ignored.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ExpertHelpActivity.class));
        }
    }

    /**
     * Passes the category type as the "type" extra, which later selects the matching category from
     * the server list.
     */
    public static void launch(Activity activity, int type) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ExpertHelpActivity.class).putExtra("type", type));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_help_main);

        // Example: with a 1080 px screen and a value of 120 from dp2px for 40, each cell is (1080
        // - 120) / 4 = 240 px. The divisor matches the four-column GridLayoutManager in
        // MyPagerAdapter.
        mExpertListItemWidth = (ScreenUtils.getScreenWidth(getActivity()) - (ScreenUtils.dp2px(getContext(), 40)))/4;


        mType = getIntent().getIntExtra("type", 0);

        // Order matters here. initView creates the header item and the pull-to-refresh view, and
        // initPageLoader then hands both to the loader and creates the adapter that uses the
        // header.
        initTitleBar();
        initView();
        initPageLoader();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.post_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());

        // Removes the item animator so that setData, insertData and removeData redraw rows at once
        // instead of animating them.
        mRecyclerView.setItemAnimator(null);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // On pull-to-refresh, categories are reloaded if missing; otherwise the expert list is
        // reloaded if it is still empty. The first page of help posts is always fetched again
        // without cache.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mHelpCategoryList == null || mCurrentCategory == null) {
                    loadCategoryData(false);
                } else {
                    if (mExpertList == null || mExpertList.isEmpty()) {
                        loadExpertList(false);
                    }
                }
                mHelpsPageDataLoader.loadFirstPageData(false);
            }
        });
        // The header is built here, before the adapter exists, because
        // PostAdapter.onCreateHeadItem returns this same instance rather than inflating a new one.
        mExpertHelpMainHeadItem = new ExpertHelpMainHeadItem(getActivity(), mRecyclerView);
    }

    private void initPageLoader() {

        // The constructor's last argument depends on the connection: 5 on Wi-Fi, 2 otherwise. The
        // 20 is passed as given.
        mHelpsPageDataLoader = new PageDataLoader<GetExpertHelpListBean>(mRecyclerView, null, false, 20
                , NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetExpertHelpListBean> listener, boolean needCacha, long lastRecordTime, int type, int pageSize) {
                // Cancels the previous list request first, so that a late response from the other
                // tab or from an older page cannot reach the shared listener.
                cancelController(mLastController);

                // Reads the current tab on every call, so setting mCuttentHelpListType before
                // loadFirstPageData is enough to switch lists. A value that is neither type starts
                // no request.
                if (mCuttentHelpListType == TYPE_NEW) {
                    mLastController = ExpertHelpController.getInstance().getAllHelpList(getLoginAccount(), needCacha, 0, 0, lastRecordTime, pageSize, listener);
                    registController(mLastController);
                } else if (mCuttentHelpListType == TYPE_ESSENCE) {
                    mLastController = ExpertHelpController.getInstance().getEssenceHelpList(getLoginAccount(), needCacha, 0, lastRecordTime, pageSize, listener);
                    registController(mLastController);
                }
            }

            @Override
            protected void onLoadNextPageData(Listener<GetExpertHelpListBean> listener, long lastRecordTime, int type, int pageSize) {
                // Next pages always skip the cache (false), unlike the first page, which uses the
                // caller's needCacha flag.
                cancelController(mLastController);

                if (mCuttentHelpListType == TYPE_NEW) {
                    mLastController = ExpertHelpController.getInstance().getAllHelpList(getLoginAccount(), false, 0, 0, lastRecordTime, pageSize, listener);
                    registController(mLastController);
                } else if (mCuttentHelpListType == TYPE_ESSENCE) {
                    mLastController = ExpertHelpController.getInstance().getEssenceHelpList(getLoginAccount(), false, 0, lastRecordTime, pageSize, listener);
                    registController(mLastController);
                }
            }
        };
        // Lets the loader drive the refresh spinner and the header's loading, fail and no-data
        // views.
        mHelpsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mHelpsPageDataLoader.setDepositLoadingViewHeadItem(mExpertHelpMainHeadItem);

        // Every page result, whether cache or network, passes through this listener, which fills
        // PostAdapter and decides whether more pages exist.
        mHelpsPageDataLoader.setDelegateLoadListener(getExpertHelpListsListener());

        // The adapter starts with no data. The header item shows loading until the first page
        // arrives.
        mPostAdapter = new PostAdapter(null);
        mRecyclerView.setAdapter(mPostAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so the two @Subscribe handlers only
        // run while the screen is alive.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        updateData(true);
    }

    /**
     * Loads whatever is missing. Categories come first, and an empty expert list is retried only
     * when cache is allowed. The first page is fetched only when the adapter is empty and no load
     * is already running, so repeated calls do not duplicate requests.
     */
    private void updateData(boolean needCache) {
        if (mHelpCategoryList == null || mCurrentCategory == null) {
            loadCategoryData(needCache);
        } else if (mExpertList == null || (mExpertList.isEmpty() && needCache)) {
            loadExpertList(needCache);
        }

        if (mPostAdapter.isDataEmpty() && !mHelpsPageDataLoader.isLoadingData()) {
            mHelpsPageDataLoader.loadFirstPageData(needCache);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);

        cancelController(mLastRecommedListController);
        cancelController(mLastCategoryListController);

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);

        if (mHelpsPageDataLoader != null) {
            mHelpsPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();

        // The adapter is released only at destroy, after the loader was released in onSafeRelease.
        releaseCommonAdapter(mPostAdapter);
    }

    /**
     * Adapter for one pager page of up to four experts. Each cell shows avatar, name, title and a
     * badge, and has an ask button.
     */
    private class BrainTeamRecyclerAdapter extends CommonRcvAdapter<ProfessionalBean> {
        protected BrainTeamRecyclerAdapter(List<ProfessionalBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<ProfessionalBean> onCreateItem(int viewType) {
            return new AdapterItem<ProfessionalBean>() {
                public FrescoImageView icon;
                public TextView name;
                public TextView description;
                public TextView anserHimView;
                public ImageView vipIcon;
                public LinearLayout rootLayout;

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    vipIcon = (ImageView) root.findViewById(R.id.vip_icon);
                    anserHimView = (TextView) root.findViewById(R.id.anser_him);
                    rootLayout = (LinearLayout) root.findViewById(R.id.root_layout);
                    icon = (FrescoImageView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                    description = (TextView) root.findViewById(R.id.description);

                    // Fixes the description width and caps the name width at one quarter-screen
                    // cell, so long text wraps or clips instead of widening the grid column.
                    ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(mExpertListItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

                    description.setLayoutParams(layoutParams);
                    name.setMaxWidth(mExpertListItemWidth);
                }

                @Override
                public void onUpdateViews(final ProfessionalBean model, int position) {
                    super.onUpdateViews(model, position);
                    icon.setImageURI(model.getBigIconUri());
                    name.setText(model.name);
                    description.setText(model.title);

                    // professionalType 1 and 2 each show their own badge drawable. Any other value
                    // hides the badge; because cells are reused, GONE must be set explicitly.
                    if (model.professionalType == 1) {
                        vipIcon.setVisibility(View.VISIBLE);
                        vipIcon.setBackgroundResource(R.drawable.professional_doyen_icon);

                    } else if (model.professionalType == 2) {
                        vipIcon.setVisibility(View.VISIBLE);
                        vipIcon.setBackgroundResource(R.drawable.professional_exper_icon);

                    } else {
                        vipIcon.setVisibility(View.GONE);
                    }

                    // The ask button records a statistic with the expert's type, stops if
                    // InterceptUtils.interceptAvatar returns true, and otherwise goes through the
                    // same phone-binding check as the title-bar publish button, this time with the
                    // expert attached.
                    anserHimView.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            UmengStatistics.addStatisticEvent(35006004
                                    , model.professionalType);
                            if(InterceptUtils.interceptAvatar()){
                                return;
                            }
                            launchPulishIfBindAccount(model);
                        }
                    });
                }

                @Override
                public void onClickItem(ProfessionalBean model, int position) {
                    // Tapping the cell itself opens the expert's space page, separately from the
                    // ask button.
                    ProfessionalSpaceActivity.launch(getActivity(), model, model.uid);
                }

                @Override
                public void onLongClickItem(ProfessionalBean model, int position) {
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.brain_team_list_item;
                }
            };
        }
    }

    /**
     * Shared by cache and network deliveries for both tabs. It decides whether a result replaces
     * or appends adapter data from the loader's isLoadFirstData flag.
     */
    private Listener<GetExpertHelpListBean> getExpertHelpListsListener() {
        return new Listener<GetExpertHelpListBean>() {

            // Becomes true once the cache has delivered a non-empty page. onError uses it to
            // decide whether to keep what is shown or clear it.
            private boolean isCache;

            @Override
            public void onCacheComplete(Controller controller, GetExpertHelpListBean bean) {

                // An empty or null cached page changes nothing, so the loading view stays up until
                // the network answers.
                if (bean.helps != null && !bean.helps.isEmpty()) {

                    if (mHelpsPageDataLoader.isLoadFirstData()) {
                        mPostAdapter.setData(bean.helps);
                    } else {
                        mPostAdapter.addDatas(bean.helps);
                    }

                    isCache = true;
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // With no cache, the header switches to its loading view, and a later error clears
                // the list instead of keeping stale rows.
                isCache = false;
                mHelpsPageDataLoader.setUILoading();
            }

            @Override
            public void onNext(Controller controller, GetExpertHelpListBean bean) {

                // A non-empty page replaces the data on the first page and appends otherwise. An
                // empty first page clears the list, so a tab with no posts shows none of the other
                // tab's rows.
                if (bean.helps != null && !bean.helps.isEmpty()) {
                    if (mHelpsPageDataLoader.isLoadFirstData()) {
                        mPostAdapter.setData(bean.helps);
                    } else {
                        mPostAdapter.addDatas(bean.helps);
                    }
                } else {
                    if (mHelpsPageDataLoader.isLoadFirstData()) {
                        mPostAdapter.clearDatas();
                    }
                }

                // More pages exist only when this page was non-empty and the adapter holds fewer
                // rows than the server's total count. Any other case turns load-more off and
                // refreshes the footer.
                if (bean.helps != null && !bean.helps.isEmpty() && mPostAdapter.getDataCount() < bean.count) {
                    if (!mHelpsPageDataLoader.isLoadMoreEnabled()) {
                        mHelpsPageDataLoader.setLoadMoreEnabled(true);
                        mPostAdapter.updateHeaderAndFooter();
                    }

                    // Fills a short first screen straight away. Example: with a page size of 20, a
                    // first page of 8 posts and count 50, load-more is enabled and the next page
                    // is requested without waiting for a scroll.
                    if (mHelpsPageDataLoader.isLoadFirstData() && mPostAdapter.getDataCount() < mHelpsPageDataLoader.getPageSize()) {
                        mHelpsPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mHelpsPageDataLoader.isLoadMoreEnabled()) {
                        mHelpsPageDataLoader.setLoadMoreEnabled(false);
                        mPostAdapter.updateHeaderAndFooter();
                    }
                }
            }


            @Override
            public void onComplete(Controller controller) {
                // Runs after a request finishes. If nothing ended up in the adapter, the header
                // shows the no-data text.
                if (mPostAdapter.isDataEmpty()) {
                    mHelpsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {

                // With cached rows on screen, the error is only a toast. If the adapter is still
                // empty, or there was no cache, the header shows the fail view with the exception
                // detail, and its retry calls updateData.
                if (isCache) {
                    if (mPostAdapter.isDataEmpty()) {
                        mHelpsPageDataLoader.setUILoadFail(exception.getDetail());
                    } else {
                        ToastUtils.show(getContext(), exception.getDetail());
                    }
                } else {
                    mPostAdapter.clearDatas();
                    mHelpsPageDataLoader.setUILoadFail(exception.getDetail());
                }
            }
        };
    }

    /**
     * Header row of the post list. It owns the shortcut buttons, the expert pager, the tab
     * switches and the category button, and through WithLoadingViewHeadItem it also hosts the
     * list's loading, fail and no-data views.
     */
    private class ExpertHelpMainHeadItem extends WithLoadingViewHeadItem {
        private View diseaseWikiView;
        private View diseaseCheckView;
        private View myHelpView;
        private ViewPager mViewPager;
        private CirclePageIndicator circlePageIndicator;
        private TextView exceptNodataView;
        private View expertListLayout;
        private TextView classifyVeiw;
        private TextView helpNew;
        private TextView helpEssence;
        private MyPagerAdapter mPagerAdapter;

        public ExpertHelpMainHeadItem(Activity context, RecyclerView rootView) {
            super(context, rootView);
        }

        @Override
        public void onBindViews(View root) {
            super.onBindViews(root);
            diseaseWikiView = root.findViewById(R.id.disease_wiki);
            diseaseCheckView = root.findViewById(R.id.disease_check);
            myHelpView = root.findViewById(R.id.my_help);
            mViewPager = (ViewPager) root.findViewById(R.id.viewPager);
            circlePageIndicator = (CirclePageIndicator) root.findViewById(R.id.indicator);
            helpEssence = (TextView) root.findViewById(R.id.help_essence);
            helpNew = (TextView) root.findViewById(R.id.help_new);
            classifyVeiw = (TextView) root.findViewById(R.id.classify);
            exceptNodataView = (TextView) root.findViewById(R.id.except_nodata_view);
            expertListLayout = root.findViewById(R.id.expert_list_layout);

        }

        @Override
        public void onSetViews() {
            super.onSetViews();
            // The pager is built from mExpertList as it is at that moment. When the list is null,
            // MyPagerAdapter has zero pages.
            mPagerAdapter = new MyPagerAdapter(mExpertList);
            mViewPager.setAdapter(mPagerAdapter);

            circlePageIndicator.setViewPager(mViewPager);
            circlePageIndicator.setFillColor(Color.parseColor("#cacaca"));
            circlePageIndicator.setPageColor(Color.parseColor("#e8e8e8"));

            diseaseWikiView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    DiseaseWikiChoiceRaceActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(35006017);
                }
            });

            diseaseCheckView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    UmengStatistics.addStatisticEvent(35006001);
                    PublicWebViewActivity.launch(getActivity(), "http://www.petclinic.example/examine/examine.jsp", PetStringUtil.getString(R.string.disease_check));
                }
            });

            myHelpView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    MyHelpListActivity.launch(getActivity());
                }
            });

            // The essence tab returns early if already selected. Otherwise it sets the type before
            // loadFirstPageData, because the loader's callbacks read that field to choose the
            // request, and then swaps the highlight colors.
            helpEssence.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mCuttentHelpListType == TYPE_ESSENCE) {
                        return;
                    }
                    mCuttentHelpListType = TYPE_ESSENCE;
                    mHelpsPageDataLoader.loadFirstPageData(true);
                    helpEssence.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.f2473d));
                    helpNew.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                    UmengStatistics.addStatisticEvent(39006002, 1L);
                }
            });

            // Mirrors the essence tab: early return when already selected, type set before the
            // reload, colors swapped, and a different statistic value (2 rather than 1).
            helpNew.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mCuttentHelpListType == TYPE_NEW) {
                        return;
                    }
                    mCuttentHelpListType = TYPE_NEW;
                    mHelpsPageDataLoader.loadFirstPageData(true);
                    helpNew.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.f2473d));
                    helpEssence.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                    UmengStatistics.addStatisticEvent(39006002, 2L);
                }
            });


            classifyVeiw.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    showActionMenu();
                }
            });
        }

        /**
         * The retry tap on the fail view reruns the same cached load as the first screen check.
         */
        @Override
        public void onClickLoadFailView() {
            updateData(true);
        }

        /**
         * The loading view fills the space under the header. ScreenUtils.dp2px(336) is subtracted
         * from the list's measured pixel height and the result is converted back with px2dp.
         */
        @Override
        public int getLoadingViewHeight() {
            return ScreenUtils
                    .px2dp(getContext(), mRecyclerView.getMeasuredHeight() - ScreenUtils.dp2px(getContext(), 336));
        }

        @Override
        public void onUpdateViews() {
            super.onUpdateViews();
        }

        @Override
        public int getContentLayoutResId() {
            return R.layout.exper_help_main_head_item;
        }

        public void setExceptNodata() {
        }

        /**
         * Splits the expert list into pages of four. Each page is a four-column RecyclerView grid
         * backed by its own BrainTeamRecyclerAdapter.
         */
        private class MyPagerAdapter extends PagerAdapter {
            private List<List<ProfessionalBean>> mDataList = new ArrayList<>();
            private BrainTeamRecyclerAdapter brainTeamRecyclerAdapter;
            private RecyclerView expertListRecyclerView;

            /**
             * Chunks by index modulo 4. A new page starts at remainder 0 and is stored at
             * remainder 3 or at the last item. Example: 10 experts give pages of 4, 4 and 2.
             */
            public MyPagerAdapter(List<ProfessionalBean> datas) {

                if (datas != null) {
                    mDataList.clear();

                    List<ProfessionalBean> temp = null;

                    for (int i = 0; i < datas.size(); i++) {

                        int r = i % 4;

                        if (r == 0) {
                            temp = new ArrayList<>();
                        }

                        if (temp != null) {
                            temp.add(datas.get(i));

                            if (r == 3 || i == datas.size() - 1) {
                                mDataList.add(temp);
                            }
                        }
                    }
                }
            }

            /**
             * Clears the old pages first, so a null list leaves zero pages, then rebuilds with the
             * same chunking and notifies the pager.
             */
            public void setData(List<ProfessionalBean> datas) {
                mDataList.clear();

                if (datas != null) {

                    List<ProfessionalBean> temp = null;

                    for (int i = 0; i < datas.size(); i++) {

                        int r = i % 4;

                        if (r == 0) {
                            temp = new ArrayList<>();
                        }

                        if (temp != null) {
                            temp.add(datas.get(i));

                            if (r == 3 || i == datas.size() - 1) {
                                mDataList.add(temp);
                            }
                        }
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            /**
             * Each page gets a fresh grid and adapter over its chunk. The two fields keep only the
             * most recently created page's views.
             */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.help_expect_list_pager_item, container, false);
                expertListRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
                expertListRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
                expertListRecyclerView.setItemAnimator(null);
                brainTeamRecyclerAdapter = new BrainTeamRecyclerAdapter(mDataList.get(position));
                expertListRecyclerView.setAdapter(brainTeamRecyclerAdapter);

                // The inflated view is added to the container and returned as the page key, which
                // is what isViewFromObject compares and destroyItem removes.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        }
    }

    private void loadExpertList(boolean cache) {
    }

    /**
     * Fetches the help categories (the request is passed true whatever needCache is). Each path
     * that gets usable data or an error triggers the expert-list load once per request through the
     * isLoadExpertList flag.
     */
    private void loadCategoryData(boolean needCache) {
        cancelController(mLastCategoryListController);
        // The request is assigned before any callback runs, so onSafeRelease or a later call can
        // cancel it.
        mLastCategoryListController = ExpertHelpController.getInstance().getCategoryList(getLoginAccount(), true, new Listener<CategoryListBean>() {
            boolean isLoadExpertList;

            @Override
            public void onNext(Controller controller, CategoryListBean bean) {
                // Defaults to the first category and switches to the first whose type equals
                // mType. Example: with mType 3 and types [1, 3, 5], the type 3 category is chosen;
                // with types [1, 5], the type 1 category is chosen.
                if (bean.categorys != null && !bean.categorys.isEmpty()) {
                    mCurrentCategory = bean.categorys.get(0);
                    for (HelpCategoryBean helpCategoryBean : bean.categorys) {
                        if (helpCategoryBean.type == mType) {
                            mCurrentCategory = helpCategoryBean;
                            break;
                        }
                    }
                    mHelpCategoryList = bean.categorys;
                    // Skips the expert-list load when the cached result already started it, so a
                    // cache hit followed by a network reply loads it only once.
                    if (!isLoadExpertList) {
                        isLoadExpertList = true;
                        loadExpertList(needCache);
                    }
                    // The adapter maps each category type to its small icon for the post rows.
                    // Entries are added or overwritten and never removed.
                    mPostAdapter.setCategoryMap(bean.categorys);
                }
            }

            @Override
            public void onCacheComplete(Controller controller, CategoryListBean bean) {
                if (bean.categorys != null && !bean.categorys.isEmpty()) {
                    mHelpCategoryList = bean.categorys;
                    mCurrentCategory = bean.categorys.get(0);
                    for (HelpCategoryBean helpCategoryBean : bean.categorys) {
                        if (helpCategoryBean.type == mType) {
                            mCurrentCategory = helpCategoryBean;
                            break;
                        }
                    }
                    // The cache path sets the flag unconditionally and loads, so it comes before
                    // the network reply in this flow.
                    isLoadExpertList = true;
                    loadExpertList(needCache);
                    mPostAdapter.setCategoryMap(bean.categorys);
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // Even after an error, the expert list is still requested once, and the header is
                // told to show its no-expert state when nothing usable exists.
                ToastUtils.show(getContext(), exception.getDetail());
                if (!isLoadExpertList) {
                    isLoadExpertList = true;
                    loadExpertList(needCache);
                }
                if (mCurrentCategory == null || mExpertList == null || mExpertList.isEmpty()) {
                    mExpertHelpMainHeadItem.setExceptNodata();
                }
            }
        });
    }

    /**
     * Back finishes the screen. Publish and search each run their own InterceptUtils check first
     * and stop if it returns true.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.publish_help));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if(InterceptUtils.interceptAvatar()){
                    return;
                }
                launchPulishIfBindAccount(null);
            }
        });

        View searchView = findViewById(R.id.search_view);
        searchView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                // Search is opened with the all-types scope, whatever mCurrentCategory is.
                SearchExpertHelpActivity.launch(ExpertHelpActivity.this, ExpertHelpBean.TYPE_All);
            }
        });
    }

    /**
     * Publishing needs a bound phone unless the login type allows otherwise; without one the user
     * is sent to bind a mobile. A null expert opens a general publish screen. A given expert must
     * accept questions and must not be the logged-in user, with a toast shown for each refusal.
     */
    private void launchPulishIfBindAccount(ProfessionalBean professionalBean) {
        Account account = AccountManager.getInstance().getLoginAccount();

        // login type 1 may publish without a bound phone
        if (account.getLoginType() == 1 || account.isBindPhone()) {

            if (professionalBean != null) {
                // Checked before the self check, so a busy expert shows the busy toast even when
                // the expert is the current user.
                if (!professionalBean.isAnswer()) {
                    ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.ask_professional_busy));
                    return;
                }
                if (professionalBean.uid == getLoginAccount().getUid()) {
                    ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.donot_ask_myself));
                    return;
                }
                ExpertHelpPublishActivity.launch(getActivity(), professionalBean);
                UmengStatistics.addStatisticEvent(39006001);
            } else {
                ExpertHelpPublishActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(39006001);
            }
        } else {
            BindMobileActivity.launchFromExpertHelp(getActivity());
        }
    }

    /**
     * Removes the deleted help from whichever list is showing; an id not in the list is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExpertHelpDeleteEvent event) {
        mPostAdapter.deleteData(event.helpId);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);

        // 352 is the request code PostAdapter uses to open the detail screen. On an OK result with
        // a help bean, only that row's review count is updated and redrawn, with no reload.
        if (requestCode == 352 && resultCode == Activity.RESULT_OK) {
            ExpertHelpBean expertHelpBean = (ExpertHelpBean) data.getSerializableExtra("ExpertHelpBean");
            if (expertHelpBean != null) {
                mPostAdapter.updateReviewCount(expertHelpBean.id, expertHelpBean.reviewCount);
            }
        }
    }

    /**
     * Adapter for the help posts. It always has the header item, and shows a footer only while
     * more pages are loading.
     */
    public class PostAdapter extends CommonRcvAdapter<ExpertHelpBean> {
        private Map<Integer, String> mCategoryMap = new ArrayMap<>();

        protected PostAdapter(List<ExpertHelpBean> data) {
            super(data);
        }

        /**
         * Called from both the cache and network category callbacks. The second call overwrites
         * the same keys, and the rows are redrawn so icons appear once categories arrive.
         */
        public void setCategoryMap(List<HelpCategoryBean> categoryBeanList){
            for (HelpCategoryBean categoryBean : categoryBeanList) {
                mCategoryMap.put(categoryBean.type, categoryBean.smallIcon);
            }
            notifyDataSetChanged();
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Returns the single header instance created in initView rather than a new one, so the
            // loader's loading-view handling acts on the visible header.
            return mExpertHelpMainHeadItem;
        }

        @Override
        public AdapterItem<ExpertHelpBean> onCreateItem(int viewType) {
            return new ExpertHelpItem() {

                @Override
                public Map<Integer, String> getCategoryMap(){
                    return mCategoryMap;
                }

                @Override
                public void onClickItem(ExpertHelpBean model, int position) {
                    super.onClickItem(model, position);
                    ExpertHelpDetailActivity.launchForResult(getActivity(), model, 352);
                }

                @Override
                public boolean isTypeEssence() {
                    // Read from the activity field on each call, so rows reflect the tab selected
                    // when they are bound.
                    return mCuttentHelpListType == TYPE_ESSENCE;
                }

            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only when load-more is enabled, rows exist and a load is in
            // progress, so an idle list or one with no more pages has no footer.
            return mHelpsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mHelpsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        /**
         * Puts a newly published help right after the pinned rows. Example: for rows [top, top,
         * normal] it goes in at index 2. If the list is empty or every row is pinned, key stays -1
         * and nothing is inserted.
         */
        public void insertDataToList(ExpertHelpBean expertHelpBean) {
            List<ExpertHelpBean> expertHelpBeenO = getData();

            int size = expertHelpBeenO.size();

            int key = -1;

            for (int i = 0; i < size; i++) {

                if (!expertHelpBeenO.get(i).isTop()) {
                    key = i;
                    break;

                }
            }
            if (key >= 0) {
                insertData(key, expertHelpBean);
            }
        }

        /**
         * Removes only the first row with a matching id and stops, since the loop bound was read
         * before the removal.
         */
        public void deleteData(long helpId) {
            List<ExpertHelpBean> helpBeans = getData();

            int size = helpBeans.size();

            for (int i = 0; i < size; i++) {
                if (helpBeans.get(i).id == helpId) {
                    removeData(i);
                    break;
                }
            }
        }

        /**
         * Updates the first matching row in place and redraws just that row; no match leaves the
         * list unchanged.
         */
        public void updateReviewCount(long helpId, int reviewCount) {
            List<ExpertHelpBean> helpBeans = getData();
            int size = helpBeans.size();
            for (int i = 0; i < size; i++) {
                ExpertHelpBean helpBean = helpBeans.get(i);
                if (helpBean.id == helpId) {
                    helpBean.reviewCount = reviewCount;
                    updateItem(i);
                    return;
                }
            }
        }
    }

    /**
     * Without categories, this starts a cached category load and returns without showing a menu,
     * so the user must tap again once the data arrives.
     */
    private void showActionMenu() {
        if (mHelpCategoryList == null || mHelpCategoryList.size() == 0 || mCurrentCategory == null) {
            loadCategoryData(true);
            return;
        }

        // The names are built in list order, so the sheet's button index maps straight back to
        // mHelpCategoryList.
        final String[] itemNames = new String[mHelpCategoryList.size()];
        for (int i = 0; i < itemNames.length; i++) {
            itemNames[i] = mHelpCategoryList.get(i).name;
        }

        ActionSheet.Builder actionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(itemNames);
        actionSheet.setCancelableOnTouchOutside(true);

        actionSheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                HelpCategoryBean categoryBean = mHelpCategoryList.get(index);

                UmengStatistics.addStatisticEvent(35006002
                        , categoryBean.type);

                // Picking the category already selected does nothing beyond the statistic. A
                // different one becomes current and triggers the expert-list load.
                if (categoryBean.type != mCurrentCategory.type) {
                    mCurrentCategory = categoryBean;
                    loadExpertList(true);
                }
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }
        }).show();
    }

    /**
     * New publishes are inserted only while the newest tab is showing. The essence list is left
     * unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExpertHelpPublishCompleteEvent event) {
        // Under the essence tab the new help is not added; it appears after switching tabs, since
        // the tab switch reloads the first page.
        if (mCuttentHelpListType == TYPE_NEW) {
            mPostAdapter.insertDataToList(event.expertHelpBean);
        }
    }
}
