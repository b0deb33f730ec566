/*
 * Pairs one AppInfo, holding appIcon and appName strings, with the list of SsoAuthBean entries in
 * authList.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.SsoAuthBean;

import java.util.List;

public class SsoAuthListBean {
    public AppInfo appInfo;
    public List<SsoAuthBean> authList;

    public static class AppInfo {
        public String appIcon;
        public String appName;
    }
}
