/*
 * Represents one circle or topic post and exposes it through the Poster and MediaBean interfaces,
 * so that shared feed, media and review code can render it. A post counts as a topic post only
 * when circle is null, and getTypeText and getSourceId branch on that. Int flags such as isLike,
 * isCollect and isTop read as true only when 1. The setters here write 1 or 0. Reviews live in
 * reviewList and are converted lazily into ChoiceDynamicReviewBean items cached in choiceReviews;
 * removeReview drops that cache so the next getReviews call rebuilds it. Image helpers build sized
 * URLs from the first entry of imageUrls through ImageDisplayer.
 */
package callara.client.android.library.bean;

import android.content.Context;

import callara.client.android.library.http.bean.ChoiceDynamicReviewBean;
import callara.client.android.support.ImageDisplayer;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MomentPostBean implements Serializable, Poster, MediaBean {
    private static final long serialVersionUID = 3818789014380248372L;

    /**
     * Values of type, tested by isImage, isVideo and isText and returned unchanged by
     * getContentType.
     */
    public static final int CONTENT_TYPE_IMAGE = 1;
    public static final int CONTENT_TYPE_VOICE = 2;
    public static final int CONTENT_TYPE_VIDEO = 3;
    public static final int CONTENT_TYPE_TEXT = 4;

    public static final int TYPE_ALL = 0;
    public static final int TYPE_ESSENCE = 1;
    public static final int TYPE_NEW = 2;

    public long id;
    public MomentBean circle;
    public String content;
    public String address;
    public long lng;
    public long lat;
    public long createTime;
    public long extTime;
    public ArticleBean article;
    public String attachment;
    public int type;
    public SelectedToolBean selectedTool;
    public UserBean user;
    public int reviewCount;
    public int likeNum;
    public LinkedList<ImageUrlBean> imageUrls;
    public LinkedList<MomentPostReviewBean> reviewList;
    public LinkedList<ChoiceDynamicReviewBean> choiceReviews;
    public LinkedList<UserBean> likes;
    public LinkedList<TopicBean> topics;
    public LinkedList<TagBean> tags;
    public LinkedList<MomentPostBean> recommendPostList;
    public long replyTime;
    public PetBean pet;
    public int isLike;
    public int isCollect;
    public int openType;
    public String redirectUrl;
    public int pageViews;

    /**
     * These ints are read only through accessors. isHot, isEssence and isTop each treat 1 as true,
     * and setTop writes 1 or 0. insertPosition is a plain int passed through its getter and
     * setter.
     */
    private int isHot;
    private int isEssence;
    private int isTop;
    private int insertPosition;

    /**
     * Thumbnail URL derived from the first image. getImageUrl returns null when there are no
     * images, and that null is passed to ImageDisplayer as it is.
     */
    public String getSmallImageUrl() {
        return ImageDisplayer.getWebPWh160PicUrl(getImageUrl());
    }

    /**
     * Label for the post's source. A topic post with at least one topic gets the first topic's
     * title; any post with a circle gets the circle name; a topic post without topics gets an
     * empty string.
     */
    public String getTypeText() {
        if (isFromTopic() && topics != null && topics.size() > 0) {
            return topics.get(0).title;
        } else if (circle != null) {
            return circle.circleName;
        }
        return "";
    }

    /**
     * Decided only by the absence of a circle; topics is not checked here.
     */
    public boolean isFromTopic() {
        return circle == null;
    }

    public boolean isEssence() {
        return this.isEssence == 1;
    }

    @Override
    public boolean isTop() {
        return this.isTop == 1;
    }

    @Override
    public void setTop(boolean top) {
        this.isTop = top ? 1 : 0;
    }

    @Override
    public int getInsertPosition() {
        return this.insertPosition;
    }

    @Override
    public void setInsertPosition(int insertPosition) {
        this.insertPosition = insertPosition;
    }

    public boolean isHot() {
        return this.isHot == 1;
    }

    public boolean isCollected() {
        return this.isCollect == 1;
    }

    public void setCollected(boolean collected) {
        this.isCollect = collected ? 1 : 0;
    }

    /**
     * Returns the first topic's id for topic posts and the circle's id otherwise, matching the
     * source that getTypeText labels.
     */
    public long getSourceId() {
        if (isFromTopic()) {
            return topics.get(0).id;
        }
        return circle.id;
    }

    @Override
    public boolean hasImage() {
        return null != imageUrls && !imageUrls.isEmpty();
    }

    @Override
    public LinkedList<ChoiceDynamicReviewBean> getReviews() {
        // The converted list is cached in choiceReviews until removeReview clears it. Other later
        // changes to reviewList are not reflected once it is built.
        if (choiceReviews != null) {
            return choiceReviews;
        }
        // Each review is copied field by field. reviewTime becomes createTime and atUser is always
        // set to null.
        if (reviewList != null && !reviewList.isEmpty()) {
            choiceReviews = new LinkedList<>();
            Iterator<MomentPostReviewBean> iterator = reviewList.iterator();
            MomentPostReviewBean momentPostReviewBean;
            ChoiceDynamicReviewBean reviewBean;
            while (iterator.hasNext()) {
                momentPostReviewBean = iterator.next();
                reviewBean = new ChoiceDynamicReviewBean();
                reviewBean.id = momentPostReviewBean.id;
                reviewBean.type = momentPostReviewBean.type;
                reviewBean.atUser = null;
                reviewBean.user = momentPostReviewBean.user;
                reviewBean.createTime = momentPostReviewBean.reviewTime;
                reviewBean.content = momentPostReviewBean.content;
                choiceReviews.add(reviewBean);
            }
            return choiceReviews;
        }
        // With no reviews a fresh empty list is returned and nothing is cached, so reviews that
        // appear in reviewList later are still picked up by a later call.
        return new LinkedList<>();
    }

    @Override
    public int getReviewCount() {
        return reviewCount;
    }

    @Override
    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    @Override
    public void removeReview(long reviewId) {
        // Removes only the first review whose id matches. With no match, neither reviewList nor
        // the cache changes. reviewCount is left as it was in both cases.
        MomentPostReviewBean momentPostReviewBean = null;
        for (MomentPostReviewBean review : reviewList) {
            if (review.id == reviewId) {
                momentPostReviewBean = review;
                break;
            }
        }

        if (null != momentPostReviewBean) {
            reviewList.remove(momentPostReviewBean);
            // Clearing the cache makes getReviews rebuild its list from the shortened reviewList.
            choiceReviews = null;
        }
    }

    @Override
    public LinkedList<UserBean> getLikes() {
        // Created on first access, so items a caller adds to the returned list stay on the post.
        if (likes == null) {
            likes = new LinkedList<>();
        }
        return likes;
    }

    @Override
    public int getLikeCount() {
        return likeNum;
    }

    @Override
    public void setLikeCount(int likeCount) {
        this.likeNum = likeCount;
    }

    @Override
    public int getOpenType() {
        return openType;
    }

    @Override
    public String getRedirectUrl() {
        return redirectUrl;
    }

    @Override
    public boolean isLiked() {
        return isLike == 1;
    }

    @Override
    public void setLike(boolean like) {
        this.isLike = like ? 1 : 0;
    }

    @Override
    public boolean hasReview() {
        return null != reviewList && !reviewList.isEmpty();
    }

    @Override
    public int getDynamicType() {
        // Fixed dynamic-type code returned for every moment post.
        return 2;
    }

    @Override
    public String getImageUrl() {
        // URL of the first image, or null when imageUrls is null or empty.
        return hasImage() ? imageUrls.get(0).image : null;
    }

    @Override
    public String[] getImageUrls() {
        // getImages returns imageUrls directly, so imageUrls must be non-null here. An empty list
        // yields an empty array.
        List<ImageUrlBean> imageUrlBeans = getImages();
        if (!imageUrlBeans.isEmpty()) {
            String[] imageUrls = new String[imageUrlBeans.size()];
            for (int i = 0; i < imageUrls.length; ++i) {
                imageUrls[i] = imageUrlBeans.get(i).image;
            }
            return imageUrls;
        } else {
            return new String[]{};
        }
    }

    /**
     * Picks the image size from the screen width in pixels. A width of 960 or more gets the full
     * WebP URL, 720 to 959 gets the 640 variant, and anything narrower gets the 480 variant. For
     * example, a 1080-pixel-wide screen takes the first branch.
     */
    public String getBigImageUrl(Context context) {
        if (context.getResources().getDisplayMetrics().widthPixels >= 960) {
            return ImageDisplayer.getWebPPicUrl(getImageUrl());
        } else if (context.getResources().getDisplayMetrics().widthPixels >= 720) {
            return ImageDisplayer.getWebPWh640PicUrl(getImageUrl());
        } else {
            return ImageDisplayer.getWebP480PicUrl(getImageUrl());
        }
    }

    //Video
    @Override
    public String getVideoUrl() {
        // For video posts the video URL is carried in attachment.
        return attachment;
    }


    @Override
    public int getImageCount() {
        // Counts the entries in imageUrls, or returns 0 when it is null.
        return null == imageUrls ? 0 : imageUrls.size();
    }

    @Override
    public boolean isImage() {
        return type == CONTENT_TYPE_IMAGE;
    }

    @Override
    public boolean isText() {
        return type == CONTENT_TYPE_TEXT;
    }

    @Override
    public boolean isVideo() {
        return type == CONTENT_TYPE_VIDEO;
    }

    @Override
    public LinkedList<ImageUrlBean> getImages() {
        return imageUrls;
    }

    @Override
    public String getContent() {
        // Puts every topic title in front of the body, with no separator. For example, topics
        // titled "#a#" and "#b#" with content "hi" give "#a##b#hi".
        StringBuilder sb = new StringBuilder();
        if (topics != null && topics.size() > 0) {
            for (TopicBean topicBean : topics) {
                sb.append(topicBean.title);
            }
        }
        sb.append(content);
        return sb.toString();
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public UserBean getUser() {
        return user;
    }

    @Override
    public PetBean getPet() {
        return pet;
    }

    @Override
    public int getContentType() {
        return type;
    }

    /**
     * Attention state lives on the author's UserBean. This method and the next four read or write
     * it there, so user must be set.
     */
    @Override
    public boolean isAttention() {
        return user.isAttentionOrFriend();
    }

    @Override
    public boolean isSpecialAttention() {
        return user.isSpecialAttention();
    }

    @Override
    public int getAttention() {
        return user.relation;
    }

    @Override
    public void setAttention(boolean attention) {
        user.setAttention(attention);
    }

    @Override
    public void setSpecialAttention(boolean specialAttention) {
        user.setSpecialAttention(specialAttention);
    }

    @Override
    public SelectedToolBean getSelectedToolBean() {
        return selectedTool;
    }

    @Override
    public ArticleBean getArticleBean() {
        return article;
    }

    @Override
    public int getViewerCount() {
        // The viewer count is the post's page view total.
        return pageViews;
    }

}
