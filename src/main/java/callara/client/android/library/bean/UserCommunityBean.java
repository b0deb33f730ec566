package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

/**
 * One page of the communities the user joined.
 */
public class UserCommunityBean extends BasePageBean {

    public List<CommunityBean> communityList;
}
