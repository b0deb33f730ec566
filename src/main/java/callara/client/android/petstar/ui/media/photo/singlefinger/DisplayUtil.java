package callara.client.android.petstar.ui.media.photo.singlefinger;

import android.content.Context;

import callara.client.android.utils.ScreenUtils;

/**
 * The sticker view's display sizes, handed on to ScreenUtils.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        return ScreenUtils.dp2px(context, dp);
    }

    public static int getDisplayWidthPixels(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }
}
