/*
 * Lets the user pick the account's gender from two rows and sends the choice to the server through
 * UserController. mGender stores the choice as 1 for the boy row and 2 for the girl row.
 * refreshAccountInfo sets that value and highlights the matching check image, first from the
 * account in onSafePostCreate and then on each tap. A row tap, the title-bar back view and the
 * hardware back key each call save, which sends mGender and closes the screen.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class EditGenderActivity extends PetstarActivity {
    private ImageView mBoyCheckBox;
    private ImageView mGirlCheckBox;
    /**
     * Stays 0 only until onSafePostCreate reads the account, because the initial
     * refreshAccountInfo sets it to 1 or 2.
     */
    private int mGender = 0;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditGenderActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gender);

        mBoyCheckBox = (ImageView) findViewById(R.id.gender_boy_cb);
        mGirlCheckBox = (ImageView) findViewById(R.id.gender_girl_cb);

        initTitleBar();

        getUIModule().setViewInertOnClickListener(R.id.boy_layout, mOnClickListener);
        getUIModule().setViewInertOnClickListener(R.id.girl_layout, mOnClickListener);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        refreshAccountInfo(getLoginAccount().isBoy());
    }


    /**
     * Shared by both rows. The clicked view's id selects the gender, and any other id does
     * nothing.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            if (view.getId() == R.id.boy_layout) {
                mGender = 1;
                refreshAccountInfo(true);
                save();
            } else if (view.getId() == R.id.girl_layout) {
                mGender = 2;
                refreshAccountInfo(false);
                save();
            }
        }
    };

    private void save() {
        // The update is sent even when the gender matches the account's current one. The screen
        // then closes at once without waiting for a result, and with no listener passed, a failure
        // is not shown here.
        registController(UserController.getInstance().updateGender(getLoginAccount(), mGender, null));
        finish();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1280));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                save();
            }
        });
    }

    /**
     * Takes a boolean rather than the 1/2 code. true selects the boy row and false the girl row,
     * so an account whose isBoy is false shows the girl row as selected.
     */
    private void refreshAccountInfo(boolean boy) {
        if (boy) {
            mGender = 1;
            mBoyCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
            mGirlCheckBox.setBackgroundResource(0);
        } else {
            mGender = 2;
            mBoyCheckBox.setBackgroundResource(0);
            mGirlCheckBox.setBackgroundResource(R.drawable.space_gender_check_light);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key event of a press saves, so holding the key does not send repeated
        // updates. super still runs, so normal back handling follows the save.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            save();
        }
        return super.onKeyDown(keyCode, event);
    }
}
