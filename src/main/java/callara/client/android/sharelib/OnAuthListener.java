package callara.client.android.sharelib;

/**
 * Result of logging in with a platform account (OAuth).
 */
public interface OnAuthListener {

    void onComplete(String userId, String accessToken, String unionId, long expiresInSeconds);

    void onFail(Throwable t);

    void onCancel();
}
