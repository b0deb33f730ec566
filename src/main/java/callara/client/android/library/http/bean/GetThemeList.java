/*
 * Holds themes, a list of ThemeBean, on top of BasePageBean's fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ThemeBean;

import java.util.List;

public class GetThemeList extends BasePageBean {
    public List<ThemeBean> themes;
}
