/*
 * Shares sessionId, sysTime, disabled and the Urls type with LoginBean, and adds an int
 * jumpHomePage.
 */
package callara.client.android.library.http.bean;

public class VistorLoginBean {
    public String sessionId;
    public int jumpHomePage;
    public LoginBean.Urls urls;
    public long sysTime;
    public String disabled;
}
