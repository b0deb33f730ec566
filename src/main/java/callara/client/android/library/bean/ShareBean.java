/*
 * Represents one shared post and serves it through Poster and MediaBean. The type field selects
 * image, video or other handling. getImages builds the picture list from imageUrls; when that is
 * empty, it builds and stores a one-item list from url for images or from attachment for videos.
 * hasImage, getImageUrl, getImageCount and getImageUrls all read through it. Reviews arrive as
 * ShareReviewBean and are converted once to ChoiceDynamicReviewBean; removeReview drops the
 * converted copy. Attention state is read from and written to the nested user.
 */
package callara.client.android.library.bean;

import android.content.Context;

import callara.client.android.library.http.bean.ChoiceDynamicReviewBean;
import callara.client.android.support.ImageDisplayer;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class ShareBean implements Serializable, Poster, MediaBean {

    private static final long serialVersionUID = -2274834428443769275L;

    // 内容类型 1/图片,2/语音,3/视频,4/文字
    public static final int CONTENT_TYPE_IMAGE = 1;
    public static final int CONTENT_TYPE_VOICE = 2;
    public static final int CONTENT_TYPE_VIDEO = 3;
    public static final int CONTENT_TYPE_TEXT = 4;

    //内容打开方式 1:H5 2:自定义 3:外链
    public static final int OPEN_TYPE_WEB = 1;
    public static final int OPEN_TYPE_APP = 2;
    public static final int OPEN_TYPE_WEB_OUTSIDE = 3;

    public long id;
    public UserBean user;
    public PetBean pet;
    public String url;// 默认图片url
    public String attachment;// 视频
    public String imageSize;
    public String friendName;
    public String content;
    public long lng;
    public long lat;
    public String address;
    public int type;
    public int reviewNum;
    public long createTime;
    public int likeNum;
    public int isLike;
    public LinkedList<ImageUrlBean> imageUrls;
    public LinkedList<UserBean> likes;
    public LinkedList<ShareReviewBean> reviews;
    public LinkedList<ChoiceDynamicReviewBean> choiceReviews;
    /**
     * Int flag: isTop() treats only 1 as true, and setTop writes 1 or 0. isLike uses the same
     * encoding through isLiked and setLike.
     */
    private int isTop;// 动态是否置顶：0/否，1/是
    private int insertPosition;// 插入动态列表的位置 从0开始

    //跳转参数
    public int openType;
    public String redirectUrl;

    public int recommend;//1/推荐
    public int friendNum;//是否显示朋友的数量

    @Override
    public boolean isTop() {
        return isTop == 1;
    }

    @Override
    public void setTop(boolean top) {
        isTop = top ? 1 : 0;
    }

    @Override
    public int getInsertPosition() {
        return insertPosition;
    }

    @Override
    public void setInsertPosition(int position) {
        this.insertPosition = position;
    }

    @Override
    public LinkedList<ChoiceDynamicReviewBean> getReviews() {
        // The converted reviews are built once and then kept until removeReview clears them. Other
        // later changes to reviews do not show up here. With no reviews, a new empty list is
        // returned each time and nothing is cached.
        if (choiceReviews != null) {
            return choiceReviews;
        } else if (reviews != null && !reviews.isEmpty()){
            choiceReviews = new LinkedList<>();
            for (ShareReviewBean review : reviews) {
                ChoiceDynamicReviewBean choiceDynamicReviewBean = new ChoiceDynamicReviewBean();
                choiceDynamicReviewBean.id = review.id;
                choiceDynamicReviewBean.type = review.type;
                choiceDynamicReviewBean.atUser = review.atUser;
                choiceDynamicReviewBean.user = review.user;
                choiceDynamicReviewBean.createTime = review.createTime;
                choiceDynamicReviewBean.content = review.content;
                choiceReviews.add(choiceDynamicReviewBean);
            }
            return choiceReviews;
        } else {
            return new LinkedList<>();
        }
    }

    @Override
    public int getReviewCount() {
        return reviewNum;
    }

    @Override
    public void setReviewCount(int reviewCount) {
        reviewNum = reviewCount;
    }

    /**
     * Removes the first review whose id matches, and reviews must be non-null here. Clearing
     * choiceReviews makes the next getReviews rebuild from the shortened list. reviewNum is not
     * changed, so callers update it through setReviewCount.
     */
    @Override
    public void removeReview(long reviewId) {
        ShareReviewBean reviewBean = null;
        for (ShareReviewBean review : reviews) {
            if (review.id == reviewId) {
                reviewBean = review;
                break;
            }
        }
        if (reviewBean != null) {
            reviews.remove(reviewBean);
            choiceReviews = null;
        }
    }

    /**
     * Creates and stores an empty list on the first call, so items the caller later adds to it
     * land in this bean.
     */
    @Override
    public LinkedList<UserBean> getLikes() {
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
        likeNum = likeCount;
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
        isLike = like ? 1 : 0;
    }

    @Override
    public boolean hasReview() {
        return reviews != null && !reviews.isEmpty();
    }

    /**
     * These attention methods read and write the nested user, so they need user to be set.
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

    /**
     * Takes the first entry of getImages, which may be the fallback built from url or attachment.
     * Returns null when hasImage is false.
     */
    @Override
    public String getImageUrl() {
        return hasImage() ? getImages().get(0).image : null;
    }

    @Override
    public int getImageCount() {
        return getImages() == null ? 0 : getImages().size();
    }

    /**
     * Copies each entry's image string in order. With no images the result is an empty array,
     * never null.
     */
    @Override
    public String[] getImageUrls() {
        List<ImageUrlBean> images = getImages();
        if (!images.isEmpty()) {
            String[] imageUrls = new String[images.size()];
            for (int n = 0; n < imageUrls.length; ++n) {
                imageUrls[n] = images.get(n).image;
            }
            return imageUrls;
        }
        return new String[0];
    }

    /**
     * Returns the url field for video posts and "" otherwise, so non-video types give an empty
     * string rather than null.
     */
    @Override
    public String getVideoUrl() {
        return isVideo() ? url : "";
    }

    /**
     * For images, url or a non-empty imageUrls counts; for videos, attachment or a non-empty
     * imageUrls counts. Text, voice and unknown types always report false.
     */
    @Override
    public boolean hasImage() {
        if (isImage()) {
            return url != null || imageUrls != null && !imageUrls.isEmpty();
        } else if (isVideo()) {
            return attachment != null  || imageUrls != null && !imageUrls.isEmpty();
        }
        return false;
    }

    /**
     * Picks the size variant by screen width, with thresholds at 960 and 720. A 1080 px screen
     * gets the full WebP URL, 800 px the 640 variant and 480 px the 480 variant.
     */
    public String getBigImageUrl(Context context) {
        if (context.getResources().getDisplayMetrics().widthPixels >= 960) {
            return ImageDisplayer.getWebPPicUrl(getImageUrl());
        } else if (context.getResources().getDisplayMetrics().widthPixels >= 720) {
            return ImageDisplayer.getWebPWh640PicUrl(getImageUrl());
        }
        return ImageDisplayer.getWebP480PicUrl(getImageUrl());
    }

    public String getSmallImageUrl() {
        return ImageDisplayer.getWebPWh160PicUrl(getImageUrl());
    }

    public String getWebImageUrl() {
        return ImageDisplayer.getSS300PicUrl(getImageUrl());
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

    /**
     * The fallback list is stored in imageUrls. For example, after the first call with url "a" and
     * no list, imageUrls holds one entry with image "a" and size imageSize, and later calls return
     * that same list. Types other than image and video, or a missing url or attachment, give a new
     * empty list on each call.
     */
    @Override
    public LinkedList<ImageUrlBean> getImages() {
        if (isImage()) {
            if (imageUrls == null || imageUrls.isEmpty()) {
                if (url != null) {
                    ImageUrlBean imageUrlBean = new ImageUrlBean();
                    imageUrlBean.image = url;
                    imageUrlBean.size = imageSize;
                    imageUrls = new LinkedList<>();
                    imageUrls.add(imageUrlBean);
                    return imageUrls;
                }
            } else {
                return imageUrls;
            }
        } else if (isVideo()) {
            if (imageUrls == null || imageUrls.isEmpty()) {
                if (attachment != null) {
                    ImageUrlBean imageUrlBean = new ImageUrlBean();
                    imageUrlBean.image = attachment;
                    imageUrlBean.size = imageSize;
                    imageUrls = new LinkedList<>();
                    imageUrls.add(imageUrlBean);
                    return imageUrls;
                }
            } else {
                return imageUrls;
            }
        }
        return new LinkedList<ImageUrlBean>();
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
    public String getContent() {
        return content;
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
    public int getContentType() {
        return type;
    }

    /**
     * Fixed values: this bean always reports dynamic type 1, zero viewers, and no article or tool
     * bean.
     */
    @Override
    public int getDynamicType() {
        return 1;
    }

    @Override
    public int getViewerCount() {
        return 0;
    }

    @Override
    public ArticleBean getArticleBean() {
        return null;
    }

    @Override
    public SelectedToolBean getSelectedToolBean() {
        return null;
    }
}
