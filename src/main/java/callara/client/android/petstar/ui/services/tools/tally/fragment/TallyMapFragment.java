/*
 * Shows a spending summary for one month, or for a whole year, as a list under a single head item
 * that carries the date, the total and a header line. The chosen period lives in mCurrentYear and
 * mCurrentMonth, where month 0 means the whole year. loadData turns the period into a string for
 * TallyController.summaryReport, and each result passes through calculatePercent, then the
 * adapter, then checkCount. onSafePostCreate uses mHeadItem, which is assigned only in
 * onSafeViewCreated, so view creation must come first. Reloads follow a month pick, an activity
 * result carrying a tally, or a delete event from the common event bus.
 */
package callara.client.android.petstar.ui.services.tools.tally.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.controller.TallyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.tally.TallyDeleteEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.tools.tally.adapter_item.TallyMapHeadItem;
import callara.client.android.petstar.ui.services.tools.tally.adapter_item.TallyMapItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.ChoiceMonthWindow;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.TimeUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TallyMapFragment extends PetstarFragment {

    private RecyclerView mRecyclerView;
    private TallyMapAdapter mAdapter;
    /**
     * Single head item shared by the adapter; it also hosts the month picker, and its getData
     * reads straight from mAdapter.
     */
    private TallyMapHeadItem mHeadItem;

    /**
     * 0 stands for the whole year and makes loadData send the year alone; any other value is
     * zero-padded to two digits.
     */
    private int mCurrentMonth;
    private int mCurrentYear;
    /**
     * Set in onStart and cleared only in onNext or onError. A cached result leaves it set, so
     * onSafeCheckData does not start a second request while the live one is pending.
     */
    private boolean isLoadingData;

    public static TallyMapFragment newInstance() {
        TallyMapFragment instance = new TallyMapFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FixedRecyclerView(getContext());
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        EventBusUtil.getInstance().getCommonEventBus().register(this);
        long currentTime = System.currentTimeMillis();
        mCurrentYear = TimeUtils.getYear(currentTime);
        mCurrentMonth = TimeUtils.getMonth(currentTime);
        mHeadItem.setDateText(mCurrentYear, mCurrentMonth);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Fetches only when nothing is shown and no request is in flight, so returning to the
        // fragment keeps existing data instead of reloading it.
        if (mAdapter.isDataEmpty() && !isLoadingData) {
            loadData();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // Pairs with the register call in onSafePostCreate so delete events stop arriving once the
        // fragment is released.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mAdapter);
    }

    private void loadData() {
        String month;
        // Period string examples: month 0 gives only the year digits, month 3 gives the year
        // followed by "03", and month 11 gives the year followed by "11".
        if (mCurrentMonth == 0) {
            month = String.valueOf(mCurrentYear);
        } else {
            month = mCurrentYear + (mCurrentMonth > 9 ? "" : "0") + mCurrentMonth;
        }
        registController(TallyController.getInstance().summaryReport(getLoginAccount(), true,
                month, new Listener<TallyReportListBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        isLoadingData = true;
                    }

                    @Override
                    public void onCacheComplete(Controller controller, TallyReportListBean tallyReportBeanList) {
                        calculatePercent(tallyReportBeanList);
                        mAdapter.setData(tallyReportBeanList.reports);
                        checkCount();
                    }

                    @Override
                    public void onNext(Controller controller, TallyReportListBean tallyReportBeanList) {
                        isLoadingData = false;
                        calculatePercent(tallyReportBeanList);
                        mAdapter.setData(tallyReportBeanList.reports);
                        checkCount();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        isLoadingData = false;
                        // On failure the previous list stays on screen and only the error detail
                        // is shown.
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                }));
    }

    private void checkCount() {
        // The head's line is hidden while the list has no rows and shown as soon as any report
        // arrives.
        mHeadItem.setHeadLineVisible(mAdapter.getDataCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Sums every report's money into a long total, writes it to the head, then stores each share
     * as a float fraction. For example, amounts 30 and 70 give a total of 100 and percents 0.3 and
     * 0.7. A null or empty list sets the total to 0 and returns before any division.
     */
    public void calculatePercent(TallyReportListBean bean) {
        if (bean.reports == null || bean.reports.size() == 0) {
            mHeadItem.setTotalText(0);
            return;
        }
        long total = 0;
        for (TallyReportBean item : bean.reports) {
            total += item.money;
        }
        mHeadItem.setTotalText(total);
        for (TallyReportBean item : bean.reports) {
            item.percent = item.money * 1F / total;
        }
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        // onSafeCreateView returns a FixedRecyclerView, so the root view can be cast here.
        mRecyclerView = (RecyclerView) view;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new TallyMapAdapter(null);
        mRecyclerView.setAdapter(mAdapter);

        // The month picker's listener stores the chosen year and month before reloading, so
        // loadData builds its period string from the new selection.
        mHeadItem = new TallyMapHeadItem(getActivity(), mRecyclerView) {
            @Override
            public List<TallyReportBean> getData() {
                return mAdapter.getData();
            }

            @Override
            public void onDateSelect() {
                ChoiceMonthWindow window = new ChoiceMonthWindow(TallyMapFragment.this.getActivity(),
                        PetStringUtil.getString(R.string.pet_text_873), 2100, 1970, true);
                window.setOnChoiceMonthListener(new ChoiceMonthWindow.OnChoiceMonthListener() {
                    @Override
                    public void onChoice(ChoiceMonthWindow window, int year, int month) {
                        mCurrentYear = year;
                        mCurrentMonth = month;
                        loadData();
                        setDateText(mCurrentYear, mCurrentMonth);
                    }
                });
                window.show(mRecyclerView, mCurrentYear, mCurrentMonth);
            }
        };
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only request code 0 with Activity.RESULT_OK (-1) is handled. The screen then moves to
        // the month of the returned tally's createTime and reloads it.
        if (requestCode == 0 && resultCode == -1) {
            TallyBean tallyBean = (TallyBean) data.getSerializableExtra("tallyBean");
            if (tallyBean != null) {
                mCurrentYear = TimeUtils.getYear(tallyBean.createTime);
                mCurrentMonth = TimeUtils.getMonth(tallyBean.createTime);
                loadData();
                mHeadItem.setDateText(mCurrentYear, mCurrentMonth);
            }
        }
    }

    /**
     * Reloads only when the deleted tally falls in the month or whole year on screen. Registration happens in
     * onSafePostCreate and ends in onSafeRelease.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TallyDeleteEvent event) {
        int year = TimeUtils.getYear(event.tallyBean.createTime);
        int month = TimeUtils.getMonth(event.tallyBean.createTime);
        if (mCurrentYear == year && (mCurrentMonth == 0 || mCurrentMonth == month)) {
            loadData();
        }
    }

    /**
     * Always reports a head view, which is the fragment's own mHeadItem, and builds every row as a
     * TallyMapItem whatever the view type.
     */
    private class TallyMapAdapter extends CommonRcvAdapter<TallyReportBean> {
        protected TallyMapAdapter(List<TallyReportBean> data) {
            super(data);
        }
        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mHeadItem;
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterItem<TallyReportBean> onCreateItem(int type) {
            return new TallyMapItem();
        }
    }

}
