/*
 * Hosts one web page in a screen whose concrete subclass supplies the layout, title-bar setup,
 * command handlers and the first load. Post-create sets up the title bar, then the views, then the
 * web view settings, then lets the subclass load, then registers on the common event bus; release
 * unregisters it. URLs go through executeCommand before loading, which hands special schemes and
 * file types to other apps or to command handlers. Anything else gets common parameters and, for
 * shop URLs, a signature. Two fields carry state between callbacks: mLastUrl and mHaveJs. The
 * page-source probe sets mHaveJs, navigation resets both, and goBack reads both to choose between
 * a page script, history back, or closing.
 */
package callara.client.android.petstar.ui.webview;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.events.message.MallRedDotMsgChangeEvent;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.ui.event.LoginEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.code.Base64;
import callara.client.android.utils.code.MD5;
import callara.client.android.utils.java.UriUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dravidor.client.android.sign.NativeLibUtil;
import dravidor.client.android.webview.GeolocationPermissions;
import dravidor.client.android.webview.IWebView;
import dravidor.client.android.webview.SslError;
import dravidor.client.android.webview.SslErrorHandler;
import dravidor.client.android.webview.WebViewChromeClient;
import dravidor.client.android.webview.WebViewClient;
import dravidor.client.android.webview.WebViewSetting;
import dravidor.client.android.webview.YCWebView;

public abstract class WebViewActivity extends PetstarActivity {

    public static final String WEBVIEWTAG = "DraviDorWebView";

    /**
     * Matches one identifier or a dot-separated chain of them. For example "doShare" and
     * "app.$cb_1" match, while "doShare()" and "a..b" do not. The petCallback query value must
     * match before it is placed into a javascript: URL.
     */
    private static final Pattern JS_FUNCTION_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    private TitleBar mTitleBar;

    private LoadingView mLoadingView;

    private ProgressBar mProgressBar;
    private FrameLayout mWebLayout;

    private YCWebView mWebView;

    /**
     * Holds the page URL at the moment a link navigation was accepted, or the URL read just after
     * a login reload. History back clears it. After each page finishes it is sent to the page
     * through setPageStat.
     */
    private String mLastUrl;

    /**
     * Set to true only by the bridge when the page source contains the petclient.js path. It is
     * cleared on each accepted navigation, on login reload, on history back, and when goBack uses
     * it.
     */
    private boolean mHaveJs;


    /**
     * bindViews looks up loadingView, progressBar and webLayout in this layout and uses them
     * without null checks, so they must exist. titleBar may be absent.
     */
    public abstract int onGetContentViewLayoutId();

    public abstract List<CommandHandlers> onGetCommandHandlers();

    /**
     * Runs once, after every setting and client is attached and before the screen joins the event
     * bus.
     */
    public abstract void onLoadWebView(IWebView webView, LoadingView loadingView);

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        // Set before the content view: resize mode lets the page area shrink when the keyboard
        // opens, and the hidden state keeps the keyboard closed at start.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        super.onSafeCreate(savedInstanceState);
        setContentView(onGetContentViewLayoutId());
        // The flag is written only by onSaveInstanceState, so a restored instance finishes at once
        // instead of rebuilding the page.
        if (savedInstanceState != null) {
            boolean isRecycle = savedInstanceState.getBoolean("isRecycle", false);
            if (isRecycle) {
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isRecycle", true); // 标记页面已被系统回收，重建时直接结束
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Skips all view setup when the base reports the screen destroyed.
        if (isDestroyedActivity()) {
            return;
        }
        // The order matters. bindViews creates mWebView, which initializeViews then configures.
        // The subclass loads into a fully configured view. Registering last means the login
        // handler never runs before mWebView exists.
        initTitleBar();
        bindViews();
        initializeViews();
        onInitView();
        onLoadWebView(mWebView, mLoadingView);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mLoadingView.isLoadFail()) {
            mLoadingView.setLoading(false);
            reload();
        } else {
            String surl = mWebView.getUrl();
            if (!TextUtils.isEmpty(surl) && surl.contains("isReload=1")) {
                reload();
            }
        }
    }

