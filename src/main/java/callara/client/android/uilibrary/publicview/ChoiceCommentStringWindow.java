/*
 * Shows a full-screen popup with a one-column picker over a string array given at construction,
 * and reports the chosen index and string to an OnChoiceWeightListener. show fills the picker from
 * the array and preselects a row before opening the popup; Done reads the picker row back as an
 * index into the same array.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.Arrays;

import dravidor.client.android.R;

public class ChoiceCommentStringWindow {
    /**
     * Kept as passed in; show wraps it with Arrays.asList, which is backed by the array rather
     * than copying it.
     */
    private String[] mData;
    private OnChoiceWeightListener mOnChoiceWeightListener;
    private PopupWindow mPopupWindow;
    private CharacterPickerView mCommonPicker;

    public ChoiceCommentStringWindow(Context context, String[] data) {
        View pop = LayoutInflater.from(context).inflate(R.layout.choice_common_string_window, null);
        mPopupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        this.mData = data;

        mCommonPicker = (CharacterPickerView) pop.findViewById(R.id.picker);

        // The root layout and cancel both close the window without calling the listener.
        pop.findViewById(R.id.pop_root_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        pop.findViewById(R.id.cancel).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        pop.findViewById(R.id.done).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                int[] currentItems = mCommonPicker.getCurrentItems();
                int providerIndex = currentItems[0];

                // An index outside the array closes the window without a callback, for example any
                // row when the array is empty.
                if(providerIndex < 0 || providerIndex >= mData.length) {
                    dismiss();
                    return;
                }

                String data = ChoiceCommentStringWindow.this.mData[providerIndex];
                if(mOnChoiceWeightListener != null) {
                    mOnChoiceWeightListener.onChoice(ChoiceCommentStringWindow.this, providerIndex, data);
                }
                dismiss();
            }
        });
    }

    public void setOnChoiceWeightListener(OnChoiceWeightListener onChoiceWeightListener) {
        this.mOnChoiceWeightListener = onChoiceWeightListener;
    }

    /**
     * The picker is refilled on every show; weightIndex goes to the picker unchecked.
     */
    public void show(View rootView, int weightIndex) {
        mCommonPicker.setPicker(Arrays.asList(mData));
        mCommonPicker.setSelectOptions(weightIndex);

        try {
            mPopupWindow.showAsDropDown(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void dismiss() {
        try {
            // Only acts while showing; exceptions are printed and swallowed.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * weightIndex is the array position and weight the string at that position.
     */
    public interface OnChoiceWeightListener {
        void onChoice(ChoiceCommentStringWindow choiceCommentStringWindow, int weightIndex, String weight);
    }
}
