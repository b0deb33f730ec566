package callara.client.android.library.bean;

import java.util.List;

/**
 * The stickers of a video sticker category.
 */
public class VideoStickerCategoryInfoBean {

    public long id;
    public String name;
    public List<VideoStickerBean> stickers;
}
