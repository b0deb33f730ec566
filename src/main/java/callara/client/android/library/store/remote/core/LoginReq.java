/*
 * Holds the six values of a login in public fields filled by the constructor. The credentials and
 * token stay plain strings, and this class neither checks nor transforms them.
 */
package callara.client.android.library.store.remote.core;

/**
 * The fields of a LOGIN_REQ.
 */
public class LoginReq {
    public int loginType;
    public String userName;
    public String passWord;
    public String token;
    public long expireTime;
    public String countryCode;

    public LoginReq(int loginType, String userName, String passWord, String token, long expireTime, String countryCode) {
        this.loginType = loginType;
        this.userName = userName;
        this.passWord = passWord;
        this.token = token;
        this.expireTime = expireTime;
        this.countryCode = countryCode;
    }
}
