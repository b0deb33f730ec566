/*
 * Drives a month calendar view inside a list. The model holds one month's notice list and answers
 * the view's per-day questions by filtering that list: has notice, finished, selected and today.
 * It reports taps through onDateSelected. Today's date is captured in the constructor and is also
 * the starting selection. The listener and the first draw are set up only on the first bind. After
 * that, setData and updateDate redraw the view directly whenever a holder exists.
 */
package callara.client.android.petstar.ui.pet.model;

import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.http.bean.GetNoticeCalendarListBean;
import callara.client.android.library.http.bean.NoticeCalendarBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.view.NoticeCalendarView;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class NoticeCalendarModel extends YCEpoxyModelWithHolder<NoticeCalendarModel.NoticeCalendarHolder> {
    private GetNoticeCalendarListBean mCalendarListBean;

    private int mYear;

    private int mMonth;

    /**
     * Guards bind so the listener and the initial draw are set up only once for this model, even
     * if the list binds it again.
     */
    private boolean hasBind;

    /**
     * Millisecond timestamp of day 1 of the shown month. getNoticeBean measures each notice's day
     * from it.
     */
    private long mStarTime = 0;

    private int mSelectDay = 0;

    /**
     * cDay, cMonth and cYear are read once at construction and never refreshed, so isToday keeps
     * comparing against that date.
     */
    private int cDay;

    private int cMonth;

    private int cYear;

    /**
     * Records which month the selected day belongs to. Without it, the same day number would also
     * be highlighted after switching to another month.
     */
    private int mSelectMonth = 0;

    public NoticeCalendarModel(GetNoticeCalendarListBean calendarListBean, int year, int month) {
        mCalendarListBean = calendarListBean;
        mYear = year;
        mMonth = month;
        mStarTime = TimeUtils.getMillsFromDate(mYear, mMonth, 1);
        cYear = TimeUtils.getYear(System.currentTimeMillis());
        cMonth = TimeUtils.getMonth(System.currentTimeMillis());
        cDay = TimeUtils.getDay(System.currentTimeMillis());
        mSelectMonth = cMonth;
        mSelectDay = cDay;
    }

    public void setData(GetNoticeCalendarListBean calendarListBean) {
        mCalendarListBean = calendarListBean;
        bindData(getHolder());
    }

    public void updateDate(int year, int month) {
        mYear = year;
        mMonth = month;
        bindData(getHolder());
        // mStarTime must follow the new month, so that later day lookups in getNoticeBean count
        // from the new month's first day.
        mStarTime = TimeUtils.getMillsFromDate(mYear, mMonth, 1);
    }

    protected NoticeCalendarHolder createNewHolder() {
        return new NoticeCalendarHolder();
    }

    public void bind(NoticeCalendarHolder holder) {
        super.bind(holder);
        if (!hasBind) {
            hasBind = true;
            bindData(holder);
            holder.calendarView.setNoticeCalendarListener(new NoticeCalendarView.NoticeCalendarListener() {
                @Override
                public void onDateSelect(int year, int month, int day) {
                    mSelectDay = day;
                    // Stores the model's current month, not the month argument passed in by the
                    // view.
                    mSelectMonth = mMonth;
                    onDateSelected(getNoticeBean(day));
                }

                @Override
                public boolean isFinished(int year, int month, int day) {
                    List<NoticeCalendarBean> bean = getNoticeBean(day);
                    // A day counts as finished only if it has at least one notice and the first
                    // notice found has isFinished equal to 1. Any later notices on that day are
                    // ignored.
                    return bean.size() > 0 && bean.get(0).isFinished == 1;
                }

                @Override
                public boolean hasNotice(int year, int month, int day) {
                    return getNoticeBean(day).size() > 0;
                }

                @Override
                public boolean isSelected(int year, int month, int day) {
                    return mSelectDay == day && mSelectMonth == mMonth;
                }

                @Override
                public boolean isToday(int year, int month, int day) {
                    return year == cYear && month == cMonth && day == cDay;
                }
            });
        }
    }

    /**
     * Always returns a new list, which is empty when there is no data. Callers can therefore check
     * its size without a null test.
     */
    public List<NoticeCalendarBean> getNoticeBean(int day) {
        List<NoticeCalendarBean> beans = new ArrayList<>();
        if (mCalendarListBean != null && mCalendarListBean.calendars != null) {
            for (NoticeCalendarBean calendarBean : mCalendarListBean.calendars) {
                // 1-based day of month, counted in milliseconds per day from the month start
                int Dday = (int) ((calendarBean.noticeTime - mStarTime) / 86400000L) + 1;
                // Worked example: a notice at mStarTime plus 2.5 days gives 216000000 / 86400000 =
                // 2 after truncation, plus 1, which is day 3.
                if (Dday == day)
                    beans.add(calendarBean);
            }
        }
        return beans;
    }

    public List<NoticeCalendarBean> getSelectedNoticeBean() {
        return getNoticeBean(mSelectDay);
    }

    private void bindData(NoticeCalendarHolder holder) {
        // A cached and a fresh calendar can both arrive before the list first binds this header;
        // the first bind then draws the stored month and data.
        if (holder == null) {
            return;
        }
        // After updateData, the item's height is set to the height the view reports, so the list
        // row matches the month just drawn.
        holder.calendarView.updateData(mYear, mMonth);
        ViewGroup.LayoutParams params = holder.calendarView.getLayoutParams();
        params.height = holder.calendarView.getMeasureHeight();
        holder.calendarView.setLayoutParams(params);
    }

    protected int getDefaultLayout() {
        return R.layout.item_notice_calendar_layout;
    }

    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // Always takes 2 spans, whatever totalSpanCount is.
        return 2;
    }

    public abstract void onDateSelected(List<NoticeCalendarBean> calendarList);

    class NoticeCalendarHolder extends YCEpoxyHolder {
        NoticeCalendarView calendarView;

        protected void bindView(View itemView) {
            super.bindView(itemView);
            calendarView = (NoticeCalendarView) itemView.findViewById(R.id.calendar);
        }

    }
}
