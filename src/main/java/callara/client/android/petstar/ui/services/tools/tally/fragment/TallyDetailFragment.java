/*
 * Shows a paged list of tally entries grouped by day, with a running year total pinned above the
 * list. Pages arrive through a PageDataLoader whose results go to mLoadDataListener, which
 * collects raw entries in mTallyBeans and rebuilds the adapter via getDateTallyList, which inserts
 * one summary row per day. Deleted entries are removed locally and remembered in
 * mDeleteTallyBeans, so totals from the server can be lowered by their amounts until the next
 * first-page load clears that list. The year header follows the first fully visible row as the
 * user scrolls, or the first entry after a load or delete.
 */
package callara.client.android.petstar.ui.services.tools.tally.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyListBean;
import callara.client.android.library.controller.TallyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.services.tools.tally.adapter_item.TallyItem;
import callara.client.android.petstar.ui.services.tools.tally.adapter_item.TallyMoneyItem;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.drawable.LineDrawable;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class TallyDetailFragment extends PetstarFragment {

    private RecyclerView mRecyclerView;

    private TextView mYearTotal;

    private TextView mYearTotalTitle;

    /**
     * Raw entries from all loaded pages, in server order; the adapter gets a copy with day summary
     * rows added, never this list itself.
     */
    private List<TallyBean> mTallyBeans = new ArrayList<>();

    /**
     * Entries deleted since the last first-page load; their money is subtracted from the server's
     * day and year totals, which may still include them.
     */
    private List<TallyBean> mDeleteTallyBeans = new ArrayList<>();

    private View mTotalExpendLayout;

    private PageDataLoader<TallyListBean> mTallyLoader;

    private TallyListAdapter mAdapter;

    /**
     * Receives cached and network page results from mTallyLoader; onCacheComplete and onComplete
     * both rebuild the adapter from mTallyBeans.
     */
    private Listener<TallyListBean> mLoadDataListener = new Listener<TallyListBean>() {
        @Override
        public void onCacheComplete(Controller controller, TallyListBean result) {
            super.onCacheComplete(controller, result);
            // Cached data replaces everything, including the record of deletions, since the cache
            // holds a fresh first page.
            mTallyBeans.clear();
            mDeleteTallyBeans.clear();
            if (result.tallybooks != null && !result.tallybooks.isEmpty()) {
                mTallyBeans.addAll(result.tallybooks);
                TallyBean bean = mTallyBeans.get(0);
                refreshYearTotal(bean, true);
            } else {
                mTotalExpendLayout.setVisibility(View.GONE);
            }
            mAdapter.setData(getDateTallyList(mTallyBeans));
            mRecyclerView.setBackgroundDrawable(new LineDrawable(getContext()));
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCacheFail(Controller controller) {
            super.onCacheFail(controller);
            // Hiding the total bar here keeps it from showing stale or default figures; onComplete
            // makes it visible again.
            mTotalExpendLayout.setVisibility(View.GONE);
        }

        @Override
        public void onNext(Controller controller, TallyListBean tallyListBean) {
            super.onNext(controller, tallyListBean);
            if (tallyListBean != null) {
                // Only a first-page result resets the lists; later pages append to what is already
                // loaded.
                if (mTallyLoader.isLoadFirstData()) {
                    mTallyBeans.clear();
                    mDeleteTallyBeans.clear();
                }
                if (tallyListBean.tallybooks != null && !tallyListBean.tallybooks.isEmpty()) {
                    mTallyBeans.addAll(tallyListBean.tallybooks);
                }
                // The header is forced to the first entry's year only on a first page, so
                // appending later pages does not move it away from what is on screen.
                if (mTallyLoader.isLoadFirstData() && mTallyBeans.size() > 0) {
                    TallyBean bean = mTallyBeans.get(0);
                    refreshYearTotal(bean, true);
                }
                // More pages exist only while this page was non-empty and fewer entries are held
                // than the server's count; an empty page or reaching count turns load-more off.
                if (tallyListBean.tallybooks != null && !tallyListBean.tallybooks.isEmpty()
                        && mTallyBeans.size() < tallyListBean.count) {
                    if (!mTallyLoader.isLoadMoreEnabled()) {
                        mTallyLoader.setLoadMoreEnabled(true);
                    }
                    // A first page shorter than the loader's page size cannot fill the screen
                    // enough to scroll, so the next page is fetched right away instead of waiting
                    // for a scroll.
                    if (mTallyLoader.isLoadFirstData() && mTallyBeans.size() < mTallyLoader.getPageSize()) {
                        mTallyLoader.loadNextPageData();
                    }
                } else {
                    if (mTallyLoader.isLoadMoreEnabled()) {
                        mTallyLoader.setLoadMoreEnabled(false);
                    }
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            super.onError(controller, e);
            // With nothing on screen the failure replaces the list area; with entries already
            // shown, a toast keeps them visible.
            if (mTallyBeans.isEmpty()) {
                mTallyLoader.setUILoadFail(e.getDetail());
            } else {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }

        @Override
        public void onComplete(Controller controller) {
            if (mTallyBeans.isEmpty()) {
                mTallyLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_54));
            } else {
                mAdapter.setData(getDateTallyList(mTallyBeans));
                mAdapter.notifyDataSetChanged();
                mRecyclerView.setBackgroundDrawable(new LineDrawable(getContext()));
            }
            mTotalExpendLayout.setVisibility(View.VISIBLE);
        }
    };

    public static TallyDetailFragment newInstance() {
        TallyDetailFragment fragment = new TallyDetailFragment();
        return fragment;
    }

    /**
     * Treats the string as an amount in hundredths and inserts a decimal point before the last two
     * digits, padding short values with zeros. For example "5" becomes "0.05", "42" becomes
     * "0.42", "12345" becomes "123.45", and null or empty becomes "0.00".
     */
    public static String getMoneyFormatString(String money) {
        if (TextUtils.isEmpty(money)) {
            return "0.00";
        }
        if (money.length() == 1) {
            return "0.0" + money;
        } else if (money.length() == 2) {
            return "0." + money;
        } else {
            return money.substring(0, money.length() - 2) + "." + money.substring(money.length() - 2, money.length());
        }
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragement_tally_detail, container, false);
    }

    @Override
    public void onSafeViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(rootView, savedInstanceState);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.tally_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mYearTotal = (TextView) rootView.findViewById(R.id.tally_year_total);
        mYearTotalTitle = (TextView) rootView.findViewById(R.id.tally_year_total_title);
        mTotalExpendLayout = rootView.findViewById(R.id.total_expend_layout);

        LoadMoreView loadMoreView = new LoadMoreView(getActivity());
        loadMoreView.setVisibility(View.GONE);

        LoadingView loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        // Any scroll re-checks the first fully visible row so the year header follows the list.
        // The loader and this scroll listener are set up here, before onSafeCheckData can start
        // the first load.
        mTallyLoader = new PageDataLoader<TallyListBean>(mRecyclerView, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                refreshYearTotal(false);
            }
        }, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<TallyListBean> dataListener, boolean cacheFirst, long lastId,
                    int lastIndex, int pageSize) {
                // The first page may be served from cache when cacheFirst is true; lastIndex and
                // lastId come from the loader so the server knows where to continue.
                registController(TallyController.getInstance().getTallybookList(getLoginAccount(), cacheFirst, pageSize,
                        lastIndex, lastId, dataListener));
            }

            @Override
            protected void onLoadNextPageData(Listener<TallyListBean> dataListener, long lastId, int lastIndex,
                    int pageSize) {
                // Later pages always go to the network, never the cache.
                registController(TallyController.getInstance().getTallybookList(getLoginAccount(), false, pageSize,
                        lastIndex, lastId, dataListener));
            }
        };
        mTallyLoader.setDepositLoadingView(loadingView);
        mTallyLoader.setDelegateLoadListener(mLoadDataListener);

        // Starts with no data; rows appear only after a listener callback calls setData.
        mAdapter = new TallyListAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
    }

    class TallyListAdapter extends CommonRcvAdapter<TallyBean> {
        protected TallyListAdapter(List<TallyBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            return mTallyLoader.isLoadMoreEnabled() && getDataCount() > 0 && mTallyLoader.isLoadingData();
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new AdapterHeadItem(getActivity(), mRecyclerView) {
                @Override
                public int getLayoutResId() {
                    return R.layout.empty_view;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    // The head item is a 48dp empty spacer, so position 0 of the list never holds
                    // an entry; refreshYearTotal relies on this when it skips the header position.
                    root.getLayoutParams().height = ScreenUtils.dp2px(getContext(), 48);
                }
            };
        }

        @Override
        public int getItemType(int position, TallyBean TallyBean) {
            if (TallyBean.isTotal()) {
                return 17;
            } else if (TallyBean.hasNote()) {
                return 18;
            } else {
                return 19;
            }
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<TallyBean> onCreateItem(final int viewType) {
            if (viewType == 17) {
                return new TallyMoneyItem();
            } else {
                // The viewType captured here picks the layout in getLayoutResId, so one anonymous
                // class serves both 18 and 19.
                return new TallyItem() {

                    @Override
                    public void onClickPic() {
                        ShowImagesActivity.launch(getActivity(), ImageDisplayer.getWebPPicUrl(getModel().url));
                    }

                    @Override
                    public void onLongClickItem(TallyBean t, int index) {
                        super.onLongClickItem(t, index);
                        showDeleteDialog(t);
                    }

                    @Override
                    public int getLayoutResId() {
                        if (viewType == 18) {
                            return R.layout.tally_list_item;
                        } else {
                            return R.layout.tally_list_item_no_content;
                        }
                    }
                };
            }
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when nothing is shown and no request is running, so repeated checks do not
        // start duplicate loads.
        if (mAdapter.isDataEmpty() && !mTallyLoader.isLoadingData()) {
            loadFirstPageData(true);
        }
    }

    private void loadFirstPageData(boolean cacheFirst) {
        mTallyLoader.loadFirstPageData(cacheFirst);
    }

    public void showDeleteDialog(final TallyBean tallyBean) {
        new DraviDorDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_48))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The entry is removed from the screen before the server call, and an
                        // error only shows a toast, so the row stays hidden either way until the
                        // next reload.
                        if (NetworkUtils.isNetworkAvailable(getContext())) {
                            deleteTally(tallyBean);
                            registController(TallyController.getInstance().delTally(getLoginAccount(), tallyBean,
                                    new Listener<Boolean>() {

                                        @Override
                                        public void onNext(Controller controller, Boolean aBoolean) {
                                            super.onNext(controller, aBoolean);
                                        }

                                        @Override
                                        public void onError(Controller controller, ClientException e) {
                                            super.onError(controller, e);
                                            ToastUtils.show(getContext(), e.getDetail());
                                        }
                                    }));
                        } else {
                            ToastUtils.show(getContext(), getString(R.string.pet_text_1459));
                        }
                    }
                }).show();
    }

    private void deleteTally(TallyBean tallyBean) {
        // Matches by tallybookId and removes at most one entry; the break right after remove stops
        // the loop before the iterator is advanced again, which would otherwise throw
        // ConcurrentModificationException.
        for (TallyBean bean : mTallyBeans) {
            if (bean.tallybookId == tallyBean.tallybookId) {
                mTallyBeans.remove(bean);
                mDeleteTallyBeans.add(bean);
                break;
            }
        }
        mAdapter.setData(getDateTallyList(mTallyBeans));
        mAdapter.notifyDataSetChanged();
        // Passing true forces the year header to recompute with the new deletion subtracted, and
        // shows the no-data state if no entry rows remain.
        refreshYearTotal(true);
    }

    /**
     * Scratch state for getDateTallyList. mLastTimeMills and mLastYear are reset on every call,
     * but the two totals carry over from the previous call.
     */
    long mLastTimeMills = 0;
    long mLastYear = 2016;
    long mLastYearTotal = 0;
    long mLastDayTotal = 0;

    // Inserts a per-day summary bean before the first entry of each day.
    public List<TallyBean> getDateTallyList(List<TallyBean> tallyBeans) {
        mLastTimeMills = 0;
        // Starting from the current year makes the first day's summary mark its year only when
        // that year is not the current one.
        mLastYear = TimeUtils.getYear(System.currentTimeMillis());
        List<TallyBean> allTallyBean = new ArrayList<>(tallyBeans);
        List<TallyBean> dateTallyBean = new ArrayList<>();
        for (int i = 0; i < tallyBeans.size(); i++) {
            TallyBean tallyBean = tallyBeans.get(i);
            // Because mLastTimeMills was reset to 0, the first entry normally starts a new day;
            // later entries start one only when their day differs from the previous entry's.
            if (!DateUtils.isSameDay(mLastTimeMills, tallyBean.createTime)) {
                TallyBean t = createDateTallyBean(i, tallyBean);
                dateTallyBean.add(t);
                mLastTimeMills = tallyBean.createTime;
                mLastYear = TimeUtils.getYear(mLastTimeMills);
                if (tallyBean.dayTotal != 0) {
                    mLastDayTotal = tallyBean.dayTotal;
                }
                if (tallyBean.yearTotal != 0) {
                    mLastYearTotal = tallyBean.yearTotal;
                } else {
                    tallyBean.yearTotal = mLastYearTotal;
                }
                // The summary takes the carried year total, so a day whose first entry has a year
                // total of zero still shows the last known total.
                t.yearTotal = mLastYearTotal;
            } else {
                // Later entries of the same day inherit missing totals, so whichever row
                // refreshYearTotal picks carries a usable year total.
                if (tallyBean.dayTotal == 0) {
                    tallyBean.dayTotal = mLastDayTotal;
                }
                if (tallyBean.yearTotal == 0) {
                    tallyBean.yearTotal = mLastYearTotal;
                }
            }
        }
        // Inserting from the highest index down keeps every remaining index valid, as traced
        // above.
        if (dateTallyBean.size() > 0) {
            for (int i = dateTallyBean.size() - 1; i >= 0; i--) {
                TallyBean bean = dateTallyBean.get(i);
                allTallyBean.add(bean.index, bean);
            }
        }
        return allTallyBean;
    }

    private void refreshYearTotalDefault() {
        // Used when no entry row is visible: the header shows the current year with a zero total.
        // The tag is set so later comparisons have a year to check.
        int nowYear = TimeUtils.getYear(System.currentTimeMillis());
        mYearTotalTitle.setTag(nowYear);
        mYearTotalTitle.setText(String.valueOf(nowYear) + PetStringUtil.getString(R.string.pet_text_200));
        mYearTotal.setText("0.00");
    }

    private void refreshYearTotal(boolean refreshDeleteTally) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // The first fully visible row may be the spacer head item; in that case the row below it
        // is used, unless that row is the footer.
        int fistCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        TallyBean TallyBean = null;
        if (!mAdapter.isHeaderPosition(fistCompletelyVisibleItemPosition)) {
            TallyBean = mAdapter.getItem(fistCompletelyVisibleItemPosition);
        } else if (!mAdapter.isFooterPosition(fistCompletelyVisibleItemPosition + 1)) {
            TallyBean = mAdapter.getItem(fistCompletelyVisibleItemPosition + 1);
        }
        // With no entry row on screen the header falls back to the current year. After a delete,
        // this is also the point where the list is known to be empty, so the no-data state is
        // shown.
        if (TallyBean == null) {
            refreshYearTotalDefault();
            if (refreshDeleteTally) {
                mTallyLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
            return;
        }
        // The tag holds the year shown last; the total is only recomputed when the year changes or
        // a deletion forces it, which avoids reformatting on every scroll event.
        Object tag = mYearTotalTitle.getTag();
        int year = TimeUtils.getYear(TallyBean.createTime);
        if (tag == null || refreshDeleteTally || ((int) tag != year)) {
            mYearTotalTitle.setTag(year);
            mYearTotalTitle.setText(String.valueOf(year) + PetStringUtil.getString(R.string.pet_text_200));
            String total = String.valueOf(getRealYearTotalFromDelete(TallyBean));
            mYearTotal.setText(getMoneyFormatString(total));
        }
    }

    /**
     * Same update as refreshYearTotal(boolean) but for a given entry instead of the visible row;
     * used by the load callbacks, where the first raw entry decides the year.
     */
    private void refreshYearTotal(TallyBean tallyBean, boolean refreshDeleteTally) {
        Object tag = mYearTotalTitle.getTag();
        int year = TimeUtils.getYear(tallyBean.createTime);
        if (tag == null || refreshDeleteTally || ((int) tag != year)) {
            mYearTotalTitle.setTag(year);
            mYearTotalTitle.setText(String.valueOf(year) + PetStringUtil.getString(R.string.pet_text_200));
            String total = String.valueOf(getRealYearTotalFromDelete(tallyBean));
            mYearTotal.setText(getMoneyFormatString(total));
        }
    }

    /**
     * Lowers the server day total by each deleted entry from the same day. For example, 1500 with
     * a deleted 300 on that day gives 1200, shown as "12.00".
     */
    private long getRealDayTotalFromDelete(TallyBean TallyBean) {
        long dayTotal = TallyBean.dayTotal;
        for (TallyBean bean : mDeleteTallyBeans) {
            if (DateUtils.isSameDay(TallyBean.createTime, bean.createTime)) {
                dayTotal -= bean.money;
            }
        }
        return dayTotal;
    }

    /**
     * Same as the day version but over the whole year; the local named dayTotal actually holds the
     * year total.
     */
    private long getRealYearTotalFromDelete(TallyBean TallyBean) {
        long dayTotal = TallyBean.yearTotal;
        for (TallyBean bean : mDeleteTallyBeans) {
            if (DateUtils.isSameYear(TallyBean.createTime, bean.createTime)) {
                dayTotal -= bean.money;
            }
        }
        return dayTotal;
    }

    /**
     * Builds a summary row for the day of the given entry. Its name is the formatted day total
     * after deletions. Index is the raw-list position before which getDateTallyList inserts it.
     * isDisplayYear compares against the previous day's year, which getDateTallyList has not yet
     * updated at this point.
     */
    private TallyBean createDateTallyBean(int index, TallyBean tallyBean) {
        TallyBean bean = new TallyBean();
        bean.name = String.format(PetStringUtil.getString(R.string.pet_text_1),
                getMoneyFormatString(String.valueOf(getRealDayTotalFromDelete(tallyBean))));
        bean.yearTotal = tallyBean.yearTotal;
        bean.dayTotal = getRealDayTotalFromDelete(tallyBean);
        bean.createTime = tallyBean.createTime;
        bean.type = 1;
        bean.index = index;
        bean.isDisplayYear = TimeUtils.getYear(tallyBean.createTime) != mLastYear;
        return bean;
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // A successful result for request code 0 reloads the first page bypassing the cache, so
        // the list reflects the change made in the launched screen.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            loadFirstPageData(false);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The loader exists only after onSafeViewCreated, so release may run without it.
        if (mTallyLoader != null) {
            mTallyLoader.release();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mAdapter);
    }
}
