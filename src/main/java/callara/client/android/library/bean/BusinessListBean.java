/*
 * Holds one page of business entries on top of BasePageBean.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;
import callara.client.android.library.http.bean.BusinessInfoBean;

import java.util.List;

public class BusinessListBean extends BasePageBean {
    public List<BusinessInfoBean> businessList;
}