    protected void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        FileLogUtils.wtf("WEBVIEW--->", "loadUrl--->" + url);
        // A URL consumed by executeCommand leaves nothing to show, so the screen finishes.
        // Otherwise common parameters are added first and signing runs second, so the parameters
        // added become query values that calculateSignUrl reads.
        if (executeCommand(url)) {
            finish();
        } else {
            String addParamsUrl = WebUrlConfig.addCommonParams(url);
            addParamsUrl = calculateSignUrl(addParamsUrl);
            LogUtils.d(WEBVIEWTAG, "WebView load url :" + url + " addParams and calculateSign : " + addParamsUrl);
            mWebView.loadUrl(addParamsUrl);
        }
    }

    protected void loadHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return;
        }
        LogUtils.d(WEBVIEWTAG, "WebView load html :" + html);
        // The HTML is loaded as given, with no command check, common parameters or signature.
        mWebView.loadData(html, "text/html", "UTF-8");
    }

    protected void reload() {
        // Loads the current URL again as is, so any sign already in it is reused rather than
        // recomputed, and executeCommand is not consulted.
        String url = mWebView.getUrl();
        LogUtils.d(WEBVIEWTAG, "WebView reload: " + url);
        mWebView.loadUrl(url);
    }

    /**
     * 初始化titlebar
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // Without a titleBar in the layout, both the back-arrow wiring and onInitTitleBar are
        // skipped.
        if (mTitleBar == null) {
            return;
        }
        mTitleBar.setLeftViewIsBack();
        // The back arrow goes through goBack, the same path as the system back key, so handlers
        // and page history get their turn.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                goBack();
            }
        });
        onInitTitleBar(mTitleBar);
    }

    public abstract void onInitTitleBar(TitleBar titleBar);

    private void bindViews() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mWebLayout = (FrameLayout) findViewById(R.id.webLayout);
        // The web view is created in code and added to the container; onSafeDestroy removes it
        // from this container before destroying it.
        mWebView = new YCWebView(getActivity());
        mWebLayout.addView(mWebView);
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initializeViews() {
        mWebView.setWebViewChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());
        // Page scripts reach this object as window.local_obj. onPageFinished and onProgressChanged
        // call its showSource, and a page may call close to finish the screen.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        WebViewSetting webViewSettings = mWebView.getWebViewSettings();
        // User-Agent
        StringBuffer sb = new StringBuffer();
        sb.append(webViewSettings.getUserAgentString());
        // The default user agent is kept and a suffix with the device model and name is appended
        // after a semicolon.
        sb.append(";Client-Android-4.4.2-" + DeviceUtils.getDeviceModel() + "-" + DeviceUtils.getDeviceName());
        // Save new UA
        webViewSettings.setUserAgentString(sb.toString());
        webViewSettings.setSupportZoom(false);
        webViewSettings.setBuiltInZoomControls(false);
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setLoadWithOverviewMode(false);
        webViewSettings.setSaveFormData(false);
        webViewSettings.setUseWideViewPort(false);
        webViewSettings.setSupportMultipleWindows(false);
        webViewSettings.setLoadsImagesAutomatically(true);
        webViewSettings.setBlockNetworkImage(false);
        // 设置是否允许执行JS
        try {
            webViewSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setDatabaseEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setSavePassword(false);
        //设置定位的数据库路径
        webViewSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webViewSettings.setGeolocationEnabled(true);
        // Each of these setters is called only on API levels where it exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webViewSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webViewSettings.setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webViewSettings.setAllowContentAccess(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webViewSettings.setTextZoom(100);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webViewSettings.setBlockNetworkLoads(false);
        }

        // Pages loaded from file URLs may not read other file URLs or other origins.
        if (Build.VERSION.SDK_INT >= 16) {
            webViewSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            webViewSettings.setAllowFileAccessFromFileURLs(false);
        }

        // 不使用额外的绘制图层
        mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.setSoundEffectsEnabled(true);
        mWebView.setHorizontalFadingEdgeEnabled(false);
        mWebView.setVerticalFadingEdgeEnabled(false);
        // Gives the web view focus on press and release when it lacks it. Returning false lets the
        // web view still handle every touch.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        // Returning true consumes every long press, so the web view's own long-press behaviour
        // does not run.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Called after bindViews and initializeViews and before onLoadWebView.
     */
    public abstract void onInitView();

    /**
     * Connects page loading to the title bar, the loading view, the red-dot state and URL signing.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(IWebView view, String url, Bitmap favicon) {
            // When the subclass opts in, the petTitle and petCallback parameters of each starting
            // URL decide the right button.
            if (isInterceptUrlShowRightButton()){
                showRightTitleView(url);//判断url中往右上角按钮中的文字
            }

            // Opening any URL containing coupon/index.do records the check time for the current
            // account and posts an event so listeners can refresh the mall red dot.
            if (url.contains("coupon/index.do")) {
                RedDotMsgPreferencesStore.saveMallRedDotChekTime(AccountManager.getInstance().getLoginAccount());
                EventBusUtil.getInstance().getCommonEventBus().post(new MallRedDotMsgChangeEvent());
            }
        }

        @Override
        public void onPageFinished(IWebView view, String url) {
            if (isInterceptUrlTitle()) {
                if (mTitleBar != null) {
                    mTitleBar.setTitleView(view.getTitle());
                }
            }

            // Asks the page to pass its html source back through showSource, wrapped in head
            // markers. The result only decides whether the petclient.js script is present.
            String url1 = "javascript:window.local_obj.showSource('<head>'+"
                    + "document.getElementsByTagName('html')[0].innerHTML+'</head>');";
            mWebView.loadUrl(url1);
            // Once a link navigation has been recorded, the earlier page URL is URL-encoded and
            // passed to the page function setPageStat.
            if (!TextUtils.isEmpty(mLastUrl)) {
                mWebView.loadUrl("javascript:setPageStat('" + URLEncoder.encode(mLastUrl) + "')");
            }
            if (mTitleBar != null) {
                // The second left button appears only while history exists. It finishes the screen
                // directly, skipping the history walk in goBack.
                if (mWebView.canGoBack()) {
                    mTitleBar.setLeftView2(PetStringUtil.getString(R.string.pet_text_492));//多一个文本按钮，直接关闭页面
                    mTitleBar.setLeftViewOnClickListener2(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            finish();
                        }
                    });
                } else {
                    mTitleBar.setLeftView2IsGone();
                }
            }
            // The subclass hook runs after all built-in finish handling.
            onLoadUrlFinished(view, url);
        }

        @Override
        public void onReceivedError(IWebView view, int errorCode, String description, String failingUrl) {
            // Specific error codes are grouped into four messages, and any other code gets the
            // generic load_fail text.
            if (errorCode == -5) {
                mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.webview_load_fail_1));
            } else if (errorCode == -2 || errorCode == -12) {
                mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.webview_load_fail_2));
            } else if (errorCode == -6 || errorCode == -7 || errorCode == -9) {
                mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.webview_load_fail_3));
            } else if (errorCode == -8){
                mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.webview_load_fail_4));
            } else {
                mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.load_fail));
            }
            // A retry tap reloads only when the network is available. Without a network the tap
            // does nothing and the fail view stays.
            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        mLoadingView.setLoading(false);
                        reload();
                    }
                }
            });
        }

        @Override
        public void onReceivedSslError(IWebView view, SslErrorHandler handler, SslError error) {
            // Each SSL error is logged as a caught exception with the page URL and the error text.
            ExceptionLogUtils.postCatchedException("WebView", "onReceivedSslError",
                    new ClientException("url:" + view.getUrl() + "\nerror:" + error.toString()));

            if (BaseApplication.appLike.getPackageChannel().isIgnoreWebViewSSL) {
                handler.proceed();
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(IWebView view, String surl) {
            FileLogUtils.wtf("WEBVIEW--->", "shouldOverrideUrlLoading--->" + surl);
            // Returning true for a consumed command stops the web view from loading that URL.
            if (executeCommand(surl)) {
                return true;
            } else {
                // Records the page the link was clicked on, and clears mHaveJs because the next
                // page must report its script again.
                mLastUrl = view.getUrl();//保存最后一次url
                LogUtils.d("demo", "lastUrl--->" + mLastUrl);
                mHaveJs = false;
                String calculateSignUrl = calculateSignUrl(WebUrlConfig.addCommonParams(surl));

                // When adding common parameters and signing leave the string identical, the web
                // view loads it itself. Otherwise the rewritten URL is loaded and the original
                // navigation is cancelled.
                if (surl.equals(calculateSignUrl)) {
                    return super.shouldOverrideUrlLoading(view, surl);
                }
                LogUtils.d(WEBVIEWTAG, "WebView load url :" + surl + " calculateSigned : " + calculateSignUrl);
                view.loadUrl(calculateSignUrl);
                return true;
            }
        }
    }

    /**
     * Empty hook for subclasses, called at the end of every onPageFinished.
     */
    public void onLoadUrlFinished(IWebView view, String url) {

    }

    /**
     * 处理安装包、视频、电话短信及应用内外跳转链接
     *
     * @param url
     */
    public boolean executeCommand(String url) {
        // Returns true when the URL was handed off or consumed, and false when the caller should
        // load it in the web view. Checks run in a fixed order: the .apk suffix, the .mp4 suffix,
        // phone and message schemes, youchong, youku, then weixin. An intent that no activity can
        // handle returns false, so that URL is loaded as a page instead.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        //安装app
        if (url.endsWith(".apk")) {
            // This is a suffix test on the whole string, so "x/a.apk" matches but "x/a.apk?v=1"
            // does not and loads in the web view.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                startActivity(intent);
            } else {
                return false;
            }
            return true;
            //播放视频
        } else if (url.endsWith(".mp4")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setDataAndType(uri, "video/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                startActivity(intent);
            } else {
                return false;
            }
            return true;
            //电话、短信
        } else if (url.startsWith("tel://")
                || url.startsWith("sms://")
                || url.startsWith("smsto://")
                || url.startsWith("mms://")
                || url.startsWith("mmsto://")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                startActivity(intent);
            } else {
                return false;
            }
            return true;
            //parse url
        } else if (url.startsWith("youchong://")) {
            List<CommandHandlers> commandHandlers = onGetCommandHandlers();
            if (commandHandlers != null && !commandHandlers.isEmpty()) {
                for (CommandHandlers handlers : commandHandlers) {
                    if (handlers.executeCommand(url, false)) {
                        return true;
                    }
                }
            }
            ToastUtils.show(this, PetStringUtil.getString(R.string.no_support_petlink));
            return true;
            //播放优酷视频
        } else if (url.startsWith("youku://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                startActivity(intent);
            } else {
                return false;
            }
            return true;
            //跳转到微信
        } else if (url.startsWith("weixin://")) {
            Intent intent = new Intent();
            // Targets an explicit activity in another package. If reading this package's signature
            // fails, the package-name and scene extras are already set and the intent is still
            // checked and started without the signature extra.
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXCustomSchemeEntryActivity"));//目标页面
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                intent.putExtra("key_package_name", "dravidor.client.android");//包名
                intent.putExtra("translate_link_scene", 1);
                String md5 = toMd5Hex(BaseApplication.app.getPackageManager().getPackageInfo("dravidor.client.android", PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
                intent.putExtra("key_package_signature", md5);//应用签名的md5 hex string
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                startActivity(intent);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Each digest byte becomes two lowercase hex characters, high nibble first, so the 16-byte MD5
     * gives 32 characters. The mask handles negative bytes: -85, which is 0xAB, gives 'a' then
     * 'b'. Returns null if the digest cannot be created.
     */
    public static final String toMd5Hex(byte[] bData) {
        char hexDigits[] = {'0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(bData);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isNeedDeviceId() {
        // Only accounts that are not visitors add deviceId. It goes into the signed string only;
        // it is not appended to the rebuilt URL.
        return !AccountManager.getInstance().getLoginAccount().isVistor();
    }

    private boolean isNeedSignUrl(String url) {
        return isNeedSignUrl(Uri.parse(url));
    }

    /**
     * 只对商店的请求进行签名
     */
    private boolean isNeedSignUrl(Uri uri) {
        // A plain prefix test of the full URL string against the shop host.
        return uri != null && uri.toString().startsWith(BaseApplication.HOST_SHOP);
    }

    private boolean isSigned(String url) {
        return isSigned(Uri.parse(url));
    }

    private boolean isSigned(Uri uri) {
        // A case-insensitive "&sign=" substring test, so a URL whose first parameter is sign, as
        // in "?sign=", does not count as signed.
        return uri != null && uri.toString().toLowerCase().contains("&sign=");
    }

    /**
     * 对商店相关的url添加公共参数后签名
     */
    protected String calculateSignUrl(String url) {
        // Non-shop URLs come back unchanged. On any exception the original input is returned,
        // because url is reassigned only at the very end.
        try {
            Uri uri = Uri.parse(url);
            if (isNeedSignUrl(url)) {
                long time = System.currentTimeMillis();
                String version = String.valueOf(442);
                String platform = String.valueOf(1);
                String pakcetId = String.valueOf(BaseApplication.appLike.getPackageChannel().channelCode);
                String sessionKey = AccountManager.getInstance().getLoginAccount().getSessionKey();
                String currentLanguage = LanguageUtil.getCurrentLanguage();
                int langeage;
                // Language codes: en gives 1, zh gives 2, zh-tw gives 3, and anything else, such
                // as "fr", also gives 2.
                if (currentLanguage.equals("en")) {
                    langeage = 1;
                } else if (currentLanguage.equals("zh")) {
                    langeage = 2;
                } else if (currentLanguage.equals("zh-tw")) {
                    langeage = 3;
                } else {
                    langeage = 2;
                }

                //签名参数
                SortedMap<String, String> signMap = new TreeMap<>();
                // The sorted map orders the signed string by key. The linked map keeps the output
                // order: fixed fields first, then URL parameters, then sign.
                if (isNeedDeviceId()) {
                    signMap.put("deviceId", String.valueOf(BaseApplication.appLike.getInstallationId()));
                }
                signMap.put("version", version);
                signMap.put("plat", platform);
                signMap.put("packetId", pakcetId);
                signMap.put("sessionKey", sessionKey);
                signMap.put("language", String.valueOf(langeage));
                signMap.put("t", String.valueOf(time));

                // 所有参数
                Map<String, String> appendParams = new LinkedHashMap<>();
                appendParams.put("version", version);
                appendParams.put("plat", platform);
                appendParams.put("packetId", pakcetId);
                appendParams.put("sessionKey", sessionKey);
                appendParams.put("language", String.valueOf(langeage));
                appendParams.put("t", String.valueOf(time));

                // URL parameters with empty values are dropped from both maps, so they vanish from
                // the rebuilt URL. Fixed fields win over URL parameters of the same name.
                Set<String> paramsName = uri.getQueryParameterNames();
                if (paramsName != null && !paramsName.isEmpty()) {
                    Iterator<String> paramsNameItemsIterator = paramsName.iterator();
                    while (paramsNameItemsIterator.hasNext()) {
                        String paramName = paramsNameItemsIterator.next();
                        String paramValue = uri.getQueryParameter(paramName);
                        if (!TextUtils.isEmpty(paramValue)) {

                            // When the URL already carries the current sessionKey and a sign, it
                            // is returned as is, so it is not signed twice.
                            if ("sessionKey".equals(paramName) && paramValue.equals(sessionKey)) {
                                if (isSigned(url)) {
                                    return url;
                                }
                            }

                            if (!signMap.containsKey(paramName)) {
                                signMap.put(paramName, paramValue);//sort
                            }
                            if (!appendParams.containsKey(paramName)) {
                                appendParams.put(paramName, paramValue);
                            }
                        }
                    }
                }
                //拼接签名
                StringBuilder signStringBuilder = new StringBuilder();
                // Builds "k=v" pairs joined by '&' in key order. For example, URL parameter id=5
                // gives "id=5&language=2&packetId=…&plat=…&sessionKey=…&t=…&version=…", plus
                // deviceId first when it is added.
                Set<String> signNames = signMap.keySet();
                for (String name : signNames) {
                    signStringBuilder.append(name);
                    signStringBuilder.append("=");
                    signStringBuilder.append(signMap.get(name));
                    signStringBuilder.append("&");
                }
                // The map always holds at least the six fixed entries, so a trailing '&' exists to
                // remove.
                signStringBuilder.deleteCharAt(signStringBuilder.length() - 1);
                String signSrc = signStringBuilder.toString();
                Context context = BaseApplication.app.getApplicationContext();

                // The signed bytes are Base64-encoded, then MD5-hashed, and that hex string is
                // appended as sign.
                byte[] bytes = NativeLibUtil.getInstance().sign1(context, false, signSrc.getBytes(), 2, 1);
                String encodeToString = Base64.encodeToString(bytes, 2);

                encodeToString = MD5.md5(encodeToString);
                appendParams.put("sign", encodeToString);

                //拼接url
                StringBuilder addParamsUrl = new StringBuilder(url);

                // Everything after the first '?' is dropped and rebuilt from the linked map. A '?'
                // at index 0 counts as absent.
                if (url.indexOf("?") > 0) {
                    addParamsUrl.delete(addParamsUrl.indexOf("?") + 1, addParamsUrl.length());
                } else {
                    addParamsUrl.append("?");
                }
                Set<String> addParamNames = appendParams.keySet();
                for (String name : addParamNames) {
                    String key = name == null ? "" : URLEncoder.encode(name);
                    addParamsUrl.append(key);
                    addParamsUrl.append("=");
                    addParamsUrl.append(URLEncoder.encode(appendParams.get(key)));
                    addParamsUrl.append("&");
                }
                // Removes the trailing '&'. At least seven parameters are always appended, so one
                // is there.
                addParamsUrl.deleteCharAt(addParamsUrl.length() - 1);
                url = addParamsUrl.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the title-bar back arrow.
        goBack();
    }

    /**
     * 返回html页面
     */
    private void goBack() {
        // The first handler returning true ends back handling. Otherwise, when isShowContent
        // reports true, the default back runs. If not, a page that reported petclient.js gets
        // jumpUrl() once. Next, history back runs when history exists and the current URL differs
        // from mLastUrl or mLastUrl is null. When none of these apply, the default back runs.
        List<CommandHandlers> commandHandlers = onGetCommandHandlers();
        if (commandHandlers != null && !commandHandlers.isEmpty()) {
            for (CommandHandlers handlers : commandHandlers) {
                if (handlers.onBackPressed()) {
                    return;//处理过了
                }
            }
        }

        if (mLoadingView.isShowContent()) {
            super.onBackPressed();
        } else {
            if (mHaveJs) {
                mHaveJs = false;
                mWebView.loadUrl("javascript:jumpUrl()");
            } else {
                // For example, when mLastUrl equals the current URL the screen closes rather than
                // stepping back.
                if (mWebView.canGoBack() && ((mLastUrl != null && !mLastUrl.equals(mWebView.getUrl())) || (mLastUrl == null))) {
                    mLastUrl = null;
                    mHaveJs = false;
                    try {
                        mWebView.goBack();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    public boolean isInterceptUrlTitle(){
        // Subclasses return false to keep their own title. True lets page titles replace it in
        // both onPageFinished and onReceivedTitle.
        return true;
    }

    /**
     * True makes each starting page's petTitle and petCallback control the right title-bar button.
     */
    public abstract boolean isInterceptUrlShowRightButton();

    /**
     * 显示右上角按钮
     * @param url
     */
    protected void showRightTitleView(String url){
        // "?petTitle=Share&petCallback=doShare" shows a "Share" button that runs doShare(). A
        // petCallback of "doShare()" fails the pattern, so the button is hidden.
        String petType = getQueryParameter(url, "petTitle");
        String petCallback = getQueryParameter(url, "petCallback");
        if (!TextUtils.isEmpty(petType) && isJsFunctionName(petCallback)) {
            setRightView(petType, petCallback);
        } else {
            if (mTitleBar!=null){
                mTitleBar.setRightViewIsGone();
            }
        }
    }

    private static boolean isJsFunctionName(String name) {
        return !TextUtils.isEmpty(name) && JS_FUNCTION_NAME.matcher(name).matches();
    }

    private void setRightView(String petType, final String mPetCallback) {
        if (mTitleBar!=null){
            mTitleBar.setRightViewIsVisible();
            mTitleBar.setRightView(petType);
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // The name is checked again at click time before it is built into the
                    // javascript: URL.
                    if (!isJsFunctionName(mPetCallback)) {
                        return;
                    }
                    mWebView.loadUrl("javascript:" + mPetCallback + "()");
                }
            });
        }
    }

    public String getQueryParameter(String url, String key) {
        // Returns an empty string when parsing gives null or the lookup throws. A missing key can
        // yield null, and callers accept both through TextUtils.isEmpty.
        Uri uri = UriUtils.parseUri(url);
        if (uri != null) {
            try {
                return uri.getQueryParameter(key);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Pairs with the registration at the end of onSafePostCreate.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The view is detached from its container before its own destroy runs.
        if (mWebLayout!=null){
            mWebLayout.removeAllViews();
        }
        if (mWebView != null) {
            mWebView.onDestroy();
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Forwards every result to the web view so it can complete requests it started.
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    private class MyWebChromeClient extends WebViewChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location to each requesting origin without a prompt. The false retain flag
            // means the grant is not remembered.
            callback.invoke(origin, true, false);
        }

        @Override
        public void onProgressChanged(IWebView view, int newProgress) {
            // A value of 100 becomes 0, so the bar empties when loading completes. The source
            // probe also fires at exactly 40, so detection can happen before the page finishes.
            if (newProgress == 100) {
                newProgress = 0;
            }
            mProgressBar.setProgress(newProgress);
            if (newProgress == 40) {
                String url1 = "javascript:window.local_obj.showSource('<head>'+"
                        + "document.getElementsByTagName('html')[0].innerHTML+'</head>');";
                mWebView.loadUrl(url1);
            }
        }

        @Override
        public void onReceivedTitle(IWebView view, String title) {
            // A title equal to the pet_text_1368 string is replaced by an empty title.
            if (PetStringUtil.getString(R.string.pet_text_1368).equals(title)) {
                title = "";
            }
            if (isInterceptUrlTitle()) {
                if (mTitleBar != null) {
                    mTitleBar.setTitleView(title);
                }
            }
        }
    }


    final class InJavaScriptLocalObj {

        /**
         * Only ever sets mHaveJs to true. Every reset happens elsewhere.
         */
        @JavascriptInterface
        public void showSource(String html) {
            if (!TextUtils.isEmpty(html)) {
                if (html.contains("/js/petclient.js")) {
                    mHaveJs = true;
                }
            }
        }

        @JavascriptInterface
        public void close() {
            finish();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        // After login, the current URL is rebuilt without sign, sessionKey, t and empty-valued
        // parameters, so loadUrl adds fresh common parameters and a new signature.
        String url = mWebView.getUrl();
        if (url != null) {
            Uri uri = Uri.parse(url);
            Map<String, String> addParams = new HashMap<>();
            Set<String> paramsName = uri.getQueryParameterNames();
            if (paramsName != null && !paramsName.isEmpty()) {
                Iterator<String> paramsNameItemsIterator = paramsName.iterator();
                while (paramsNameItemsIterator.hasNext()) {
                    String paramName = paramsNameItemsIterator.next();
                    String paramValue = uri.getQueryParameter(paramName);
                    if (!TextUtils.isEmpty(paramValue)) {
                        addParams.put(paramName, paramValue);
                    }
                }
            }
            StringBuilder addParamsUrl = new StringBuilder(url);
            if (url.indexOf("?") > 0) {
                addParamsUrl.delete(addParamsUrl.indexOf("?") + 1, addParamsUrl.length());
            } else {
                addParamsUrl.append("?");
            }
            Set<String> addParamNames = addParams.keySet();
            for (String name : addParamNames) {
                if (!"sign".equals(name) && !"sessionKey".equals(name) && !"t".equals(name)) {
                    addParamsUrl.append(name);
                    addParamsUrl.append("=");
                    addParamsUrl.append(addParams.get(name));
                    addParamsUrl.append("&");
                }
            }
            addParamsUrl.deleteCharAt(addParamsUrl.length() - 1);
            url = addParamsUrl.toString();
        }
        // A null current URL reaches loadUrl, which returns without loading, and the fields below
        // are still reset.
        loadUrl(url);
        mLastUrl = mWebView.getUrl();
        LogUtils.d("demo", "lastUrl--->" + mLastUrl);
        mHaveJs = false;
    }
}
