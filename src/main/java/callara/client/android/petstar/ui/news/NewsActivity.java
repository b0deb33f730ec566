/*
 * Screen that hosts the main news fragment. launch starts it from any non-null activity. The
 * layout is set in onSafeCreate, and the fragment is placed into it later, in onSafePostCreate.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

public class NewsActivity extends PetstarActivity {
    private NewsMainFragment mNewsMainFragment;

    public static void launch(Activity activity){
        if (activity == null){
            return;
        }
        Intent intent = new Intent(activity, NewsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        mNewsMainFragment = NewsMainFragment.newInstance(true);
        // replace swaps out whatever already sits in R.id.user_list. commitAllowingStateLoss lets
        // the transaction run even after state has been saved, at the cost of it possibly not
        // being restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.user_list, mNewsMainFragment, "news").commitAllowingStateLoss();
    }
}
