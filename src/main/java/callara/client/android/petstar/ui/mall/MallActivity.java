/*
 * Hosts the mall screen. launch opens it, onSafeCreate inflates activity_mall, and every
 * post-resume callback adds a newly built MallFragment into mall_view under the tag "mall".
 */
package callara.client.android.petstar.ui.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

public class MallActivity extends PetstarActivity {
    private MallFragment mMallFragment;

    /**
     * A null activity makes this a no-op, so callers need not check first.
     */
    public static void launch(Activity activity) {
        if(activity != null){
            activity.startActivity(new Intent(activity, MallActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();

        // A new fragment instance, created with true, is made on every post-resume and not reused
        // from mMallFragment.
        mMallFragment = MallFragment.newInstance(true);
        addFragment(R.id.mall_view, mMallFragment, "mall");
    }
}
