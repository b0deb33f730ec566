/*
 * Holds one page of feed data. When dynamics is null or empty but posts has entries,
 * getDynamicListBean wraps each post as a post-type DynamicBean keyed by the post's id.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.ArrayList;
import java.util.List;

public class DynamicGetBean extends BasePageBean {

    public int isAttention;

    public List<DynamicBean> dynamics;

    public List<MomentPostBean> posts;

    public List<AdsBean> ads;

    public int unreadNum; //显示气泡提示数

    public boolean isAttention() {
        return isAttention == 1;
    }

    public List<DynamicBean> getDynamicListBean() {
        if((dynamics == null || dynamics.size() == 0)
                && posts != null && posts.size() > 0) {
            // Assigning dynamics means the conversion runs once and later calls return this same
            // list; if both lists are empty, the result can be null.
            dynamics = new ArrayList<>();
            for (MomentPostBean post: posts) {
                DynamicBean bean = new DynamicBean();
                bean.setDynamicType(DynamicBean.TYPE_MOMMENT);
                bean.setTargetId(post.id);
                bean.setObject(post);
                dynamics.add(bean);
            }
        }
        return dynamics;
    }
}
