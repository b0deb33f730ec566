/*
 * Wraps one UserBean reference, set by the single constructor.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

public class SpecialAttentionEvent {

    public UserBean user;

    public SpecialAttentionEvent(UserBean user) {
        this.user = user;
    }
}
