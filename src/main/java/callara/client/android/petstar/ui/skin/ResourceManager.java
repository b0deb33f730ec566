/*
 * Looks up drawables, colors and color state lists by resource name inside one Resources object
 * and package, either the app's own or a loaded skin package. Each lookup first appends the
 * optional suffix to the name, then resolves it with getIdentifier. A missing resource gives null,
 * or for colors a fallback color from the app. A new instance is built for every skin switch, so
 * the fields never change after construction.
 */
package callara.client.android.petstar.ui.skin;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import callara.client.android.library.BaseApplication;

/**
 * 插件Resource管理类
 */
public class ResourceManager {
    private String mPluginPackageName = "";
    private Resources mResources;
    private String mSuffix;

    private static final String DEF_TYPE_DRAWABLE = "drawable";
    private static final String DEF_TYPE_COLOR = "color";

    public ResourceManager(Resources res, String pluginPackageName, String suffixName) {
        mResources = res;
        mPluginPackageName = pluginPackageName;
        // A null suffix becomes empty so appendSuffix leaves names untouched.
        mSuffix = suffixName == null ? "" : suffixName;
    }

    public Drawable getDrawableByName(String resName) {
        try {
            resName = appendSuffix(resName);
            int resId = mResources.getIdentifier(resName, DEF_TYPE_DRAWABLE, mPluginPackageName);

            // getIdentifier returns 0 when nothing matches, so a miss here falls through to a
            // color resource of the same name, which getDrawable returns as a color drawable.
            if (resId > 1) {
                return mResources.getDrawable(resId);
            }

            int colorId = mResources.getIdentifier(resName, DEF_TYPE_COLOR, mPluginPackageName);
            if (colorId <= 1) {
                return null;
            }
            return mResources.getDrawable(colorId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getColor(String resName, int defaultId) {
        try {
            resName = appendSuffix(resName);
            int resId = mResources.getIdentifier(resName, DEF_TYPE_COLOR, mPluginPackageName);
            // An unmatched name yields id 0, which makes getColor throw NotFoundException and
            // sends control to the app's own color defaultId.
            return mResources.getColor(resId);
        } catch (Resources.NotFoundException e) {
            try {
                e.printStackTrace();
                return ContextCompat.getColor(BaseApplication.app, defaultId);
            } catch (Resources.NotFoundException e1) {
                e1.printStackTrace();
            }
        }
        // -1 is 0xFFFFFFFF, opaque white, returned only when even defaultId cannot be resolved.
        return -1;
    }

    public ColorStateList getColorStateList(String resName) {
        try {
            resName = appendSuffix(resName);
            int resId = mResources.getIdentifier(resName, DEF_TYPE_COLOR, mPluginPackageName);

            if (resId < 1) {
                return null;
            }

            return mResources.getColorStateList(mResources.getIdentifier(resName, DEF_TYPE_COLOR,
                    mPluginPackageName));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String appendSuffix(String resName) {
        // Example: suffix "night" turns "skin_bg" into "skin_bg_night".
        if (!TextUtils.isEmpty(mSuffix)) {
            resName += ("_" + mSuffix);
        }
        return resName;
    }
}
