package callara.client.android.library.bean;

/**
 * A video sticker; attachment is the url of its zip.
 */
public class VideoStickerBean {

    public long id;
    public String icon;
    public String attachment;
}
