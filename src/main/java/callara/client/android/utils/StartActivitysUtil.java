package callara.client.android.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects intents and starts them together as a back stack: the last one added ends on top.
 */
public class StartActivitysUtil {

    private final List<Intent> mIntents = new ArrayList<>();

    /**
     * Adds an intent; null is ignored.
     */
    public void addIntent(Intent intent) {
        if (intent != null) {
            mIntents.add(intent);
        }
    }

    public void start(Activity activity) {
        if (activity == null || mIntents.isEmpty()) {
            return;
        }
        activity.startActivities(mIntents.toArray(new Intent[mIntents.size()]));
    }
}
