package callara.client.android.utils.java;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class UriUtils {

    /**
     * Uri.parse of the text; null or empty text gives Uri.EMPTY.
     */
    public static Uri parseUri(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return Uri.EMPTY;
        }
        return Uri.parse(uriString);
    }

    /**
     * A "res:" uri of a drawable resource, the form Fresco loads local resources from.
     */
    public static Uri newWithResourceId(int resId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
    }

    /**
     * A "file:" uri of a local path.
     */
    public static Uri newWithFilePath(String filePath) {
        return Uri.fromFile(new File(filePath));
    }

    /**
     * The file path behind a media uri: a file uri's path, or the DATA column a content uri's
     * provider holds; null when there is none.
     */
    public static String getFromMediaUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                // no readable path
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
