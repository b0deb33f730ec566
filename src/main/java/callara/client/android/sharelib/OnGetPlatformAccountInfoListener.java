package callara.client.android.sharelib;

/**
 * Result of logging in with a platform account and reading its profile.
 */
public interface OnGetPlatformAccountInfoListener {

    void onComplete(String userId, String accessToken, String unionId, long expiresInSeconds,
                    String nickName, int gender, String headImageUrl, String describe);

    void onFail(Throwable t);

    void onCancel();
}
