/*
 * Routes a news entry point by login state: it records a statistics event on create, then after
 * creation sends a logged-in account to MainActivity.launchToNews and finishes, while a visitor
 * goes to StartActivity and ActivitiesHelper closes everything except StartActivity.
 */
package callara.client.android.petstar.ui.news;

import android.os.Bundle;

import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.utils.ActivitiesHelper;

public class NewsLauncherActivity extends PetstarActivity {

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        UmengStatistics.addStatisticEvent(10127);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        if (!getLoginAccount().isVistor()) {
            MainActivity.launchToNews(getActivity());
            finish();
        } else {
            StartActivity.launch(NewsLauncherActivity.this);
            ActivitiesHelper.getInstance().closeExcept(StartActivity.class);
        }
    }
}
