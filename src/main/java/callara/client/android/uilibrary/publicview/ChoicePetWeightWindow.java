/*
 * Shows a full-screen popup holding a one-column picker of three weight options and reports the
 * chosen one to a listener. The constructor inflates the layout, builds the PopupWindow and wires
 * the root, cancel and done clicks. show fills the picker from mData and preselects a row from the
 * caller's weight. The done handler maps the picker's row back to mData and calls the listener
 * before closing. Each option pairs a display string with the code 1, 2 or 3, and row order equals
 * array order, so row index i maps to code i + 1.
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

public class ChoicePetWeightWindow {
    private OnChoiceWeightListener mOnChoiceWeightListener;

    private PopupWindow mPopupWindow;

    private CharacterPickerView mCommonPicker;

    /**
     * Row order here is the picker order: indexes 0, 1 and 2 carry codes 1, 2 and 3, and both show
     * and the done handler rely on that offset of one.
     */
    private final WeightBean[] mData = new WeightBean[]{new WeightBean(PetStringUtil.getString(R.string.pet_text_1236), 1),
    new WeightBean(PetStringUtil.getString(R.string.pet_text_389), 2), new WeightBean(PetStringUtil.getString(R.string.pet_text_270), 3)};

    public ChoicePetWeightWindow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.choice_pet_weight_window, null);
        // Match-parent size makes the popup cover its parent window so pop_root_layout can catch
        // taps around the picker; the last argument makes it focusable.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        
        mCommonPicker = (CharacterPickerView) view.findViewById(R.id.picker);

        // A tap anywhere on the root layout closes the window without reporting a choice, the same
        // as cancel.
        view.findViewById(R.id.pop_root_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoicePetWeightWindow.this.dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoicePetWeightWindow.this.dismiss();
            }
        });
        view.findViewById(R.id.done).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                int index = mCommonPicker.getCurrentItems()[0];
                // The guard keeps a picker row outside mData from being indexed; in that case the
                // window just closes and the listener is not called.
                if(index >=0 && index < mData.length) {
                    WeightBean WeightBean = mData[index];
                    if(mOnChoiceWeightListener != null) {
                        // The listener gets the window itself as well as the numeric code and its
                        // label.
                        mOnChoiceWeightListener.onChoice(ChoicePetWeightWindow.this, WeightBean.weight, WeightBean.weightName);
                    }
                    ChoicePetWeightWindow.this.dismiss();
                    return;
                }
                ChoicePetWeightWindow.this.dismiss();
            }
        });
    }

    public void setOnChoiceWeightListener(OnChoiceWeightListener onChoiceWeightListener) {
        mOnChoiceWeightListener = onChoiceWeightListener;
    }

    public void show(View parent, int weight) {
        List<String> dataList = new ArrayList<>(mData.length);
        for(WeightBean WeightBean : mData) {
            dataList.add(WeightBean.weightName);
        }
        mCommonPicker.setPicker(dataList);

        // Only codes 1 to 3 preselect a row, e.g. weight 2 selects index 1; any other value leaves
        // the picker's current selection as it is.
        if(weight >= 1 && weight < 4) {
            mCommonPicker.setSelectOptions(weight - 1);
        }

        // Opens below parent; unlike dismiss, any exception from showAsDropDown reaches the
        // caller.
        mPopupWindow.showAsDropDown(parent);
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
    private static class WeightBean {
        public WeightBean(String WeightName, int weight) {
            this.weightName = WeightName;
            this.weight = weight;
        }

        @Override
        public String toString() {
            return weightName;
        }

        public String weightName;
        public int weight;
    }

    /**
     * Called only from the done handler, and only when the selected row maps to an entry of mData.
     */
    public interface OnChoiceWeightListener {
        void onChoice(ChoicePetWeightWindow window, int weight, String weightName);
    }
}
