/*
 * Shows a popup below an anchor view with a single-column picker of ages, each row pairing a
 * resource string with a length in months, and reports the picked row. mData fixes the rows: 1 to
 * 11 months, then 12 to 192 in steps of 12, which makes 27 rows in all. show() copies the row
 * names into the picker and maps the given month count to a row. The done button reads the
 * selected row back out of mData and passes its month value and name to the listener before
 * closing.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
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

public class ChoicePetAgeWindow {
    private PopupWindow mPopupWindow;
    private CharacterPickerView mCommonPicker;
    private OnChoiceBirthMonthListener mOnChoiceBirthMonthListener;

    /**
     * Row order matters: show() assumes rows 0..10 hold 1..11 months, row 11 holds 12, and each
     * later row adds 12.
     */
    public final MonthBean[] mData = {
            new MonthBean(PetStringUtil.getString(R.string.pet_text_1109), 1),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_296), 2),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_1020), 3),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_204), 4),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_921), 5),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_133), 6),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_832), 7),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_58), 8),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_725), 9),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_59), 10),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_726), 11),
            new MonthBean(PetStringUtil.getString(R.string.one_year), 12),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_436), 24),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_459), 36),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_488), 48),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_513), 60),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_534), 72),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_546), 84),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_571), 96),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_590), 108),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_373), 120),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_393), 132),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_424), 144),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_443), 156),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_472), 168),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_497), 180),
            new MonthBean(PetStringUtil.getString(R.string.pet_text_528), 192),
    };

    public ChoicePetAgeWindow(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.choice_birth_month_window, null);
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        mCommonPicker = (CharacterPickerView) contentView.findViewById(R.id.picker);

        contentView.findViewById(R.id.pop_root_layout).setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });

        contentView.findViewById(R.id.cancel).setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });

        contentView.findViewById(R.id.done).setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // An index outside mData closes the window without calling the listener.
                int index = mCommonPicker.getCurrentItems()[0];
                if (index < 0 || index >= mData.length) {
                    dismiss();
                    return;
                }
                MonthBean monthBean = mData[index];
                if (null != mOnChoiceBirthMonthListener) {
                    // The listener gets the stored month value, not the row index, so row 13
                    // reports 36.
                    mOnChoiceBirthMonthListener.onChoice(ChoicePetAgeWindow.this, monthBean.month, monthBean.monthName);
                }
                dismiss();
            }
        });
    }

    public void setOnChoiceCityListener(OnChoiceBirthMonthListener onChoiceBirthMonthListener) {
        mOnChoiceBirthMonthListener = onChoiceBirthMonthListener;
    }

    public void show(View view, final int month) {
        // 0 is treated as 1 month, so it selects the first row.
        int newMonth = month == 0 ? 1 : month;
        List<String> items = new ArrayList<>(mData.length);
        for (MonthBean monthBean : mData) {
            items.add(monthBean.monthName);
        }
        mCommonPicker.setPicker(items);
        // Counts 1..12 map to row month-1, so 12 selects row 11.
        if (newMonth >= 1 && newMonth <= 12) {
            mCommonPicker.setSelectOptions(newMonth - 1);
        } else {
            // Larger counts round down to whole years: 24 gives 2-1+11 = row 12, 30 also gives row
            // 12, and 192 gives row 26, the last row.
            int index = (newMonth / 12) - 1 + 11;
            mCommonPicker.setSelectOptions(index);
        }
        try {
            // Anchors the popup below the given view instead of placing it at the window origin.
            mPopupWindow.showAsDropDown(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dismiss() {
        try {
            if (null != mPopupWindow && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnChoiceBirthMonthListener {
        void onChoice(ChoicePetAgeWindow window, int month, String name);
    }

    /**
     * Pairs a display name with a length in months; toString returns the name.
     */
    private static class MonthBean {
        public String monthName;
        public int month;

        public MonthBean(String name, int month) {
            monthName = name;
            this.month = month;
        }

        @Override
        public String toString() {
            return monthName;
        }
    }

}
