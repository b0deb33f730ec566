/*
 * Lays out and draws a one-month grid. It shows a row of seven weekday labels, a one-pixel divider
 * under them, then the days of mYear/mMonth placed row by row from the column of the month's first
 * weekday. onDraw passes the whole canvas to drawCalendar, which computes each cell rectangle and
 * hands it to the abstract draw hooks that subclasses fill in. findDayUnderPosition inverts the
 * same layout for touches and getMeasureHeight sizes it, so all three must agree on the label
 * height, vertical gap and day height getters.
 */
package callara.client.android.petstar.ui.pet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;

import java.util.Date;

public abstract class CalendarView extends View {
    public static final String[] WEEK_LABELS = {"日", "一", "二", "三", "四", "五", "六"};
    protected int mYear = 2017;
    /**
     * Month is 1-based (1 = January); getMonthLength indexes the resource array with month - 1.
     */
    protected int mMonth = 1;
    private Rect mCalendarRect = new Rect();
    private Rect mRect = new Rect();

    public CalendarView(Context context) {
        super(context);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCurrentDate(int year,int month){
        mYear = year;
        mMonth = month;
    }

    private int getMonthLength(int year, int month) {
        int[] monthLength = getResources().getIntArray(R.array.month_of_year);
        if (month == 2) {
            // Gregorian rule: 2016 and 2000 are leap years, 1900 is not, and February gains one
            // day in a leap year.
            boolean isLeapYear = ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0);
            int leap = isLeapYear ? 1 : 0;
            monthLength[month - 1] += leap;
            return monthLength[month - 1];
        } else {
            return monthLength[month - 1];
        }
    }

    protected int getVerticalSpace(){
        return ScreenUtils.dp2px(getContext(),8);
    }

    protected int getWeekLabelHeight(){
        return ScreenUtils.dp2px(getContext(),40);
    }

    protected int getDayOfMonthHeight(){
        return ScreenUtils.dp2px(getContext(),40);
    }

    private int getFirstWeekDayInMonth() {
        long mills = TimeUtils.getMillsFromDate(mYear, mMonth, 1);
        Date date = new Date(mills);
        // The value minus one is used as the zero-based column of day 1, in the same order as
        // WEEK_LABELS.
        return DateUtils.getDayOfWeek(date)-1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCalendar(canvas, 0, 0, canvas.getWidth(), canvas.getHeight());
    }

    private void drawCalendar(Canvas canvas, int left, int top, int right, int bottom) {
        // Integer division can leave up to six pixels unused at the right; e.g. a 1080-pixel width
        // gives 154-pixel columns covering 1078.
        int weekWidth = (right - left) / 7;
        int start = top;
        int end = getWeekLabelHeight() + start;
        for (int i = 0; i < 7; i++) {
            String text = WEEK_LABELS[i];
            mRect.set(weekWidth * i + left, top, weekWidth * (i + 1) + left, end);
            drawWeekLabel(canvas, text, mRect);
        }

        // The divider is the last pixel row of the label band, so it overlaps the labels rather
        // than adding height.
        mRect.set(left, end-1, right, end);
        drawWeekLine(canvas, mRect);

        int firstWeekDay = getFirstWeekDayInMonth();
        int monthLength = getMonthLength(mYear, mMonth);
        int dateHeight = getDayOfMonthHeight();
        start = end + getVerticalSpace();
        for (int i = 0; i < monthLength; i++) {
            // Day cells continue after the leading blanks; with firstWeekDay 3, day 5 (i = 4) gets
            // index 7, so row 1, column 0.
            int index = i + firstWeekDay;
            int row = index / 7;
            int colum = index % 7;
            int dayTop = row * dateHeight + start;
            end = dayTop + dateHeight;
            mRect.set(colum * weekWidth + left, dayTop, (colum + 1) * weekWidth + left, end);
            drawDayOfMonth(canvas, i + 1, mRect);
        }
    }

    protected abstract void drawWeekLabel(Canvas canvas, String label, Rect rect);

    protected abstract void drawWeekLine(Canvas canvas, Rect rect);

    protected abstract void drawDayOfMonth(Canvas canvas, int dateOfMonth, Rect rect);

    protected int findDayUnderPosition(float x, float y) {
        int weekWidth = getWidth() / 7;
        int index = getFirstWeekDayInMonth();

        float start = getWeekLabelHeight() + getVerticalSpace();
        float end = 0;

        if (y <= start || x <= 0 || y >= getHeight()) {
            return -1;
        }
        // x is measured from 0 and y from the label band plus the gap, the same origin onDraw
        // uses.
        int row = (int)((y - start) / getDayOfMonthHeight());
        int colum = (int)((x - end) / weekWidth);
        // Inverse of the drawing index: with firstWeekDay 3, a tap in row 0, column 3 gives 0 + 3
        // - 3 + 1 = 1. Blank cells before or after the month yield values below 1 or above the
        // month length, not -1.
        return row * 7 + colum - index+1;
    }

    public int getMeasureHeight() {
        int firstWeekDayIndex = getFirstWeekDayInMonth();
        int monthLength = getMonthLength(mYear, mMonth);
        // Rows are the ceiling of (leading blanks + days) / 7; e.g. 6 blanks and 31 days give 37,
        // which is 5 full rows plus 1 for the remainder, 6 in all.
        int row = (firstWeekDayIndex % 7 + monthLength) / 7;
        int rowMod = (firstWeekDayIndex % 7 + monthLength) % 7;
        if (rowMod != 0) {
            row += 1;
        }
        // Adds one and a half vertical gaps: one sits above the first day row as in drawCalendar,
        // and the extra half is left below the last row.
        return getWeekLabelHeight() + getDayOfMonthHeight() * row + getVerticalSpace()*3 / 2;
    }
}
