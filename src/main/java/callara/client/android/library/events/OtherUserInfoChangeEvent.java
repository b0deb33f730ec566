/*
 * Wraps one UserBean reference, which the constructor stores as given without any null check.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

public class OtherUserInfoChangeEvent {

    public UserBean user;

    public OtherUserInfoChangeEvent(UserBean user) {
        this.user = user;
    }
}
