/*
 * Builds deep-link strings on the app's own scheme for topics, circles, activities, adoption,
 * mating, help, shops, news, raise articles, shares and web pages. Each getter appends its id or
 * parameters to a fixed template and returns an empty string when the id is not positive or the
 * url is empty, so callers can test for no link with an emptiness check. Templates ending in "="
 * take a single value through addParameter, while those without query strings are given their full
 * query in the getter.
 */
package callara.client.android.library;

import android.net.Uri;
import android.text.TextUtils;

public class PetLinkConfig {
    private static final String TOPIC_INFO_LINK = "youchong://topic/info?topicId=";
    private static final String MOMENT_INFO_LINK = "youchong://circle/info?circleId=";
    private static final String PARTY_INFO_LINK = "youchong://activity/info";
    private static final String ADOPT_INFO_LINK = "youchong://adopt/info?adoptId=";
    private static final String MATE_INFO_LINK = "youchong://mate/info?mateId=";
    private static final String HELP_INFO_LINK = "youchong://help/info?helpId=";
    private static final String SHOP_INFO_LINK = "youchong://business/info?businessId=";
    private static final String NEWS_INFO_LINK = "youchong://news/info";
    private static final String RAISE_DETAIL_LINK = "youchong://raise/articleInfo";
    private static final String RAISE_WRITE_DIARY_LINK = "youchong://post/publish";
    private static final String SHARE_INFO_LINK = "youchong://share/info?shareId=";
    private static final String OPEN_WEB_LINK = "youchong://html/open?url=";
    private static final String RAISE_TOPIC_DETAIL_LINK = "youchong://raise/topicInfo?topicId=";
    private static final String MOMENTS_POST_INFO_LINK = "youchong://circle/postInfo?postId=";
    private static final String DYNAMIC_INFO_LINK = "youchong://dynamic/info";

    /**
     * Type 1 maps to a share link and type 2 to a circle post link; any other type, or an id of
     * zero or less, gives an empty string. For type 2 and id 42 the result is the post template
     * followed by 42.
     */
    public static String getDynamicInfoLink(int type, long id) {
        String deeplink = "";
        if(type == 1) {
            deeplink = id > 0 ? addParameter(SHARE_INFO_LINK, id) : "";
        } else if(type == 2) {
            deeplink = id > 0 ? addParameter(MOMENTS_POST_INFO_LINK, id) : "";
        }
        return deeplink;
    }

    public static String getShareInfoLink(long shareId) {
        return shareId > 0 ? addParameter(SHARE_INFO_LINK, shareId) : "";
    }

    public static String getRaiseTopicDetailLink(long topicId) {
        return topicId > 0 ? addParameter(RAISE_TOPIC_DETAIL_LINK, topicId) : "";
    }

    public static String getMomentsPostInfoLink(long postId) {
        return postId > 0 ? addParameter(MOMENTS_POST_INFO_LINK, postId) : "";
    }

    public static String getAdoptInfoLink(long adoptId) {
        return adoptId > 0 ? addParameter(ADOPT_INFO_LINK, adoptId) : "";
    }

    public static String getMateInfoLink(long mateId) {
        return mateId > 0 ? addParameter(MATE_INFO_LINK, mateId) : "";
    }

    public static String getHelpInfoLink(long helpId) {
        return helpId > 0 ? addParameter(HELP_INFO_LINK, helpId) : "";
    }

    public static String getShopInfoLink(long shopId) {
        return shopId > 0 ? addParameter(SHOP_INFO_LINK, shopId) : "";
    }

    /**
     * The link is built first but returned only for a positive newsId; redirectUrl and openType
     * are always fixed to 1. For newsId 7 and showType 2 the query is
     * newsId=7&showType=2&redirectUrl=1&openType=1.
     */
    public static String getNewsInfoLink(long newsId, int showType) {
        String deepLink = NEWS_INFO_LINK
                + "?newsId=" + newsId + "&showType=" + showType + "&redirectUrl=1"
                + "&openType=1";
        return newsId > 0 ? deepLink : "";
    }

    public static String getRaiseDetailLink(long articleId, int categoryId) {
        String deepLink = RAISE_DETAIL_LINK
                + "?categoryId=" + categoryId + "&articleId=" + articleId;
        return articleId > 0 ? deepLink : "";
    }

    /**
     * articleId becomes targetId and raiseName is appended as given as title; a non-positive
     * articleId gives an empty string.
     */
    public static String getRaiseWriteDiaryLink(long articleId, int type, String raiseName) {
        String deepLink = RAISE_WRITE_DIARY_LINK
                + "?type=" + type
                + "&targetId=" + articleId
                + "&title=" + raiseName;
        return articleId > 0 ? deepLink : "";
    }

    public static String getPartyInfoLink(long activityId, int aType) {
        String deepLink = PARTY_INFO_LINK
                + "?activityId=" + activityId
                + "&type=" + aType;
        return activityId > 0 ? deepLink : "";
    }

    public static String getMomentInfoLink(long circleId) {
        return circleId > 0 ? addParameter(MOMENT_INFO_LINK, circleId) : "";
    }

    public static String getTopicInfoLink(long topicId) {
        return topicId > 0 ? addParameter(TOPIC_INFO_LINK, topicId) : "";
    }

    public static String getOpenWebLink(String url) {
        // The url is percent-encoded so its own characters such as ? and & do not become part of
        // the deep link's query.
        return TextUtils.isEmpty(url) ? "" : addParameter(OPEN_WEB_LINK, Uri.encode(url));
    }

    /**
     * Appends the parameter's string form to the link; with a template ending in "topicId=" and 15
     * the result ends in "topicId=15".
     */
    public static String addParameter(String deepLink, Object parameter) {
        deepLink += parameter;
        return deepLink;
    }
}
