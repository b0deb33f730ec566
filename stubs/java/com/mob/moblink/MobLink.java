// Stand-in for MobLink (not served by any registry). It reaches no network and restores no scene,
// so the listener it keeps is never called.
package com.mob.moblink;

public class MobLink {
    private static RestoreSceneListener sRestoreSceneListener;

    private MobLink() {
    }

    public static void setRestoreSceneListener(RestoreSceneListener listener) {
        sRestoreSceneListener = listener;
    }
}
