/*
 * Shows a full-screen popup with a single-column picker whose rows are eleven single months
 * followed by a run of whole years, and reports the chosen length as a month count. show() builds
 * the row labels, preselects the row for the given month count and dims the background after a
 * short delay. The done button turns the picked row index back into months and passes it to the
 * listener set through setChoiceWeightListener. Cancel, done and taps on the root layout all go
 * through dismiss(), which clears the dim first and closes the popup 100 ms later.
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

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.R;

public class ChoiceFeedMonthWindow {
    private static final int MIN_WEIGHT = 1;
    private static final int MAX_WEIGHT = 15;
    private View mContentView;
    private CharacterPickerView mCommonPicker;
    private PopupWindow mPopupWindow;
    private OnChoiceMothListener mOnChoiceFeedYearListener;

    public ChoiceFeedMonthWindow(Context context) {
        mContentView = LayoutInflater.from(context).inflate(R.layout.choice_feed_month_window, null);
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.popwindow);
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        mCommonPicker = (CharacterPickerView) mContentView.findViewById(R.id.picker);
        // Clears the tint on every dismissal, including ones that do not pass through dismiss().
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
                // dismiss() only schedules the close, so the picker still holds the selection when
                // it is read on the next line.
                dismiss();
                int[] option = mCommonPicker.getCurrentItems();
                int month =  option[0];
                if (null!=mOnChoiceFeedYearListener){
                    // the first items are single months, the rest are whole years
                    if (month<12){
                        // Indices 0..10 map to 1..11 months and index 11, the first year row,
                        // gives 12; for example index 4 reports 5.
                        mOnChoiceFeedYearListener.onChoiceMonth(month+1);
                    }else{
                        // Year rows report whole years in months: index 12, the row formatted with
                        // 2, reports (12-10)*12 = 24, and index 20 reports 120.
                        mOnChoiceFeedYearListener.onChoiceMonth((month-10)*12);
                    }
                }
            }
        });
    }

    public void dismiss() {
        try {
            // Does nothing when the popup is not showing.
            if (null != mPopupWindow && mPopupWindow.isShowing()) {
                mContentView.setBackgroundColor(Color.TRANSPARENT);
                // The tint is removed at once while the window itself closes 100 ms later.
                mContentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPopupWindow.dismiss();
                    }
                }, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void show(View view,int month){
        // Passes 99 as the year limit, giving 99 year rows after the 11 month rows, 110 rows in
        // all.
        show(view,month,99);
    }
    public void show(View view,int month,int lastYear) {
        // The row count is 11 month rows plus handleLastYear(lastYear) year rows; lastYear 5 gives
        // 16 rows, the last one formatted with 5.
        int listSize = handleLastYear(lastYear)+11;
        List<String> data = new ArrayList<>(listSize);
        for (int i=0;i<listSize;i++){
            // Rows 0..10 format i+1 into the month string (1..11), while later rows format i-10
            // into the year string, so row 11 carries 1 and row 12 carries 2.
            if(i<11){
                String weight = String.format(PetStringUtil.getString(R.string.pet_text_1127),(i+1));
                data.add(weight);
            }else{
                String weight = String.format(PetStringUtil.getString(R.string.pet_text_1189),(i-10));
                data.add(weight);
            }
        }
        mCommonPicker.setPicker(data);
        // A count up to 12 selects row month-1, so 12 lands on row 11, the first year row.
        if (month<=12){
            mCommonPicker.setSelectOptions(month-1);
        }else{
            // Larger counts round down to whole years, so 30 gives 10+2 = row 12. Math.min keeps
            // the row inside the list, so 600 with 16 rows selects row 15.
            int index = Math.min(10+(month/12),listSize-1);
            mCommonPicker.setSelectOptions(index);
        }
        // The tint starts clear and is set to translucent black 100 ms after the popup is shown.
        mContentView.setBackgroundColor(Color.TRANSPARENT);
        try {
            mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContentView.setBackgroundColor(0x33000000);
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private int handleLastYear(int lastYear){
        // Zero or negative limits fall back to the full 99 years, and larger ones are capped at
        // 99.
        if (lastYear<=0){
            return 99;
        }

        return Math.min(99,lastYear);
    }
    public void setChoiceWeightListener(OnChoiceMothListener onChoiceWeightListener) {
        mOnChoiceFeedYearListener = onChoiceWeightListener;
    }

    /**
     * Receives the picked length in months: 1..11 for month rows, or a multiple of 12 for year
     * rows.
     */
    public interface OnChoiceMothListener {
        void onChoiceMonth(int month);
    }
}
