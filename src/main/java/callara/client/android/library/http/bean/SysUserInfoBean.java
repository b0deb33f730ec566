/*
 * Holds a system account's profile and a message text.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.io.Serializable;

public class SysUserInfoBean implements Serializable {
    private static final long serialVersionUID = 3914096515307531255L;
    /**
     * 系统用户Uid
     */
    public long uid;
    /**
     * 系统用户头像
     */
    public String icon;
    /**
     * 系统用户昵称
     */
    public String name;
    /**
     * 系统用户身份
     */
    public String job;
    /**
     * 消息内容
     */
    public String content;

    /**
     * Builds a UserBean from uid, name as nickname, and icon, then marks it as followed. Job and
     * content are not carried over.
     */
    public UserBean makeUserBean() {
        UserBean bean = new UserBean();
        bean.uid = uid;
        bean.nickName = name;
        bean.setIcon(icon);
        bean.setAttention(true);
        return bean;
    }
}
