/*
 * Holds the four values of an SMS code request. The constructor copies its arguments into public
 * fields in the same order.
 */
package callara.client.android.library.store.remote.core;

/**
 * The fields of a GETSMSCODE_REQ.
 */
public class GetSmsReq {
    public String countryCode;
    public String mobile;
    public int type;
    public long accountId;

    public GetSmsReq(String countryCode, String mobile, int type, long accountId) {
        this.countryCode = countryCode;
        this.mobile = mobile;
        this.type = type;
        this.accountId = accountId;
    }
}
