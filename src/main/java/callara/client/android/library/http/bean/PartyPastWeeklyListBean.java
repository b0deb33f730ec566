/*
 * Holds weeklys, a list of PartyPastWeeklyBean, on top of BasePageBean's fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyPastWeeklyBean;

import java.util.List;

public class PartyPastWeeklyListBean extends BasePageBean {
    public List<PartyPastWeeklyBean> weeklys;
}
