/*
 * Shows a full-screen year, month and day picker and reports the chosen date to an
 * OnChoiceDayListener. show rebuilds the rows for every year in the scroll range, sizing each
 * month by Calendar, opens the popup, and after a short delay dims the background and preselects a
 * date. Done turns row indices back into a year, a 1-based month and a 1-based day, then rejects
 * future dates when a future tip is set, and dates past optional maximum or minimum bounds, with a
 * toast; otherwise it calls the listener and dismisses. The row lists are static, so all instances
 * share them.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.library.BaseApplication;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import dravidor.client.android.R;

public class ChoiceDayWindow {
    /**
     * Shared by every instance; each show clears and refills them and passes these same lists, not
     * copies, to the picker.
     */
    private static List<String> sYearItems = new ArrayList<>();
    private static List<List<String>> sMonthItems = new ArrayList<>();
    private static List<List<List<String>>> sDayItems = new ArrayList<>();

    /**
     * Default scroll range used by the two shorter constructors.
     */
    public static final int MIN_YEAR = 1900;
    public static final int MAX_YEAR = 2100;
    private static final int MIN_MONTH = 1;
    private static final int MAX_MONTH = 12;
    private static final int MIN_DAY = 1;
    private static final int MAX_DAY = 31;

    private String mChoiceFutureTimeTipString;

    private String mChoiceMaxDateTipString;
    /**
     * The maximum bound is checked only when all three fields are positive, so the zeros mean no
     * bound.
     */
    private int mMaxYear = 0;
    private int mMaxMonth = 0;
    private int mMaxDay = 0;

    private String mChoiceMinDateTipString;
    private int mMinYear = 0;
    private int mMinMonth = 0;
    private int mMinDay = 0;

    /**
     * Preselection used when show is given a date outside the accepted ranges.
     */
    private int mCurrentYear = 1990;
    private int mCurrentMonth = 1;
    private int mCurrentDay = 1;

    private OnChoiceDayListener mOnChoiceDayListener;
    private PopupWindow mPopupWindow;
    private CharacterPickerView mCommonPicker;
    private View mContentView;

    /**
     * Year row i stands for mMinScrollYear + i.
     */
    private int mMinScrollYear;
    private int mMaxScrollYear;

    public ChoiceDayWindow(Context context, String choiceFutureTimeTipString) {
        this(context, choiceFutureTimeTipString, MAX_YEAR, MIN_YEAR);
    }

    public ChoiceDayWindow(Context context) {
        this(context, null, MAX_YEAR, MIN_YEAR);
    }

    /**
     * The maximum scroll year comes before the minimum in the argument order; a null tip turns off
     * the future-date check.
     */
    public ChoiceDayWindow(Context context, String choiceFutureTimeTipString, int maxScrollYear, int minScrollYear) {
        this.mMaxScrollYear = maxScrollYear;
        this.mMinScrollYear = minScrollYear;
        this.mChoiceFutureTimeTipString = choiceFutureTimeTipString;

        mContentView = LayoutInflater.from(context).inflate(R.layout.choice_day_window, null);
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        mCommonPicker = (CharacterPickerView) mContentView.findViewById(R.id.picker);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the dim colour so the next show starts transparent.
                mContentView.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        mContentView.findViewById(R.id.pop_root_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        mContentView.findViewById(R.id.cancel).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });

        mContentView.findViewById(R.id.done).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                int[] indexArray = mCommonPicker.getCurrentItems();
                // Month and day rows are offset by one; year row 90 with mMinScrollYear 1900 gives
                // year 1990.
                final int year = indexArray[0] + mMinScrollYear;
                final int month = indexArray[1] + 1;
                final int day = indexArray[2] + 1;

                long now = System.currentTimeMillis();
                int currentYear = TimeUtils.getYear(now);
                int currentMonth = TimeUtils.getMonth(now);
                int currentDay = TimeUtils.getDay(now);

                if(mChoiceFutureTimeTipString != null) {
                    // Compares year, then month within the same year, then day within the same
                    // month, so a later year is rejected whatever its month or day.
                    if (year > currentYear
                            || (year == currentYear && month > currentMonth)
                            || (year == currentYear && currentMonth == month && day > currentDay)) {
                        // Returning keeps the popup open so the user can pick again.
                        ToastUtils.show(BaseApplication.app, mChoiceFutureTimeTipString);
                        return;
                    }
                }

                if(mMaxYear > 0 && mMaxMonth > 0 && mMaxDay > 0) {
                    if (year > mMaxYear
                            || (year == mMaxYear && month > mMaxMonth)
                            || (year == mMaxYear && mMaxMonth == month && day > mMaxDay)) {
                        ToastUtils.show(BaseApplication.app, mChoiceMaxDateTipString);
                        return;
                    }
                }

                // Same field-by-field comparison as the maximum check, reversed.
                if(mMinYear > 0 && mMinMonth > 0 && mMinDay > 0) {
                    if (year < mMinYear
                            || (year == mMinYear && month < mMinMonth)
                            || (year == mMinYear && mMinMonth == month && day < mMinDay)) {
                        ToastUtils.show(BaseApplication.app, mChoiceMinDateTipString);
                        return;
                    }
                }

                if(mOnChoiceDayListener != null) {
                    mOnChoiceDayListener.onChoice(ChoiceDayWindow.this, year, month, day);
                }
                dismiss();
            }
        });
    }

    public void setMaxDate(int year, int month, int day, String choiceMaxDateTipString) {
        this.mMaxYear = year;
        this.mMaxMonth = month;
        this.mMaxDay = day;
        this.mChoiceMaxDateTipString = choiceMaxDateTipString;
    }

    public void setMinDate(int year, int month, int day, String choiceMinDateTipString) {
        this.mMinYear = year;
        this.mMinMonth = month;
        this.mMinDay = day;
        this.mChoiceMinDateTipString = choiceMinDateTipString;
    }

    /**
     * A non-positive minDate leaves the existing minimum fields as they are, but the tip is still
     * replaced.
     */
    public void setMinDate(long minDate, String choiceMinDateTipString) {
        if(minDate > 0) {
            this.mMinYear = TimeUtils.getYear(minDate);
            this.mMinMonth = TimeUtils.getMonth(minDate);
            this.mMinDay = TimeUtils.getDay(minDate);
        }
        this.mChoiceMinDateTipString = choiceMinDateTipString;
    }

    public void setOnChoiceDayListener(OnChoiceDayListener onChoiceDayListener) {
        this.mOnChoiceDayListener = onChoiceDayListener;
    }

    /**
     * The preselected date is stored only when it fits the ranges; otherwise the previous values
     * stay.
     */
    public void show(View rootView, final int currentYear, final int currentMonth, int currentDay) {
        sYearItems.clear();
        sMonthItems.clear();
        sDayItems.clear();
        for (int i = mMinScrollYear; i <= mMaxScrollYear; i++) {
            sYearItems.add(String.valueOf(i));
            List<String> yearMonthItems = new ArrayList<>();
            List<List<String>> yearMonthDayItems = new ArrayList<>();
            for (int j = MIN_MONTH; j <= MAX_MONTH; j++) {
                yearMonthItems.add(String.valueOf(j));
                List<String> monthDayItems = new ArrayList<>();
                // getActualMaximum gives this month's real length, so February gets 28 or 29 day
                // rows depending on the year.
                Calendar instance = Calendar.getInstance();
                instance.set(i, j - 1, 1);
                int maxDaysOfMonth = instance.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int n = MIN_DAY; n <= maxDaysOfMonth; n++) {
                    monthDayItems.add(String.valueOf(n));
                }
                yearMonthDayItems.add(monthDayItems);
            }
            sMonthItems.add(yearMonthItems);
            sDayItems.add(yearMonthDayItems);
        }

        mCommonPicker.setPicker(sYearItems, sMonthItems, sDayItems);
        // The day is checked only against 1 to 31 here; a day too large for its month is handled
        // when the selection is applied.
        if(currentYear >= mMinScrollYear && currentYear <= mMaxScrollYear
                && currentMonth >= MIN_MONTH && currentMonth <= MAX_MONTH
                && currentDay >= MIN_DAY && currentDay <= MAX_DAY) {
            this.mCurrentYear = currentYear;
            this.mCurrentMonth = currentMonth;
            this.mCurrentDay = currentDay;
        }

        // Starts transparent; the dim is applied after the delay below.
        mContentView.setBackgroundColor(Color.TRANSPARENT);

        try {
            mPopupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);


            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContentView.setBackgroundColor(0x33000000);

                    Calendar instance = Calendar.getInstance();
                    // The month length comes from the year and month passed to show; a stored day
                    // past that length selects day row 0, so day 31 in a 30-day month shows day 1.
                    instance.set(currentYear, currentMonth - 1, 1);
                    int maxDaysOfMonth = instance.getActualMaximum(Calendar.DAY_OF_MONTH);
                    mCommonPicker.setSelectOptions(mCurrentYear - mMinScrollYear, mCurrentMonth - 1, (mCurrentDay > maxDaysOfMonth) ? 0 : mCurrentDay - 1);
                }
            }, 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dim is cleared before the popup closes, and again by the dismiss listener.
     */
    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mContentView.setBackgroundColor(Color.TRANSPARENT);
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * year is the actual year; month and day are 1-based.
     */
    public interface OnChoiceDayListener {
        void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, int day);
    }
}
