// Stand-in for the Lotuseed analytics SDK (not served by any registry): records nothing and
// reaches no network.
package com.lotuseed.android;

import android.content.Context;

public class Lotuseed {

    private Lotuseed() {
    }

    public static void onPageViewBegin(String page) {
    }

    public static void onPageViewEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
