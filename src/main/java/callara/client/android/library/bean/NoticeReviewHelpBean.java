package callara.client.android.library.bean;

/**
 * Type-specific part of a notice about a review on a help post.
 */
public class NoticeReviewHelpBean {

    public long helpId;
    public long reviewId;
    /**
     * 1: reply quoting the title, 2: reply quoting the content, 3: content only
     */
    public int type;
    public String title;
    public String content;
    public String reply;
    /**
     * 1: the sender is an expert
     */
    public int isExpert;

    public boolean isExpert() {
        return isExpert == 1;
    }
}
