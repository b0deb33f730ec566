/*
 * Pairs a recommended user with the reason text shown for them.
 */
package callara.client.android.library.bean;

/**
 * 推荐关注的用户
 */
public class AttentionBean {
    public UserBean user;
    /**
     * 推荐理由
     */
    public String content;
}
