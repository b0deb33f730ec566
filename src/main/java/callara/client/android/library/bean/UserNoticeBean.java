package callara.client.android.library.bean;

/**
 * A notice pushed to the user; common is the type-specific part.
 */
public class UserNoticeBean {

    public long id;
    public int type;
    public String content;
    public long createTime;
    public UserBean user;
    public Object common;
}
