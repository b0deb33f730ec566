/*
 * Holds one photo sticker: its id, a small icon and the full image.
 */
package callara.client.android.library.bean;

/**
 * A photo sticker.
 */
public class StickerBean {

    public long id;
    public String icon;
    public String image;
}
