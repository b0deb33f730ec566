/*
 * Holds one String field, verifyCode, and nothing else.
 */
package callara.client.android.library.http.bean;

public class VerifyCodeBean {
    public String verifyCode;
}
