/*
 * Declares the Party server calls as methods with no bodies. Every method is bound to
 * PartyHttpProtocol, takes a leading @ProtocolTag String and names the rest with @ProtocolParam.
 * Unlike the Moments and News stores, none carries @ProtocolHost. The review, reply, like and list
 * calls pair activityId with an int activityType, while reviewInfo sends partyId and partyType
 * instead.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.GetPartyReviewReptyListBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.http.bean.PartyPastWeeklyListBean;
import callara.client.android.library.http.bean.PartyWeekDetailBean;
import callara.client.android.library.http.bean.ReviewPartyBean;
import callara.client.android.library.http.protocol.PartyHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Server calls of Party, routed by HttpStoreManager through PartyHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpPartyStore {

    /**
     * Keyed by partyId and read into PartyDetailBean.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    PartyDetailBean getPartyDetail_3_0(@ProtocolTag String tag, @ProtocolParam(name = "partyId") long partyId);

    /**
     * Keyed by weeklyId and read into PartyWeekDetailBean.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    PartyWeekDetailBean getWeeklyDetail(@ProtocolTag String tag, @ProtocolParam(name = "weeklyId") long weeklyId);

    /**
     * Sends activityId and itemId, both long, and returns Boolean.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    Boolean support(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long activityId, @ProtocolParam(name = "itemId") long itemId);

    /**
     * The longer review overload, adding toReviewId and atUid. Java chooses between the two
     * overloads by their parameter lists.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    ReviewPartyBean review(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long activityId, @ProtocolParam(name = "activityType") int activityType, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "toReviewId") long toReviewId, @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "content") String content);

    /**
     * The shorter overload without toReviewId or atUid. It returns the same ReviewPartyBean.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    ReviewPartyBean review(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long activityId, @ProtocolParam(name = "activityType") int activityType, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "content") String content);

    /**
     * Returns IdBean, not ReviewPartyBean, and carries reviewId, atUid and replyId.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    IdBean reply(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long activityId, @ProtocolParam(name = "activityType") int activityType, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "replyId") long replyId, @ProtocolParam(name = "content") String content);

    /**
     * Unlike the News likeReview, it needs activityId and activityType together with reviewId.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    Boolean likeReview(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long activityId, @ProtocolParam(name = "activityType") int activityType, @ProtocolParam(name = "reviewId") long reviewId);

    /**
     * Counterpart of likeReview, with the same three arguments.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    Boolean unlikeReview(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long activityId, @ProtocolParam(name = "activityType") int activityType, @ProtocolParam(name = "reviewId") long reviewId);

    /**
     * Pages by a time cursor and pageSize.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    GetPartyReviewListBean getReviewList(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long activityId, @ProtocolParam(name = "activityType") int activityType, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Sends both pageNum and a time cursor with pageSize, and takes no reviewId, only the
     * activity.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    GetPartyReviewReptyListBean getReviewReplyList(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long activityId, @ProtocolParam(name = "activityType") int activityType, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "time") long time);

    /**
     * Uses partyType and partyId, not activityType and activityId.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    PartyReviewBean reviewInfo(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "partyType") int partyType, @ProtocolParam(name = "partyId") long partyId);

    /**
     * Pages by an int pageNum and pageSize and takes no id.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    PartyPastWeeklyListBean getPastWeeklyList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);
}
