/*
 * Describes one item by a long id and title, content, body, icon and htmlUrl strings, plus its
 * user list, image list and a single relativeActivity entry.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyWeekDetailOtherBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.WebImageBean;

import java.util.List;

public class PartyWeekDetailBean {
    public long id;
    public String title;
    public String content;
    public String icon;
    public String htmlUrl;
    public String body;
    public List<UserBean> users;
    public PartyWeekDetailOtherBean relativeActivity;
    public List<WebImageBean> images;
}
