/*
 * Text view showing an honor score as a number followed by a string resource, with a left icon
 * chosen by the score's tier.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

import dravidor.client.android.R;

public class HonorView extends AppCompatTextView {

    public HonorView(Context context) {
        super(context);
        init(context);
    }

    public HonorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HonorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sets 12sp centered grey text with 6dp between icon and text, and starts the view at a score
     * of 0.
     */
    private void init(Context context) {
        setGravity(Gravity.CENTER);
        setTextSize(12);
        setTextColor(Color.parseColor("#ff666666"));
        setCompoundDrawablePadding(ScreenUtils.dp2px(context, 6));
        setHonor(0);
    }

    /**
     * Picks the icon from the first tier whose upper bound is at least honor. For example, 1500
     * passes 200 and 1400 and lands in the 1401–4000 tier, and anything above 40400 gets the last
     * icon.
     */
    public void setHonor(int honor) {
        // A negative score keeps whatever icon was set before, but the text is still updated
        // below.
        if (honor >= 0) {
            if (honor <= 200) {
                ViewUtils.setLeftDrawable(this, R.drawable.honor_1_200);
            } else if (honor <= 1400) {
                ViewUtils.setLeftDrawable(this, R.drawable.honor_201_1400);
            } else if (honor <= 4000) {
                ViewUtils.setLeftDrawable(this, R.drawable.honor_1401_4000);
            } else if (honor <= 8600) {
                ViewUtils.setLeftDrawable(this, R.drawable.honor_4001_8600);
            } else if (honor <= 15800) {
                ViewUtils.setLeftDrawable(this, R.drawable.honor_8601_15800);
            } else if (honor <= 26200) {
                ViewUtils.setLeftDrawable(this, R.drawable.honor_15801_26200);
            } else if (honor <= 40400) {
                ViewUtils.setLeftDrawable(this, R.drawable.honor_26201_40400);
            } else if (honor >= 40401) {
                ViewUtils.setLeftDrawable(this, R.drawable.honor_40401);
            }
        }

        setText(honor + PetStringUtil.getString(R.string.pet_text_808));
    }
}
