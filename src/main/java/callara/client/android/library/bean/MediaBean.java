/*
 * Declares what a post in the dynamic lists offers: its id and dynamic, content and open types,
 * reviews and likes with their counts, images or video, author and pet, follow and top flags, and
 * the slot where it is inserted in a list. The setters and removeReview let list code change a
 * shown post's counts, likes, follow state, top flag and reviews in place.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.ChoiceDynamicReviewBean;

import java.util.LinkedList;

/**
 * A post shown in the dynamic lists: a share, a moment post, or a hot dynamic wrapping either.
 */
public interface MediaBean {

    long getId();
    int getDynamicType();
    int getContentType();
    int getOpenType();
    String getRedirectUrl();
    boolean isVideo();
    boolean isImage();
    boolean isText();
    boolean hasImage();
    LinkedList<ChoiceDynamicReviewBean> getReviews();
    int getReviewCount();
    void setReviewCount(int reviewCount);
    void removeReview(long id);
    LinkedList<ImageUrlBean> getImages();
    int getImageCount();
    String getVideoUrl();
    String getImageUrl();
    String[] getImageUrls();
    UserBean getUser();
    PetBean getPet();
    void setSpecialAttention(boolean isSpecialAttention);
    void setAttention(boolean isAttention);
    int getAttention();
    boolean isSpecialAttention();
    boolean isAttention();
    String getContent();
    String getAddress();
    boolean isLiked();
    void setLike(boolean isLike);
    boolean hasReview();
    LinkedList<UserBean> getLikes();
    int getLikeCount();
    void setLikeCount(int likeCount);
    SelectedToolBean getSelectedToolBean();
    ArticleBean getArticleBean();
    int getViewerCount();
    boolean isTop();
    void setTop(boolean isTop);
    int getInsertPosition();
    void setInsertPosition(int insertPosition);
}
