/*
 * Builds the addresses of the app's web pages and share links, and passes most of them through
 * addCommonParams. addCommonParams adds version, platform and channel query parameters, plus the
 * login session key for the app's own hosts, unless the address already carries them. The base
 * address comes from getWebHost, which falls back to a fixed release address when
 * BaseApplication.HOST_WEB is empty. Store and shop links read their BaseApplication host fields
 * directly instead. addCommonParams first reads the existing query names to avoid duplicates, then
 * grows the address one parameter at a time through appendUri, which joins onto the raw,
 * still-encoded query.
 */
package callara.client.android.library;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class WebUrlConfig {

    /**
     * Base address returned by getWebHost whenever BaseApplication.HOST_WEB is null or empty.
     */
    private static final String WEB_SERVER_RELEASE = "http://www.petweb.example";
    private static final String WEB_SERVER_TEST = "http://www.petwebtest.example";
    /**
     * A complete page address, returned to callers as is; it does not pass through addCommonParams
     * here.
     */
    public static final String DISEASE_CHECK_URL = "http://www.petexamine.example/examine/examine.jsp";

    /**
     * Share-source codes that callers pass as shareFrom, which ends up in the petShareFrom query
     * parameter. These are plain static ints rather than constants, so the value seen at any
     * moment is whatever was last assigned.
     */
    public static int SHARE_FROM_DRAVIDOR = 1;
    public static int SHARE_FROM_WEIBO = 2;
    public static int SHARE_FROM_QQ = 3;
    public static int SHARE_FROM_WECHAT = 4;
    public static int SHARE_FROM_WECHAT_MONENTS = 5;
    public static int SHARE_FROM_QZONE = 6;
    public static int SHARE_FROM_MOBILE = 7;
    public static int SHARE_FROM_FACEBOOK = 8;

    public static String sPayResultUrl;

    /**
     * Same as the two-argument form with needSession true, so a session key is added whenever one
     * exists and the host passes isAppHost.
     */
    public static String addCommonParams(String url) {
        return addCommonParams(url, true);
    }

    private static String appendUri(String url, String append) {
        try {
            URI oldUri = new URI(url);
            // The raw query keeps encoded values encoded, e.g. an ampersand inside a nickname.
            String newQuery = oldUri.getRawQuery();
            if (newQuery == null) {
                newQuery = append;
            } else {
                newQuery += "&" + append;
            }

            String newUrl = Uri.parse(url).buildUpon().encodedQuery(newQuery).build().toString();
            return newUrl;
        } catch (URISyntaxException e) {
            // If java.net.URI rejects the address, for example because of an unescaped space, the
            // address comes back unchanged and that parameter is silently not added. Each later
            // append on the same address fails the same way.
            return url;
        }
    }

    /**
     * A null address yields an empty string rather than null. Addresses for which
     * ResourceUtils.isHttpScheme is false come back untouched, with nothing appended.
     */
    public static String addCommonParams(String url, boolean needSession) {
        if (url == null) {
            return "";
        }
        Uri uri = UriUtils.parseUri(url);
        if (ResourceUtils.isHttpScheme(uri)) {
            // The version value is a literal, and getSignTaskDetailUrl repeats the same literal
            // for petVer, so the two must be changed together.
            String petAppVersion = String.valueOf(442);
            String petPlat = "1";
            String channel = "" + BaseApplication.appLike.getPackageChannel().channelCode;
            // The session key is read even when needSession is false; it is only used in the final
            // check.
            String sessionKey = AccountManager.getInstance().getLoginAccount().getSessionKey();

            // Only the keys of this map are consulted below. They record which parameters the
            // incoming address already has, taken from the original uri, so later appends do not
            // change the check.
            Map<String, String> params = new LinkedHashMap<String, String>();
            Set<String> names = uri.getQueryParameterNames();
            if (names != null && !names.isEmpty()) {
                for (String name : names) {
                    String value = uri.getQueryParameter(name);
                    if (value == null) {
                        value = "";
                    } else {
                        value = URLEncoder.encode(value);
                    }
                    params.put(name, value);
                }
            }
            if (!params.containsKey("petVer")) {
                url = appendUri(url, "petVer=" + petAppVersion);
            }
            if (!params.containsKey("petPlat")) {
                url = appendUri(url, "petPlat=" + petPlat);
            }
            if (!params.containsKey("packetId")) {
                url = appendUri(url, "packetId=" + channel);
            }
            // The session key goes out only when the caller asked for it, a key exists, the host
            // is one of the app's own and no sessionKey is present yet. It is inserted into the
            // encoded query as it stands.
            if (needSession && !TextUtils.isEmpty(sessionKey) && isAppHost(uri) && !params.containsKey("sessionKey")) {
                url = appendUri(url, "sessionKey=" + sessionKey);
            }
        }
        return url;
    }

    /**
     * Whether the address is on one of the app's own hosts (the web host and those the login
     * answer gives), the only ones the session key is added for.
     */
    private static boolean isAppHost(Uri uri) {
        // Candidate hosts are the resolved web host plus the BaseApplication host fields. Each one
        // is parsed so that only its host part is compared.
        String[] hosts = {getWebHost(), BaseApplication.HOST_BIZ, BaseApplication.HOST_UPLOAD, BaseApplication.HOST_STATICMAP, BaseApplication.HOST_STORE,
                BaseApplication.HOST_SHOP, BaseApplication.HOST_DEVICE, BaseApplication.HOST_NEWS, BaseApplication.HOST_MOMENTS};
        for (String host : hosts) {
            // The comparison ignores case, and an address with no host part, such as a relative
            // path, never matches.
            if (uri.getHost() != null && uri.getHost().equalsIgnoreCase(UriUtils.parseUri(host).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one selects the release fallback.
     */
    public static String getWebHost() {
        if (TextUtils.isEmpty(BaseApplication.HOST_WEB)) {
            return WEB_SERVER_RELEASE;
        } else {
            return BaseApplication.HOST_WEB;
        }
    }

    /**
     * 带参数
     */
    public static String getAboutUrl() {
        return addCommonParams(getWebHost() + "/app/about/index.html");
    }

    /**
     * 专业科普服务协议
     */
    public static String getProfessionalProtocol() {
        return addCommonParams(getWebHost() + "/app/professional/protocol.html");
    }

    public static String getDownloadQrcodeUrl() {
        // Returned without addCommonParams, so no version, channel or session parameters are
        // attached.
        return getWebHost() + "/download/qrcode.do";
    }

    public static String getUserProtocolUrl() {
        return addCommonParams(getWebHost() + "/app/info/agreement.html");
    }

    public static String getTipsUrl() {
        return addCommonParams(getWebHost() + "/app/info/skill.html");
    }

    public static String getCommonwealUrl() {
        // The query values here are already percent-encoded. They stay encoded because appendUri
        // extends the raw query rather than a decoded one.
        return addCommonParams(getWebHost() + "/app/commonweal/index.html?petTitle=%E5%88%86%E4%BA%AB&petCallback=petHtmlShare");
    }

    public static String getAuthconditionUrl() {
        return addCommonParams(getWebHost() + "/app/info/user-authen.html");
    }

    public static String getAuthenticationUrl() {
        return addCommonParams(getWebHost() + "/app/info/authen.html");
    }

    public static String getCoinShopHelperUrl() {
        return addCommonParams(getWebHost() + "/app/task/rule-2.html");
    }

    public static String getDiamondChargeHelperUrl() {
        return addCommonParams(getWebHost() + "/app/info/diamond.html");
    }

    public static String getGameDetProtocolUrl() {
        return addCommonParams(getWebHost() + "/app/info/agreement.html#t5");
    }

    public static String getShopMerchantsSettledUrl() {
        return addCommonParams(getWebHost() + "/app/business/index.html");
    }

    public static String getGiftProtocolUrl() {
        return addCommonParams(getWebHost() + "/app/info/gift3_1.html");
    }

    public static String getProfessionalAuthUrl() {
        return addCommonParams(getWebHost() + "/app/professional/authIndex.html");
    }

    public static String getLikeUrl(String icon, String nickName, String likeCount) {
        // icon and nickName are encoded, but likeCount is inserted as given. A nickName of "A&B"
        // becomes "A%26B", so it cannot split into a second parameter.
        return addCommonParams(getWebHost() + "/app/info/my-medal.html?" + "icon" + "=" + Uri.encode(icon) + "&" + "nickName" + "=" + Uri.encode(nickName) + "&"
                + "likeCount" + "=" + likeCount);
    }

    /**
     * Same scheme as getLikeUrl. The two counts are numbers and need no encoding, and authFlag=1
     * is added only when authflag is true; otherwise it is left out entirely.
     */
    public static String getLevelUrl(String icon, String nickName, long activeDays, long todayActive, boolean authflag) {
        StringBuilder url = new StringBuilder();
        url.append(getWebHost()).append("/app/info/").append("my-level.html?");
        url.append("icon").append("=").append(Uri.encode(icon)).append("&");
        url.append("nickName").append("=").append(Uri.encode(nickName)).append("&");
        url.append("activeDays").append("=").append(activeDays).append("&");
        url.append("todayActive").append("=").append(todayActive);
        if (authflag) {
            url.append("&").append("authFlag").append("=").append(1);
        }
        return addCommonParams(url.toString());
    }

    public static String getCoinShopDetailUrl(long goodsId, long coinCount, boolean isFromExchangeRecord, int shareFrom) {
        StringBuilder url = new StringBuilder();
        // Built on HOST_STORE rather than getWebHost, so the release fallback does not apply to
        // store links.
        url.append(BaseApplication.HOST_STORE).append("/store/goods.do?");
        url.append("id").append("=").append(goodsId);
        url.append("&").append("coinCount").append("=").append(coinCount);
        // These two parameters are optional: isFromExchangeRecord=1 is added only when the flag is
        // true, and petShareFrom only when shareFrom is above zero, so 0 or a negative value omits
        // it.
        if (isFromExchangeRecord) {
            url.append("&").append("isFromExchangeRecord").append("=").append(1);
        }
        if (shareFrom > 0) {
            url.append("&").append("petShareFrom").append("=").append(shareFrom);
        }
        return addCommonParams(url.toString());
    }

    public static String getSignGoodsLaunchUrl(String param) {
        // String concatenation turns a null param into the text "null", so the null check in
        // addCommonParams never fires on this path.
        return addCommonParams("" + param);
    }

    public static String getCoinShopTaskDetailUrl(long taskId, int finishTaskCount, int maxTaskCount, long gold) {
        StringBuilder url = new StringBuilder();
        url.append(getWebHost()).append("/app/task/task");
        // The task id becomes part of the file name: taskId 7 gives
        // "/app/task/task-7.html?finishTaskCount=...".
        url.append("-").append(taskId).append(".html?");
        url.append("finishTaskCount").append("=").append(finishTaskCount).append("&");
        url.append("maxTaskCount").append("=").append(maxTaskCount).append("&");
        url.append("gold").append("=").append(gold);
        return addCommonParams(url.toString());
    }

    public static String getSignTaskDetailUrl(long taskId, int finishTaskCount, int stepCount, int maxTaskCount) {
        StringBuilder url = new StringBuilder();
        url.append(getWebHost()).append("/app/task/task");
        url.append("-").append(taskId).append(".html?");
        url.append("finishTaskCount").append("=").append(finishTaskCount).append("&");
        url.append("maxTaskCount").append("=").append(maxTaskCount).append("&");
        url.append("stepCount").append("=").append(stepCount);
        // petVer is written here explicitly. addCommonParams then finds it and does not append a
        // second copy.
        url.append("&").append("petVer").append("=").append(String.valueOf(442));
        return addCommonParams(url.toString());
    }

    public static String getShareQrcodeUrl(long uid, String code, int shareFrom) {
        StringBuilder url = new StringBuilder();
        url.append(getWebHost()).append("/download/qrcode.do?");
        // code is appended exactly as given, so it must already be safe inside a query. The same
        // holds for every other caller-supplied string that is not wrapped in Uri.encode.
        url.append("uid" + "=" + uid).append("&");
        url.append("code" + "=" + code).append("&");
        url.append("petShareFrom" + "=" + shareFrom);
        return addCommonParams(url.toString());
    }

    public static String getShareWebUrl(long shareId, long uid, int shareFrom) {
        StringBuilder url = new StringBuilder();
        url.append(getWebHost()).append("/share/shareDetail.do?");
        url.append("shareId" + "=" + shareId).append("&");
        url.append("uid" + "=" + uid).append("&");
        url.append("petShareFrom" + "=" + shareFrom);
        return addCommonParams(url.toString());
    }

    /**
     * type 1 builds the same address as getShareWebUrl, and type 2 the same as
     * getMomentsPostWebUrl. Any other type leaves the builder empty, so an empty string goes into
     * addCommonParams.
     */
    public static String getDynamicShareWebUrl(int type, long id, long uid, int shareFrom) {
        StringBuilder url = new StringBuilder();
        if (type == 1) {
            url.append(getWebHost()).append("/share/shareDetail.do?");
            url.append("shareId" + "=" + id).append("&");
            url.append("uid" + "=" + uid).append("&");
            url.append("petShareFrom" + "=" + shareFrom);
        } else if (type == 2) {
            url.append(getWebHost()).append("/share/circlePost.do?");
            url.append("postId" + "=" + id).append("&");
            url.append("uid" + "=" + uid).append("&");
            url.append("petShareFrom" + "=" + shareFrom);
        }
        return addCommonParams(url.toString());
    }

    public static String getPetCardWebUrl(long uid, String code, long petId, int shareFrom) {
        StringBuilder url = new StringBuilder();
        url.append(getWebHost()).append("/person/pet.do?");
        url.append("uid" + "=" + uid).append("&");
        url.append("code" + "=" + code).append("&");
        url.append("petId" + "=" + petId).append("&");
        url.append("petShareFrom" + "=" + shareFrom);
        return addCommonParams(url.toString());
    }

    public static String getCityShopWebUrl(long businessId, int shareFrom) {
        StringBuilder url = new StringBuilder();
        url.append(getWebHost()).append("/cityserver/business.do?");
        url.append("businessId" + "=" + businessId).append("&");
        url.append("petShareFrom" + "=" + shareFrom);
        return addCommonParams(url.toString());
    }

    public static String getExpertHelpWebUrl(long helpId, long uid, int shareFrom) {
        StringBuilder url = new StringBuilder();
        url.append(getWebHost()).append("/share/helpDetail.do?");
        url.append("helpId" + "=" + helpId).append("&");
        url.append("uid" + "=" + uid).append("&");
        url.append("petShareFrom" + "=" + shareFrom);
        return addCommonParams(url.toString());
    }

    public static String getMomentsPostWebUrl(long postId, long uid, int shareFrom) {
        StringBuilder url = new StringBuilder();
        url.append(getWebHost()).append("/share/circlePost.do?");
        url.append("postId" + "=" + postId).append("&");
        url.append("uid" + "=" + uid).append("&");
        url.append("petShareFrom" + "=" + shareFrom);
        return addCommonParams(url.toString());
    }

    public static String getSiteIndexUrl(int shareFrom) {
        StringBuilder url = new StringBuilder();
        url.append(getWebHost()).append("/?");
        url.append("petShareFrom" + "=" + shareFrom);
        return addCommonParams(url.toString());
    }

    public static String getInviteFriendUrl(int shareFrom, long uid, String inviteCode) {
        StringBuilder url = new StringBuilder();
        url.append(getWebHost()).append("/app/topic/invitefriends/index.html?");
        url.append("uid" + "=" + uid).append("&");
        url.append("inviteCode" + "=" + inviteCode).append("&");
        url.append("petShareFrom" + "=" + shareFrom);

        return addCommonParams(url.toString());
    }

    /**
     * Sets petShareFrom on a caller-given address without adding any common parameters. An
     * existing value is overwritten; otherwise the parameter is appended after "&" or "?",
     * depending on whether a "?" is already present. Example: "a?petShareFrom=1&x=2" with
     * shareFrom 4 gives "a?petShareFrom=4&x=2".
     */
    public static String getShareFromUrl(String url, int shareFrom) {
        if (url == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if (url.contains("petShareFrom")) {
            // 替换
            url = url.replaceAll("petShareFrom=[^&]*", "petShareFrom=" + shareFrom);
            builder.append(url);
        } else if (url.contains("?")) {
            // 加参数
            builder.append(url);
            builder.append("&");
            builder.append("petShareFrom=").append(shareFrom);
        } else {
            // 加参数
            builder.append(url);
            builder.append("?");
            builder.append("petShareFrom=").append(shareFrom);
        }

        return builder.toString();
    }

    public static String getPetNoticeUrl(long petId, int type) {
        // Both numbers become path segments rather than query parameters: petId 12 and type 3 give
        // "/app/remind/12/3.html".
        String url = getWebHost() + "/app/remind/" + petId + "/" + type + ".html";
        return addCommonParams(url);
    }

    /**
     * Picks "&" or "?" depending on whether the address already contains "?". uid is then added
     * before the common parameters; an existing uid is not checked, so the address could carry
     * two.
     */
    public static String getMallWebUrl(String url, long uid) {
        if (url == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if (url.contains("?")) {
            builder.append(url);
            builder.append("&");
            builder.append("uid=").append(uid);
        } else {
            builder.append(url);
            builder.append("?");
            builder.append("uid=").append(uid);
        }
        return addCommonParams(builder.toString());
    }

    /**
     * The keyword is encoded and placed before uid. When StringUtils.isEmpty reports it empty,
     * only uid is added. Either way the separator is "&" if the address already has a "?",
     * otherwise "?".
     */
    public static String getMallSearchWebUrl(String url, long uid, String keyword) {
        if (url == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if (url.contains("?")) {
            if (!StringUtils.isEmpty(keyword)) {
                builder.append(url);
                builder.append("&");
                builder.append("keyword");
                builder.append("=");
                builder.append(Uri.encode(keyword));
                builder.append("&");
                builder.append("uid");
                builder.append("=");
                builder.append(uid);
            } else {
                builder.append(url);
                builder.append("&");
                builder.append("uid=").append(uid);
            }
        } else {
            if (!StringUtils.isEmpty(keyword)) {
                builder.append(url);
                builder.append("?");
                builder.append("keyword");
                builder.append("=");
                builder.append(Uri.encode(keyword));
                builder.append("&");
                builder.append("uid");
                builder.append("=");
                builder.append(uid);
            } else {
                builder.append(url);
                builder.append("?");
                builder.append("uid=").append(uid);
            }
        }
        return addCommonParams(builder.toString());
    }

    /**
     * Unlike getShareFromUrl, this always appends petShareFrom and never replaces an existing one,
     * and it also adds the common parameters.
     */
    public static String getNewsWebUrl(String url, int shareFrom) {
        if (url == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if (url.contains("?")) {
            builder.append(url);
            builder.append("&");
            builder.append("petShareFrom").append("=").append(shareFrom);
        } else {
            builder.append(url);
            builder.append("?");
            builder.append("petShareFrom").append("=").append(shareFrom);
        }
        return addCommonParams(builder.toString());
    }

    public static String getRaiseArticleWebUrl(long nlzSubjectId, int shareFrom) {
        StringBuilder url = new StringBuilder();
        url.append(getWebHost()).append("/share/raiseArticle.do?");
        url.append("articleId" + "=" + nlzSubjectId).append("&");
        url.append("petShareFrom" + "=" + shareFrom);
        return addCommonParams(url.toString());
    }

    public static String getRaiseTopicDetailWebUrl(long subjectId, int shareFrom) {
        StringBuilder url = new StringBuilder();
        url.append(getWebHost()).append("/share/raiseTopic.do?");
        url.append("topicId" + "=" + subjectId).append("&");
        url.append("petShareFrom" + "=" + shareFrom);
        return addCommonParams(url.toString());
    }

    public static String getAdoptWebUrl(long uid, long adoptId, int shareFrom) {
        StringBuilder url = new StringBuilder();
        url.append(getWebHost()).append("/share/adoptDetail.do?");
        url.append("adoptId" + "=" + adoptId).append("&");
        url.append("uid" + "=" + uid).append("&");
        url.append("petShareFrom" + "=" + shareFrom);
        return addCommonParams(url.toString());
    }

    public static String getMateWebUrl(long uid, long mateId, int shareFrom) {
        StringBuilder url = new StringBuilder();
        url.append(getWebHost()).append("/share/mateDetail.do?");
        url.append("mateId" + "=" + mateId).append("&");
        url.append("uid" + "=" + uid).append("&");
        url.append("petShareFrom" + "=" + shareFrom);
        return addCommonParams(url.toString());
    }

    public static String getMallOrderListWebUrl() {
        // Shop links build on HOST_SHOP directly and always carry fromType=1. Their host counts as
        // an app host, so a logged-in session key is added.
        return addCommonParams(BaseApplication.HOST_SHOP + "/order/list.do?fromType=1");
    }

    public static String getMallShopingCartWebUrl() {
        return addCommonParams(BaseApplication.HOST_SHOP + "/shoppingcart/list.do?fromType=1");
    }

    public static String getMallCustomeServiceWebUrl() {
        return addCommonParams(BaseApplication.HOST_SHOP + "/customeservice/list.do?fromType=1");
    }

    public static String getMallCenterWebUrl() {
        return addCommonParams(BaseApplication.HOST_SHOP + "/user/myCenter.do?fromType=1");
    }

    public static String getMallCouponWebUrl() {
        return addCommonParams(BaseApplication.HOST_SHOP + "/user/myCoupon.do?fromType=1");
    }

    /**
     * Same share pattern as the other detail pages, with the party id sent as activityId.
     */
    public static String getPartyWebUrl_3_0(long partyId, int shareFrom) {
        StringBuilder url = new StringBuilder();
        url.append(getWebHost()).append("/share/activity_3_0.do?");
        url.append("activityId" + "=" + partyId).append("&");
        url.append("petShareFrom" + "=" + shareFrom);
        return addCommonParams(url.toString());
    }

    /**
     * 玩伴列表 微信分享出去的web地址
     * 
     * @param gameId
     * @param shareFrom
     */
    public static String getGameShareUrl(long gameId, int shareFrom) {
        StringBuilder url = new StringBuilder();
        url.append(getWebHost()).append("/share/game.do?");
        url.append("gameId" + "=" + gameId).append("&");
        url.append("petShareFrom" + "=" + shareFrom);
        return addCommonParams(url.toString());
    }

    public static String getAccountAppealWebUrl(long uid, String code) {
        // uid and code are placed inline, and code is not encoded.
        return addCommonParams(getWebHost() + "/appeal/index.do?uid=" + uid + "&code=" + code);
    }

    /**
     * The track id is sent as walkId, alongside the caller's showType and share source.
     */
    public static String getWalkTrackWebUrl(long trackId, int showType, int shareFrom) {
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/share/walkDetail.do?");
        builder.append("walkId").append("=").append(trackId);
        builder.append("&").append("showType").append("=").append(showType);
        builder.append("&").append("petShareFrom").append("=").append(shareFrom);
        return addCommonParams(builder.toString());
    }

    public static String getExpertShareWebUrl(int shareFrom) {
        // The query starts with "?" here because the page path has none yet. The same holds in
        // getProfessionalShareWebUrl below.
        return addCommonParams(getWebHost() + "/app/professional/expert.html" + "?petShareFrom=" + shareFrom);
    }

    public static String getProfessionalShareWebUrl(int shareFrom) {
        return addCommonParams(getWebHost() + "/app/professional/talent.html" + "?petShareFrom=" + shareFrom);
    }

    /**
     * Builds the circle detail share page from the circle id and share source.
     */
    public static String getMomentShareWebUrl(long circleId, int shareFrom) {
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/share/circleDetail.do?");
        builder.append("circleId").append("=").append(circleId);
        builder.append("&").append("petShareFrom").append("=").append(shareFrom);
        return addCommonParams(builder.toString());

    }

    /**
     * Same as getMomentShareWebUrl, but for a topic detail page keyed by topicId.
     */
    public static String getTopicShareWebUrl(long topicId, int shareFrom) {
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/share/circleTopicDetail.do?");
        builder.append("topicId").append("=").append(topicId);
        builder.append("&").append("petShareFrom").append("=").append(shareFrom);
        return addCommonParams(builder.toString());
    }

    /**
     * 意见反馈
     * 
     * @param circleId
     */
    public static String getMomentFeedbackWebUrl(long circleId) {
        StringBuilder builder = new StringBuilder();
        // The circle id is the only page-specific parameter; the rest come from addCommonParams.
        builder.append(getWebHost()).append("/app/circle/advise.html?");
        builder.append("circleId").append("=").append(circleId);
        return addCommonParams(builder.toString());
    }

    /**
     * 编辑专家or达人
     * 
     * @param edit
     */
    public static String getProfessionalSpaceEditUrl(int edit) {
        StringBuilder builder = new StringBuilder();
        // Only edit == 2 selects the expert form, and any other value selects the talent form. The
        // edit value itself is passed on in both cases.
        if (edit == 2) {
            builder.append(getWebHost()).append("/app/professional/expertsubmit.html?");
            builder.append("edit").append("=").append(edit);
        } else {
            builder.append(getWebHost()).append("/app/professional/talentsubmit.html?");
            builder.append("edit").append("=").append(edit);
        }
        return addCommonParams(builder.toString());
    }

    /**
     * 消息系统hud
     */
    public static String getMessageChatsHudUrl(int sysModel) {
        // The language code from LanguageUtil is appended without encoding, next to the numeric
        // sysModel.
        return addCommonParams(getWebHost() + "/app/info/tips.html?sysModel=" + sysModel + "&language=" + LanguageUtil.getLanguageCode());
    }
}
