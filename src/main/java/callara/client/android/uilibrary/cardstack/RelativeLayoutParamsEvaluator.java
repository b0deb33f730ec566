/*
 * Animates RelativeLayout margins: for each frame it takes the params returned by
 * CardUtils.cloneParams for the start value and moves their four margins linearly toward the end
 * value.
 */
package callara.client.android.uilibrary.cardstack;

import android.animation.TypeEvaluator;
import android.widget.RelativeLayout;

public class RelativeLayoutParamsEvaluator implements TypeEvaluator<RelativeLayout.LayoutParams> {

    @Override
    public RelativeLayout.LayoutParams evaluate(float fraction, RelativeLayout.LayoutParams startValue, RelativeLayout.LayoutParams endValue) {
        RelativeLayout.LayoutParams param = CardUtils.cloneParams(startValue);
        // If the cloned left margin is 10 and the end is 30, fraction 0.25 gives 10 + 20 × 0.25 =
        // 15; the int cast drops any fractional pixel.
        param.leftMargin = (int)(param.leftMargin + (endValue.leftMargin - startValue.leftMargin) * fraction);
        param.rightMargin = (int)(param.rightMargin + (endValue.rightMargin - startValue.rightMargin) * fraction);
        param.topMargin = (int)(param.topMargin + (endValue.topMargin - startValue.topMargin) * fraction);
        param.bottomMargin = (int)(param.bottomMargin + (endValue.bottomMargin - startValue.bottomMargin) * fraction);
        return param;
    }

}
