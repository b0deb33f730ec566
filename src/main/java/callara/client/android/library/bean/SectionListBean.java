/*
 * Holds one page of sections, the SectionBean list sitting on top of BasePageBean.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;
import callara.client.android.library.http.bean.SectionBean;

import java.util.List;

/**
 * One page of sections.
 */
public class SectionListBean extends BasePageBean {

    public List<SectionBean> sections;
}
