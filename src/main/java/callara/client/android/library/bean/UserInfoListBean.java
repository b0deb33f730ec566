/*
 * Pairs a list of UserInfoBean entries with the fields it inherits from BasePageBean.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;
import callara.client.android.library.http.bean.UserInfoBean;

import java.util.List;

/**
 * One page of users.
 */
public class UserInfoListBean extends BasePageBean {

    public List<UserInfoBean> users;
}
