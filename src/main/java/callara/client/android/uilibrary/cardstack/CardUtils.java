package callara.client.android.uilibrary.cardstack;

import android.widget.RelativeLayout;

/**
 * Helpers for the card stack's layout params.
 */
public class CardUtils {

    private CardUtils() {
    }

    /**
     * A copy of the params, rules and margins included.
     */
    public static RelativeLayout.LayoutParams cloneParams(RelativeLayout.LayoutParams layoutParams) {
        RelativeLayout.LayoutParams copy = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
        copy.leftMargin = layoutParams.leftMargin;
        copy.topMargin = layoutParams.topMargin;
        copy.rightMargin = layoutParams.rightMargin;
        copy.bottomMargin = layoutParams.bottomMargin;
        int[] rules = layoutParams.getRules();
        for (int i = 0; i < rules.length; i++) {
            copy.addRule(i, rules[i]);
        }
        return copy;
    }
}
