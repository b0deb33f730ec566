/*
 * Opens a permission-management screen picked by device brand, with a chain of fallbacks. The
 * brand is read through DeviceUtils, and each candidate is checked with
 * IntentUtils.isIntentAvailable. A later component replaces the current one only when the current
 * one does not resolve. The method returns true only when an activity was actually started, and
 * false when no candidate resolved or the start threw.
 */
package callara.client.android.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class SettingPermissionUtils {
    private static final ComponentName MIUI_V4_COMPONENT = new ComponentName("com.lbe.security.miui", "com.lbe.security.ui.MainActivity");
    private static final ComponentName MIUI_V5_COMPONENT = new ComponentName("com.android.settings", "com.android.settings.permission.PermManageActivity");
    private static final ComponentName MIUI_V5_SC_COMPONENT = new ComponentName("com.android.settings", "com.miui.securitycenter.Main");
    private static final ComponentName MEITU_COMPONENT = new ComponentName("com.meitu.mobile.networkpermission", "com.meitu.mobile.networkpermission.MainActivity");
    private static final ComponentName MEITU_V2_COMPONENT = new ComponentName("com.meitu.mobile.networkpermission", "com.meitu.mobile.networkpermission.MasterSwitchActivity");
    private static final ComponentName IUNI_COMPONENT = new ComponentName("com.aurora.secure", "com.secure.activity.SettingActivity");
    private static final ComponentName MEIZU_COMPONENT = new ComponentName("com.meizu.safe", "com.meizu.safe.security.SecSettingsActivity");
    private static final ComponentName ONEPLUS_COMPONENT = new ComponentName("com.oneplus.security", "com.oneplus.security.permission.PermissionAppMainActivity");

    private static final ComponentName LBE_COMPONENT = new ComponentName("com.lbe.security.su", "com.lbe.security.ui.MainActivity");
    private static final ComponentName LBEPRIME_COMPONENT = new ComponentName("com.lbe.security.prime", "com.lbe.security.ui.privacy.HipsMainActivity");
    /**
     * Same component as MIUI_V5_COMPONENT, but used here as the generic fallback for every brand.
     */
    private static final ComponentName OTHER_COMPONENT = new ComponentName("com.android.settings", "com.android.settings.permission.PermManageActivity");

    public static boolean launchSettingPermissionActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Availability checks use the application context, while startActivity uses the activity
        // itself, so no new-task flag is set.
        Context applicationContext = activity.getApplicationContext();
        Intent intent = new Intent();
        if (DeviceUtils.isXiaomiBrand()) {
            //MIUI
            if (DeviceUtils.isMiuiV4(applicationContext)) {
                //v4版本
                intent.setComponent(MIUI_V4_COMPONENT);
            } else {
                //v5/6版本
                intent.setComponent(MIUI_V5_SC_COMPONENT);
                // On MIUI 5 and later, the security centre is tried first and the settings
                // permission page second.
                if (!IntentUtils.isIntentAvailable(applicationContext, intent)) {
                    intent.setComponent(MIUI_V5_COMPONENT);
                }
            }
        } else if (DeviceUtils.isMeituBrand(applicationContext)) {
            //美图
            intent.setComponent(MEITU_V2_COMPONENT);
            if (!IntentUtils.isIntentAvailable(applicationContext, intent)) {
                intent.setComponent(MEITU_COMPONENT);
            }
        } else if (DeviceUtils.isIUniBrand(applicationContext)) {
            //IUNI
            intent.setComponent(IUNI_COMPONENT);
        } else if (DeviceUtils.isMeizuBrand()) {
            //魅族
            intent.setComponent(MEIZU_COMPONENT);
        } else if (DeviceUtils.isOnePlusBrand()) {
            //一加
            intent.setComponent(ONEPLUS_COMPONENT);
        }

        // Unmatched brands reach here with no component set. Fallbacks then go settings, LBE, LBE
        // Prime, and each is tried only if the previous one did not resolve. For example, a Meizu
        // without com.meizu.safe tries the settings page next.
        if (!IntentUtils.isIntentAvailable(applicationContext, intent)) {
            intent.setComponent(OTHER_COMPONENT);
        }

        if (!IntentUtils.isIntentAvailable(applicationContext, intent)) {
            intent.setComponent(LBE_COMPONENT);
        }

        if (!IntentUtils.isIntentAvailable(applicationContext, intent)) {
            intent.setComponent(LBEPRIME_COMPONENT);
        }

        // If even the last fallback does not resolve, nothing is started and false is returned.
        if (IntentUtils.isIntentAvailable(applicationContext, intent)) {
            try {
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                // startActivity can still throw, for example for an activity that is not exported,
                // and this is reported as false.
                return false;
            }
        }
        return false;
    }
}
