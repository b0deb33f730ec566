/*
 * Wraps the list of recommended-to-follow users, one entry each.
 */
package callara.client.android.library.bean;

import java.util.List;

public class AttentionsBean {
    public List<AttentionBean> attentions;
}
