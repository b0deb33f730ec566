/*
 * Holds one review on a chosen dynamic, with its author, the user it answers, its time, text and
 * type.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.io.Serializable;

public class ChoiceDynamicReviewBean implements Serializable {
    private static final long serialVersionUID = -1432455170928748329L;
    public long id;
    public UserBean user;
    public long createTime;
    public UserBean atUser;
    public String content;
    public int type;

    /**
     * Two reviews match only when both id and content agree; two null contents count as equal, but
     * one null does not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChoiceDynamicReviewBean review = (ChoiceDynamicReviewBean) o;

        if (id != review.id) return false;
        if (content != null ? !content.equals(review.content) : review.content != null) return false;

        return true;
    }

    /**
     * Mixes id and content's hash, matching the fields equals compares.
     */
    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }
}
