/*
 * Holds the five values of an SMS code check in public fields. The constructor sets them in
 * parameter order, and callers may change them afterwards.
 */
package callara.client.android.library.store.remote.core;

/**
 * The fields of a CHECKSMSCODE_REQ.
 */
public class CheckSmsReq {
    public String countryCode;
    public String verifyCode;
    public String mobile;
    public int type;
    public long accountId;

    public CheckSmsReq(String countryCode, String verifyCode, String mobile, int type, long accountId) {
        this.countryCode = countryCode;
        this.verifyCode = verifyCode;
        this.mobile = mobile;
        this.type = type;
        this.accountId = accountId;
    }
}
