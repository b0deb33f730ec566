/*
 * Adds buyRecords, a list of FaceBean, to the paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.FaceBean;

import java.util.List;

public class FaceBuyListBean extends BasePageBean {
    public List<FaceBean> buyRecords;
}
