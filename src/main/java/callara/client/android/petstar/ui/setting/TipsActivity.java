/*
 * Shows a static tips page with a title bar whose back arrow closes it, and launch quietly ignores
 * a null activity.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class TipsActivity extends PetstarActivity {

    /**
     * With a null activity nothing is started and no error is raised.
     */
    public static void launch(Activity activity) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, TipsActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_tips);

        initTitleBar();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        // The title text is read from the pet_text_1258 string resource through PetStringUtil.
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1258));
        // The right slot is hidden, so back is the only action in the bar.
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
