/*
 * Bridges commands sent from a game web page to native features. A CommandRouter is built with a
 * UriDriver and dispatches each command string to one of four inner handler classes, aliased sns,
 * user, shop and pay. All four share the outer instance's weak references to the activity and web
 * view. Sharing builds and shows a ThirdSharePannel, the user and shop handlers compute a result
 * and return it by loading a javascript: URL that calls the page's named function, and payment
 * fetches a prepayment token before handing off to PayHandler.
 */
package callara.client.android.petstar.commandhandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.switfpass.pay.lib.PayHandler;

import de.greenrobot.common.io.IoUtils;

import callara.client.android.commandrouter.CommandHandler;
import callara.client.android.commandrouter.CommandRouter;
import callara.client.android.commandrouter.CommandRouterBuilder;
import callara.client.android.commandrouter.annotation.CommandAlias;
import callara.client.android.commandrouter.annotation.HandlerAlias;
import callara.client.android.commandrouter.annotation.ParamAlias;
import callara.client.android.commandrouter.driver.UriDriver;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.controller.PayController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.pay.event.PayCloseEvent;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.code.Base64;
import callara.client.android.utils.code.MD5;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import dravidor.client.android.sign.NativeLibUtil;
import dravidor.client.android.webview.IWebView;

public class WebViewDraviDorCommandHandlers implements CommandHandlers {
    /**
     * Static, so every instance shares it; each successful prepayment replaces it with
     * System.nanoTime() and passes it to PayHandler as that request's key.
     */
    private static long sLastPayKey;
    private String mGameName;
    private String mGameIcon;
    private ActionShareView mActionShareView;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    /**
     * Held weakly so this object does not keep the web view or activity reachable; get() returns
     * null once they are collected, so callers test it before use.
     */
    private WeakReference<IWebView> mWebViewRef;
    private CommandRouter mCommandRouter;
    private ThirdSharePannel mThirdSharePannel;
    private WeakReference<PetstarActivity> mActivityRef;

    public WebViewDraviDorCommandHandlers(PetstarActivity activity, IWebView webView, String gameIcon, String gameName){
        mGameIcon = gameIcon;
        mGameName = gameName;
        mActivityRef = new WeakReference<>(activity);
        mWebViewRef = new WeakReference<>(webView);
        // The router matches command strings against the @HandlerAlias, @CommandAlias and
        // @ParamAlias names declared on the inner classes below, and the general value converters
        // let parameters be declared as int or long as well as String.
        mCommandRouter = new CommandRouterBuilder().setDriver(new UriDriver())
                .addCommandHandler(new SNSUriCommandHandler())
                .addCommandHandler(new UserCommandHandler())
                .addCommandHandler(new ShopCommandHandler())
                .addCommandHandler(new PayUriCommandHandler())
                .addGeneralValueConverters().build();
    }

    @Override
    public boolean executeCommand(String command) {
        // Defaults to toasting when no handler accepts the command.
        return executeCommand(command, true);
    }

    @Override
    public boolean executeCommand(String command, boolean toastError) {
        // Sender is always null here; false means no handler matched, which shows the
        // unsupported-link toast only when asked and the activity is still alive.
        boolean executed = mCommandRouter.executeCommand(null, command);
        if(toastError && !executed && mActivityRef.get() != null){
            ToastUtils.show(mActivityRef.get(), PetStringUtil.getString(R.string.no_support_petlink));
        }
        return executed;
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only while the share view is showing; clearing the field lets
        // the next back press fall through and return false.
        if(mActionShareView != null && mActionShareView.isShowing()){
            mActionShareView.dismiss();
            mActionShareView = null;
            return true;
        }
        return false;
    }

    /**
     * Visitor accounts get no deviceId in the signed parameters; every other account does.
     */
    private boolean isNeedDeviceId() {
        return !AccountManager.getInstance().getLoginAccount().isVistor();
    }

    @HandlerAlias("sns")
    public class SNSUriCommandHandler extends CommandHandler {
        @CommandAlias("share")
        public void share(Object sender, @ParamAlias("content") String shareInfo) {
            shareForGame(shareInfo);
        }

