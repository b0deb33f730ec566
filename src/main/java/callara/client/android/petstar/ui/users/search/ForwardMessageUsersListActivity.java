/*
 * Shows one user list for a type of 2, 3 or 4 inside a fragment, with a title that matches the
 * type, and relays the user picked in a child screen back to its own caller. The type and request
 * code come from the launching intent. The layout and title are set in onSafeCreate, and the
 * fragment is attached later in onSafePostCreate. Results from child pickers either pass straight
 * through UserSelectUtil.onActivityResult or, for the third-share code, go through
 * handleUserSelect with the returned user.
 */
package callara.client.android.petstar.ui.users.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class ForwardMessageUsersListActivity extends PetstarActivity {

    private ForwardMessageUsersListFragment mForwardMessageUsersListFragment;
    private int mType;
    private int mRequestCode;

    /**
     * Puts no "requestCode" extra, so mRequestCode is 0 unless
     * UserSelectUtil.startActivityForChoiceUserInType started this screen.
     */
    public static void launchForResult(Activity activity, int requestCode, int type, long messageModelId, String messagePreview) {
        if(activity != null){
            activity.startActivityForResult(new Intent(activity, ForwardMessageUsersListActivity.class)
                    .putExtra(UserSelectUtil.KEY_MESSAGE_MODE_ID, messageModelId)
                    .putExtra(UserSelectUtil.KEY_MESSAGE_PREVIEW, messagePreview)
                    .putExtra("type", type), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // A missing type counts as 3. A negative type finishes before any layout is set.
        mType = getIntent().getIntExtra("type", 3);
        mRequestCode = getIntent().getIntExtra("requestCode", 0);
        if (mType < 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_users_simple_list);
        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
    }

    private void initData() {
        // Types 3, 2 and 4 each get a fragment built with that same type and the incoming request
        // code.
        if (mType == 3) {
            mForwardMessageUsersListFragment = ForwardMessageUsersListFragment.newInstance(3, mRequestCode);
        } else if(mType == 2){
            mForwardMessageUsersListFragment = ForwardMessageUsersListFragment.newInstance(2, mRequestCode);
        }else if(mType == 4){
            mForwardMessageUsersListFragment = ForwardMessageUsersListFragment.newInstance(4, mRequestCode);
        }
        // commitAllowingStateLoss commits even after the state has been saved, at the cost of the
        // transaction possibly being lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.user_list, mForwardMessageUsersListFragment).commitAllowingStateLoss();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // Type 3 and type 2 have their own titles. Every other type shares the last one.
        if (mType == 3) {
            titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_468));
        } else if(mType == 2){
            titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_300));
        } else {
            titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_301));
        }
        titleBar.setRightViewIsGone();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // A child picker's OK result is copied into this activity's result, which then finishes.
        if(requestCode==UserSelectUtil.REQUEST_CODE_CHOICE_USER && resultCode == Activity.RESULT_OK && data != null){
            UserSelectUtil.onActivityResult(getActivity(),requestCode,resultCode,data);
        }else if(requestCode==UserSelectUtil.REQUEST_CODE_CHOICE_USER_FROM_THIRD_SHARE && resultCode == Activity.RESULT_OK && data != null){
            // Reads the "user" extra that UserSelectUtil.setResult wrote in the child picker.
            UserBean userBean = (UserBean)data.getSerializableExtra("user");
            if(userBean != null) {
                UserSelectUtil.handleUserSelect(getActivity(), getDialogModule(), userBean);
            }
        }
    }
}
