/*
 * Shows the outcome of a weight test from two intent extras: the weight the user entered and the
 * WeightTestBean reply. If the bean is missing, the screen closes before inflating its layout.
 * Otherwise refreshData picks one of three styles by testResult: 3, 2, or anything else. Each
 * style rotates the icon by its own angle and sets a message and a text colour. It then fills in
 * the weight, the standard range converted from thousandths to kilograms, and the suggestion text.
 */
package callara.client.android.petstar.ui.services.tools;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.WeightTestBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class WeightManagerResultActivity extends PetstarActivity {

    /**
     * The extra keys "weight" and "result" must match the ones read in onSafeCreate.
     */
    public static void launch(Activity activity, float weight, WeightTestBean bean) {
        if (null != activity) {
            activity.startActivity(new Intent(activity, WeightManagerResultActivity.class)
                    .putExtra("weight", weight)
                    .putExtra("result", bean));
        }
    }

    private float mWeight;
    private WeightTestBean mWeightTestBean;
    private TextView mWeightTextView;
    private TextView mweightFlagTextView;
    private TextView mResultInfoTextView;
    private TextView mResultInfo2TextView;
    private TextView mStandardInfoTextView;
    private TextView mResultSuggest;
    private ImageView mIcon;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Falls back to -1 if the extra is absent, and that value would be shown as "-1.0".
        mWeight = getIntent().getFloatExtra("weight", -1);
        mWeightTestBean = (WeightTestBean) getIntent().getSerializableExtra("result");
        // Finishing and returning before setContentView keeps refreshData from reading fields of a
        // null bean.
        if (null == mWeightTestBean) {
            finish();
            return;
        }

        setContentView(R.layout.activity_weight_manager_result);

        mIcon = findViewById(R.id.icon);
        mWeightTextView = findViewById(R.id.result_weight);
        mweightFlagTextView = findViewById(R.id.result_weight_flag);
        mResultInfoTextView = findViewById(R.id.result_info);
        mResultInfo2TextView = findViewById(R.id.result_info_2);
        mStandardInfoTextView = findViewById(R.id.result_info_3);
        mResultSuggest = findViewById(R.id.result_suggest);

        // refreshData has to run after the views are looked up, because it writes to every one of
        // them.
        initTitleBar();
        refreshData();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_582));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @SuppressWarnings("all")
    private void refreshData() {

        // Every branch starts its rotation after a 1000 ms delay with an overshoot: this one turns
        // 150 degrees over 1800 ms, the next 30 over 500 ms, and the last 90 over 900 ms.
        if (mWeightTestBean.testResult == 3) {
            ObjectAnimator rorationAnimal = ObjectAnimator.ofFloat(mIcon, "rotation", 0, 150).setDuration(1800);
            rorationAnimal.setInterpolator(new OvershootInterpolator());
            rorationAnimal.setStartDelay(1000);
            rorationAnimal.start();
            mResultInfoTextView.setText(PetStringUtil.getString(R.string.pet_text_578));
            // Both result text views get the same string; only the first also gets recoloured.
            mResultInfo2TextView.setText(PetStringUtil.getString(R.string.pet_text_578));

            mWeightTextView.setTextColor(Color.parseColor("#FFD202"));
            mResultInfoTextView.setTextColor(Color.parseColor("#FFD202"));
            mweightFlagTextView.setTextColor(Color.parseColor("#FFD202"));

        } else if (mWeightTestBean.testResult == 2) {
            ObjectAnimator rorationAnimal = ObjectAnimator.ofFloat(mIcon, "rotation", 0, 30).setDuration(500);
            rorationAnimal.setInterpolator(new OvershootInterpolator());
            rorationAnimal.setStartDelay(1000);
            rorationAnimal.start();
            mResultInfoTextView.setText(PetStringUtil.getString(R.string.pet_text_161));
            mResultInfo2TextView.setText(PetStringUtil.getString(R.string.pet_text_161));

            mWeightTextView.setTextColor(Color.parseColor("#FFD202"));
            mResultInfoTextView.setTextColor(Color.parseColor("#FFD202"));
            mweightFlagTextView.setTextColor(Color.parseColor("#FFD202"));
        } else {
            ObjectAnimator rorationAnimal = ObjectAnimator.ofFloat(mIcon, "rotation", 0, 90).setDuration(900);
            rorationAnimal.setInterpolator(new OvershootInterpolator());
            rorationAnimal.setStartDelay(1000);
            rorationAnimal.start();
            mResultInfoTextView.setText(PetStringUtil.getString(R.string.pet_text_437));
            mResultInfo2TextView.setText(PetStringUtil.getString(R.string.pet_text_437));

            mWeightTextView.setTextColor(Color.parseColor("#76C043"));
            mResultInfoTextView.setTextColor(Color.parseColor("#76C043"));
            mweightFlagTextView.setTextColor(Color.parseColor("#76C043"));
        }

        // The bean holds its limits in thousandths, and float division keeps the fraction, so 4250
        // becomes 4.25 rather than 4.
        float weightMin = mWeightTestBean.weightMin / 1000f;
        float weightMax = mWeightTestBean.weightMax / 1000f;

        // Shows the entered float without a unit, e.g. "4.5".
        mWeightTextView.setText(String.valueOf(mWeight));
        // Joins the limits with a dash, so limits of 4500 and 6000 display as "4.5-6.0kg".
        mStandardInfoTextView.setText(weightMin + "-" + weightMax + "kg");
        mResultSuggest.setText(mWeightTestBean.testSuggest);

    }
}
