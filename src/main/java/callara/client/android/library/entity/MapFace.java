package callara.client.android.library.entity;

import callara.client.android.support.GsonUtils;

/**
 * A sticker face to be sent, with the image it shows.
 */
public class MapFace extends MapFaceMessage {
    public String attachmentUri;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
