// Stand-in for MobLink (not served by any registry): hears of a scene restored from a link.
package com.mob.moblink;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

public interface RestoreSceneListener {
    void onBeginCheckScene();

    boolean onReturnSceneIntent(String path, Intent intent);

    void onReturnSceneData(Activity activity, HashMap<String, Object> params);

    void onFinishCheckScene();
}
