/*
 * A horizontal scroller that holds a single PetWidgetRule, sized from ScreenUtils values taken at
 * construction. Each scroll change passes the new horizontal offset to PetWidgetRule.getPosition,
 * halves the result and reports it to the listener.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import callara.client.android.utils.ScreenUtils;

public class CalibrationSeekBar extends HorizontalScrollView {

    public interface OnValueChangeListener{
        void onValueChange(float value);
    }

    private PetWidgetRule mPetWidgetRule;
    private OnValueChangeListener mOnValueChangeListener;

    public CalibrationSeekBar(Context context) {
        super(context);
        init();
    }

    public CalibrationSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // The ruler is created and added once, with its width set to the ScreenUtils screen width
        // minus dp2px of 70.
        mPetWidgetRule = new PetWidgetRule(getContext(), ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 70.0f));
        addView(mPetWidgetRule);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener){
        mOnValueChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // l is the new horizontal scroll offset. The reported value is half of what getPosition
        // returns for it, so a position of 10 reports 5.0. With no listener set, the value is
        // computed and dropped.
        float value = mPetWidgetRule.getPosition(l) * 0.5f;
        if(mOnValueChangeListener != null){
            mOnValueChangeListener.onValueChange(value);
        }
    }
}
