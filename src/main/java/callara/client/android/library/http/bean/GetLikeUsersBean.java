/*
 * Adds likes, a list of LikeUserBean, to the paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.LikeUserBean;

import java.util.List;

public class GetLikeUsersBean extends BasePageBean {
    public List<LikeUserBean> likes;
}
