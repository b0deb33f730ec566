package callara.client.android.sharelib;

/**
 * Result of logging in with a platform account (OAuth).
 */
public interface OnAuthListener {

    void onComplete(String accessToken, String method, String openID, long expiredTimeInSeconds);

    void onFail(Throwable t);

    void onCancel();
}
