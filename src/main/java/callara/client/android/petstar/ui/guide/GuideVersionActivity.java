/*
 * A screen shown after an update that fades in its enter button and then leaves. Visitor accounts
 * simply close the screen. Other accounts open the main screen first and then close this one. The
 * static helpers build or fire the launch intent and do nothing for a null activity.
 */
package callara.client.android.petstar.ui.guide;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class GuideVersionActivity extends PetstarActivity {

    public static Intent getLaunchIntent(Activity activity) {
        if (activity == null) {
            return null;
        }

        Intent intent = new Intent(activity, GuideVersionActivity.class);
        return intent;
    }

    public static void launch(Activity activity) {
        Intent intent = getLaunchIntent(activity);
        if (intent == null) {
            return;
        }

        activity.startActivity(intent);
    }
    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_version_guide);
        View button = findViewById(R.id.enter_button);
        // This animator runs from 0 to 0, which only holds the button hidden when the screen
        // opens.
        ObjectAnimator tipAnimator3 = ObjectAnimator.ofFloat(button, "alpha", 0, 0);
        tipAnimator3.start();
        ObjectAnimator tipAnimator4 = ObjectAnimator.ofFloat(button, "alpha", 0, 1);
        // The fade-in waits 1500 ms and then takes 1000 ms, so the button is fully visible 2500 ms
        // after creation.
        tipAnimator4.setDuration(1000).setStartDelay(1500);
        tipAnimator4.start();
        button.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // In both branches this screen finishes. Only non-visitors are sent on to the main
                // screen.
                if (getLoginAccount().isVistor()) {
                    finish();
                } else {
                    MainActivity.launchToShow(getActivity());
                    finish();
                }
            }
        });
    }
}
