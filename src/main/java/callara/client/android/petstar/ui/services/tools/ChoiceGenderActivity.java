/*
 * Lets the user pick one of two genders and returns the choice to the caller as an activity
 * result. The caller passes the current value and an isPet flag. Tapping either row sets mGender,
 * redraws the checkmarks and then saves at once. The title-bar back button and a first press of
 * the hardware back key also save, so each of these exits returns RESULT_OK with the latest value.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class ChoiceGenderActivity extends PetstarActivity {

    /**
     * Key of the int extra in the result intent that carries the chosen gender.
     */
    public final static String RESULT_GENDER = "result_gender";

    /**
     * 0 means neither option is selected, 1 means male and 2 means female.
     */
    private int mGender = 0;

    private ImageView mBoyCheckBox;
    private ImageView mGirlCheckBox;

    /**
     * The caller reads the result in onActivityResult under this requestCode.
     */
    public static void launch(Activity a, int gender, int requestCode, boolean isPet) {
        if (a != null) {
            a.startActivityForResult(new Intent(a, ChoiceGenderActivity.class).putExtra("gender", gender).putExtra("isPet", isPet), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_gender);

        // If the extra is missing, the value is 0 and neither box is checked.
        mGender = getIntent().getIntExtra("gender", 0);
        boolean isPet = getIntent().getBooleanExtra("isPet", false);

        mBoyCheckBox = (ImageView) findViewById(R.id.gender_boy_cb);
        mGirlCheckBox = (ImageView) findViewById(R.id.gender_girl_cb);

        TextView boyTextView = (TextView)findViewById(R.id.boy_str);
        TextView girlTextView = (TextView)findViewById(R.id.girl_str);

        initTitleBar();

        // For a pet, the two text labels are replaced with fixed short strings.
        if(isPet){
            boyTextView.setText("GG");
            girlTextView.setText("MM");
        }

        getUIModule().setViewInertOnClickListener(R.id.boy_layout, new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // 1 = male
                mGender = 1;
                refreshAccountInfo(mGender);
                save();
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.girl_layout, new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // 2 = female
                mGender = 2;
                refreshAccountInfo(mGender);
                save();
            }
        });

        // Draws the starting checkmark from the value passed in at launch.
        refreshAccountInfo(mGender);
    }

    /**
     * Puts mGender into the result intent and finishes. Every tap and back path shown here ends in
     * this method.
     */
    private void save() {
        Intent intent = new Intent();
        intent.putExtra(RESULT_GENDER, mGender);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1280));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save();
            }
        });
    }

    /**
     * For example, 2 clears the boy box and shows the check drawable on the girl box, while any
     * other value such as 0 clears both boxes.
     */
    private void refreshAccountInfo(int gender) {
        if (gender == 1) {
            mBoyCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
            mGirlCheckBox.setBackgroundResource(0);
        } else if (gender == 2) {
            mBoyCheckBox.setBackgroundResource(0);
            mGirlCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
        } else {
            mBoyCheckBox.setBackgroundResource(0);
            mGirlCheckBox.setBackgroundResource(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits saving to the first event of a held key. The event still goes
        // to super, which may also try to close the activity that save already finished.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            save();
        }

        return super.onKeyDown(keyCode, event);
    }
}
