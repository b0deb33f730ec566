/*
 * Maps each adapter position to a year and a zero-based month counted from FIRST_YEAR, and binds a
 * SimpleMonthView for it. Only the month that holds mSelectedDay gets that day's number; every
 * other month gets -1. A tap in any month view goes through the listener made in
 * onCreateViewHolder, which stores the day, rebinds every row and then tells the DateListener if
 * one is set. The typed array is handed to each month view for its colors.
 */
package callara.client.android.uilibrary.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Calendar;

/**
 * One row per month, from January 2016 to December of next year. The selected day is marked, and
 * a tap on a day selects it and tells the date listener.
 */
public class SimpleMonthAdapter extends RecyclerView.Adapter<SimpleMonthAdapter.MonthHolder> {

    static final int FIRST_YEAR = 2016;

    private final Context mContext;
    private final DatePickerController mController;
    private final TypedArray mTypedArray;
    private CalendarDay mSelectedDay;
    private DateListener mDateListener;

    public interface DateListener {
        void onDayOfMonthSelected(CalendarDay day);
    }

    public SimpleMonthAdapter(Context context, DatePickerController controller, TypedArray typedArray) {
        mContext = context;
        mController = controller;
        mTypedArray = typedArray;
    }

    public void setSelectedDay(CalendarDay day) {
        mSelectedDay = day;
        // notifyDataSetChanged rebinds every row, so the month that held the old selection loses
        // its mark too.
        notifyDataSetChanged();
    }

    public void setDateListener(DateListener dateListener) {
        mDateListener = dateListener;
    }

    @Override
    public int getItemCount() {
        // Twelve rows per year from FIRST_YEAR through next year, read from the clock on each
        // call. If the current year is FIRST_YEAR + 3, this gives (3 + 2) * 12 = 60 rows.
        return (Calendar.getInstance().get(Calendar.YEAR) + 2 - FIRST_YEAR) * 12;
    }

    @Override
    public MonthHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets its own view, and the month is set later in onBindViewHolder. So the
        // click listener gets its day from the view, not from a position.
        SimpleMonthView view = new SimpleMonthView(mContext, mTypedArray);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnDayClickListener(new SimpleMonthView.OnDayClickListener() {
            @Override
            public void onDayClick(CalendarDay day) {
                // The selection is stored first, so the listener sees the adapter already showing
                // the new day.
                setSelectedDay(day);
                if (mDateListener != null) {
                    mDateListener.onDayOfMonthSelected(day);
                }
            }
        });
        return new MonthHolder(view);
    }

    @Override
    public void onBindViewHolder(MonthHolder holder, int position) {
        // For example, position 14 gives year FIRST_YEAR + 1 and month 2, which is March because
        // months are zero-based.
        int year = FIRST_YEAR + position / 12;
        int month = position % 12;
        // -1 marks no day. It is passed when nothing is selected or the selection lies in another
        // month.
        int selected = mSelectedDay != null && mSelectedDay.year == year && mSelectedDay.month == month
                ? mSelectedDay.day : -1;
        holder.monthView.setMonth(year, month, selected);
    }

    static class MonthHolder extends RecyclerView.ViewHolder {
        final SimpleMonthView monthView;

        MonthHolder(SimpleMonthView view) {
            super(view);
            monthView = view;
        }
    }

    /**
     * A calendar day; month is zero-based as in Calendar.
     */
    public static class CalendarDay {
        public int year;
        public int month;
        public int day;

        /**
         * The fields are read in the default time zone used by Calendar.getInstance().
         */
        public CalendarDay(long timeInMillis) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMillis);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public long getTimeInMillis() {
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes the time fields, so the result is midnight at the start of that day
            // in the default time zone.
            calendar.clear();
            calendar.set(year, month, day);
            return calendar.getTimeInMillis();
        }
    }
}
