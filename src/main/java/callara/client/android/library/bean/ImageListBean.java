package callara.client.android.library.bean;

import java.util.List;

/**
 * Result of publishing or updating an adopt / mate post with its uploaded images
 */
public class ImageListBean {
    public long id;
    public boolean result;
    public List<String> imageUrls;
}
