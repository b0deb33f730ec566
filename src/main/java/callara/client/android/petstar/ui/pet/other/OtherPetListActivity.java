/*
 * Hosts the pet list of another user. launch passes the user id and nickname as extras, and
 * onSafeCreate reads them, finishing early on a missing or non-positive id before it inflates the
 * layout and titles the bar. onSafePostCreate then places an OtherPetListFragment for that id into
 * the container.
 */
package callara.client.android.petstar.ui.pet.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class OtherPetListActivity extends PetstarActivity {

    private long mUid;
    private String mNickName;

    /**
     * Does nothing when activity is null, so callers need no check of their own.
     */
    public static void launch(Activity activity, long uid, String nickName) {
        if(activity!=null){
            Intent intent= new Intent(activity, OtherPetListActivity.class).putExtra("uid", uid).putExtra("nickName", nickName);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mUid = getIntent().getLongExtra("uid", 0l);
        mNickName = getIntent().getStringExtra("nickName");
        // getLongExtra falls back to 0 when uid is absent, so a missing extra also ends here,
        // before any layout is set.
        if (mUid <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_other_pets);
        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        OtherPetListFragment fragment = OtherPetListFragment.newUserPetsInstance(mUid);
        // The fragment is added only when the container is empty; after recreation the restored
        // fragment stays and the new instance is dropped. commitAllowingStateLoss lets the commit
        // go through even if state was already saved.
        if (getSupportFragmentManager().findFragmentById(R.id.pets_framelayout) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.pets_framelayout, fragment).commitAllowingStateLoss();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        // A null or empty nickname gives the generic string pet_text_1273; otherwise the nickname
        // is put in front of pet_text_1387.
        titleBar.setTitleView(TextUtils.isEmpty(mNickName) ? PetStringUtil.getString(R.string.pet_text_1273) : mNickName + PetStringUtil.getString(R.string.pet_text_1387));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
