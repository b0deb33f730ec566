package callara.client.android.sharelib;

/**
 * Result of checking a stored platform token: onComplete with it while it is valid, onFail when
 * there is none or it has expired.
 */
public interface OnCheckTokenListener {

    void onComplete(String userId, String accessToken, long expiredTimeInSeconds);

    void onFail();
}
