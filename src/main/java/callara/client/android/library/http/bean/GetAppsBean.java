/*
 * Holds a list of AppBean, without any paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AppBean;

import java.util.List;

public class GetAppsBean {
    public List<AppBean> apps;
}
