/*
 * Draws one month with a fixed row height: a title row, then the days laid out Sunday-first in
 * seven columns, using as many rows as the month needs. setMonth works out the weekday offset of
 * the 1st and the number of days. onMeasure, onDraw and onTouchEvent all share these two values to
 * map between day numbers and grid cells. A tap that lifts inside a day cell reports that day to
 * the OnDayClickListener.
 */
package callara.client.android.uilibrary.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

import callara.client.android.petstar.R;

/**
 * One month: a title and a seven-column grid of days, the selected day circled.
 */
public class SimpleMonthView extends View {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRowHeight;
    private int mYear;
    private int mMonth;
    private int mSelectedDay = -1;
    private int mFirstWeekday;
    private int mDaysInMonth;
    private OnDayClickListener mOnDayClickListener;

    interface OnDayClickListener {
        void onDayClick(SimpleMonthAdapter.CalendarDay day);
    }

    public SimpleMonthView(Context context, TypedArray typedArray) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // The row height is 40 dp, and the title row uses the same height.
        mRowHeight = (int) (40 * density);
        int textColor = 0xff333333;
        int selectedColor = 0xff6da1d7;
        // Without a typed array, the default colors are kept.
        if (typedArray != null) {
            textColor = typedArray.getColor(R.styleable.DayPickerView_colorNormalDay, textColor);
            selectedColor = typedArray.getColor(R.styleable.DayPickerView_colorSelectedDayBackground, selectedColor);
        }
        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedPaint.setColor(selectedColor);
    }

    void setOnDayClickListener(OnDayClickListener listener) {
        mOnDayClickListener = listener;
    }

    void setMonth(int year, int month, int selectedDay) {
        mYear = year;
        mMonth = month;
        mSelectedDay = selectedDay;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        // The offset of the 1st from Sunday, from 0 to 6. A month starting on a Wednesday gives 3.
        mFirstWeekday = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        mDaysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // requestLayout is needed because the row count, and so the height, can differ from one
        // month to the next.
        requestLayout();
        invalidate();
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    private int rows() {
        // This is the ceiling of the used cells divided by seven. Offset 3 with 31 days gives 40 /
        // 7 = 5 rows, and offset 6 with 31 days gives 43 / 7 = 6 rows.
        return (mFirstWeekday + mDaysInMonth + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the parent. The height is one title row plus the day rows.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mRowHeight * (rows() + 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f;
        // Ascent is negative, so this half-sum is a negative offset. Subtracting it from a y
        // centers the text vertically on that y.
        float textOffset = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mYear + "-" + (mMonth + 1), getWidth() / 2f, mRowHeight / 2f - textOffset, mTextPaint);
        for (int day = 1; day <= mDaysInMonth; day++) {
            int index = mFirstWeekday + day - 1;
            float cx = cell * (index % 7 + 0.5f);
            // Adding 1.5 skips the title row and centers the day in its row. Day 1 with offset 3
            // sits at index 3: column center 3.5 cells, row center 1.5 rows.
            float cy = mRowHeight * (index / 7 + 1.5f);
            if (day == mSelectedDay) {
                // The radius comes from the smaller of cell width and row height, so the circle
                // fits its cell.
                canvas.drawCircle(cx, cy, Math.min(cell, mRowHeight) / 2.5f, mSelectedPaint);
            }
            canvas.drawText(String.valueOf(day), cx, cy - textOffset, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // ACTION_DOWN must be claimed, or the matching ACTION_UP is not delivered to this
            // view.
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // This reverses the onDraw layout, and the minus 1 drops the title row. With offset 3,
            // a tap in the first day row at column 0 gives 0 * 7 + 0 - 3 + 1 = -2, which is a
            // blank cell.
            int row = (int) (event.getY() / mRowHeight) - 1;
            int column = (int) (event.getX() / (getWidth() / 7f));
            int day = row * 7 + column - mFirstWeekday + 1;
            // row >= 0 rejects taps on the title. The day bounds reject blank cells before the 1st
            // and after the last day.
            if (row >= 0 && day >= 1 && day <= mDaysInMonth && mOnDayClickListener != null) {
                mOnDayClickListener.onDayClick(new SimpleMonthAdapter.CalendarDay(mYear, mMonth, day));
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
