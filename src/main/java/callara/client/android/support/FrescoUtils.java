package callara.client.android.support;

import android.content.Context;
import android.net.Uri;

import com.facebook.common.util.UriUtil;

/**
 * Uris of local images in the forms Fresco loads.
 */
public class FrescoUtils {

    /**
     * "asset:///name" for a file in the app's assets.
     */
    public static Uri getUriFromAsset(Context context, String assetName) {
        return new Uri.Builder().scheme(UriUtil.LOCAL_ASSET_SCHEME).path(assetName).build();
    }

    /**
     * "res:///id" for a drawable resource.
     */
    public static Uri getUriFromRes(int resId) {
        return UriUtil.getUriForResourceId(resId);
    }
}
