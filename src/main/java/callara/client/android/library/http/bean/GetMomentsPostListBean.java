/*
 * Adds posts, a MomentPostBean list, to paging, without GetMomentListBean's topPosts or ads.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentPostBean;

import java.util.List;

public class GetMomentsPostListBean extends BasePageBean {
    public List<MomentPostBean> posts;
}
