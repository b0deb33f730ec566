/*
 * Holds one page of received gifts; getPageBeanList hands the receives list to PageBean, so paging
 * code reads it without knowing the field name.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.PageBean;

import java.util.List;

public class GiftReceiveListBean extends PageBean<GiftReceiveBean> {
    public List<GiftReceiveBean> receives;

    @Override
    public List<GiftReceiveBean> getPageBeanList() {
        return receives;
    }
}
