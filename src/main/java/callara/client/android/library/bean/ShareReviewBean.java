/*
 * Holds one review on a shared post. Equality uses only id and content, which lets
 * LinkedList.remove(Object) in ShareBean match on those two fields.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class ShareReviewBean implements Serializable {

    private static final long serialVersionUID = -2783938633832803853L;

    public long id;
    public int type; // 评论类型 1/文字,2/攻略地址,3/攻略
    public UserBean atUser;
    public UserBean user;
    public long createTime;
    public String content;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ShareReviewBean that = (ShareReviewBean) o;

        if (id != that.id)
            return false;
        if (content != null ? !content.equals(that.content) : that.content != null)
            return false;

        return true;
    }

    /**
     * Folds the 64-bit id into an int by XOR-ing its two halves, then mixes in content. For
     * example, id 1 with null content gives 31*1+0 = 31. It stays consistent with equals because
     * both use the same fields.
     */
    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }
}
