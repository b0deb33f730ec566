/*
 * Connects the app to social platforms through the Android package of each platform's client app.
 * Client checks ask the PackageManager; token checks, logins, profiles and clears go to
 * PlatformSignIn keyed by that package. Shares build an ACTION_SEND intent aimed at the package
 * and attach a local image through a FileProvider uri. Every callback is made on the caller's
 * thread before the method returns. The single instance keeps only the application context, used
 * for FileProvider; every other method works with the context it is handed.
 */
package callara.client.android.sharelib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;
import standin.platform.PlatformSignIn;

/**
 * The app's access to third-party platforms. Shares are handed to the platform's installed
 * client app (text, link and a local image); a missing client is reported through the listener's
 * onError (QQClientNotExistException for QQ and QZone). Platform logins, platform infos, token
 * checks and clears go to the sign-in stand-in (standin.platform.PlatformSignIn): with the
 * platform's client app installed a login answers with the phone's account on that platform
 * (open id, access token and its seconds left; QZone is the QQ account), without it onFail.
 */
public class ShareUtils {

    /**
     * Platform names reported to share listeners and used in the not-installed messages;
     * WechatMoments shares WeChat's package and QZone shares QQ's.
     */
    private static final String SINA_WEIBO = "SinaWeibo";
    private static final String QQ = "QQ";
    private static final String QZONE = "QZone";
    private static final String WECHAT = "Wechat";
    private static final String WECHAT_MOMENTS = "WechatMoments";
    private static final String FACEBOOK = "Facebook";
    private static final String LINE = "Line";

    /**
     * Each package name is checked for installation, used as the key into PlatformSignIn and set
     * as the target of share intents.
     */
    private static final String PACKAGE_WEIBO = "com.sina.weibo";
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    private static final String PACKAGE_WECHAT = "com.tencent.mm";
    private static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    private static final String PACKAGE_LINE = "jp.naver.line.android";

    /** WeChat share type of an image-only share; other types share text and link. */
    private static final int WECHAT_SHARE_IMAGE = 2;

    private static ShareUtils sInstance;

    private final Context mContext;

    /**
     * Outcome of a share: the platform name and, on error, the cause.
     */
    public interface PlatformShareListener {
        void onComplete(String shareSite);

        void onError(String shareSite, Throwable t);

        void onCancel(String shareSite);
    }

