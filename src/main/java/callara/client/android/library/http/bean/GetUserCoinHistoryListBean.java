/*
 * Holds coinHistoryList, the UserCoinHistoryBean entries, on top of BasePageBean's fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserCoinHistoryBean;

import java.util.List;

public class GetUserCoinHistoryListBean extends BasePageBean {
    public List<UserCoinHistoryBean> coinHistoryList;
}
