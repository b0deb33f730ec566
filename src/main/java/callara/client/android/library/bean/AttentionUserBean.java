/*
 * Pairs a followed user with the time it was followed and the isCommon flag.
 */
package callara.client.android.library.bean;

public class AttentionUserBean {
    public UserBean user;
    public long createTime;
    public boolean isCommon;

    @Override
    public boolean equals(Object o) {
        // Equal only when both sides have a user and their uids match.
        if (o instanceof AttentionUserBean) {
            AttentionUserBean attentionUserBean = (AttentionUserBean) o;
            if (attentionUserBean.user != null && user != null) {
                return attentionUserBean.user.uid == user.uid;
            }
        }
        return false;
    }
}
