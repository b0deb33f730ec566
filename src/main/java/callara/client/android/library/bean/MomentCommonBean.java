/*
 * Wraps a circle with its post count and the user's membership flag; since only 2 means joined, an
 * unset 0 reads as not joined.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class MomentCommonBean implements Serializable {

    private static final long serialVersionUID = 3797405641965600257L;

    public MomentBean circle;
    public int postCount;
    public int isJoin;

    // 2 表示已加入，1 表示未加入
    public boolean isJoin() {
        return isJoin == 2;
    }

    public void setJoin(boolean isJoin) {
        this.isJoin = (isJoin ? 2 : 1);
    }
}
