/*
 * Wraps one feed entry that is either a share (dynamicType 1) or a post (dynamicType 2) and
 * exposes it through the MediaBean interface. The payload arrives in the untyped object field. On
 * first use, getShareBean and getMomentPostBean convert it through GsonUtils and cache the result
 * in share or momentPost; the setObject overloads and setMomentPost fill that cache directly
 * instead. Every interface method checks dynamicType and forwards to the matching cached bean, so
 * dynamicType must be set before those methods are called. For any other type, getters return a
 * fixed default and setters do nothing.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.ChoiceDynamicReviewBean;
import callara.client.android.support.GsonUtils;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 热门动态
 */
public class DynamicBean implements Serializable, MediaBean {

    private static final long serialVersionUID = -3569349992125784800L;

    /**
     * Values of dynamicType that decide which wrapped bean every forwarding method uses; any other
     * value makes them fall back to defaults.
     */
    public static final int TYPE_DYNAMIC = 1; //动态
    public static final int TYPE_MOMMENT = 2; //贴子


    // 类型  1.动态   2.贴子
    public int dynamicType;

    /**
     * Id of the wrapped entry, returned by getId; DynamicGetBean fills it from the post id when
     * building entries from posts.
     */
    public long targetId;

    public long choiceTime;

    public long createTime;

    public int distance;

    public String source;

    /**
     * Raw payload of either kind; typed access goes through getShareBean or getMomentPostBean,
     * which convert it rather than cast it.
     */
    public Object object;

    //动态
    private ShareBean share;
    //贴子
    private MomentPostBean momentPost;

    public void setDynamicType(int dynamicType) {
        this.dynamicType = dynamicType;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    /**
     * Returns the cached share if present; otherwise converts object through GsonUtils into a
     * ShareBean and caches it, so later calls and setters work on the same instance. If the
     * conversion yields null, nothing is cached and the next call converts again.
     */
    public ShareBean getShareBean() {
        if(share != null) {
            return share;
        }

        share = GsonUtils.getInstance().parseIfNull(ShareBean.class,
                GsonUtils.getInstance().parseIfNull(object));
        return share;
    }

    /**
     * Same lazy conversion as getShareBean, but into MomentPostBean and cached in momentPost; once
     * the cache is set, object is not read again.
     */
    public MomentPostBean getMomentPostBean() {
        if(momentPost != null) {
            return momentPost;
        }

        momentPost = GsonUtils.getInstance().parseIfNull(MomentPostBean.class,
                GsonUtils.getInstance().parseIfNull(object));
        return momentPost;
    }

    /**
     * Caches the post and switches dynamicType to post, so forwarding methods use it at once;
     * object is left unchanged.
     */
    public void setMomentPost(MomentPostBean momentPost) {
        this.momentPost = momentPost;
        this.dynamicType = TYPE_MOMMENT;
    }

    /**
     * Stores the share both as the raw object and as the cache, so getShareBean returns it without
     * conversion. dynamicType is not changed here.
     */
    public void setObject(ShareBean object) {
        this.object = object;
        this.share = object;
    }

    /**
     * Works like the share overload, and dynamicType is again untouched, so callers such as
     * DynamicGetBean set TYPE_MOMMENT themselves.
     */
    public void setObject(MomentPostBean object) {
        this.object = object;
        this.momentPost = object;
    }

    public long getChoiceTime() {
        return choiceTime;
    }

    public void setChoiceTime(long choiceTime) {
        this.choiceTime = choiceTime;
    }

    public String getSource() {
        return source;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * Identity comes from targetId, not from the wrapped bean.
     */
    @Override
    public long getId() {
        return targetId;
    }

    @Override
    public int getDynamicType() {
        return dynamicType;
    }

    /**
     * Pattern used by every override below: branch on dynamicType, forward to the share or post
     * bean, and return a neutral value (here 0) when the type is neither.
     */
    @Override
    public int getContentType() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getContentType();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getContentType();
        }
        return 0;
    }

