/*
 * Adds helps, a list of ExpertHelpBean, to the BasePageBean paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertHelpBean;

import java.util.List;

public class GetExpertHelpListBean extends BasePageBean {
    public List<ExpertHelpBean> helps;
}
