package callara.client.android.utils.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

public class ShortcutSuperUtils {

    /** Launcher providers that list home-screen shortcuts by title. */
    private static final String[] LAUNCHER_AUTHORITIES = {
            "com.android.launcher3.settings", "com.android.launcher2.settings", "com.android.launcher.settings"};

    /**
     * True when the launcher already shows a shortcut titled title (from Android 8: a pinned
     * shortcut of this app with that label).
     */
    public static boolean isShortCutExist(Context context, String title, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager != null) {
                for (ShortcutInfo info : manager.getPinnedShortcuts()) {
                    if (info.getShortLabel() != null && title.contentEquals(info.getShortLabel())) {
                        return true;
                    }
                }
            }
            return false;
        }
        for (String authority : LAUNCHER_AUTHORITIES) {
            Cursor cursor = null;
            try {
                Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
                cursor = context.getContentResolver().query(uri, new String[]{"title"}, "title=?",
                        new String[]{title}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                // this launcher is not installed or not readable
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }
}
