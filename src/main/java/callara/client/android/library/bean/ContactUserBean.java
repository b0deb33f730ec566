package callara.client.android.library.bean;

/**
 * 通讯录 / 微博好友
 */
public class ContactUserBean {
    /**
     * Phone number or weibo id
     */
    public String account;
    public String name;
    public String icon;
    /**
     * The registered user, if the contact has one.
     */
    public UserBean user;
}
