/*
 * Holds one review on a moments post with its author, text, images, floor number, reply count and
 * the replies under it; hasImage reports whether any image is attached.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;

import java.io.Serializable;
import java.util.List;

/**
 * 贴子的评论
 */
public class MomentPostReviewBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public int type;
    public UserBean user;
    public String content;
    public long reviewTime;
    public List<ImageUrlBean> imageUrls;
    /**
     * 楼层
     */
    public int cell;
    public int replyCount;
    public List<MomentsPostReviewReplyBean> replyList;

    /**
     * Null and empty lists both count as no image, so callers need no separate null check.
     */
    public boolean hasImage() {
        return imageUrls != null && !imageUrls.isEmpty();
    }
}
