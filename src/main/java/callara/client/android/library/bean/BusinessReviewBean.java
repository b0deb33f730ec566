/*
 * Holds one review of a business with its author, text, time and images; hasImage is true only for
 * a non-null, non-empty image list.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商家评论
 */
public class BusinessReviewBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public UserBean user;
    public String content;
    public long reviewTime;
    public List<ImageUrlBean> imageUrls;

    public boolean hasImage() {
        return imageUrls != null && !imageUrls.isEmpty();
    }
}
