/*
 * Shows the logged-in user's received gifts in a four-column paged grid. Above the grid is a
 * header with wallet, fans-rank and received-count data, and below it a bar with unexchanged and
 * exchanged charm plus an action that exchanges charm for coins. onSafeCreate builds the title
 * bar, then the views and header item, then the page loader and adapter; the loader and adapter
 * read the header item and grid view, so that order matters. onSafeCheckData loads the wallet and
 * fans rank, and loads the first gift page when the grid is empty. Results land in activity fields
 * that the header reads back through overridden getters before redrawing. The event bus is
 * registered after creation and unregistered on release, along with cancelling the last page
 * request.
 */
package callara.client.android.petstar.ui.gift;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.bean.GiftExchangeBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.coin.DiamondChargeActivity;
import callara.client.android.petstar.ui.event.BindMobileEvent;
import callara.client.android.petstar.ui.gift.adapteritem.GiftEmptyFootItem;
import callara.client.android.petstar.ui.gift.adapteritem.GiftHeadItem;
import callara.client.android.petstar.ui.gift.adapteritem.GiftItem;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.mall.MallActivity;
import callara.client.android.petstar.ui.setting.bind.BindMobileActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.CharmInfoWindow;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyGiftActivity extends PetstarActivity {
    /**
     * The one gift-page request in flight. It is cancelled before each new page request and on
     * release, so a late reply from an older page never reaches the listener.
     */
    private Controller mLastController;
    private TextView mNoExchangeCharmCount;
    private TextView mExchangedCharmCount;
    private View mBottomLayout;
    private RecyclerView mGiftListView;
    private PageDataLoader<GiftListBean> mGiftListPageLoader ;
    private PullToRefreshView mPullToRefreshView;
    private GiftHeadItem mGiftHeadItem;
    private UserWalletInfo mWalletInfo;
    private GiftFansRankListBean mRankListBean;
    private GiftAdapter mGiftAdapter;
    /**
     * The gift currently highlighted in the grid, matched by giftId. It is null when nothing is
     * selected, and item views read it through getSelectGiftBean.
     */
    private GiftBean mSelectGiftBean;
    /**
     * Set only from the first page's giftCount and read by the header's getReceiveGiftCount. Later
     * pages leave it unchanged.
     */
    private int receiveGiftCount;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MyGiftActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_space);
        initTitleBar();
        initView();
        initPageLoader();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        loadWalletInfo(true);
        if (mGiftAdapter.isDataEmpty()) {
            if (!mGiftListPageLoader.isLoadingData()) {
                loadUsersGift(true);
            }
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mGiftListPageLoader != null) {
            mGiftListPageLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mGiftAdapter);
    }

    /**
     * Called with true from the data check and the header's retry view, so cached data may show
     * first. Called with false from pull-to-refresh, which asks for fresh data only.
     */
    private void loadUsersGift(boolean checkCache) {
        mGiftListPageLoader.loadFirstPageData(checkCache);
    }

    /**
     * The loader passes its results on to this listener. Cache results fill the grid directly,
     * while network pages also decide whether more pages can load and what the header shows when
     * the list is empty or fails.
     */
    private Listener<GiftListBean> getGiftListListener() {
        return new Listener<GiftListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftListBean obj) {
                // A cached list replaces the rows, but it leaves receiveGiftCount and the
                // load-more flag as they were until the network page arrives.
                if (obj != null) {
                    mGiftAdapter.setData(obj.gifts);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // Hides the bottom bar when no cache is available. onComplete shows it again once
                // the request finishes.
                mBottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onNext(Controller controller, GiftListBean result) {
                // A null or empty page leaves the rows unchanged. A first page replaces the rows
                // and records giftCount, and any later page is appended.
                if (result.gifts != null && !result.gifts.isEmpty()) {
                    if (mGiftListPageLoader.isLoadFirstData()) {
                        receiveGiftCount = result.giftCount;
                        mGiftAdapter.setData(result.gifts);
                    } else {
                        mGiftAdapter.addDatas(result.gifts);
                    }
                }
                // More pages stay enabled while the page had rows and fewer rows are shown than
                // result.count. For example, with count 100, after the first 40 rows load-more
                // stays on; once the rows reach 100 the else branch turns it off.
                if (result.gifts != null && !result.gifts.isEmpty() && mGiftAdapter.getDataCount() < result.count) {
                    if (!mGiftListPageLoader.isLoadMoreEnabled()) {
                        mGiftListPageLoader.setLoadMoreEnabled(true);
                        // The header and footer are rebuilt only when the flag flips, so
                        // onCreateFootItem can switch between the load-more footer and the empty
                        // footer.
                        mGiftAdapter.updateHeaderAndFooter();
                    }
                    // If the first page held fewer rows than the page size but more remain, the
                    // next page is fetched at once. For example, 30 rows of count 100 with page
                    // size 40 triggers loadNextPageData without a scroll.
                    if (mGiftListPageLoader.isLoadFirstData() && mGiftAdapter.getDataCount() < mGiftListPageLoader.getPageSize()) {
                        mGiftListPageLoader.loadNextPageData();
                    }
                } else {
                    if (mGiftListPageLoader.isLoadMoreEnabled()) {
                        mGiftListPageLoader.setLoadMoreEnabled(false);
                        mGiftAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                mBottomLayout.setVisibility(View.VISIBLE);
                // After any finished request, an empty grid shows the no-data view inside the
                // header.
                if (mGiftAdapter.isDataEmpty()) {
                    mGiftHeadItem.setNoDataView(PetStringUtil.getString(R.string.pet_text_2090),R.drawable.no_data_icon);
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // With no rows, the failure shows in the header, where onClickLoadFailView
                // retries. With rows already shown, a toast is used so the list stays visible.
                if (mGiftAdapter.isDataEmpty()) {
                    mGiftHeadItem.setLoadedFailed(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }

    /**
     * Sends two requests. The wallet request honours checkCache, while the fans-rank request
     * always passes true. Each result is stored in a field and the header redraws from it.
     */
    private void loadWalletInfo(boolean checkCache) {
        registController(UserController.getInstance().getWalletInfo(getLoginAccount(), checkCache, new Listener<UserWalletInfo>() {
            @Override
            public void onCacheComplete(Controller controller, UserWalletInfo result) {
                mWalletInfo = result;
                mGiftHeadItem.onUpdateViews();
                // Unexchanged charm is charmValue minus exchangeCharm; for example, 500 and 200
                // give 300. The cached path sets plain text without colouring.
                int noExchangeCharm = mWalletInfo.charmValue - mWalletInfo.exchangeCharm;
                mNoExchangeCharmCount.setText(String.format(PetStringUtil.getString(R.string.no_exchange_charm_count), noExchangeCharm));
                mExchangedCharmCount.setText(String.format(PetStringUtil.getString(R.string.exchanged_charm_count), mWalletInfo.exchangeCharm));
            }

            @Override
            public void onNext(Controller controller, UserWalletInfo result) {
                mWalletInfo = result;
                mGiftHeadItem.onUpdateViews();
                int noExchangeCharm = mWalletInfo.charmValue - mWalletInfo.exchangeCharm;
                // Builds the same text as the cached path, but the SpecialTextUnit colours the
                // occurrence of the number inside the formatted string.
                SimplifySpanBuild build = new SimplifySpanBuild(String.format(PetStringUtil.getString(R.string.no_exchange_charm_count), noExchangeCharm),
                        new SpecialTextUnit(String.valueOf(noExchangeCharm)).setTextColor(
                                ContextCompat.getColor(BaseApplication.app, R.color.ff91b1))
                                .setConvertMode(1));
                mNoExchangeCharmCount.setText(build.build());
                mExchangedCharmCount.setText(String.format(PetStringUtil.getString(R.string.exchanged_charm_count), mWalletInfo.exchangeCharm));
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }));
        // Uses the logged-in account's own uid, so the rank shown is this user's fans.
        registController(GiftController.getInstance().userFansRank(getLoginAccount(), true, getLoginAccount().getUid(), new Listener<GiftFansRankListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GiftFansRankListBean result) {
                mRankListBean = result;
                mGiftHeadItem.onUpdateViews();
            }

            @Override
            public void onNext(Controller controller, GiftFansRankListBean result) {
                mRankListBean = result;
                mGiftHeadItem.onUpdateViews();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }));
    }

    private void initView() {
        mGiftListView = (FixedRecyclerView) findViewById(R.id.gift_list);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        TextView mCharToGold = (TextView) findViewById(R.id.charm_to_gold);
        mNoExchangeCharmCount = (TextView) findViewById(R.id.no_exchange_charm_count);
        mExchangedCharmCount = (TextView) findViewById(R.id.exchanged_charm_count);
        mBottomLayout = findViewById(R.id.bottom_layout);

        // Four columns match the grid rows drawn by GiftItem. The page loader's 10 * 4 page size
        // is ten rows of this grid.
        mGiftListView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mGiftListView.addItemDecoration(new YCDecoration(ScreenUtils.dp2px(getContext(), 8f)).needFirstLine());
        // Exchange goes through the phone-binding check first rather than opening the dialog
        // directly.
        mCharToGold.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (v.getId() == R.id.charm_to_gold) {
                    handleExchangeIfBindAccount();
                    UmengStatistics.addStatisticEvent(37018007,3L);//兑换威望值
                }
            }
        });
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads both the wallet and the first gift page, bypassing the cache.
                loadWalletInfo(false);
                loadUsersGift(false);
            }
        });
        // Built before initPageLoader because the loader and the adapter both hold this item. Its
        // getters return live activity fields, so onUpdateViews always reads the latest wallet,
        // rank and count.
        mGiftHeadItem = new GiftHeadItem(getActivity(), mGiftListView) {
            @Override
            public void onClickGoldAdd() {
                MallActivity.launch(getActivity());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                UmengStatistics.addStatisticEvent(3070005);
            }

            @Override
            public void onClickDiamondAdd() {
                DiamondChargeActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(37018007,4L);//钻石充值
            }

            @Override
            public void onClickFansRank() {
                GiftFansActivity.launch(getActivity(), getLoginAccount().getUid());
                UmengStatistics.addStatisticEvent(37018007,2L);//粉丝排行
            }

            @Override
            public void onClickCharmValue() {
                CharmInfoWindow charmInfoWindow = new CharmInfoWindow(MyGiftActivity.this);
                charmInfoWindow.show(findViewById(R.id.charm_info_parent));
            }

            @Override
            public UserWalletInfo getWalletInfo() {
                return mWalletInfo;
            }

            @Override
            public GiftFansRankListBean getRankList() {
                return mRankListBean;
            }

            @Override
            public int getReceiveGiftCount() {
                return receiveGiftCount;
            }

            @Override
            public void onClickLoadFailView() {
                loadUsersGift(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 200;
            }
        };
    }

    private void initPageLoader() {
        // While the grid scrolls, the bottom bar slides down 300 pixels out of the way, and it
        // slides back when scrolling ends. The last constructor argument depends on whether Wi-Fi
        // is connected.
        mGiftListPageLoader = new PageDataLoader<GiftListBean>(mGiftListView,
                ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
            @Override
            public void onScrolling() {
                ObjectAnimator.ofFloat(mBottomLayout, "translationY", new float[]{0,300}).start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(mBottomLayout, "translationY", new float[]{300,0}).start();
            }
        }, null), true, 10 * 4, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GiftListBean> listener, boolean checkCache, long fromId, int offset, int limit) {
                // Cancels the previous request and replaces mLastController, so only the newest
                // page request can deliver results.
                cancelController(mLastController);
                mLastController = GiftController.getInstance().getMyGifts(getLoginAccount(), checkCache, getLoginAccount().getUid(), offset, limit, listener);
                MyGiftActivity.this.registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GiftListBean> listener, long fromId, int offset, int limit) {
                cancelController(mLastController);
                // Next pages always pass false for the cache flag and use the same offset and
                // limit the loader supplies.
                mLastController = GiftController.getInstance().getMyGifts(getLoginAccount(), false, getLoginAccount().getUid(), offset, limit, listener);
                MyGiftActivity.this.registController(mLastController);
            }
        };
        // The loader is wired to the header for its loading view, to the listener above for
        // results, and to pull-to-refresh for its state. It must be assigned before the adapter is
        // created, because onCreateFootItem reads it.
        mGiftListPageLoader.setDepositLoadingViewHeadItem(mGiftHeadItem);
        mGiftListPageLoader.setDelegateLoadListener(getGiftListListener());
        mGiftListPageLoader.setDepositPullToRefreshView(mPullToRefreshView);
        // Starts with null data; rows arrive only through setData and addDatas in the gift list
        // listener.
        mGiftAdapter = new GiftAdapter(null);
        mGiftListView.setAdapter(mGiftAdapter);
    }

    /**
     * 判断是否需要绑定手机号码
     */
    private void handleExchangeIfBindAccount() {
        // Login type 1 or an already bound phone goes straight to the dialog. Otherwise the bind
        // screen opens, and a BindMobileEvent carrying a mobile number reopens the dialog here.
        Account account = AccountManager.getInstance().getLoginAccount();
        if (account.getLoginType() == 1) {
            showExchangeDialog();
            return;
        }
        if (account.isBindPhone()) {
            showExchangeDialog();
            return;
        }
        BindMobileActivity.launchFromExchangeCharm(getActivity());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindMobileEvent event) {
        // Events can arrive after the activity is torn down, so they are ignored then.
        if (isDestroyedActivity()) {
            return;
        }
        // A null mobile means no number was bound, so no dialog is shown.
        if (event.mobile != null) {
            showExchangeDialog();
        }
    }

    private void showExchangeDialog() {
        // The dialog needs loaded wallet data and a positive canExchangeCoin. Otherwise a toast
        // explains why the exchange was not offered.
        if (mWalletInfo == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_50));
            return;
        }
        if (mWalletInfo.canExchangeCoin <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.gift_exchange_less_than));
            return;
        }
        int noExchangeCharm = mWalletInfo.charmValue - mWalletInfo.exchangeCharm;
        // The message shows the unexchanged charm and the coins it converts to, with the charm
        // number coloured as in the bottom bar.
        String message = String.format(PetStringUtil.getString(R.string.pet_text_2075), noExchangeCharm, mWalletInfo.canExchangeCoin);
        SimplifySpanBuild build = new SimplifySpanBuild(
                message
                ,new SpecialTextUnit(String.valueOf(noExchangeCharm)).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ff91b1)).setConvertMode(1)
        );
        getDialogModule().showTwoBtnDialog(
                build.build(),
                GravityEnum.CENTER,
                getResources().getString(R.string.pet_text_ok),
                getResources().getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UmengStatistics.addStatisticEvent(3070008,1L);//选择是
                        // On success the logged-in account's charm and the local wallet coin are
                        // updated at once. onComplete then reloads the wallet from the network so
                        // the bottom bar and header match the server.
                        registController(GiftController.getInstance().exchangeCoin(getLoginAccount(),new Listener<GiftExchangeBean>(){
                            @Override
                            public void onNext(Controller controller, GiftExchangeBean result) {
                                ToastUtils.show(getContext(),getString(R.string.pet_text_153));
                                Account account = AccountManager.getInstance().getLoginAccount();
                                account.setCharmValue(result.charmValue);
                                account.updateToLoginAccount();
                                mWalletInfo.coin = result.coin;
                                mGiftAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onComplete(Controller controller) {
                                UmengStatistics.addStatisticEvent(3070015,1L);//兑换成功
                                loadWalletInfo(false);
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                UmengStatistics.addStatisticEvent(3070015,2L);//兑换不成功
                                ToastUtils.show(getContext(),e.getDetail());
                            }
                        }));
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UmengStatistics.addStatisticEvent(3070008,2L);//选择否
                    }
                });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setTitleView(getString(R.string.pet_text_2069));
        titleBar.setRightView(getString(R.string.pet_text_2034));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(37018007,1L);//巨星排行
                GiftRankActivity.launch(getActivity());
            }
        });
    }

    /**
     * Feeds gift rows to the grid. It always adds the activity's header item and picks a footer
     * from the loader's state.
     */
    private class GiftAdapter extends CommonRcvAdapter<GiftBean> {

        protected GiftAdapter(List<GiftBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<GiftBean> onCreateItem(int viewType) {
            return new GiftItem(viewType) {

                @Override
                public void onClickItem(GiftBean gift, int position) {
                    // Tapping the selected gift again clears the selection; tapping another gift
                    // moves it. The full redraw clears the old highlight and draws the new one.
                    if (mSelectGiftBean != null && mSelectGiftBean.giftId == gift.giftId) {
                        mSelectGiftBean = null;
                    } else {
                        mSelectGiftBean = gift;
                    }
                    mGiftAdapter.notifyDataSetChanged();
                }

                @Override
                public GiftBean getSelectGiftBean() {
                    return mSelectGiftBean;
                }
            };
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mGiftHeadItem;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The load-more footer is used only while load-more is on, rows exist and a load is
            // running. Otherwise an empty footer 76 high is used.
            if (mGiftListPageLoader.isLoadMoreEnabled() && getDataCount() > 0 && mGiftListPageLoader.isLoadingData()) {
                return new LoadMoreFootItem(getActivity(), mGiftListView);
            } else {
                return new GiftEmptyFootItem(getActivity(), mGiftListView) {

                    @Override
                    public int getFlagHeight() {
                        return 76;
                    }
                };
            }
        }

        @Override
        public boolean hasFootView() {
            return true;
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }
    }
}
