/*
 * Holds the status code returned for a login statistics request.
 */
package callara.client.android.library.bean;

public class LoginStatisticsResultBean {
    /**
     * 200 on success
     */
    public int status;
}
