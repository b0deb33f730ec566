/*
 * Carries one UserBean, kept as the instance passed in.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

public class BlackUserSetEvent {

    public UserBean user;

    public BlackUserSetEvent(UserBean user) {
        this.user = user;
    }
}
