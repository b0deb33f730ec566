/*
 * Shows a screen with a title bar and one avatar built from an icon string passed in the launching
 * intent. launch stores the string under the "icon" extra. onSafeCreate reads it back, wraps it in
 * a new UserBean flagged for special attention, and gives that to the avatar view.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * 社区管理员个人空间
 */

public class AdminSpaceActivity extends PetstarActivity {

    public static void launch(Activity activity, String uicon) {
        // A null activity turns the call into a no-op, so callers need not check it first.
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, AdminSpaceActivity.class)
                .putExtra("icon", uicon));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The key must match the "icon" extra written by launch; with no extra the value is null
        // and the avatar gets a null icon.
        String icon = getIntent().getStringExtra("icon");

        // The layout must be set before initTitleBar and findViewById, because both look up views
        // inside it.
        setContentView(R.layout.activity_admin_space);
        initTitleBar();

        UserBean user = new UserBean();
        user.setIcon(icon);
        user.setSpecialAttention(true);

        UserAvatarView userAvatarView = (UserAvatarView) findViewById(R.id.icon);
        userAvatarView.showUser(user);
    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The back button in the title bar only closes this screen.
                finish();
            }
        });
    }
}
