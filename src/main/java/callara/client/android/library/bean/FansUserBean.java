/*
 * Wraps one fan's user data in a single field.
 */
package callara.client.android.library.bean;

public class FansUserBean {
    public UserBean user;
}
