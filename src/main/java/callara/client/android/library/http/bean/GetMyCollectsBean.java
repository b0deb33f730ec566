/*
 * Adds collectList, a list of CollectBean, to the paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.CollectBean;

import java.util.List;

public class GetMyCollectsBean extends BasePageBean {
    public List<CollectBean> collectList;
}
