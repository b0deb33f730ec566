/*
 * Holds the seven values of a registration in public fields. These are LoginReq's fields, with
 * registerType in place of loginType plus a verifyCode. The constructor takes them in field order.
 */
package callara.client.android.library.store.remote.core;

/**
 * The fields of a REGISTR_REQ.
 */
public class RegisterReq {
    public int registerType;
    public String userName;
    public String passWord;
    public String token;
    public long expireTime;
    public String verifyCode;
    public String countryCode;

    public RegisterReq(int registerType, String userName, String passWord, String token, long expireTime, String verifyCode, String countryCode) {
        this.registerType = registerType;
        this.userName = userName;
        this.passWord = passWord;
        this.token = token;
        this.expireTime = expireTime;
        this.verifyCode = verifyCode;
        this.countryCode = countryCode;
    }
}
