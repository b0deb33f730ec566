/*
 * Carries a mobile number and an account id, both set by the constructor.
 */
package callara.client.android.petstar.ui.event;

public class BindMobileEvent {

    public String mobile;
    public long accountId;

    public BindMobileEvent(String mobile, long accountId) {
        this.mobile = mobile;
        this.accountId = accountId;
    }
}
