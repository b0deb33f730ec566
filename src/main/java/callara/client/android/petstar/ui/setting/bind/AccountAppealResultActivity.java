/*
 * Shows the result of an account appeal. Both the hardware back key and the title bar's back
 * button go through onBackPressed, which first passes the topmost OAuthAccountBindActivity to
 * ActivitiesHelper.closeToTarget and then runs the default back handling.
 */
package callara.client.android.petstar.ui.setting.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ActivitiesHelper;

public class AccountAppealResultActivity extends PetstarActivity {

    /**
     * Takes no extras; it does nothing when given a null activity.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AccountAppealResultActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal_result);
        initTitleBar();
    }

    @Override
    public void onBackPressed() {
        // The close-to-target step runs before super.onBackPressed finishes this screen.
        gotoOAuthAccountBindActivity();
        super.onBackPressed();
    }

    private void gotoOAuthAccountBindActivity() {
        // Looks up the activity by class name; the result is passed on even if no such activity is
        // found.
        Activity topTargetActivity = ActivitiesHelper.getInstance().getTopTargetActivity(OAuthAccountBindActivity.class.getName());
        ActivitiesHelper.getInstance().closeToTarget(topTargetActivity);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.account_statement));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Routed through onBackPressed so the title bar button gets the same
                // close-to-target behavior as the back key.
                onBackPressed();
            }
        });
    }
}
