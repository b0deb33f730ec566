/*
 * Wraps a UserBean, the same shape as UserAttentionEvent but a separate type.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

public class UnAttentionEvent {

    public UserBean user;

    public UnAttentionEvent(UserBean user) {
        this.user = user;
    }
}
