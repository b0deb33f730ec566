/*
 * Full-screen variant of the web page host. It hides the window title and sets the fullscreen flag
 * before base creation, accepts open types 1, 4 and 6 from the Intent, and closes the screen when
 * the URL or HTML is missing. The title bar is left empty and there is no share option. After each
 * page load it tells the page whether Wi-Fi is connected, and EventBus subscribers push address
 * and payment results and a video close time into the page.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.pay.event.PayCloseEvent;
import callara.client.android.pay.event.PayFailEvent;
import callara.client.android.pay.event.PaySuccessEvent;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.WebViewDraviDorCommandHandlers;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.event.ChoiceAddressFromExchangeOrderEvent;
import callara.client.android.petstar.ui.event.NewsWebViewVideoCloseEvent;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dravidor.client.android.webview.IWebView;

public class PublicWebViewFullScreenActivity extends WebViewActivity {
    private static final String OPEN_TYPE = "open_type";
    private static final String TITLE = "default_title";
    private static final String URL = "url";
    private static final String HTML = "html";

    /**
     * 0 when the extra is absent, which makes onSafeCreate finish.
     */
    private int mOpenType;
    private String mDefaultTitleString;
    private String mUrlString;
    private String mHtmlString;

    /**
     * Filled in onLoadWebView and returned as this same instance by onGetCommandHandlers.
     */
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<CommandHandlers>();

    public static void launch(Activity activity, String url, String defaultTitle) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewFullScreenActivity.class).putExtra(OPEN_TYPE, 1)
                    .putExtra(TITLE, defaultTitle).putExtra(URL, url));
        }
    }

    public static void launchHtml(Activity activity, String html, String defaultTitle) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewFullScreenActivity.class).putExtra(OPEN_TYPE, 6)
                    .putExtra(TITLE, defaultTitle).putExtra(HTML, html));
        }
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_web_view_full_screen;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so both window calls come
        // before super.onSafeCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onSafeCreate(savedInstanceState);
        Intent intent = getIntent();
        mOpenType = intent.getIntExtra(OPEN_TYPE, 0);
        // The launchers here send only types 1 and 6; types 1 and 4 both require a non-empty URL.
        if (mOpenType == 1 || mOpenType == 4) {
            mDefaultTitleString = intent.getStringExtra(TITLE);
            mUrlString = intent.getStringExtra(URL);
            if (TextUtils.isEmpty(mUrlString)) {
                finish();
                return;
            }
        } else if (mOpenType == 6) {
            mDefaultTitleString = intent.getStringExtra(TITLE);
            mHtmlString = intent.getStringExtra(HTML);
            if (TextUtils.isEmpty(mHtmlString)) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }
    }

    @Override
    public void onInitTitleBar(TitleBar mTitleBar) {

    }

    @Override
    public void onInitView() {

    }

    @Override
    public boolean isInterceptUrlTitle() {
        // For raw HTML this returns false; other types defer to the base class.
        if (mOpenType == 6) {
            return false;
        }
        return super.isInterceptUrlTitle();
    }

    @Override
    public void onLoadWebView(IWebView webView, LoadingView loadingView) {
        mCommandHandlersList.add(new DraviDorCommandHandlers(this));
        // No icon is passed, unlike the non-full-screen screen.
        mCommandHandlersList.add(new WebViewDraviDorCommandHandlers(this, webView, "", mDefaultTitleString));
        if (mOpenType == 1 || mOpenType == 2 || mOpenType == 4) {
            loadUrl(mUrlString);
        } else if (mOpenType == 6) {
            loadHtml(mHtmlString);
        }
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        return mOpenType == 1;
    }

    @Override
    public void onLoadUrlFinished(IWebView webView, String url) {
        super.onLoadUrlFinished(webView, url);
        // Sends "1" when connected to Wi-Fi and "0" otherwise, after the base class has handled
        // the finished load.
        loadUrl("javascript:isWifi(\"" + (NetworkUtils.isWifiConnected(this) ? "1" : "0") + "\")");
    }

    /**
     * Escapes a value so it can be placed inside a quoted JavaScript string literal.
     */
    private static String escapeJsString(String value) {
        // Backslashes are doubled first so that the backslashes added before quotes are not
        // doubled again; null becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChoiceAddressFromExchangeOrderEvent event) {
        DeliveryAddressBean bean = event.bean;
        // The id comes first, followed by the joined area and address, the mobile and the name,
        // each escaped and double-quoted, passed to the page's addrCb.
        loadUrl("javascript:addrCb('" + bean.id + "',\"" + escapeJsString(bean.area + bean.address) + "\",\"" + escapeJsString(bean.mobile) + "\",\"" + escapeJsString(bean.name) + "\")");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PaySuccessEvent event) {
        // "0" is appended for success and "1" for failure.
        loadUrl(WebUrlConfig.sPayResultUrl + "0");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayFailEvent event) {
        loadUrl(WebUrlConfig.sPayResultUrl + "1");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayCloseEvent event) {
        // Closing the payment closes this whole screen.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsWebViewVideoCloseEvent event) {
        // Passes the event's time to the page's cancelFullScreen function as a quoted string.
        loadUrl("javascript:cancelFullScreen(\"" + event.time + "\")");
    }
}
