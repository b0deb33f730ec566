package callara.client.android.library.entity;

import callara.client.android.library.bean.PictureTextInfoBean;

import java.util.List;

/**
 * Content of a picture-and-text chat message (type 8).
 */
public class PictureTextMessage {
    /**
     * Cover image; when empty the first article's icon is shown.
     */
    public String image;
    /**
     * Cover aspect as "width*height".
     */
    public String size;
    /**
     * Link button text, empty for none.
     */
    public String btnContent;
    public List<PictureTextInfoBean> articles;
}
