/*
 * Holds historyList, the ProfessionalAnserHistoryBean entries, on top of BasePageBean's fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ProfessionalAnserHistoryBean;

import java.util.List;

public class ProfessionalAnserHistoryListBean extends BasePageBean {
    public List<ProfessionalAnserHistoryBean> historyList;
}
