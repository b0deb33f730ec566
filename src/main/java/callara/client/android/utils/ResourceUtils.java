package callara.client.android.utils;

import android.net.Uri;

public class ResourceUtils {

    public static boolean isHttpScheme(Uri uri) {
        return uri != null && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()));
    }

    /**
     * True when the text is an http or https address.
     */
    public static boolean isHttpScheme(String uriString) {
        return uriString != null && isHttpScheme(Uri.parse(uriString));
    }

    public static boolean isFileScheme(Uri uri) {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * True when the text is a file: uri.
     */
    public static boolean isFileScheme(String uriString) {
        return uriString != null && isFileScheme(Uri.parse(uriString));
    }
}
