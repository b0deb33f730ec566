/*
 * Carries one comment record whose commented-on item arrives as an untyped targetObject. Each
 * typed getter turns targetObject back into JSON through GsonUtils and parses it as one specific
 * bean class. It keeps the result in a private field so later calls skip the round trip. The
 * caller picks which getter fits the record. Nothing here compares type with the getter being
 * called.
 */
package callara.client.android.library.bean;

import callara.client.android.support.GsonUtils;

public class UserCommentBean {

    /**
     * Category codes for comment lists; they are not read anywhere in this class.
     */
    public static final int CATEGORY_ALL = 0;
    public static final int CATEGORY_SHARES = 1;
    public static final int CATEGORY_MOMENTS = 4;
    public static final int CATEGORY_HELP = 5;
    public static final int CATEGORY_NEWS = 6;
    public static final int CATEGORY_PARTY = 7;

    public int type;
    public UserBean user;
    /**
     * Kept as a plain object so the same value can be re-read as any of the typed beans below; it
     * must be set before the first getter call.
     */
    public Object targetObject;

    /**
     * Lazy caches, one per target kind, filled only by the matching getter.
     */
    private UserShareReviewBean userShareReviewBean;
    private UserAdoptCommentBean userAdoptCommentBean;
    private UserMateCommentBean userMateCommentBean;
    private UserMomentsPostCommentBean userMomentsPostCommentBean;
    private UserNewsCommentBean userNewsCommentBean;
    private UserExpertHelpCommentBean userExpertHelpCommentBean;
    private UserPartyCommentBean userPartyCommentBean;

    /**
     * The cache is checked for null, so a parse that returns null is retried on every call. Once a
     * value is cached, later changes to targetObject are not seen.
     */
    public UserShareReviewBean getUserShareReviewBean() {
        if(userShareReviewBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(targetObject);
            userShareReviewBean = GsonUtils.getInstance().parseIfNull(UserShareReviewBean.class, json);
        }
        return userShareReviewBean;
    }

    public UserAdoptCommentBean getUserAdoptCommentBean() {
        if(userAdoptCommentBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(targetObject);
            userAdoptCommentBean = GsonUtils.getInstance().parseIfNull(UserAdoptCommentBean.class, json);
        }
        return userAdoptCommentBean;
    }

    public UserMateCommentBean getUserMateCommentBean() {
        if(userMateCommentBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(targetObject);
            userMateCommentBean = GsonUtils.getInstance().parseIfNull(UserMateCommentBean.class, json);
        }
        return userMateCommentBean;
    }

    public UserMomentsPostCommentBean getUserMomentsPostCommentBean() {
        if(userMomentsPostCommentBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(targetObject);
            userMomentsPostCommentBean = GsonUtils.getInstance().parseIfNull(UserMomentsPostCommentBean.class, json);
        }
        return userMomentsPostCommentBean;
    }
    
    public UserExpertHelpCommentBean getUserExpertHelpCommentBean() {
        if(userExpertHelpCommentBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(targetObject);
            userExpertHelpCommentBean = GsonUtils.getInstance().parseIfNull(UserExpertHelpCommentBean.class, json);
        }
        return userExpertHelpCommentBean;
    }

    public UserNewsCommentBean getUserNewsCommentBean() {
        if(userNewsCommentBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(targetObject);
            userNewsCommentBean = GsonUtils.getInstance().parseIfNull(UserNewsCommentBean.class, json);
        }
        return userNewsCommentBean;
    }

    public UserPartyCommentBean getUserPartyCommentBean() {
        if(userPartyCommentBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(targetObject);
            userPartyCommentBean = GsonUtils.getInstance().parseIfNull(UserPartyCommentBean.class, json);
        }
        return userPartyCommentBean;
    }
}
