/*
 * Shows one professional user's space as a two-tab list, profile info and answer history, inside a
 * pull-to-refresh RecyclerView whose rows come from ProfessionalInfoAdapter. The screen needs a
 * positive uid extra; an optional serialized ProfessionalBean fills the header before any request
 * returns. Both tabs load through ProfessionalController and share the single
 * mLastDetailController slot, so starting either request cancels the one stored there. The
 * adapter's onClickLoadAnser and onClickLoadInfo callbacks set mCurrentTab, tab colours and
 * load-more state, and fetch data only when that tab has none. Answer history is paged by
 * mPageNextNo, with load-more left on until the list holds the server's count.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ProfessionalAnserHistoryBean;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.controller.ProfessionalController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ProfessionalAnserHistoryListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopDetailActivity;
import callara.client.android.petstar.ui.services.help.adapteritem.ProfessionalInfoAdapter;
import callara.client.android.petstar.ui.setting.bind.BindMobileActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.mugen.RecyclerViewAttacher;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfessionalSpaceActivity extends PetstarActivity {
    /**
     * Intent extra keys: UID carries the space owner's id as a long, and PROFESSIONAL_BEAN carries
     * an optional serialized bean that onSafePostCreate reads for the header.
     */
    public static final String UID = "uid";
    /**
     * Tab ids kept in mCurrentTab and passed to the adapter's notifyTabChange, onClickTab and
     * notifyLoadingStateChange.
     */
    public static final int TAB_INFO = 0;
    public static final int TAB_ANSES = 1;
    public static final String PROFESSIONAL_BEAN = "professionalbean";
    private PullToRefreshView mPullToRefreshView;
    private ProfessionalInfoAdapter mAdapter;
    /**
     * Holds the latest request of either tab; both loaders cancel it before storing their own, so
     * at most one stays registered here.
     */
    private Controller mLastDetailController;
    private TextView mInfoBt;
    private TextView mAnserBt;
    private RecyclerViewAttacher mLoadMoreAttach;
    /**
     * Tab bar outside the list, shown by the scroll listener once the adapter's inline tab bar has
     * scrolled above the top.
     */
    private View mTabLayout;
    private int mCurrentTab = TAB_INFO;
    /**
     * All answer pages loaded so far; the whole list is handed to the adapter after each change.
     */
    public List<ProfessionalAnserHistoryBean> mHistoryList = new ArrayList<>();
    private long mUid;
    private RecyclerView mRecyclerView;
    /**
     * Set in onStart and cleared by onNext and onError of the history request; Mugen reads it
     * through isLoading() while a page is pending.
     */
    private boolean isLoading;
    /**
     * Page to request next, starting at 1; refresh resets it to 1, and onNext raises it only when
     * a page returns items, so after two full pages it is 3.
     */
    private int mPageNextNo = 1;
    private final int mPageSize = 20;
    /**
     * Kept so that returning to the answers tab can restore the load-more state from the last
     * response.
     */
    private boolean isHasMore;
    /**
     * Stays null until the detail request succeeds; the ask button, edit button and
     * onSafeCheckData all test it.
     */
    private ProfessionalBean mProfessionalBean;
    private LinearLayout mAskLayout;
    private TitleBar mTitleBar;

    /**
     * Opens the space with a bean already known, so the header is shown before the detail request
     * answers; a null activity starts nothing.
     */
    public static void launch(Activity activity, ProfessionalBean professionalBean, long uid) {
        if (activity != null) {
            Intent intent = new Intent(activity, ProfessionalSpaceActivity.class);
            intent.putExtra(PROFESSIONAL_BEAN, professionalBean);
            intent.putExtra(UID, uid);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the space from a uid alone; the header is then filled only from the detail response.
     */
    public static void launch(Activity activity, long uid) {
        if (activity != null) {
            Intent intent = new Intent(activity, ProfessionalSpaceActivity.class);
            intent.putExtra(UID, uid);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra yields 0, which fails the check below and closes the screen before any
        // view is set up.
        mUid = getIntent().getLongExtra(UID, 0);
        if (mUid <= 0) {
            finish();
            return;
        }
        // initTitleBar and initView must run before setListener, which attaches listeners to views
        // that initView looks up.
        setContentView(R.layout.activity_professional_space);
        initTitleBar();
        initView();
        setListener();
    }

    private void initView() {
        mTabLayout = findViewById(R.id.tab_layout);
        mInfoBt = (TextView) findViewById(R.id.info);
        mAnserBt = (TextView) findViewById(R.id.anser);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull re-requests only the visible tab and skips the cache; for answers the
                // page is reset to 1 so onNext replaces the list instead of appending.
                if (mCurrentTab == TAB_INFO) {
                    getProfessionalDetail(false);
                } else if (mCurrentTab == TAB_ANSES) {
                    mPageNextNo = 1;
                    getAnswerHistoryList(false);
                }
            }
        });
        mAdapter = new ProfessionalInfoAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setAdapterListener(new ProfessionalInfoAdapter.OnAdapterListener() {

            @Override
            public void onClickLoadAnser() {
                onClickAnsersTab();
            }

            @Override
            public void onClickLoadInfo() {
                onClickInfoTab();
            }

            @Override
            public void onClickHistoryItem(long anserId) {
                ExpertHelpDetailActivity.launch(ProfessionalSpaceActivity.this, anserId);
            }

            @Override
            public void onClickBusinessMoreLayout(long bid) {
                ShopDetailActivity.launch(getActivity(), bid);
            }

            @Override
            public void onClickShopImg(ProfessionalBean bean) {
                ShowImagesActivity.launch(getActivity(), ImageDisplayer.getWebPPicUrl(bean.businessImage));
            }
        });
        // Mugen watches the list and calls onLoadMore to fetch page mPageNextNo while isLoading()
        // is false.
        mLoadMoreAttach = Mugen.with(mRecyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                getAnswerHistoryList(false);
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // The offset is 5 on Wi-Fi and 2 otherwise, chosen once when the view is built.
        mLoadMoreAttach.setLoadMoreOffset(NetworkUtils.isWifiConnected(getContext()) ? 5 : 2);
        // Starts disabled because the info tab is shown first; onClickAnsersTab and the history
        // callbacks switch it on.
        mLoadMoreAttach.setLoadMoreEnabled(false);
        mLoadMoreAttach.start();
        mLoadMoreAttach.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // While row 0 is visible, the outer tab bar appears only once row 0 has scrolled
                // up by more than the inline tab bar's offset inside it; after that row leaves the
                // screen the bar is always shown.
                if (mAdapter == null || mAdapter.getTabLayoutView() == null) {
                    return;
                }
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                    // Example: with the inline tab bar 300 px from the header's top, a header top
                    // of -301 shows the outer bar, and -200 hides it.
                    if (linearLayoutManager.findViewByPosition(0).getTop() < (-mAdapter.getTabLayoutView().getTop())) {
                        mTabLayout.setVisibility(View.VISIBLE);
                    } else {
                        mTabLayout.setVisibility(View.GONE);
                    }
                } else {
                    mTabLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        mAskLayout = (LinearLayout) findViewById(R.id.askLayout);
        // Viewing one's own space hides the ask button.
        if (mUid == getLoginAccount().getUid()) {
            mAskLayout.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        mAskLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Taps before the detail has loaded do nothing, since the publish screen is given
                // the loaded bean.
                if (mProfessionalBean != null) {
                    launchPulishIfBindAccount(mProfessionalBean);
                }
            }
        });
        mInfoBt.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mAdapter != null) {
                    // The outer bar is hidden at once; the scroll listener shows it again if the
                    // list stays scrolled past the inline bar.
                    mTabLayout.setVisibility(View.GONE);
                    mAdapter.onClickTab(TAB_INFO);
                }
            }
        });
        mAnserBt.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mAdapter != null) {
                    mTabLayout.setVisibility(View.GONE);
                    mAdapter.onClickTab(TAB_ANSES);
                }
            }
        });
    }

    /**
     * The active tab gets colour vi and the other c464646; any other tab value leaves both colours
     * as they are.
     */
    private void setTabView() {
        if (mCurrentTab == TAB_INFO) {
            mInfoBt.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mAnserBt.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
        } else if (mCurrentTab == TAB_ANSES) {
            mAnserBt.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mInfoBt.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));

        }
    }

    /**
     * Entering answers restores load-more from isHasMore and fetches page mPageNextNo with cache
     * only if nothing is loaded, so pages loaded earlier are kept.
     */
    private void onClickAnsersTab() {
        mCurrentTab = TAB_ANSES;
        setTabView();
        mRecyclerView.smoothScrollToPosition(0);
        mLoadMoreAttach.setLoadMoreEnabled(isHasMore);
        mAdapter.notifyTabChange(mCurrentTab);

        if (mHistoryList.isEmpty()) {
            getAnswerHistoryList(true);
        }
    }

    /**
     * The info tab never pages, so load-more is switched off; the detail is fetched only if no
     * bean is held yet.
     */
    private void onClickInfoTab() {
        mCurrentTab = TAB_INFO;
        setTabView();
        mRecyclerView.smoothScrollToPosition(0);
        mLoadMoreAttach.setLoadMoreEnabled(false);
        mAdapter.notifyTabChange(mCurrentTab);
        if (mProfessionalBean == null) {
            getProfessionalDetail(true);
        }
    }

    /**
     * A login type of 1 or a bound phone leads to the publish screen with this bean; any other
     * account goes to phone binding first.
     */
    private void launchPulishIfBindAccount(ProfessionalBean mProfessionalBean) {
        Account account = AccountManager.getInstance().getLoginAccount();
        if ((account.getLoginType() == 1) || account.isBindPhone()) {
            //绑定手机了
            ExpertHelpPublishActivity.launch(getActivity(), mProfessionalBean);
        } else {
            //跳转到绑定手机
            BindMobileActivity.launchFromExpertHelp(getActivity());
        }
    }

    /**
     * If no bean came with the intent the header stays empty here and is filled later by
     * setInfoData.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        Intent intent = getIntent();
        ProfessionalBean professionalBean = (ProfessionalBean) intent.getSerializableExtra(PROFESSIONAL_BEAN);
        if (professionalBean != null) {
            mAdapter.initHeadView(professionalBean);
        }
    }

    /**
     * Loads the visible tab, with cache, only when it holds no data yet, so existing content is
     * not fetched again.
     */
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mCurrentTab == TAB_INFO && mProfessionalBean == null) {
            getProfessionalDetail(true);
        } else if (mCurrentTab == TAB_ANSES && mHistoryList.isEmpty()) {
            getAnswerHistoryList(true);
        }
    }

    /**
     * Requests page mPageNextNo of mPageSize (20) answers for mUid; the cache pass and the network
     * pass arrive through the listener below.
     */
    private void getAnswerHistoryList(boolean withCache) {
        cancelController(mLastDetailController);
        mLastDetailController = ProfessionalController.getInstance().getAnswerHistoryList(getLoginAccount(),
                withCache, mUid, mPageNextNo, mPageSize, new Listener<ProfessionalAnserHistoryListBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        isLoading = true;
                    }

                    @Override
                    public void onCacheComplete(Controller controller, ProfessionalAnserHistoryListBean object) {
                        super.onCacheComplete(controller, object);
                        // A cached page is used only for the first page and only when it has
                        // items; it replaces the list without advancing the page counter.
                        if (object.historyList != null && !object.historyList.isEmpty()) {
                            if (mPageNextNo <= 1) {
                                mHistoryList.clear();
                                mHistoryList.addAll(object.historyList);
                                mAdapter.setAnsersData(mHistoryList);
                            }
                        }
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        super.onCacheFail(controller);
                        // A cache miss reports state 1 to the adapter only for the first page,
                        // leaving later pages' rows untouched.
                        if (mPageNextNo <= 1) {
                            mAdapter.notifyLoadingStateChange(mCurrentTab, 1);
                        }
                    }

                    @Override
                    public void onNext(Controller controller, ProfessionalAnserHistoryListBean object) {
                        super.onNext(controller, object);
                        mPullToRefreshView.refreshComplete();
                        // The first page replaces the list and later pages append to it; the
                        // counter advances only on a non-empty page, so an empty reply asks for
                        // the same page next time.
                        if (object.historyList != null && !object.historyList.isEmpty()) {
                            if (mPageNextNo <= 1) {
                                mHistoryList.clear();
                                mHistoryList.addAll(object.historyList);
                                mAdapter.setAnsersData(mHistoryList);
                            } else {
                                mHistoryList.addAll(object.historyList);
                                mAdapter.setAnsersData(mHistoryList);
                            }
                            mPageNextNo++;
                        }
                        if (object != null && object.historyList != null && !object.historyList.isEmpty()) {
                            // Example: with count 45, pages of 20 leave 20 and then 40 items, so
                            // load-more stays on; the third page brings 45 and paging stops. An
                            // empty page also stops it.
                            if (mHistoryList.size() >= object.count) {
                                isHasMore = false;
                                mLoadMoreAttach.setLoadMoreEnabled(false);
                            } else {
                                isHasMore = true;
                                mLoadMoreAttach.setLoadMoreEnabled(true);
                                mLoadMoreAttach.start();
                            }
                        } else {
                            isHasMore = false;
                            mLoadMoreAttach.setLoadMoreEnabled(false);
                        }
                        isLoading = false;
                        // An empty first page leaves mPageNextNo at 1, so this reports state 2 to
                        // the adapter.
                        if ((mHistoryList == null || mHistoryList.isEmpty()) && mPageNextNo <= 1) {
                            mAdapter.notifyLoadingStateChange(mCurrentTab, 2);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        super.onError(controller, e);
                        mPullToRefreshView.setRefreshFail();
                        // With nothing shown the adapter gets state 3; otherwise a toast shows the
                        // error. Load-more is switched back on either way so a later scroll asks
                        // for the same page again.
                        if ((mHistoryList == null || mHistoryList.isEmpty()) && mPageNextNo <= 1) {
                            mAdapter.notifyLoadingStateChange(mCurrentTab, 3);
                        } else {
                            ToastUtils.show(getActivity(), e.getDetail());
                        }
                        isHasMore = true;
                        mLoadMoreAttach.setLoadMoreEnabled(true);
                        isLoading = false;
                    }
                });
        registController(mLastDetailController);
    }


    /**
     * Fetches the owner's details; the cache and network results both replace the bean, the
     * adapter's info rows and the title.
     */
    private void getProfessionalDetail(boolean withCache) {
        cancelController(mLastDetailController);
        mLastDetailController = ProfessionalController.getInstance().getProfessionalDetail(getLoginAccount(),
                withCache, mUid, new Listener<ProfessionalBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, ProfessionalBean object) {
                        super.onCacheComplete(controller, object);
                        mProfessionalBean = object;
                        mAdapter.setInfoData(object);
                        updateTitleBarTitle(object);
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        super.onCacheFail(controller);
                        mAdapter.notifyLoadingStateChange(mCurrentTab, 1);
                    }

                    @Override
                    public void onNext(Controller controller, ProfessionalBean object) {
                        super.onNext(controller, object);
                        mProfessionalBean = object;
                        mPullToRefreshView.refreshComplete();
                        mAdapter.setInfoData(object);
                        updateTitleBarTitle(object);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        super.onError(controller, e);
                        mPullToRefreshView.setRefreshFail();
                        // On failure a bean loaded earlier stays in place; state 3 is reported
                        // only when there is none.
                        if (mProfessionalBean == null) {
                            mAdapter.notifyLoadingStateChange(mCurrentTab, 3);
                        } else {
                            ToastUtils.show(getActivity(), e.getDetail());
                        }
                    }
                });
        registController(mLastDetailController);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_3));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // Only the owner sees the edit button; once the detail has loaded it records a statistics
        // event and opens the web edit page chosen by professionalType.
        if (mUid == getLoginAccount().getUid()) {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.edit));
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mProfessionalBean != null) {
                        UmengStatistics.addStatisticEvent(35033004, mProfessionalBean.professionalType);
                        PublicWebViewActivity.launch(getActivity(),
                                WebUrlConfig.getProfessionalSpaceEditUrl(mProfessionalBean.professionalType),
                                PetStringUtil.getString(R.string.edit));
                    }
                }
            });
        }
    }

    /**
     * Type 1 selects the daren_main title and type 2 pet_text_3; a null bean or any other type
     * keeps the current title.
     */
    private void updateTitleBarTitle(ProfessionalBean object) {
        if (object != null) {
            if (object.professionalType == 1) {
                mTitleBar.setTitleView(PetStringUtil.getString(R.string.daren_main));
            } else if (object.professionalType == 2) {
                mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_3));

            }
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Detaches the scroll listener, whose body refers to mAdapter and mTabLayout.
        if (mLoadMoreAttach != null) {
            mLoadMoreAttach.setOnScrollListener(null);
        }
    }
}
