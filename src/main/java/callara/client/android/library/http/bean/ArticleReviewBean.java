/*
 * Holds one article review as a page of its replies: getPageBeanList hands replyList to the
 * PageBean paging base, and tag carries one of the codes 10, 11 or 12, starting at REVIEW_CONTENT.
 * The like flag is an integer code read and written only through isLiked and setLike.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.io.Serializable;
import java.util.List;

public class ArticleReviewBean extends PageBean<ArticleReviewReplyBean> implements Serializable {
    public static final int TAG_LATEST_REVIEW = 10;
    public static final int TAG_HOT_REVIEW = 11;
    public static final int REVIEW_CONTENT = 12;
    /**
     * @see #TAG_HOT_REVIEW
     * @see #TAG_LATEST_REVIEW
     * @see #REVIEW_CONTENT
     */
    public int tag = REVIEW_CONTENT;
    private static final long serialVersionUID = 2018593827027197457L;

    /**
     * 评论id
     */
    public long reviewId;
    /**
     * 评论楼层
     */
    public int floor;
    /**
     * 评论时间
     */
    public long reviewTime;
    /**
     * 评论内容
     */
    public String content;
    /**
     * 1：已赞 2：未赞
     */
    private int isLiked;
    public int likeNum;
    /**
     * 回复数
     */
    public int replyCount;
    /**
     * 评论用户
     */
    public UserBean user;
    /**
     * 被评论时： 为0.表示直接评论
     */
    public long toReviewId;
    /**
     * 被回复的用户
     */
    public UserBean atUser;
    /**
     * 评论回复列表，
     */
    public List<ArticleReviewReplyBean> replyList;

    public boolean isLiked() {
        return isLiked == 1;
    }

    /**
     * Writes 1 for liked and 2 for not liked, so isLiked reads true only after a stored 1. Any
     * other value from the server reads as not liked.
     */
    public void setLike(boolean like) {
        isLiked = like ? 1 : 2;
    }

    @Override
    public List<ArticleReviewReplyBean> getPageBeanList() {
        return replyList;
    }
}
