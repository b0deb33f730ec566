package callara.client.android.utils.shortcut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

public class ShortcutUtils {

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * Asks the launcher to add a home-screen shortcut that starts intent. Before Android 8 this
     * is the launcher's install broadcast (duplicate lets it add a second one with the same
     * name); from 8 on it is a pinned shortcut request.
     */
    public static void addShortcut(Context context, Intent intent, String name, boolean duplicate, Bitmap icon) {
        if (intent.getAction() == null) {
            intent.setAction(Intent.ACTION_MAIN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, name)
                    .setShortLabel(name)
                    .setIcon(IconCompat.createWithBitmap(icon))
                    .setIntent(intent)
                    .build();
            ShortcutManagerCompat.requestPinShortcut(context, info, null);
            return;
        }
        Intent install = new Intent(ACTION_INSTALL_SHORTCUT);
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        install.putExtra("duplicate", duplicate);
        context.sendBroadcast(install);
    }
}