        @CommandAlias("shareNew")
        public void shareNew(Object sender, @ParamAlias("title") String title, @ParamAlias("content") String content, @ParamAlias("icon") String icon, @ParamAlias("url") String url, @ParamAlias("sinaIcon") String sinaIcon, @ParamAlias("insideShare") int insideShare, @ParamAlias("petLink") String petLink, @ParamAlias("type") int type, @ParamAlias("targetId") long targetId) {
            // insideShare arrives as an int, and only the value 1 enables the in-app share target;
            // any other value skips setDravidorParams.
            share(title, content, icon, url, sinaIcon, insideShare == 1,petLink,  type,targetId);
        }

        private void share(String title, String content, String icon, String url, String sinaIcon, boolean insideShare, String petLink,int type,long targetId) {
            // With an empty or null url nothing is shown; otherwise each platform gets the url
            // passed through getShareFromUrl with its own SHARE_FROM constant.
            boolean hasShareUrl = !TextUtils.isEmpty(url);
            if(hasShareUrl) {
                if (mActivityRef.get() == null) {
                    return;
                }
                // The builder is created once and reused by both share paths, so values set by an
                // earlier share stay in it until overwritten.
                if (mThirdShareBuilder == null) {
                    mThirdShareBuilder = new ThirdSharePannel.Builder(mActivityRef.get());
                }

                if (insideShare) {
                    mThirdShareBuilder.setDravidorParams(title, content, icon, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_DRAVIDOR), petLink);
                }
                mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_WEIBO), sinaIcon);
                mThirdShareBuilder.setQQParams(title, content, icon, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_QQ));
                mThirdShareBuilder.setQzoneParams(" ", title, icon, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_QZONE));
                mThirdShareBuilder.setWechatParams(title, content, icon, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_WECHAT), 4);
                mThirdShareBuilder.setWechatMomentsParams(title, " ", icon, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
                mThirdShareBuilder.setFacebookParams(title, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_FACEBOOK), icon);
                mThirdShareBuilder.setType(type);
                mThirdShareBuilder.setTargetId(targetId);
                // A new panel is built from the current builder state on each call and replaces
                // the previous reference.
                mThirdSharePannel = mThirdShareBuilder.build();
                mThirdSharePannel.show();
            }
        }

        /**
         * Used by the plain share command: only the text comes from the page, while title, icon
         * and link come from the constructor's game name and icon and the web view's current url.
         */
        private void shareForGame(String shareInfo) {
            if (mActivityRef.get() == null) {
                return;
            }
            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(mActivityRef.get());
            }

            // Weibo and Facebook get the game name followed by the text in curly quotes, e.g. name
            // G and text hi give G“hi”.
            mThirdShareBuilder.setWeiboParams(mGameName + "“" + shareInfo + "”", WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_WEIBO), mGameIcon);
            // QQ's title is the pet_text_1084 format string with the game name substituted.
            mThirdShareBuilder.setQQParams(String.format(PetStringUtil.getString(R.string.pet_text_1084), mGameName), shareInfo, mGameIcon, WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_QQ));
            mThirdShareBuilder.setQzoneParams(" ", shareInfo, mGameIcon, WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(mGameName, shareInfo, mGameIcon, WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_WECHAT), 4);
            mThirdShareBuilder.setWechatMomentsParams(shareInfo, " ", mGameIcon, WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
            mThirdShareBuilder.setFacebookParams(mGameName + "“" + shareInfo + "”", WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_FACEBOOK), mGameIcon);

            mThirdSharePannel = mThirdShareBuilder.build();
            mThirdSharePannel.show();
        }
    }

    @HandlerAlias("user")
    public class UserCommandHandler extends CommandHandler {
        @CommandAlias("info")
        public void info(Object sender, @ParamAlias("callback") String callback) {
            // When interceptVistor() returns true the command ends here and the page callback is
            // never called.
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            userInfo(callback);
        }

        /**
         * Downloads the account's web icon first; in the download callback the JSON is built on a
         * background thread, and the javascript: call is then posted to the main thread for
         * loadUrl.
         */
        private void userInfo(final String callback) {
            final Account account = AccountManager.getInstance().getLoginAccount();
            PictureController.getInstance().downloadPic(account, account.getWebIconUri().toString(), new Listener<File>() {
                @Override
                public void onNext(Controller controller, File result) {
                    AsyncExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                String name = account.getNickName();
                                String icon = account.getWebIconUri().toString();
                                jsonObject.put("name", name);
                                if (!TextUtils.isEmpty(icon)) {
                                    jsonObject.put("icon", icon);
                                    Bitmap bitmap = null;
                                    try {
                                        // Any failure while decoding or re-encoding only drops
                                        // base64Icon; name and icon are still sent.
                                        bitmap = BitmapFactory.decodeFile(result.getAbsolutePath());
                                        if (bitmap != null) {
                                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                            IoUtils.safeClose(out);
                                            String base64Icon = Base64.encodeToString(out.toByteArray(), 2);
                                            if (!TextUtils.isEmpty(base64Icon)) {
                                                jsonObject.put("base64Icon", base64Icon);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Recycled in finally so the bitmap's pixel memory is
                                        // released whether or not encoding succeeded.
                                        if (bitmap != null) {
                                            bitmap.recycle();
                                        }
                                        System.gc();
                                    }
                                }
                                // For callback cb this yields
                                // javascript:cb({"name":"n","icon":"...","base64Icon":"..."}); the
                                // callback name is inserted exactly as received.
                                final String userCallback = "javascript:" + callback + "(" + jsonObject.toString() + ")";
                                MainThreadExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The page may be gone by the time this runs, so the weak
                                        // reference is checked again.
                                        if (mWebViewRef.get() != null) {
                                            mWebViewRef.get().loadUrl(userCallback);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });


                }
            });
        }
    }

    @HandlerAlias("shop")
    public class ShopCommandHandler extends CommandHandler {
        @CommandAlias("encrypt")
        public void encrypt(Object sender, @ParamAlias("input") final String params, @ParamAlias("func") String function) {
            // The signed query string is computed before the web view check and passed to the page
            // as one quoted argument, e.g. func cb gives javascript:cb("version=...&sign=...").
            String sign = calculateSign(params);
            if(mWebViewRef == null || mWebViewRef.get() == null){
                return;
            }
            final String call = "javascript:" + function + "(\"" + sign + "\")";
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mWebViewRef.get().loadUrl(call);
                }
            });

        }

        /**
         * Builds two maps from the same base values: a TreeMap whose sorted key=value& text is
         * signed natively, and a LinkedHashMap that keeps insertion order and becomes the returned
         * URL-encoded query string with the MD5 of the Base64 signature appended as sign. Any
         * exception returns the input unchanged.
         */
        private String calculateSign(String input) {
            try {
                long t = System.currentTimeMillis();
                String sessionKey = AccountManager.getInstance().getLoginAccount().getSessionKey();
                String lang = LanguageUtil.getCurrentLanguage();
                // en maps to 1, zh to 2, zh-tw to 3, and any other language falls back to 2.
                int language = 1;
                if (lang.equals("en")) { //English
                    language = 1;
                } else if (lang.equals("zh")) { //简体中文
                    language = 2;
                } else if (lang.equals("zh-tw")) { //繁體中文
                    language = 3;
                } else {
                    language = 2;
                }

                Map<String, String> loginArgs = new LinkedHashMap<>();
                loginArgs.put("version", String.valueOf(442));
                loginArgs.put("plat", String.valueOf(1));
                loginArgs.put("packetId", String.valueOf(BaseApplication.appLike.getPackageChannel().channelCode));
                loginArgs.put("sessionKey", sessionKey);
                loginArgs.put("language", String.valueOf(language));
                loginArgs.put("t", String.valueOf(t));

                Map<String, String> treeMap = new TreeMap<>();
                if (isNeedDeviceId()) {
                    treeMap.put("deviceId", String.valueOf(BaseApplication.appLike.getInstallationId()));
                }
                treeMap.put("version", String.valueOf(442));
                treeMap.put("plat", String.valueOf(1));
                treeMap.put("packetId", String.valueOf(BaseApplication.appLike.getPackageChannel().channelCode));
                treeMap.put("sessionKey", sessionKey);
                treeMap.put("language", String.valueOf(language));
                treeMap.put("t", String.valueOf(t));
                if (!TextUtils.isEmpty(input)) {
                    // Page input is split on & and then =, e.g. a=1&b gives a=1 and b with an
                    // empty value; a key already present, such as t or sessionKey, keeps the
                    // native value in both maps.
                    for (String kv : input.split("&")) {
                        String[] array = kv.split("=");
                        String key = array[0];
                        String value = array.length >= 2 ? array[1] : "";
                        if (!treeMap.containsKey(key)) {
                            treeMap.put(key, value);
                        }
                        if (!loginArgs.containsKey(key)) {
                            loginArgs.put(key, value);
                        }
                    }
                }
                // The TreeMap's key order makes the signed string independent of input order; it
                // is never empty because the base keys are always present, so deleteCharAt always
                // has a trailing & to drop.
                StringBuilder signStr = new StringBuilder();
                for (String key : treeMap.keySet()) {
                    signStr.append(key).append("=").append(treeMap.get(key)).append("&");
                }
                signStr.deleteCharAt(signStr.length() - 1);

                Context appContext = BaseApplication.app.getApplicationContext();
                // The sorted string's bytes go to the native signer, and only the MD5 of its
                // Base64 output is sent, under the key sign.
                byte[] outBytes = NativeLibUtil.getInstance().sign1(appContext, false, signStr.toString().getBytes(), 2, 1);
                String stringSign = Base64.encodeToString(outBytes, 2);
                loginArgs.put("sign", MD5.md5(stringSign));

                signStr = new StringBuilder();
                // Single-argument URLEncoder.encode uses the platform default charset; deviceId is
                // put only in the sorted map, so unless the page supplies it, it is signed but
                // absent from the returned string.
                for (String key : loginArgs.keySet()) {
                    signStr.append(key == null ? "" : URLEncoder.encode(key)).append("=").append(URLEncoder.encode(loginArgs.get(key))).append("&");
                }
                signStr.deleteCharAt(signStr.length() - 1);
                return signStr.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after a caught exception; encrypt then passes the raw input to the page
            // function.
            return input;
        }
    }

    @HandlerAlias("pay")
    public class PayUriCommandHandler extends CommandHandler {
        @CommandAlias("send")
        public void send(Object sender, @ParamAlias("type") final String type, @ParamAlias("outTradeId") final String outTradeId, @ParamAlias("redirectUrl") final String redirectUrl) {
            if (InterceptUtils.interceptVistor()) {
                return;
            }
            Account account = AccountManager.getInstance().getLoginAccount();
            PayController.getInstance().prepayment(account, outTradeId, new Listener<PrepaymentBean>() {
                @Override
                public void onNext(Controller controller, PrepaymentBean result) {
                    // The redirect url is stored in the static WebUrlConfig.sPayResultUrl only
                    // after prepayment succeeds, overwriting any earlier value.
                    WebUrlConfig.sPayResultUrl = redirectUrl;
                    sLastPayKey = System.nanoTime();
                    PayHandler.getInstance().pay(mActivityRef.get(), sLastPayKey, result.tokenId, type, type, "WECHAT_APP_ID");
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    // On failure the exception detail is toasted and the page receives no
                    // callback.
                    ToastUtils.show(mActivityRef.get(), e.getDetail());
                }
            });
        }

        @CommandAlias("close")
        public void close(Object sender) {
            // Closing only posts a PayCloseEvent on the common event bus; subscribers decide what
            // happens next.
            EventBusUtil.getInstance().getCommonEventBus().post(new PayCloseEvent());
        }
    }

}
