/*
 * Holds an int error_code next to the users list of SinaFriendBean entries.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.SinaFriendBean;

import java.util.List;

public class GetSinaFriendsBean {
    public int error_code;
    public List<SinaFriendBean> users;
}
