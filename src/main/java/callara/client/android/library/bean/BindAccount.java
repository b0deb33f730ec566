package callara.client.android.library.bean;

/**
 * 绑定的账号
 */
public class BindAccount {
    public long accountId;
    /**
     * 1 mobile, 2 weibo, 3 QQ, 4 wechat, 5 facebook, 6 line, 7 other
     */
    public int type;
    public String thridName;
    public int isRegAccount;
}
