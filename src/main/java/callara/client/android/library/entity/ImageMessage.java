package callara.client.android.library.entity;

import android.net.Uri;

/**
 * An image chat message (type 2) as shown: thumbnail size and the source and thumbnail URIs, each
 * with the remote copy as backup.
 */
public class ImageMessage {
    public int width;
    public int height;
    public int sourceWidth;
    public int sourceHeight;
    public Uri srcImageUri;
    public Uri srcImageUriBackup;
    public Uri thumbImageUri;
    public Uri thumbImageUriBackup;
}
