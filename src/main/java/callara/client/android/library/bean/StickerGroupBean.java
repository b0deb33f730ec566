package callara.client.android.library.bean;

/**
 * A group of photo stickers.
 */
public class StickerGroupBean {

    public long id;
    public String icon;
    /**
     * 1: new group
     */
    public int isNew;

    public boolean isNew() {
        return isNew == 1;
    }
}
