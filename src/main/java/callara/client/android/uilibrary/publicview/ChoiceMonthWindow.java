/*
 * Shows a full-screen popup with a two-column year/month picker, checks the picked pair against
 * optional limits and reports it to the listener. The year column spans
 * mMinScrollYear..mMaxScrollYear, and each year carries months 1..12, optionally preceded by an
 * extra first row that maps to month 0. These row lists are cached in static fields shared by
 * every instance. show() fills the picker and, after a 100 ms delay, dims the background and
 * applies the preselection. The done button refuses future dates, or dates at or beyond the limits
 * from setMaxDate and setMinDate, with a toast and leaves the window open; otherwise it calls the
 * listener and then dismiss().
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

public class ChoiceMonthWindow {
    public static final int MAX_YEAR = 2100;
    public static final int MIN_YEAR = 1900;
    private static final int MIN_MONTH = 1;
    private static final int MAX_MONTH = 12;
    /**
     * These lists are static, so show() builds them once and instances reuse them while the scroll
     * range and total-row setting match. An instance with different settings rebuilds them.
     */
    private static List<String> sYearItems = new ArrayList<>();
    private static List<List<String>> sMonthItems = new ArrayList<>();
    /**
     * Record the range and extra-row setting the cached lists were built for, so show() can tell
     * when they are stale.
     */
    private static int sBuiltMinYear;
    private static int sBuiltMaxYear;
    private static boolean sBuiltNeedTotal;
    private View mContentView;
    private CharacterPickerView mCommonPicker;
    private PopupWindow mPopupWindow;
    private OnChoiceMonthListener mOnChoiceMonthListener;

    /**
     * Zero means no upper limit; the done handler checks it only when both mMaxYear and mMaxMonth
     * are positive.
     */
    private int mMaxYear = 0;
    private int mMaxMonth = 0;
    private String mChoiceMaxDateTipString;

    /**
     * The same rule applies to the lower limit.
     */
    private int mMinYear = 0;
    private int mMinMonth = 0;
    private String mChoiceMinDateTipString;

    /**
     * The last valid preselection. show() overwrites it only for in-range input, so an
     * out-of-range call reuses the previous values, or 1990/1 the first time.
     */
    private int mCurrentYear = 1990;
    private int mCurrentMonth = 1;

    private int mMaxScrollYear;
    private int mMinScrollYear;
    /**
     * When true, each month column starts with an extra row mapped to month 0, which moves the
     * real months to rows 1..12.
     */
    private boolean mIsNeedYearTotal = false;

    /**
     * Null disables the future-date check.
     */
    private String mChoiceFutureTimeTipString;

    private Context mContext;

    public ChoiceMonthWindow(Context context) {
        // Uses the default range 1900..2100, with no extra row and no future check.
        this(context,null, MAX_YEAR,MIN_YEAR,false);
    }
    public ChoiceMonthWindow(Context context,String futureTip) {

        this(context,futureTip, MAX_YEAR,MIN_YEAR,false);
    }
    public ChoiceMonthWindow(Context context, String futureTip, int maxYear, int minYear, boolean needTotalMonth) {
        mContext=context;
        mIsNeedYearTotal=needTotalMonth;
        mMaxScrollYear = maxYear;
        mMinScrollYear = minYear;
        mChoiceFutureTimeTipString = futureTip;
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
                int[] option = mCommonPicker.getCurrentItems();
                // Rows map directly to values: year row 0 is mMinScrollYear, so row 30 with the
                // 1900 default gives 1930.
                int year = option[0] + mMinScrollYear;
                int month = option[1] + (mIsNeedYearTotal?0:1);// 如果需要全部则可以选择0或者全部，否则从1开始
                long currentTime = System.currentTimeMillis();
                int nowYear = TimeUtils.getYear(currentTime);
                int nowMonth = TimeUtils.getMonth(currentTime);
                if (mChoiceFutureTimeTipString != null) {//检查是不是超过当前时间
                    // Only later years, or later months of the current year, are refused.
                    if (year > nowYear || (year == nowYear && month > nowMonth)) {
                        ToastUtils.show(BaseApplication.app, mChoiceFutureTimeTipString);
                        return;
                    }
                }
                if (mMaxYear > 0 && mMaxMonth > 0) {//检查是不是超过限制时间
                    // The last clause also refuses the limit month itself, so the limit is
                    // exclusive: with 2024 and 6, 2024/6 is refused and 2024/5 is accepted.
                    if (year > mMaxYear || (year == mMaxYear && month > mMaxMonth) || (year == mMaxYear && mMaxMonth == month)) {
                        ToastUtils.show(BaseApplication.app, mChoiceMaxDateTipString);
                        return;
                    }
                }
                if (mMinYear > 0 && mMinMonth > 0) {
                    // Mirrors the upper check, so the limit month itself is refused too: with a
                    // minimum of 2020/3, 2020/4 is accepted but 2020/3 is not.
                    if (year < mMinYear || (year == mMinYear && month < mMinMonth) || (year == mMinYear && mMinMonth == month)) {
                        ToastUtils.show(BaseApplication.app, mChoiceMinDateTipString);
                        return;
                    }
                }
                if (null != mOnChoiceMonthListener) {
                    // The listener runs before dismiss() and only after every check has passed; a
                    // refused choice returns early and keeps the window open.
                    mOnChoiceMonthListener.onChoice(ChoiceMonthWindow.this, year, month);
                }
                dismiss();
            }
        });
    }

    /**
     * 设置最大年和最大月
     * @param maxYear
     * @param maxMonth
     * @param morethanTips
     */
    public void setMaxDate(int maxYear,int maxMonth,String morethanTips){
        mMaxYear=maxYear;
        mMaxMonth=maxMonth;
        mChoiceMaxDateTipString=morethanTips;
    }

    /**
     * 设置最小年和最小月
     * @param minYear
     * @param minMonth
     * @param lessthanTips
     */
    public void setMinDate(int minYear,int minMonth,String lessthanTips){
        mMinYear=minYear;
        mMinMonth=minMonth;
        mChoiceMinDateTipString=lessthanTips;
    }

    public void setOnChoiceMonthListener(OnChoiceMonthListener listener) {
        mOnChoiceMonthListener = listener;
    }

    public void show(View view, final int year, final int month) {

        // Rebuilds when the cache is empty or was built for another range or extra-row setting.
        if (sYearItems.isEmpty()||sMonthItems.isEmpty()||sBuiltMinYear!=mMinScrollYear||sBuiltMaxYear!=mMaxScrollYear||sBuiltNeedTotal!=mIsNeedYearTotal) {
            sYearItems = new ArrayList<>();
            sMonthItems = new ArrayList<>();
            sBuiltMinYear = mMinScrollYear;
            sBuiltMaxYear = mMaxScrollYear;
            sBuiltNeedTotal = mIsNeedYearTotal;
            // Builds one month list per year, so the default 1900..2100 range gives 201 lists of
            // 12 or 13 entries.
            for (int i = mMinScrollYear; i <= mMaxScrollYear; i++) {
                sYearItems.add(String.valueOf(i));
                List<String> monthList=new ArrayList<>();
                if (mIsNeedYearTotal){
                    monthList.add(mContext.getString(R.string.pet_text_2028));
                }
                for (int j = MIN_MONTH; j <=MAX_MONTH ; j++) {
                    monthList.add(String.valueOf(j));
                }
                sMonthItems.add(monthList);
            }
        }
        mCommonPicker.setPicker(sYearItems, sMonthItems);
        // The lowest accepted month is 0 with the extra row and 1 without it.
        if (year >= mMinScrollYear && year <= mMaxScrollYear && month >= (MIN_MONTH - (mIsNeedYearTotal?1:0)) && month <= MAX_MONTH) {
            mCurrentYear = year;
            mCurrentMonth = month;
        }
        mContentView.setBackgroundColor(Color.TRANSPARENT);
        try {
            mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContentView.setBackgroundColor(0x33000000);
                    Calendar c = Calendar.getInstance();
                    c.set(year, month - 1, 1);
                    // The selection is applied after the delay. The month row is the month itself
                    // with the extra row (3 gives row 3) and month-1 without it (3 gives row 2).
                    mCommonPicker.setSelectOptions(mCurrentYear - mMinScrollYear, mCurrentMonth - (MIN_MONTH - (mIsNeedYearTotal?1:0)));
                }
            }, 100);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dismiss() {
        try {
            // Clears the tint and closes at once, with no delay.
            if (null != mPopupWindow && mPopupWindow.isShowing()) {
                mContentView.setBackgroundColor(Color.TRANSPARENT);
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * year is the real year, and month is 1..12, or 0 for the extra row.
     */
    public interface OnChoiceMonthListener {
        void onChoice(ChoiceMonthWindow window, int year, int month);
    }
}
