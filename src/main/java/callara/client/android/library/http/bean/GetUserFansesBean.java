/*
 * Holds fans, a list of FansUserBean, on top of BasePageBean's fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.FansUserBean;

import java.util.List;

public class GetUserFansesBean extends BasePageBean {
    public List<FansUserBean> fans;
}
