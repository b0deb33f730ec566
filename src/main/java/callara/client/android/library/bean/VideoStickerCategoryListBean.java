package callara.client.android.library.bean;

import java.util.List;

/**
 * The video sticker categories.
 */
public class VideoStickerCategoryListBean {

    public List<VideoStickerCategoryBean> categoryList;
}
