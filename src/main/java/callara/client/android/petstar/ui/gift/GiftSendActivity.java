/*
 * Shows a screen for sending gifts to another user: a paged grid of gifts, the recipient's profile
 * and fans rank in a header, and the viewer's coin and diamond balances. onSafeCreate reads the
 * recipient uid, builds the views and a PageDataLoader, and onSafeCheckData starts the wallet,
 * profile, rank and gift-list requests. Gift pages reach GiftInfoAdapter through the loader's
 * delegate listener, which also turns load-more on or off and rebuilds the footer. Tapping a
 * sendable gift stores it in mSelectGiftBean and opens GiftSendWindow. A send checks the balance,
 * calls sendGift, then updates the local counts, charm value and wallet without reloading.
 */
package callara.client.android.petstar.ui.gift;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.GiftSendBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.coin.DiamondChargeActivity;
import callara.client.android.petstar.ui.gift.adapteritem.GiftEmptyFootItem;
import callara.client.android.petstar.ui.gift.adapteritem.GiftInfoHeadItem;
import callara.client.android.petstar.ui.gift.adapteritem.GiftInfoItem;
import callara.client.android.petstar.ui.gift.view.GiftSendWindow;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.CharmInfoWindow;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class GiftSendActivity extends PetstarActivity {
    /**
     * Recipient uid from the "uid" extra; it is positive once onSafeCreate gets past its check,
     * since otherwise the activity finishes.
     */
    private long mUserId;
    /**
     * Holds the most recent gift-list page request, whether first or next page, so each new page
     * request and onSafeRelease can cancel it and only one list request runs at a time.
     */
    private Controller mLastController;
    private RecyclerView mGiftInfoListView;
    private PullToRefreshView mPullToRefreshView;
    private GiftInfoAdapter mGiftInfoAdapter;
    private GiftInfoHeadItem mGiftInfoHeadItem;
    private PageDataLoader<GiftListBean> mGiftListPageLoader;
    private TextView mGoldValueView;
    private TextView mDiamondValueView;
    private View mBottomLayout;

    /**
     * These three fields are null until loadUserInfo's first cache or network callback, and each
     * later callback replaces them. showGiftSendDialog does nothing while the wallet or user info
     * is still null.
     */
    private GiftFansRankListBean mRankListBean;
    private UserInfoBean mUserInfoBean;
    private UserWalletInfo mWalletInfo;

    /**
     * At most one send window is kept; a showing one is dismissed before a new one is created.
     */
    private GiftSendWindow mSendWindow;

    /**
     * Set only by a click on a gift whose canSend() is true; the send_gift branch of
     * mOnClickListener checks it for null before opening the window.
     */
    private GiftBean mSelectGiftBean = null;

    /**
     * A uid equal to the logged-in account's opens MyGiftActivity instead; any other uid is passed
     * as the "uid" extra that onSafeCreate reads.
     */
    public static void launch(PetstarActivity activity, long uid) {
        if (activity.getLoginAccount().getUid() == uid) {
            activity.startActivity(new Intent(activity, MyGiftActivity.class));
        } else {
            Intent intent = new Intent(activity, GiftSendActivity.class);
            intent.putExtra("uid", uid);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // A missing extra defaults to 0, so a missing or non-positive uid finishes the activity
        // before setContentView, and no views, loader or adapter are created.
        if ((mUserId = getIntent().getLongExtra("uid", 0)) <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_gift);

        // The order matters: initView creates mGiftInfoHeadItem, which initPageLoader hands to the
        // loader and which the adapter's onCreateHeadItem returns.
        initTitleBar();
        initView();
        initPageLoader();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Wallet, profile and rank are requested on every call. The gift list is reloaded only
        // when the adapter is empty and no page load is running, so a second first-page request is
        // not started.
        loadUserInfo(true);
        if (mGiftInfoAdapter.isDataEmpty() && !mGiftListPageLoader.isLoadingData()) {
            loadGiftList(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // Cancels any pending gift-list page request before the loader is released.
        cancelController(mLastController);
        if (mGiftListPageLoader != null) {
            mGiftListPageLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mGiftInfoAdapter);
    }

    private void initView() {
        mGiftInfoListView = (FixedRecyclerView) findViewById(R.id.gift_info_list);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mGoldValueView = (TextView) findViewById(R.id.gold_value);
        mDiamondValueView = (TextView) findViewById(R.id.diamond_value);
        mBottomLayout = findViewById(R.id.bottom_layout);


        // Gifts are laid out in four vertical columns.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        mGiftInfoListView.setLayoutManager(layoutManager);

        mGiftInfoListView.addItemDecoration(new YCDecoration(ScreenUtils.dp2px(getContext(), 8)).needFirstLine());

        TextView goldAddView = (TextView) findViewById(R.id.gold_add);
        TextView diamondAddView = (TextView) findViewById(R.id.diamond_add);
        goldAddView.setOnClickListener(mOnClickListener);
        diamondAddView.setOnClickListener(mOnClickListener);

        // Pull-to-refresh passes needCache=false, so both the list and the wallet and profile
        // calls go past the cache.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGiftList(false);
                loadUserInfo(false);
            }
        });

        // The header pulls its data through getUserInfo and getRankList, so it shows whatever the
        // fields hold when onUpdateViews is called; both may still be null on the first draw.
        mGiftInfoHeadItem = new GiftInfoHeadItem(getActivity(), mGiftInfoListView) {
            @Override
            public void onClickFansRank() {
                GiftFansActivity.launch(getActivity(), mUserId);
            }

            @Override
            public UserInfoBean getUserInfo() {
                return mUserInfoBean;
            }

            @Override
            public GiftFansRankListBean getRankList() {
                return mRankListBean;
            }

            @Override
            public void onClickCharmValue() {
                new CharmInfoWindow(GiftSendActivity.this).show(findViewById(R.id.charm_info_parent));
            }

            @Override
            public void onClickLoadFailView() {
                // Retrying from the failed view reloads the first page and allows the cache.
                loadGiftList(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 200;
            }
        };
    }

    private void initPageLoader() {
        // While the list scrolls, the bottom layout slides down by 300 on translationY. When
        // scrolling ends, it slides back to 0. Each callback starts a new animator.
        mGiftListPageLoader = new PageDataLoader<GiftListBean>(mGiftInfoListView, ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
            @Override
            public void onScrolling() {
                ObjectAnimator.ofFloat(mBottomLayout, "translationY", 0, 300).start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(mBottomLayout, "translationY", 300, 0).start();
            }
        }, null), true, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GiftListBean> listener, boolean needCache, long userId, int firstPageIndex, int pageSize) {
                // First-page and next-page loads share mLastController, so a refresh cancels a
                // pending next page, and a next-page load cancels a pending refresh.
                cancelController(mLastController);
                registController(mLastController = GiftController.getInstance().giftList(getLoginAccount(), needCache, firstPageIndex, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GiftListBean> listener, long userId, int nextPageIndex, int pageSize) {
                cancelController(mLastController);
                // Later pages never use the cache, unlike the first page, which follows needCache.
                registController(mLastController = GiftController.getInstance().giftList(getLoginAccount(), false, nextPageIndex, pageSize, listener));
            }
        };
        // The loader uses the header for its loading and failed views and forwards results to
        // getGiftListListener. It also drives the pull-to-refresh view.
        mGiftListPageLoader.setDepositLoadingViewHeadItem(mGiftInfoHeadItem);
        mGiftListPageLoader.setDelegateLoadListener(getGiftListListener());
        mGiftListPageLoader.setDepositPullToRefreshView(mPullToRefreshView);

        // The adapter starts with no data; getGiftListListener fills it with setData and addDatas.
        mGiftInfoAdapter = new GiftInfoAdapter(null);

        mGiftInfoListView.setAdapter(mGiftInfoAdapter);
    }

    /**
     * walletInfo must be non-null; every caller passes a value from a wallet callback or the
     * updated mWalletInfo.
     */
    private void updateUserWalletInfo(UserWalletInfo walletInfo) {
        mGoldValueView.setText(String.valueOf(walletInfo.coin));
        mDiamondValueView.setText(String.valueOf(walletInfo.diamond));
    }

    /**
     * Expects mSelectGiftBean to be non-null; both callers ensure this before calling.
     */
    private void showGiftSendDialog() {
        if (mWalletInfo == null) {
            return;
        }
        if (mUserInfoBean == null) {
            return;
        }

        // If InterceptUtils.interceptAvatar() returns true, no window is shown.
        if(InterceptUtils.interceptAvatar()) {
            return;
        }

        UmengStatistics.addStatisticEvent(3070016, mSelectGiftBean.giftId);
        if (mSendWindow != null && mSendWindow.isShowing()) {
            mSendWindow.dismiss();
            mSendWindow = null;
        }
        mSendWindow = new GiftSendWindow(getContext());
        mSendWindow.show(getWindow().getDecorView(), mSelectGiftBean, new GiftSendWindow.OnSendGiftListener() {
            @Override
            public void onSendGift(final GiftBean selectGiftBean, final int num) {
                // The total cost is the display count times the quantity. For example, a display
                // count of 10 and a quantity of 3 cost 30. That is checked against coins for
                // consumeType 2 and diamonds for 3, and any other type skips the balance check.
                final int consume = selectGiftBean.getDisplayCount() * num;
                if (selectGiftBean.consumeType == 2) { // paid with coins
                    if (consume > mWalletInfo.coin) {
                        UmengStatistics.addStatisticEvent(3070018, 2L);
                        showCoinAddDialog();
                        return;
                    }
                } else if (selectGiftBean.consumeType == 3) { // paid with diamonds
                    if (consume > mWalletInfo.diamond) {
                        UmengStatistics.addStatisticEvent(3070018, 3L);
                        showDiamondAddDialog();
                        return;
                    }
                }
                UmengStatistics.addStatisticEvent(3070017);
                // The server gets both the quantity and the total, num * displayCount, which
                // equals consume.
                registController(GiftController.getInstance().sendGift(getLoginAccount(), mUserId, num, num * selectGiftBean.getDisplayCount(), selectGiftBean.giftId, new Listener<GiftSendBean>() {
                    @Override
                    public void onNext(Controller controller, GiftSendBean t) {
                        // The new balances are computed locally from the values held before the
                        // send, not refetched. For example, 100 coins minus a cost of 30 shows 70.
                        // Other consume types leave both balances unchanged.
                        int coin = mWalletInfo.coin;
                        int diamond = mWalletInfo.diamond;
                        if (selectGiftBean.consumeType == 2) { // paid with coins
                            coin = coin - consume;
                        } else if (selectGiftBean.consumeType == 3) { // paid with diamonds
                            diamond = diamond - consume;
                        }
                        // The sent count and charm value come from the server response; the
                        // balances come from the local subtraction.
                        updateSendCount(t.giftId, t.hadSendCount, t.charmValue, coin, diamond);
                        // record the gift in the conversation
                        MessagingController.getInstance().insertGiftMessageToDB(getLoginAccount(), mUserInfoBean.user,
                                selectGiftBean, num);
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2100));
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // On failure only a toast is shown; the wallet and counts keep their old
                        // values.
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                }));
            }
        });
    }

    private void showCoinAddDialog() {
        // The positive button opens CoinTasksActivity; the negative button has no callback.
        getDialogModule().showTwoButtonDialog(getString(R.string.pet_text_2083),
                getString(R.string.pet_text_2085),
                getString(R.string.pet_text_ok),
                getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                CoinTasksActivity.launch(getActivity());
            }
        }, null);
    }

    private void showDiamondAddDialog() {
        // Same dialog as showCoinAddDialog, but the positive button opens DiamondChargeActivity.
        getDialogModule().showTwoButtonDialog(getString(R.string.pet_text_2084),
                getString(R.string.pet_text_2086),
                getString(R.string.pet_text_ok),
                getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                DiamondChargeActivity.launch(getActivity());
            }
        }, null);
    }

    /**
     * Scans the adapter for the first gift with the same giftId and stops there. If none matches,
     * no item changes, but the charm value and wallet are still written. The beans are changed in
     * place, then the whole adapter and the balance labels are refreshed.
     */
    private void updateSendCount(int giftId, int hadSendCount, int charmValue, int coin, int diamond) {
        for (int index = 0; index < mGiftInfoAdapter.getDataCount(); index++) {
            GiftBean item = mGiftInfoAdapter.getItem(index);
            if (item != null && giftId == item.giftId) {
                item.hadSendCount = hadSendCount;
                break;
            }
        }
        mUserInfoBean.charmValue = charmValue;
        mWalletInfo.coin = coin;
        mWalletInfo.diamond = diamond;
        mGiftInfoAdapter.notifyDataSetChanged();
        updateUserWalletInfo(mWalletInfo);
    }

    private void loadGiftList(boolean needCache) {
        // Starts the first page through the loader, which calls onLoadFirstPageData and reports to
        // the delegate listener.
        mGiftListPageLoader.loadFirstPageData(needCache);
    }

    private Listener<GiftListBean> getGiftListListener() {
        return new Listener<GiftListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftListBean info) {
                if (info != null) {
                    // A cached list replaces the adapter data; a null cache result is ignored.
                    mGiftInfoAdapter.setData(info.gifts);
                }
            }

            @Override
            public void onNext(Controller controller, GiftListBean info) {
                // An empty or null page never clears what is already shown. A first-page result
                // replaces the data, and a next-page result appends to it.
                if (info.gifts != null && !info.gifts.isEmpty()) {
                    if (mGiftListPageLoader.isLoadFirstData()) {
                        mGiftInfoAdapter.setData(info.gifts);
                    } else {
                        mGiftInfoAdapter.addDatas(info.gifts);
                    }
                }
                // More pages exist while a page is non-empty and the adapter holds fewer items
                // than info.count. For example, 20 items against a count of 50 turn load-more on.
                // Toggling it rebuilds the header and footer, because onCreateFootItem picks the
                // footer from isLoadMoreEnabled.
                if (info.gifts != null && !info.gifts.isEmpty()
                        && mGiftInfoAdapter.getDataCount() < info.count) {
                    if (!mGiftListPageLoader.isLoadMoreEnabled()) {
                        mGiftListPageLoader.setLoadMoreEnabled(true);
                        mGiftInfoAdapter.updateHeaderAndFooter();
                    }
                    // If the first page holds fewer items than the page size but the total says
                    // more exist, the next page is fetched at once. For example, with a page size
                    // of 20, a first page of 15 against a count of 50 triggers loadNextPageData.
                    if (mGiftListPageLoader.isLoadFirstData()
                            && mGiftInfoAdapter.getDataCount() < mGiftListPageLoader.getPageSize()) {
                        mGiftListPageLoader.loadNextPageData();
                    }
                } else {
                    // An empty page, or reaching info.count, turns load-more off so no footer
                    // loader appears.
                    if (mGiftListPageLoader.isLoadMoreEnabled()) {
                        mGiftListPageLoader.setLoadMoreEnabled(false);
                        mGiftInfoAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data text goes in the header only when the request ends and nothing is
                // shown at all.
                if (mGiftInfoAdapter.isDataEmpty()) {
                    mGiftInfoHeadItem.setNoDataView(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // With no gifts shown, the header shows the failed view, which retries via
                // onClickLoadFailView. Otherwise a toast leaves the existing list in place.
                if (mGiftInfoAdapter.isDataEmpty()) {
                    mGiftInfoHeadItem.setLoadedFailed(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }

    /**
     * Starts three independent requests. Each stores its result and refreshes the UI, first from
     * cache when available and then from the network, so the network value overwrites the cached
     * one.
     */
    private void loadUserInfo(boolean needCache) {
        registController(UserController.getInstance().getWalletInfo(getLoginAccount(), needCache, new Listener<UserWalletInfo>() {
            @Override
            public void onCacheComplete(Controller controller, UserWalletInfo info) {
                mWalletInfo = info;
                updateUserWalletInfo(mWalletInfo);
            }

            @Override
            public void onNext(Controller controller, UserWalletInfo info) {
                mWalletInfo = info;
                updateUserWalletInfo(mWalletInfo);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }));
        // Loads the recipient's profile, not the viewer's; the header reads it through
        // getUserInfo.
        registController(UserController.getInstance().getUserInfo(getLoginAccount(), needCache, mUserId, new Listener<UserInfoBean>() {
            @Override
            public void onCacheComplete(Controller controller, UserInfoBean info) {
                mUserInfoBean = info;
                mGiftInfoHeadItem.onUpdateViews();
            }

            @Override
            public void onNext(Controller controller, UserInfoBean info) {
                mUserInfoBean = info;
                mGiftInfoHeadItem.onUpdateViews();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }));
        // The fans rank always passes true for the cache flag, whatever needCache is, including on
        // pull-to-refresh.
        registController(GiftController.getInstance().userFansRank(getLoginAccount(), true, mUserId, new Listener<GiftFansRankListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftFansRankListBean giftFansRankListBean) {
                mRankListBean = giftFansRankListBean;
                mGiftInfoHeadItem.onUpdateViews();
            }

            @Override
            public void onNext(Controller controller, GiftFansRankListBean giftFansRankListBean) {
                mRankListBean = giftFansRankListBean;
                mGiftInfoHeadItem.onUpdateViews();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }));
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // The back arrow calls onBackPressed; the right-hand text opens GiftRankActivity.
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setTitleView(getString(R.string.send_gift));
        titleBar.setRightView(getString(R.string.pet_text_2034));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                GiftRankActivity.launch(getActivity());
            }
        });
    }

    /**
     * Always has the shared mGiftInfoHeadItem as its header and a footer chosen when the footer is
     * created.
     */
    private class GiftInfoAdapter extends CommonRcvAdapter<GiftBean> {


        protected GiftInfoAdapter(List<GiftBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<GiftBean> onCreateItem(final int viewType) {
            return new GiftInfoItem(viewType) {
                @Override
                public void onClickItem(GiftBean data, int position) {
                    // Clicks on gifts whose canSend() is false are ignored, so mSelectGiftBean
                    // keeps its previous value.
                    if (data.canSend()) {
                        mSelectGiftBean = data;
                        showGiftSendDialog();
                    }
                }
            };
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mGiftInfoHeadItem;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The load-more footer appears only while load-more is on, items exist and a page is
            // loading; otherwise an empty footer with flag height 64 is used. The choice is made
            // only when the footer is created, so updateHeaderAndFooter is what refreshes it.
            if (mGiftListPageLoader.isLoadMoreEnabled() && getDataCount() > 0 && mGiftListPageLoader.isLoadingData()) {
                return new LoadMoreFootItem(getActivity(), mGiftInfoListView);
            } else {
                return new GiftEmptyFootItem(getActivity(), mGiftInfoListView) {
                    @Override
                    public int getFlagHeight() {
                        return 64;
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

    /**
     * Handles clicks on the send and top-up buttons.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // send_gift needs a selected gift and shows a toast otherwise. gold_add opens the coin
            // tasks screen, and diamond_add opens diamond charge. Any other id is ignored.
            int id = v.getId();
            switch (id) {
                case R.id.send_gift:
                    if (mSelectGiftBean == null) {
                        ToastUtils.show(getContext(), R.string.pet_text_2045);
                        return;
                    }
                    showGiftSendDialog();
                    break;
                case R.id.gold_add:
                    CoinTasksActivity.launch(getActivity());
                    break;
                case R.id.diamond_add:
                    DiamondChargeActivity.launch(getActivity());
                    break;
            }
        }
    };

}
