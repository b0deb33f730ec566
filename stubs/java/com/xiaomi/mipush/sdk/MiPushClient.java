// Stand-in for Xiaomi push (not served by any registry). Push is never registered and no network
// is reached: there is no registration id and no push notification to clear.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private MiPushClient() {
    }

    public static void setAlias(Context context, String alias, String category) {
    }

    /**
     * The registration id; null, as the stand-in never registers.
     */
    public static String getRegId(Context context) {
        return null;
    }

    public static void clearNotification(Context context, int notifyId) {
    }

    public static void clearNotification(Context context) {
    }
}
