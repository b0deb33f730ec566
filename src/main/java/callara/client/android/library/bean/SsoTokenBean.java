package callara.client.android.library.bean;

/**
 * The token handed back to the app that asked for sign-on.
 */
public class SsoTokenBean {

    public String token;
}
