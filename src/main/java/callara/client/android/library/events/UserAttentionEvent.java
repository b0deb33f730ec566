/*
 * Wraps a UserBean, the same shape as UnAttentionEvent but a separate type.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

public class UserAttentionEvent {

    public UserBean user;

    public UserAttentionEvent(UserBean user) {
        this.user = user;
    }
}
