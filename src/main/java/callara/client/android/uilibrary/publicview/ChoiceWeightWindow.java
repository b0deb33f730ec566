/*
 * Full-screen popup with a picker of whole numbers from 1 to 100 that reports the chosen number as
 * a weight. The picker rows are generated in show from MIN_WEIGHT to MAX_WEIGHT, so row index i
 * stands for the value i + 1, and the done handler converts back by adding one. The content view's
 * background stays transparent while the popup opens and is dimmed a short moment after it
 * appears. Each close path shown here resets it to transparent.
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

import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.R;

public class ChoiceWeightWindow {

    /**
     * Inclusive bounds of the generated rows; the + 1 in the done handler and the - 1 in show
     * assume MIN_WEIGHT is 1.
     */
    private static final int MAX_WEIGHT = 100;
    private static final int MIN_WEIGHT = 1;
    private PopupWindow mPopupWindow;
    private OnChoiceWeightListener mOnChoiceDayListener;
    private CharacterPickerView mCommonPicker;

    /**
     * Kept as a field so that show, dismiss and the dismiss listener can all change its
     * background.
     */
    private View mContentView;

    public ChoiceWeightWindow(Context context) {
        mContentView = LayoutInflater.from(context).inflate(R.layout.choice_weight_window, null);
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        
        mCommonPicker = (CharacterPickerView) mContentView.findViewById(R.id.picker);

        // Also clears the dim when the popup closes by a route other than dismiss(), such as the
        // back key on this focusable popup, so the next show starts transparent.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mContentView.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        mContentView.findViewById(R.id.pop_root_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceWeightWindow.this.dismiss();

            }
        });
        mContentView.findViewById(R.id.cancel).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceWeightWindow.this.dismiss();
            }
        });
        mContentView.findViewById(R.id.done).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Row index to value: row 0 gives 1 and row 99 gives 100. The listener, if set, is
                // called before the window closes.
                int weight = mCommonPicker.getCurrentItems()[0] + 1;
                if(mOnChoiceDayListener != null) {
                    mOnChoiceDayListener.onChoiceWeight(ChoiceWeightWindow.this, weight);
                }
                ChoiceWeightWindow.this.dismiss();
            }
        });
    }

    public void dismiss() {
        try {
            if(mPopupWindow != null && mPopupWindow.isShowing()) {
                mContentView.setBackgroundColor(Color.TRANSPARENT);
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(View parent, int weight) {
        // Rebuilt on every show: 100 strings, "1" to "100".
        List<String> dataList = new ArrayList<>();
        for(int index = MIN_WEIGHT; index <= MAX_WEIGHT; index++) {
            dataList.add(String.valueOf(index));
        }
        mCommonPicker.setPicker(dataList);

        // Value to row: weight 1 selects row 0 and 100 selects row 99.
        mCommonPicker.setSelectOptions(weight - 1);

        mContentView.setBackgroundColor(Color.TRANSPARENT);

        try {
            // Placed at the top-left of the window with no gravity; with match-parent size it
            // covers the screen, unlike the drop-down placement used by the other choice windows.
            mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            // Applies a translucent black dim 100 ms after the popup is shown, so it appears only
            // once the popup is on screen.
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

    public void setChoiceWeightListener(OnChoiceWeightListener onChoiceWeightListener) {
        mOnChoiceDayListener = onChoiceWeightListener;
    }

    public interface OnChoiceWeightListener {
        public void onChoiceWeight(ChoiceWeightWindow window, int weight);
    }
}
