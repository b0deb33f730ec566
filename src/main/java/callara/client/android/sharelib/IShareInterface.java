/*
 * Declares, per third-party platform, what a screen can ask for: whether the client app is there,
 * whether a token is kept or still valid, a login, the account's profile, a share and clearing the
 * stored login. The boolean checks answer at once; logins, profiles, token expiry and most shares
 * answer through listeners. None of the methods takes a Context.
 */
package callara.client.android.sharelib;

/**
 * Third-party platform features a screen offers: client checks, logins (OAuth), stored tokens,
 * account info and sharing to Weibo, QQ, QZone, WeChat, WeChat Moments, Facebook, Line and SMS.
 */
public interface IShareInterface {

    boolean checkWeiboClientValid();

    boolean checkQQClientValid();

    boolean checkWechatClientValid();

    boolean checkQzoneClientValid();

    boolean checkFacebookClientValid();

    boolean checkWeiboToken();

    boolean checkQZoneToken();

    boolean checkQQToken();

    boolean checkWechatToken();

    boolean checkFacebookToken();

    boolean checkLineToken();

    /**
     * Expiry checks report through OnCheckTokenListener instead of returning a value, so an
     * implementation may answer later.
     */
    void checkWeiboTokenExpired(OnCheckTokenListener listener);

    void checkQQTokenExpired(OnCheckTokenListener listener);

    void checkWechatTokenExpired(OnCheckTokenListener listener);

    void checkFacebookTokenExpired(OnCheckTokenListener listener);

    void checkLineTokenExpired(OnCheckTokenListener listener);

    void weiboAuth(OnAuthListener listener);

    void qqAuth(OnAuthListener listener);

    void qZoneAuth(OnAuthListener listener);

    void wechatAuth(OnAuthListener listener);

    void facebookAuth(OnAuthListener listener);

    void lineAuth(OnAuthListener listener);

    void getWeiboPlatformInfo(OnGetPlatformAccountInfoListener listener);

    void getQQPlatformInfo(OnGetPlatformAccountInfoListener listener);

    void getWeChatPlatformInfo(OnGetPlatformAccountInfoListener listener);

    void getFacebookPlatformInfo(OnGetPlatformAccountInfoListener listener);

    void getLinePlatformInfo(OnGetPlatformAccountInfoListener listener);

    /**
     * Shares go to Weibo, QQ, QZone, WeChat, WeChat Moments and Facebook with a result listener;
     * no share method here targets Line.
     */
    void shareToWeibo(String desc, String path, ShareUtils.PlatformShareListener listener);

    void shareToQQ(String title, String desc, String summary, String path, boolean share,
                   ShareUtils.PlatformShareListener listener);

    void shareToQZone(String title, String desc, String summary, String path, boolean share,
                      ShareUtils.PlatformShareListener listener);

    void shareToWechat(String title, String desc, String summary, String path, int scene,
                       ShareUtils.PlatformShareListener listener);

    void shareToWechatMoments(String title, String desc, String summary, String path, int scene,
                              ShareUtils.PlatformShareListener listener);

    void shareToFacebook(String title, String desc, String path, ShareUtils.PlatformShareListener listener);

    /**
     * The SMS share has no listener, so its outcome is not reported.
     */
    void shareToShortMessage(String title, String desc);

    /**
     * There is no separate QZone clear.
     */
    void clearQQAuth();

    void clearWeiboAuth();

    void clearWechatAuth();

    void clearFacebookAuth();

    void clearLineAuth();
}
