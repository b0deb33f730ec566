package callara.client.android.library.bean;

/**
 * A comment on the user's help post, or on the user's answer.
 */
public class UserExpertHelpCommentBean {

    public long helpId;
    public long reviewId;
    public int reviewType;
    public String title;
    public String content;
    public String reply;
    public long createTime;
    /**
     * 1: the commenter is an expert
     */
    public int isExpert;

    public boolean isExpert() {
        return isExpert == 1;
    }
}
