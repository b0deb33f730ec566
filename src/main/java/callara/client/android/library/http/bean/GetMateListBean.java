/*
 * Adds mates, a list of MateInfoBean, to BasePageBean paging.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MateInfoBean;

import java.util.List;

public class GetMateListBean extends BasePageBean {
    public List<MateInfoBean> mates;
}
