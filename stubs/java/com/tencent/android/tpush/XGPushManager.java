// Stand-in for Tencent XG push (not served by any registry). Push is never registered here and no
// network is reached, so there is no push context.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    private XGPushManager() {
    }

    /**
     * The context push was registered with; null, as the stand-in never registers.
     */
    public static Context getContext() {
        return null;
    }
}
