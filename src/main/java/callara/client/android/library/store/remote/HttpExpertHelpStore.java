/*
 * Declares the calls for the help board: listing, searching, posting and deleting help posts,
 * reviews and replies, marking reviews useful or accepted, and reading experts, categories and
 * keyword hints. Every method names ExpertHelpHttpProtocol, starts with a @ProtocolTag String and
 * labels the other arguments with @ProtocolParam. Most help and review lists page by a createTime
 * cursor with size. The expert, search and user lists use pageNum and pageSize, and the reply list
 * takes pageSize with time.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.ExpertBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.http.bean.CategoryInfoBean;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.ExpertListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewReplyListBean;
import callara.client.android.library.http.bean.GetHelpReviewInfoBean;
import callara.client.android.library.http.bean.HotKeywordBean;
import callara.client.android.library.http.bean.ReviewHelpBean;
import callara.client.android.library.http.protocol.ExpertHelpHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * Server calls of ExpertHelp, routed by HttpStoreManager through ExpertHelpHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpExpertHelpStore {

    /**
     * Of the three help lists, only this one filters by categoryId. getEssenceHelpList and
     * getNewHelpList take the same type, createTime and size without it.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getAllHelpList(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "categoryId") long categoryId, @ProtocolParam(name = "createTime") long createTime, @ProtocolParam(name = "size") int size);

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getEssenceHelpList(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "createTime") long createTime, @ProtocolParam(name = "size") int size);

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getNewHelpList(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "createTime") long createTime, @ProtocolParam(name = "size") int size);

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    ExpertHelpBean getHelpDetail(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId);

    /**
     * Pages the reviews of one helpId by createTime and then size.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpReviewListBean getReviewList_3_5(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId, @ProtocolParam(name = "createTime") long createTime, @ProtocolParam(name = "size") int size);

    /**
     * pageSize comes before the time cursor here, the reverse of getReviewList_3_5, so positional
     * arguments must not be carried across between them.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpReviewReplyListBean getHelpReviewReplyList(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "time") long time);

    /**
     * Search takes an index int ahead of keyword and pages with pageNum and pageSize.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getHelpSearch(@ProtocolTag String tag, @ProtocolParam(name = "index") int index, @ProtocolParam(name = "keyword") String keyword, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * deleteHelp, deleteHelpReview and deleteHelpReply each take one long id and return only a
     * Boolean.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    Boolean deleteHelp(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId);

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    Boolean deleteHelpReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    Boolean deleteHelpReply(@ProtocolTag String tag, @ProtocolParam(name = "replyId") long replyId);

    /**
     * imageUrls is a List of String here, not of ImageUrlBean as in the share calls, and both
     * petId and uid go in the request.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    IdBean publishHelp(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "title") String title, @ProtocolParam(name = "content") String content, @ProtocolParam(name = "imageUrls") List<String> imageUrls, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "uid") long uid);

    /**
     * reviewHelp and replyHelp return the same ReviewHelpBean type.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    ReviewHelpBean reviewHelp(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId, @ProtocolParam(name = "review") String review);

    /**
     * A reply names helpId and reviewId, adds atUid and replyId as longs and a type int, and sends
     * its text under reply.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    ReviewHelpBean replyHelp(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "replyId") long replyId, @ProtocolParam(name = "reply") String reply);

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    ExpertListBean getExpertList(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    ExpertBean getExpertDetail(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);

    /**
     * Needs both reviewId and helpId, in that order.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetHelpReviewInfoBean reviewInfo(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "helpId") long helpId);

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    CategoryListBean getCategoryList(@ProtocolTag String tag);

    /**
     * Category info is keyed by an int type, not a long id.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    CategoryInfoBean getCategoryInfo(@ProtocolTag String tag, @ProtocolParam(name = "type") int type);

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getRecommendList(@ProtocolTag String tag, @ProtocolParam(name = "createTime") long createTime, @ProtocolParam(name = "size") int size);

    /**
     * usefulReview and cancelUsefulReview take the same single reviewId.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    Boolean usefulReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    Boolean cancelUsefulReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getRelativeList(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId);

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    Boolean acceptReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);

    /**
     * getHotKeyword and getSearchRecom both return HotKeywordBean, and getSearchRecom adds a
     * keyword.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    HotKeywordBean getHotKeyword(@ProtocolTag String tag);

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    HotKeywordBean getSearchRecom(@ProtocolTag String tag, @ProtocolParam(name = "keyword") String keyword);

    /**
     * Pages by pageNum and pageSize and passes no uid.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getUserHelpList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);
}
