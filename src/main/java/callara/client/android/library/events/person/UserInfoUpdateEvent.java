/*
 * Wraps a UserBean in a field named userBean, where related events name it user.
 */
package callara.client.android.library.events.person;

import callara.client.android.library.bean.UserBean;

public class UserInfoUpdateEvent {

    public UserBean userBean;

    public UserInfoUpdateEvent(UserBean userBean) {
        this.userBean = userBean;
    }
}
