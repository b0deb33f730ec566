/*
 * Records one condition and its auth state: status 1 means authed, and setAuth writes only 1 or 0.
 */
package callara.client.android.library.bean;

public class ConditionBean {
    public long id;
    public String condition;
    public String content;
    public int status;
    public String icon;

    public boolean isAuth() {
        return status == 1;
    }

    public void setAuth(boolean authed) {
        status = authed ? 1 : 0;
    }
}
