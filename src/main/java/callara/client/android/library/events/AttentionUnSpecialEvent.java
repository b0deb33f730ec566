/*
 * Carries one UserBean, stored as the same instance the constructor received.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

public class AttentionUnSpecialEvent {

    public UserBean user;

    public AttentionUnSpecialEvent(UserBean user) {
        this.user = user;
    }
}