    @Override
    public int getOpenType() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getOpenType();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getOpenType();
        }
        return 0;
    }

    @Override
    public String getRedirectUrl() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getRedirectUrl();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getRedirectUrl();
        }
        // Unknown types yield an empty string here, while the other string getters below return
        // null.
        return "";
    }

    /**
     * Media-kind checks like this one return false for unknown types, so an entry with an
     * unrecognised dynamicType counts as having no video, image or text.
     */
    @Override
    public boolean isVideo() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().isVideo();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().isVideo();
        }
        return false;
    }

    @Override
    public boolean isImage() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().isImage();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().isImage();
        }
        return false;
    }

    @Override
    public boolean isText() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().isText();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().isText();
        }
        return false;
    }

    @Override
    public boolean hasImage() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().hasImage();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().hasImage();
        }
        return false;
    }

    @Override
    public LinkedList<ChoiceDynamicReviewBean> getReviews() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getReviews();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getReviews();
        }
        // For unknown types each call returns a fresh empty list, so adding to it does not affect
        // this bean.
        return new LinkedList<ChoiceDynamicReviewBean>();
    }

    @Override
    public int getReviewCount() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getReviewCount();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getReviewCount();
        }
        return 0;
    }

    /**
     * Writes go to the cached wrapped bean, so a later getReviewCount returns the new value;
     * object itself is not updated. For an unknown type the call has no effect.
     */
    @Override
    public void setReviewCount(int reviewCount) {
        if(dynamicType == TYPE_DYNAMIC) {
            getShareBean().setReviewCount(reviewCount);
        } else if(dynamicType == TYPE_MOMMENT) {
            getMomentPostBean().setReviewCount(reviewCount);
        }
    }

    @Override
    public void removeReview(long id) {
        if(dynamicType == TYPE_DYNAMIC) {
            getShareBean().removeReview(id);
        } else if(dynamicType == TYPE_MOMMENT) {
            getMomentPostBean().removeReview(id);
        }
    }

    @Override
    public LinkedList<ImageUrlBean> getImages() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getImages();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getImages();
        }
        // Unlike getReviews, this returns null for unknown types, so callers that iterate the
        // result need a null check.
        return null;
    }

    @Override
    public int getImageCount() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getImageCount();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getImageCount();
        }
        return 0;
    }

    @Override
    public String getVideoUrl() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getVideoUrl();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getVideoUrl();
        }
        return null;
    }

    @Override
    public String getImageUrl() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getImageUrl();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getImageUrl();
        }
        return null;
    }

    @Override
    public String[] getImageUrls() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getImageUrls();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getImageUrls();
        }
        return null;
    }

    @Override
    public UserBean getUser() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getUser();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getUser();
        }
        return null;
    }

    @Override
    public PetBean getPet() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getPet();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getPet();
        }
        return null;
    }

    /**
     * Forwards to the wrapped bean like the other setters; for an unknown dynamicType the flag is
     * dropped without notice.
     */
    @Override
    public void setSpecialAttention(boolean isSpecialAttention) {
        if(dynamicType == TYPE_DYNAMIC) {
            getShareBean().setSpecialAttention(isSpecialAttention);
        } else if(dynamicType == TYPE_MOMMENT) {
            getMomentPostBean().setSpecialAttention(isSpecialAttention);
        }
    }

    @Override
    public void setAttention(boolean isAttention) {
        if(dynamicType == TYPE_DYNAMIC) {
            getShareBean().setAttention(isAttention);
        } else if(dynamicType == TYPE_MOMMENT) {
            getMomentPostBean().setAttention(isAttention);
        }
    }

    /**
     * Returns the wrapped bean's raw attention value, whereas isAttention below returns its
     * boolean reading.
     */
    @Override
    public int getAttention() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getAttention();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getAttention();
        }
        return 0;
    }

    @Override
    public boolean isSpecialAttention() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().isSpecialAttention();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().isSpecialAttention();
        }
        return false;
    }

    @Override
    public boolean isAttention() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().isAttention();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().isAttention();
        }
        return false;
    }

    @Override
    public String getContent() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getContent();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getContent();
        }
        return null;
    }

    @Override
    public String getAddress() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getAddress();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getAddress();
        }
        return null;
    }

    @Override
    public boolean isLiked() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().isLiked();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().isLiked();
        }
        return false;
    }

    /**
     * Only the flag is forwarded here; the like count is changed through setLikeCount.
     */
    @Override
    public void setLike(boolean isLike) {
        if(dynamicType == TYPE_DYNAMIC) {
            getShareBean().setLike(isLike);
        } else if(dynamicType == TYPE_MOMMENT) {
            getMomentPostBean().setLike(isLike);
        }
    }

    @Override
    public boolean hasReview() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().hasReview();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().hasReview();
        }
        return false;
    }

    @Override
    public LinkedList<UserBean> getLikes() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getLikes();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getLikes();
        }
        return null;
    }

    @Override
    public int getLikeCount() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getLikeCount();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getLikeCount();
        }
        return 0;
    }

    @Override
    public void setLikeCount(int likeCount) {
        if(dynamicType == TYPE_DYNAMIC) {
            getShareBean().setLikeCount(likeCount);
        } else if(dynamicType == TYPE_MOMMENT) {
            getMomentPostBean().setLikeCount(likeCount);
        }
    }

    @Override
    public SelectedToolBean getSelectedToolBean() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getSelectedToolBean();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getSelectedToolBean();
        }
        return null;
    }

    @Override
    public ArticleBean getArticleBean() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getArticleBean();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getArticleBean();
        }
        return null;
    }

    @Override
    public int getViewerCount() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getViewerCount();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getViewerCount();
        }
        return 0;
    }

    @Override
    public boolean isTop() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().isTop();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().isTop();
        }
        return false;
    }

    @Override
    public void setTop(boolean isTop) {
        if(dynamicType == TYPE_DYNAMIC) {
            getShareBean().setTop(isTop);
        } else if(dynamicType == TYPE_MOMMENT) {
            getMomentPostBean().setTop(isTop);
        }
    }

    /**
     * Reads the position stored on the wrapped bean; setInsertPosition writes to the same cached
     * instance, and unknown types read as 0.
     */
    @Override
    public int getInsertPosition() {
        if(dynamicType == TYPE_DYNAMIC) {
            return getShareBean().getInsertPosition();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getInsertPosition();
        }
        return 0;
    }

    @Override
    public void setInsertPosition(int insertPosition) {
        if(dynamicType == TYPE_DYNAMIC) {
            getShareBean().setInsertPosition(insertPosition);
        } else if(dynamicType == TYPE_MOMMENT) {
            getMomentPostBean().setInsertPosition(insertPosition);
        }
    }
}
