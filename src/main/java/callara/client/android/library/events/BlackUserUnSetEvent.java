/*
 * Carries one UserBean, stored as given without copying.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

public class BlackUserUnSetEvent {

    public UserBean user;

    public BlackUserUnSetEvent(UserBean user) {
        this.user = user;
    }
}
