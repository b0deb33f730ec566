package callara.client.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class CopyOfDeviceUtils {

    /**
     * Opens the system's details screen of this app (where its notifications are switched on).
     * Returns true when no such screen could be opened, so the caller can tell the user.
     */
    public static boolean startAppDetailSettingActivity(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        if (!IntentUtils.isIntentAvailable(activity, intent)) {
            return true;
        }
        activity.startActivity(intent);
        return false;
    }
}
