/*
 * Holds one page of face package entries on top of BasePageBean.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

public class FaceCenterListBean extends BasePageBean {
    public List<FaceBean> maps;
}
