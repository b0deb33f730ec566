/*
 * Declares the general business calls as annotated methods with no bodies: resource updates,
 * sticker and music lists, SSO, configuration, version check, verification codes, sign-in rewards,
 * reports, ads, sharing, upload tokens, weather and place search. Every method names
 * BusinessHttpProtocol in @ProtocolClazz and takes a String marked @ProtocolTag first. Each
 * further argument is named through @ProtocolParam, because Java keeps no parameter names at
 * runtime by default. A few methods add @ProtocolHost to pick the Login or Upload host from
 * HttpProtocolFactory.Host. The two SMS calls add @ProtocolType and pass a whole request object
 * instead of named parameters.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.GetUploadTokenBean;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.bean.ReportMessageBean;
import callara.client.android.library.bean.SsoTokenBean;
import callara.client.android.library.bean.VideoMusicListBean;
import callara.client.android.library.bean.VideoStickerCategoryInfoBean;
import callara.client.android.library.bean.VideoStickerCategoryListBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.CheckVersionBean;
import callara.client.android.library.http.bean.ConfigureInfoBean;
import callara.client.android.library.http.bean.GetPOIListBean;
import callara.client.android.library.http.bean.GetSignRewardListBean;
import callara.client.android.library.http.bean.GetStickerGroupBean;
import callara.client.android.library.http.bean.GetUpdateResourceResultsBean;
import callara.client.android.library.http.bean.SignRecommendGoodsListBean;
import callara.client.android.library.http.bean.SignResultBean;
import callara.client.android.library.http.bean.SignScoreTaskListBean;
import callara.client.android.library.http.bean.SsoAuthListBean;
import callara.client.android.library.http.bean.StickerGroupInfoBean;
import callara.client.android.library.http.bean.WeatherInfoBean;
import callara.client.android.library.http.protocol.BusinessHttpProtocol;
import callara.client.android.library.store.remote.core.CheckSmsReq;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.store.remote.core.ProtocolCheckSmsReqParam;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolGetSmsReqParam;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;
import callara.client.android.library.store.remote.core.ProtocolType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Server calls of Business, routed by HttpStoreManager through BusinessHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpBusinessStore {

    /**
     * Takes a free-form List of maps under the single name list, so the interface puts no shape on
     * the entries and the caller builds each map.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    GetUpdateResourceResultsBean updateResource(@ProtocolTag String tag, @ProtocolParam(name = "list") List<Map<String, Object>> list);

    @ProtocolClazz(BusinessHttpProtocol.class)
    GetStickerGroupBean stickerCategoryList(@ProtocolTag String tag);

    /**
     * Unlike stickerCategoryList, which takes only the tag, this call names one sticker group by
     * its long id.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    StickerGroupInfoBean stickerCategoryInfo(@ProtocolTag String tag, @ProtocolParam(name = "stickerGroupId") long stickerGroupId);

    /**
     * Video sticker categories are scoped by a long enterpriseId, and videoStickerCategoryInfo
     * then takes one long category id.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    VideoStickerCategoryListBean videoStickerCategoryList(@ProtocolTag String tag, @ProtocolParam(name = "enterpriseId") long enterpriseId);

    @ProtocolClazz(BusinessHttpProtocol.class)
    VideoStickerCategoryInfoBean videoStickerCategoryInfo(@ProtocolTag String tag, @ProtocolParam(name = "stickerCategoryId") long stickerCategoryId);

    @ProtocolClazz(BusinessHttpProtocol.class)
    VideoMusicListBean videoMusicList(@ProtocolTag String tag);

    @ProtocolClazz(BusinessHttpProtocol.class)
    SsoAuthListBean getSsoAuthList(@ProtocolTag String tag, @ProtocolParam(name = "appId") String appId);

    /**
     * Shares the appId parameter with getSsoAuthList and adds scopes as a single String rather
     * than a list.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    SsoTokenBean getSsoToken(@ProtocolTag String tag, @ProtocolParam(name = "appId") String appId, @ProtocolParam(name = "scopes") String scopes);

    /**
     * The screen dpi, an int, is the only input besides the tag.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    ConfigureInfoBean getConfigure(@ProtocolTag String tag, @ProtocolParam(name = "dpi") int dpi);

    @ProtocolClazz(BusinessHttpProtocol.class)
    CheckVersionBean checkVersion(@ProtocolTag String tag);

    @ProtocolHost(HttpProtocolFactory.Host.Login)
    @ProtocolType(HttpProtocolFactory.FYPBType.GetSms)
    @ProtocolClazz(BusinessHttpProtocol.class)
    GetVerifyCodeBean getVerifyCode(@ProtocolTag String tag, @ProtocolGetSmsReqParam GetSmsReq getSmsReq);

    @ProtocolHost(HttpProtocolFactory.Host.Login)
    @ProtocolClazz(BusinessHttpProtocol.class)
    Boolean getEmailVerifyCode(@ProtocolTag String tag, @ProtocolParam(name = "emailType") int emailType, @ProtocolParam(name = "emailNum") String emailNum);

    /**
     * Pairs with getVerifyCode: it uses the same Login host, the CheckSms type and a CheckSmsReq
     * object, but the answer is a Boolean rather than a bean.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    @ProtocolType(HttpProtocolFactory.FYPBType.CheckSms)
    @ProtocolClazz(BusinessHttpProtocol.class)
    Boolean checkVerifyCode(@ProtocolTag String tag, @ProtocolCheckSmsReqParam CheckSmsReq checkSmsReq);

    /**
     * Sends four named parameters on the Login host, among them verifyAccountId as an int.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    @ProtocolClazz(BusinessHttpProtocol.class)
    Boolean checkEmailCode(@ProtocolTag String tag, @ProtocolParam(name = "email") String email, @ProtocolParam(name = "emailType") int emailType, @ProtocolParam(name = "verifyCode") String verifyCode, @ProtocolParam(name = "verifyAccountId") int verifyAccountId);

    /**
     * Returns only a Boolean, while signIn below returns a SignResultBean, although both take
     * nothing but the tag.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    Boolean daySign(@ProtocolTag String tag);

    @ProtocolClazz(BusinessHttpProtocol.class)
    Boolean languageUpdate(@ProtocolTag String tag, @ProtocolParam(name = "language") int language);

    /**
     * Besides its scalars, report sends chatMessages, whose declared type is the concrete
     * ArrayList of ReportMessageBean, so a value typed as plain List will not compile here.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    Boolean report(@ProtocolTag String tag, @ProtocolParam(name = "reportType") int reportType, @ProtocolParam(name = "objectId") long objectId, @ProtocolParam(name = "reason") String reason, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "chatMessages") ArrayList<ReportMessageBean> chatMessages);

    @ProtocolClazz(BusinessHttpProtocol.class)
    AdListBean getAdvertising(@ProtocolTag String tag, @ProtocolParam(name = "flag") int flag);

    @ProtocolClazz(BusinessHttpProtocol.class)
    GetSignRewardListBean signRewardList(@ProtocolTag String tag);

    @ProtocolClazz(BusinessHttpProtocol.class)
    SignResultBean signIn(@ProtocolTag String tag);

    @ProtocolClazz(BusinessHttpProtocol.class)
    SignScoreTaskListBean signRecommendTaskList(@ProtocolTag String tag);

    @ProtocolClazz(BusinessHttpProtocol.class)
    SignRecommendGoodsListBean signRecommendCoinGoodsList(@ProtocolTag String tag);

    /**
     * shareId is an int while itemId is a long, and beSharedUrl goes as a String.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    Boolean shareToThird(@ProtocolTag String tag, @ProtocolParam(name = "shareId") int shareId, @ProtocolParam(name = "itemId") long itemId, @ProtocolParam(name = "beSharedUrl") String beSharedUrl, @ProtocolParam(name = "shareType") int shareType);

    /**
     * This is the only call in this interface on the Upload host.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Upload)
    @ProtocolClazz(BusinessHttpProtocol.class)
    GetUploadTokenBean getUploadToken(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "fileServiceType") int fileServiceType);

    /**
     * lat and lng are longs, not doubles, so the caller must pass coordinates already held as
     * whole numbers.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    WeatherInfoBean getWeather(@ProtocolTag String tag, @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng);

    /**
     * Pages by pageIndex and pageSize, unlike the pageNum naming used in the other stores.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    GetPOIListBean searchPOI(@ProtocolTag String tag, @ProtocolParam(name = "keyword") String keyword, @ProtocolParam(name = "pageIndex") int pageIndex, @ProtocolParam(name = "pageSize") int pageSize);
}
