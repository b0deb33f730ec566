/*
 * Holds one sticker category's id, name, icon and new flag.
 */
package callara.client.android.library.bean;

/**
 * A category of video stickers.
 */
public class VideoStickerCategoryBean {

    public long id;
    public String name;
    public String icon;
    public int isNew;

    public boolean isNew() {
        // Only the value 1 counts as new.
        return isNew == 1;
    }
}