    /**
     * The first call's context decides the instance and later contexts are ignored; taking its
     * application context keeps no activity alive.
     */
    public static synchronized ShareUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShareUtils(context.getApplicationContext());
        }
        return sInstance;
    }

    private ShareUtils(Context context) {
        mContext = context;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * read as false.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- clients

    public boolean checkWeiboClientValid(Context context) {
        return isInstalled(context, PACKAGE_WEIBO);
    }

    public boolean checkQQClientValid(Context context) {
        return isInstalled(context, PACKAGE_QQ);
    }

    /**
     * QZone shares go through the QQ client.
     */
    public boolean checkQzoneClientValid(Context context) {
        return isInstalled(context, PACKAGE_QQ);
    }

    public boolean checkWechatClientValid(Context context) {
        return isInstalled(context, PACKAGE_WECHAT);
    }

    public boolean checkFacebookClientValid(Context context) {
        return isInstalled(context, PACKAGE_FACEBOOK);
    }

    // ---- tokens: kept by the sign-in stand-in from the platform's last login

    public boolean checkWeiboToken(Context context) {
        // A token counts as kept when PlatformSignIn.authorized returns an account; QQ and QZone
        // look up the same package, so they give the same answer for the same state.
        return PlatformSignIn.authorized(context, PACKAGE_WEIBO) != null;
    }

    public boolean checkQZoneToken(Context context) {
        return PlatformSignIn.authorized(context, PACKAGE_QQ) != null;
    }

    public boolean checkQQToken(Context context) {
        return PlatformSignIn.authorized(context, PACKAGE_QQ) != null;
    }

    public boolean checkWechatToken(Context context) {
        return PlatformSignIn.authorized(context, PACKAGE_WECHAT) != null;
    }

    public boolean checkFacebookToken(Context context) {
        return PlatformSignIn.authorized(context, PACKAGE_FACEBOOK) != null;
    }

    public boolean checkLineToken(Context context) {
        return PlatformSignIn.authorized(context, PACKAGE_LINE) != null;
    }

    public void checkSinaTokenExpired(Context context, OnCheckTokenListener listener) {
        checkToken(context, PACKAGE_WEIBO, listener);
    }

    public void checkQQTokenExpired(Context context, OnCheckTokenListener listener) {
        checkToken(context, PACKAGE_QQ, listener);
    }

    public void checkWechatTokenExpired(Context context, OnCheckTokenListener listener) {
        checkToken(context, PACKAGE_WECHAT, listener);
    }

    public void checkFacebookTokenExpired(Context context, OnCheckTokenListener listener) {
        checkToken(context, PACKAGE_FACEBOOK, listener);
    }

    public void checkLineTokenExpired(Context context, OnCheckTokenListener listener) {
        checkToken(context, PACKAGE_LINE, listener);
    }

    /**
     * Reports synchronously: onFail when PlatformSignIn has no account for the package, otherwise
     * the account's open id, token and its expiresIn value as the expiry argument.
     */
    private static void checkToken(Context context, String packageName, OnCheckTokenListener listener) {
        PlatformSignIn.Account account = PlatformSignIn.authorized(context, packageName);
        if (account == null) {
            listener.onFail();
        } else {
            listener.onComplete(account.openId, account.accessToken, account.expiresIn);
        }
    }

    /**
     * The clears mirror the token checks; QZone has none of its own, since its token is kept under
     * the QQ package.
     */
    public void clearQQAuth(Context context) {
        PlatformSignIn.clear(context, PACKAGE_QQ);
    }

    public void clearWeiBoAuth(Context context) {
        PlatformSignIn.clear(context, PACKAGE_WEIBO);
    }

    public void clearWechatAuth(Context context) {
        PlatformSignIn.clear(context, PACKAGE_WECHAT);
    }

    public void clearFacebookAuth(Context context) {
        PlatformSignIn.clear(context, PACKAGE_FACEBOOK);
    }

    public void clearLineAuth(Context context) {
        PlatformSignIn.clear(context, PACKAGE_LINE);
    }

    // ---- logins: the phone's account of the platform, through its installed client app

    private static Throwable loginError(String platform, String packageName) {
        // QQ and QZone logins fail with QQClientNotExistException, all others with
        // IllegalStateException; a QZone failure reads "QZone client is not installed".
        return PACKAGE_QQ.equals(packageName)
                ? new QQClientNotExistException(platform + " client is not installed")
                : new IllegalStateException(platform + " client is not installed");
    }

    /**
     * The install check comes first, so PlatformSignIn is only asked about installed clients.
     * onCancel is never called here, and the open id fills both the userId and unionId arguments.
     */
    private static void auth(Context context, String platform, String packageName, OnAuthListener listener) {
        if (!isInstalled(context, packageName)) {
            listener.onFail(loginError(platform, packageName));
            return;
        }
        PlatformSignIn.Account account = PlatformSignIn.authorize(context, packageName);
        listener.onComplete(account.openId, account.accessToken, account.openId, account.expiresIn);
    }

    /**
     * Same flow as auth, with the account's nickname, gender, avatar URL and description added to
     * the result.
     */
    private static void platformInfo(Context context, String platform, String packageName,
                                     OnGetPlatformAccountInfoListener listener) {
        if (!isInstalled(context, packageName)) {
            listener.onFail(loginError(platform, packageName));
            return;
        }
        PlatformSignIn.Account account = PlatformSignIn.authorize(context, packageName);
        listener.onComplete(account.openId, account.accessToken, account.openId, account.expiresIn,
                account.nickName, account.gender, account.avatarUrl, account.description);
    }

    public void sinaAuth(Context context, OnAuthListener listener) {
        auth(context, SINA_WEIBO, PACKAGE_WEIBO, listener);
    }

    public void qqAuth(Context context, OnAuthListener listener) {
        auth(context, QQ, PACKAGE_QQ, listener);
    }

    public void qZoneAuth(Context context, OnAuthListener listener) {
        // Logs in with the QQ package but names QZone in a failure.
        auth(context, QZONE, PACKAGE_QQ, listener);
    }

    public void wechatAuth(Context context, OnAuthListener listener) {
        auth(context, WECHAT, PACKAGE_WECHAT, listener);
    }

    public void facebookAuth(Context context, OnAuthListener listener) {
        auth(context, FACEBOOK, PACKAGE_FACEBOOK, listener);
    }

    public void lineAuth(Context context, OnAuthListener listener) {
        auth(context, LINE, PACKAGE_LINE, listener);
    }

    public void getSinaPlatformInfo(Context context, OnGetPlatformAccountInfoListener listener) {
        platformInfo(context, SINA_WEIBO, PACKAGE_WEIBO, listener);
    }

    public void getQQPlatformInfo(Context context, OnGetPlatformAccountInfoListener listener) {
        platformInfo(context, QQ, PACKAGE_QQ, listener);
    }

    public void getWeChatPlatformInfo(Context context, OnGetPlatformAccountInfoListener listener) {
        platformInfo(context, WECHAT, PACKAGE_WECHAT, listener);
    }

    public void getFacebookPlatformInfo(Context context, OnGetPlatformAccountInfoListener listener) {
        platformInfo(context, FACEBOOK, PACKAGE_FACEBOOK, listener);
    }

    public void getLinePlatformInfo(Context context, OnGetPlatformAccountInfoListener listener) {
        platformInfo(context, LINE, PACKAGE_LINE, listener);
    }

    // ---- shares

    public void shareToWeibo(Context context, String text, String imagePath, PlatformShareListener listener) {
        // Weibo gets the text as given, not joined, and the image path as is.
        share(context, SINA_WEIBO, PACKAGE_WEIBO, text, imagePath, listener);
    }

    /**
     * @param localImage true when imagePath names a local file rather than a web address
     */
    public void shareToQQ(Context context, String title, String text, String imagePath, String url,
                          boolean localImage, PlatformShareListener listener) {
        // Title, text and link are joined into one message; imagePath is dropped unless localImage
        // is true, so a web address never reaches imageUri.
        share(context, QQ, PACKAGE_QQ, join(title, text, url), localImage ? imagePath : null, listener);
    }

    public void shareToQZone(Context context, String title, String text, String imagePath, String url,
                             boolean localImage, PlatformShareListener listener) {
        share(context, QZONE, PACKAGE_QQ, join(title, text, url), localImage ? imagePath : null, listener);
    }

    /**
     * @param shareType 2 shares the image alone, otherwise text and link
     */
    public void shareToWechat(Context context, String title, String text, String imagePath, String url,
                              int shareType, PlatformShareListener listener) {
        // Share type 2 sends no text at all; if the image is also missing or unreadable, the
        // intent carries neither text nor image but is still started.
        share(context, WECHAT, PACKAGE_WECHAT, shareType == WECHAT_SHARE_IMAGE ? null : join(title, text, url),
                imagePath, listener);
    }

    public void shareToWechatMoments(Context context, String title, String text, String imagePath, String url,
                                     int shareType, PlatformShareListener listener) {
        share(context, WECHAT_MOMENTS, PACKAGE_WECHAT, shareType == WECHAT_SHARE_IMAGE ? null : join(title, text, url),
                imagePath, listener);
    }

    public void shareToFacebook(Context context, String title, String url, String imagePath, PlatformShareListener listener) {
        // Facebook gets only the title and link as text, one per line.
        share(context, FACEBOOK, PACKAGE_FACEBOOK, join(title, url), imagePath, listener);
    }

    /**
     * Opens the SMS app with a message to phoneNumber.
     */
    public void shareToShortMessage(Context context, String phoneNumber, String text) {
        // A null phone number leaves the recipient empty. There is no install check and no
        // listener: if no app takes the intent, the ActivityNotFoundException reaches the caller.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phoneNumber == null ? "" : phoneNumber)));
        intent.putExtra("sms_body", text);
        start(context, intent);
    }

    private void share(Context context, String platform, String packageName, String text, String imagePath,
                       PlatformShareListener listener) {
        // No intent is sent for a missing client; the listener may be null.
        if (!isInstalled(context, packageName)) {
            if (listener != null) {
                listener.onError(platform, PACKAGE_QQ.equals(packageName)
                        ? new QQClientNotExistException(platform + " client is not installed")
                        : new IllegalStateException(platform + " client is not installed"));
            }
            return;
        }
        // setPackage limits the intent to activities of that client app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        Uri image = imageUri(context, imagePath);
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
            // Lets the receiving app read the FileProvider uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            // onComplete only means the client app was opened, not that the user finished sharing;
            // onCancel is never called here.
            start(context, intent);
            if (listener != null) {
                listener.onComplete(platform);
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
        }
    }

    /**
     * A content uri of the local image file, or null when there is none.
     */
    private Uri imageUri(Context context, String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        File file = new File(imagePath.startsWith("file://") ? Uri.parse(imagePath).getPath() : imagePath);
        if (!file.isFile()) {
            return null;
        }
        try {
            // The authority is this app's package plus ".sharelib.fileprovider"; if no provider
            // with that authority covers the file, getUriForFile throws IllegalArgumentException
            // and the image is left out.
            return FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".sharelib.fileprovider", file);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void start(Context context, Intent intent) {
        // Android refuses to start an activity from a non-activity context, such as the
        // application context, unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part != null && part.trim().length() > 0) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(part.trim());
            }
        }
        return builder.toString();
    }
}
