/*
 * Hosts a web page in an in-app web view. Each static launcher writes an integer open type and its
 * payload into the Intent, and onSafeCreate reads them back by that type, closing the screen when
 * the required URL, breed id or HTML is missing. onLoadWebView registers two command handler sets,
 * then loads a URL or HTML directly, or for type 3 first fetches the page URL from a service call.
 * Types 2, 3 and 4 get a title-bar share button that fills a share panel from the stored title,
 * introduction and icon. EventBus subscribers push address, payment and phone-binding results back
 * into the page.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.bean.PetIntroduceBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.pay.event.PayCloseEvent;
import callara.client.android.pay.event.PayFailEvent;
import callara.client.android.pay.event.PaySuccessEvent;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.WebViewDraviDorCommandHandlers;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.event.BindMobileEvent;
import callara.client.android.petstar.ui.event.ChoiceAddressFromExchangeOrderEvent;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dravidor.client.android.webview.IWebView;

public class PublicWebViewActivity extends WebViewActivity {
    /**
     * Intent extra keys shared by the launchers and onSafeCreate; a launcher and the reader must
     * use the same key for a value to arrive.
     */
    private static final String OPEN_TYPE = "open_type";
    private static final String TITLE = "default_title";
    private static final String URL = "url";
    private static final String BREED_ID = "breed_id";
    private static final String GAME_ICON = "game_icon";
    private static final String GAME_INTRODUCE = "game_introduce";
    private static final String HTML = "html";

    /**
     * Defaults to 0 when the extra is absent, which onSafeCreate treats as unknown and finishes
     * on.
     */
    private int mOpenType;
    private String mDefaultTitleString;
    private String mUrlString;
    private String mGameIconString;
    private String mGameIntroduce;
    private String mHtmlString;
    private long mBreedId;
    /**
     * Created lazily on the first share tap and reused on later taps.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Filled in onLoadWebView and returned as this same instance by onGetCommandHandlers.
     */
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<CommandHandlers>();

    /**
     * Does not open this activity; it builds a link Intent with the common parameters added and
     * starts it only if some installed activity can handle it, otherwise it shows a toast. A null
     * activity is ignored.
     */
    public static void launchExternal(Activity activity, String url) {
        if (activity != null) {
            FileLogUtils.wtf("WEBVIEW--->", "PublicWebViewActivity launchExternal---> \nurl--->" + url);
            Intent intent = IntentUtils.openLink(WebUrlConfig.addCommonParams(url, true));
            if (IntentUtils.isIntentAvailable(activity, intent)) {
                activity.startActivity(intent);
            } else {
                ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_714));
            }
        }
    }

    /**
     * Type 1; the URL is not checked here, but an empty one makes onSafeCreate close the screen.
     */
    public static void launch(Activity activity, String url, String defaultTitle) {
        if (activity != null) {
            FileLogUtils.wtf("WEBVIEW--->", "PublicWebViewActivity launch--->" + defaultTitle + " \nurl--->" + url);
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class).putExtra(OPEN_TYPE, 1)
                    .putExtra(TITLE, defaultTitle).putExtra(URL, url));
        }
    }

    public static void launchHtml(Activity activity, String html, String defaultTitle) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class).putExtra(OPEN_TYPE, 6)
                    .putExtra(TITLE, defaultTitle).putExtra(HTML, html));
        }
    }

    /**
     * Type 2 also carries the icon and introduction that share() and the web command handler use.
     */
    public static void launchGame(Activity activity, String url, String gameIcon, String defaultTitle, String gameIntroduce) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class).putExtra(OPEN_TYPE, 2)
                    .putExtra(URL, url).putExtra(GAME_ICON, gameIcon).putExtra(TITLE, defaultTitle).putExtra(GAME_INTRODUCE, gameIntroduce));
        }
    }

    /**
     * Type 3 sends only the breed id; the page URL is fetched later in loadPetIntroduce.
     */
    public static void launchBreedWiki(Activity activity, long breedId, String defaultTitle) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class).putExtra(OPEN_TYPE, 3)
                    .putExtra(BREED_ID, breedId).putExtra(TITLE, defaultTitle));
        }
    }

    public static void launchDiseaseWiki(Activity activity, String url, String defaultTitle) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class).putExtra(OPEN_TYPE, 4)
                    .putExtra(URL, url).putExtra(TITLE, defaultTitle));
        }
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Intent intent = getIntent();
        mOpenType = intent.getIntExtra(OPEN_TYPE, 0);
        // Types 1 and 4 read the same extras and both require a non-empty URL.
        if (mOpenType == 1 || mOpenType == 4) {
            mDefaultTitleString = intent.getStringExtra(TITLE);
            mUrlString = intent.getStringExtra(URL);
            if (TextUtils.isEmpty(mUrlString)) {
                finish();
                return;
            }
        } else if (mOpenType == 2) {
            mDefaultTitleString = intent.getStringExtra(TITLE);
            mGameIconString = intent.getStringExtra(GAME_ICON);
            mGameIntroduce = intent.getStringExtra(GAME_INTRODUCE);
            mUrlString = intent.getStringExtra(URL);
            if (TextUtils.isEmpty(mUrlString)) {
                finish();
                return;
            }
        } else if (mOpenType == 3) {
            mDefaultTitleString = intent.getStringExtra(TITLE);
            mBreedId = intent.getLongExtra(BREED_ID, 0);
            // Rejects zero and negative ids; a missing extra reads as 0 and is rejected too.
            if (mBreedId <= 0) {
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
        mTitleBar.setTitleView(mDefaultTitleString);
        // Only types 2, 3 and 4 show the share button; types 1 and 6 leave the right side of the
        // title bar unset here.
        if (mOpenType == 2 || mOpenType == 3 || mOpenType == 4) {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    share();
                }
            });
        }
    }

    @Override
    public void onInitView() {

    }

    @Override
    public boolean isInterceptUrlTitle() {
        // For raw HTML this returns false; every other type defers to the base class.
        if (mOpenType == 6) {
            return false;
        }
        return super.isInterceptUrlTitle();
    }

    @Override
    public void onLoadWebView(IWebView webView, LoadingView loadingView) {
        mCommandHandlersList.add(new DraviDorCommandHandlers(this));
        // mGameIconString is set only for type 2 and stays null for the other types.
        mCommandHandlersList.add(new WebViewDraviDorCommandHandlers(this, webView, mGameIconString, mDefaultTitleString));
        if (mOpenType == 1 || mOpenType == 2 || mOpenType == 4) {
            loadUrl(mUrlString);
        } else if (mOpenType == 3) {
            loadPetIntroduce(loadingView);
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
        // True only for type 1.
        return mOpenType == 1;
    }

    /**
     * Shows the loading view, then on success stores the returned introduceUrl in mUrlString (so
     * later share links use it) and loads it. On error it shows the failure view, whose click
     * calls this method again with the same loadingView, retrying without limit.
     */
    private void loadPetIntroduce(final LoadingView loadingView) {
        registController(ServicesController.getInstance().getPetIntroduce(getLoginAccount(), mBreedId,
                new Listener<PetIntroduceBean>() {

                    @Override
                    public void onStart(Controller controller) {
                        loadingView.setLoading(PetStringUtil.getString(R.string.loading));
                    }

                    @Override
                    public void onNext(Controller controller, PetIntroduceBean result) {
                        loadingView.setLoading(false);
                        mUrlString = result.introduceUrl;
                        loadUrl(mUrlString);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        loadingView.setLoadFailVisible(PetStringUtil.getString(R.string.load_fail));
                        loadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {

                            @Override
                            public void onClickFailView() {
                                loadPetIntroduce(loadingView);
                            }
                        });
                    }
                }));
    }

    /**
     * Escapes a value so it can be placed inside a quoted JavaScript string literal.
     */
    private static String escapeJsString(String value) {
        // Backslashes are doubled first; if quotes were escaped first, their added backslashes
        // would be doubled as well. Example: a"b becomes a\"b. A null value becomes the text
        // "null" through String.valueOf.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChoiceAddressFromExchangeOrderEvent event) {
        DeliveryAddressBean bean = event.bean;
        // Area and address are joined before escaping; the joined address, mobile and name each
        // become a double-quoted argument to the page's addrCb function, and the id is passed
        // first.
        loadUrl("javascript:addrCb('" + bean.id + "',\"" + escapeJsString(bean.area + bean.address) + "\",\"" + escapeJsString(bean.mobile) + "\",\"" + escapeJsString(bean.name) + "\")");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PaySuccessEvent event) {
        // The pay result URL gets "0" appended on success and "1" on failure.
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
    public void onEventMainThread(BindMobileEvent event) {
        loadUrl("javascript:bindPhoneSuccess()");
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The panel exists only after share() has run at least once.
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    private void share() {
        // share() is reachable only for types 2, 3 and 4, so these empty defaults are always
        // overwritten in one of the branches below.
        String shareTitle = "";
        String shareDescription = "";
        String shareText = "";
        String imageUrl = "";
        if (mOpenType == 2) {
            shareTitle = mDefaultTitleString;
            // Falls back to the title when there is no introduction; e.g. with an empty
            // introduction the share text becomes "title,title".
            if (TextUtils.isEmpty(mGameIntroduce)) {
                shareDescription = mDefaultTitleString;
            } else {
                shareDescription = mGameIntroduce;
            }
            shareText = shareTitle + "," + shareDescription;
            imageUrl = mGameIconString;

        } else if (mOpenType == 3) {
            // The page title is formatted into a resource template, and that result is formatted
            // again into the share text.
            shareTitle = String.format(PetStringUtil.getString(R.string.third_share_pet_breed_wiki), mDefaultTitleString);
            shareDescription = PetStringUtil.getString(R.string.third_share_from_pet_breed_wiki);
            shareText = String.format(PetStringUtil.getString(R.string.third_share_I_share_pet_breed_wiki), shareTitle);
            imageUrl = "";
        } else if (mOpenType == 4) {
            shareTitle = String.format(PetStringUtil.getString(R.string.third_share_pet_disease_wiki), mDefaultTitleString);
            shareDescription = PetStringUtil.getString(R.string.third_share_from_pet_disease_wiki);
            shareText = String.format(PetStringUtil.getString(R.string.third_share_I_share_pet_disease_wiki), shareTitle);
            imageUrl = "";
        }

        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // Each platform gets its own share-from URL derived from mUrlString; for type 3 that value
        // is set only after loadPetIntroduce succeeds.
        mThirdShareBuilder.setWeiboParams(shareText, WebUrlConfig.getShareFromUrl(mUrlString, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(shareTitle, shareDescription, imageUrl, WebUrlConfig.getShareFromUrl(mUrlString, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", shareTitle, imageUrl, WebUrlConfig.getShareFromUrl(mUrlString, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(shareTitle, shareDescription, imageUrl, WebUrlConfig.getShareFromUrl(mUrlString, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(shareTitle, " ", imageUrl, WebUrlConfig.getShareFromUrl(mUrlString, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(shareText, WebUrlConfig.getShareFromUrl(mUrlString, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(0L);
        // A new panel is built on every tap; only the latest reference is kept for release in
        // onSafeRelease.
        mThirdSharePannel = mThirdShareBuilder.build();

        mThirdSharePannel.show();
    }

}
