/*
 * Adds an expertList of ExpertBean to BasePageBean's count and cursor.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertBean;

import java.util.List;

public class ExpertListBean extends BasePageBean {
    public List<ExpertBean> expertList;
}
