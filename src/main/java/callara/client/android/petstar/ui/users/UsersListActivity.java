/*
 * Shows one of four user lists for a given user id in a single activity. launch packs the uid and
 * a list type into the intent. onSafeCreate checks them, then initTitleBar sets the title and any
 * extra controls for that type, and initData puts the matching UsersListFragment into the
 * user_list container. The mType field is read once from the intent and drives both the title
 * branch and the fragment choice, so the title and the list always describe the same type.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class UsersListActivity extends PetstarActivity {

    /**
     * Uid of the user whose list is shown; it is compared with the login account's uid to decide
     * whether the title gets the personal prefix.
     */
    private long mUid;
    private int mType;
    
    /**
     * Values of the "type" extra. A value outside 0..3 gets the friends-style title bar but no
     * fragment.
     */
    public static final int TYPE_ATTENTION = 0;
    public static final int TYPE_FANS = 1;
    public static final int TYPE_FRIENDS = 2;
    public static final int TYPE_COMMON_ATTENTION = 3;
    
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        
        // A missing extra yields -1, so launching without a uid, or with 0 or a negative one,
        // closes the activity before any layout is set.
        mUid = getIntent().getLongExtra("uid", -1);
        if(mUid <= 0) {
            finish();
            return;
        }
        
        // When no type is given, the fans list is shown.
        mType = getIntent().getIntExtra("type", TYPE_FANS);
        
        setContentView(R.layout.activity_users_list);
        // The title bar is set up before the fragment is added; both only read mUid and mType.
        initTitleBar();
        initData();
    }
    
    private void initData() {
        // Stays null for an unknown type; nothing is then added and the container stays empty.
        UsersListFragment usersListFragment = null;
        if(mType == TYPE_FANS) {
            usersListFragment = UsersListFragment.newFansUsersInstance(mUid);
        } else if(mType == TYPE_ATTENTION) {
            usersListFragment = UsersListFragment.newAttentionUsersInstance(mUid);
        } else if(mType == TYPE_FRIENDS) {
            usersListFragment = UsersListFragment.newFriendUsersInstance(mUid);
        } else if(mType == TYPE_COMMON_ATTENTION) {
            usersListFragment = UsersListFragment.newCommonAttentionUsersInstance(mUid);
        }
        if(usersListFragment != null) {
            addFragment(R.id.user_list, usersListFragment, "users");
        }
    }
    
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });

        RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.title_search_layout);
        String myTip = "";
        // The prefix is added only when the list belongs to the logged-in user and the UI language
        // is not English; for example, your own fans list in another language gets pet_text_1217
        // followed by pet_text_468.
        if (getLoginAccount().getUid() == mUid && !LanguageUtil.isCurrentUseEnglish()) {
            myTip = PetStringUtil.getString(R.string.pet_text_1217);
        }
        if(mType == TYPE_FANS) {
            titleBar.setTitleView(myTip + PetStringUtil.getString(R.string.pet_text_468));
        } else if(mType == TYPE_ATTENTION) {
            titleBar.setTitleView(myTip + PetStringUtil.getString(R.string.pet_text_300));
        } else if(mType == TYPE_COMMON_ATTENTION) {
            titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_252));
        } else {
            titleBar.setRightView(R.drawable.selector_ic_add_friend);
            titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    AddFriendActivity.launch(getActivity());
                }
            });
            searchLayout.setVisibility(View.VISIBLE);
            searchLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    SearchUserActivity.launch(getActivity(), 2, 4);
                }
            });
        }
    }
    
    /**
     * Does nothing when activity is null; type is expected to be one of the TYPE_ constants.
     */
    public static void launch(Activity activity, long uid, int type) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, UsersListActivity.class).putExtra("uid", uid).putExtra("type", type));
        }
    }
}
