/*
 * Carries a single boolean isLogin, set by the constructor.
 */
package callara.client.android.library.events.message;

public class LoginMessageServiceEvent {

    public boolean isLogin;

    public LoginMessageServiceEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
