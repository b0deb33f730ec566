/*
 * Exposes a walk post through the Poster interface, using its single image field as the only
 * image.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

/**
 * A post made from a walk.
 */
public class WalkPostBean implements Poster {

    public long id;
    public String content;
    public String image;
    public long createTime;

    @Override
    public String getImageUrl() {
        return image;
    }

    @Override
    public int getImageCount() {
        // A null or empty image string gives 0 images, and anything else gives exactly 1.
        return TextUtils.isEmpty(image) ? 0 : 1;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public long getId() {
        return id;
    }
}
