/*
 * Shows a full-screen popup with a one-column picker of ten labelled options and reports the
 * chosen option's code and label to a listener. The constructor inflates the layout, builds the
 * PopupWindow and wires three clicks: root and cancel only close, done reads the picker row and
 * reports it. show rebuilds the picker rows from mData on each call, preselects a row from the
 * caller's value and opens the popup below parent. The picker's row index and the mData index are
 * the same, so the array order is what links the displayed label to the reported code.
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

public class ChoiceWeightMonthWindow {
    private OnChoiceBirthMonthListener mOnChoiceBirthMonthListener;

    private PopupWindow mPopupWindow;

    private CharacterPickerView mCommonPicker;

    /**
     * Ten entries: codes 3 through 11 in order at indexes 0 to 8, then 1000 at index 9. The array
     * is public, but show and the done handler both depend on this exact order.
     */
    public final MonthBean[] mData = new MonthBean[] {new MonthBean(PetStringUtil.getString(R.string.pet_text_1020), 3), new MonthBean(PetStringUtil.getString(R.string.pet_text_204), 4),
    new MonthBean(PetStringUtil.getString(R.string.pet_text_921), 5), new MonthBean(PetStringUtil.getString(R.string.pet_text_133), 6), new MonthBean(PetStringUtil.getString(R.string.pet_text_832), 7),
    new MonthBean(PetStringUtil.getString(R.string.pet_text_58), 8), new MonthBean(PetStringUtil.getString(R.string.pet_text_725), 9), new MonthBean(PetStringUtil.getString(R.string.pet_text_59), 10),
    new MonthBean(PetStringUtil.getString(R.string.pet_text_726), 11), new MonthBean(PetStringUtil.getString(R.string.pet_text_1180), 1000)};

    public ChoiceWeightMonthWindow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.choice_birth_month_window, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        
        mCommonPicker = (CharacterPickerView) view.findViewById(R.id.picker);

        view.findViewById(R.id.pop_root_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceWeightMonthWindow.this.dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceWeightMonthWindow.this.dismiss();
            }
        });
        view.findViewById(R.id.done).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Takes the first element of the picker's current selection as the row index.
                int index = mCommonPicker.getCurrentItems()[0];
                // An index outside mData skips the listener and only closes the window.
                if(index >=0 && index < mData.length) {
                    MonthBean monthBean = mData[index];
                    if(mOnChoiceBirthMonthListener != null) {
                        // Reports the code of the selected entry together with its label, e.g. row
                        // 2 reports 5 and the label built from pet_text_921.
                        mOnChoiceBirthMonthListener.onChoice(ChoiceWeightMonthWindow.this, monthBean.month, monthBean.monthName);
                    }
                    ChoiceWeightMonthWindow.this.dismiss();
                    return;
                }
                ChoiceWeightMonthWindow.this.dismiss();
            }
        });
    }

    /**
     * Registers the listener used by the done handler; a later call replaces the earlier one, and
     * null turns reporting off.
     */
    public void setOnChoiceCityListener(OnChoiceBirthMonthListener onChoiceBirthMonthListener) {
        mOnChoiceBirthMonthListener = onChoiceBirthMonthListener;
    }

    public void show(View parent, int month) {
        List<String> dataList = new ArrayList<>(mData.length);
        for(MonthBean monthBean : mData) {
            dataList.add(monthBean.monthName);
        }
        mCommonPicker.setPicker(dataList);

        // Values 3 to 12 map to index month - 3, e.g. 5 selects index 2, the entry whose code is
        // 5; 1000 selects the last row; any other value leaves the selection unchanged.
        if(month >= 3 && month <= 12) {
            mCommonPicker.setSelectOptions(month - 3);
        } else if (month == 1000) {
            mCommonPicker.setSelectOptions(mData.length - 1);
        }

        // The try block prints and swallows any exception from showing, so a failure leaves the
        // window closed without telling the caller.
        try {
            mPopupWindow.showAsDropDown(parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the popup is not showing, and prints rather than rethrows any exception
     * from the platform dismiss.
     */
    public void dismiss() {
        try {
            if(mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs a display label with its numeric code; toString returns the label.
     */
    private static class MonthBean {
        public MonthBean(String monthName, int month) {
            this.monthName = monthName;
            this.month = month;
        }

        @Override
        public String toString() {
            return monthName;
        }

        public String monthName;
        public int month;
    }

    /**
     * Called only from the done handler, and only when the selected row maps to an entry of mData.
     */
    public interface OnChoiceBirthMonthListener {
        void onChoice(ChoiceWeightMonthWindow window, int month, String monthName);
    }
}
