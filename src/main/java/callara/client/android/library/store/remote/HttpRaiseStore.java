/*
 * Declares the server calls for topics, articles, reviews and replies, training progress and the
 * index and city-service screens, each routed through RaiseHttpProtocol. Every method takes the
 * tag first and labels each further argument with its @ProtocolParam key. Reads return beans and
 * the other calls return boxed Booleans. Paging arguments differ from method to method, so check
 * each signature's order and types before calling.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.KnowledgeCardHistoryListBean;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.bean.RaiseArticleListBean;
import callara.client.android.library.bean.RaiseCityServiceListBean;
import callara.client.android.library.http.bean.ArticleReviewListBean;
import callara.client.android.library.http.bean.ArticleReviewReplyListBean;
import callara.client.android.library.http.bean.ArticleTodayListBean;
import callara.client.android.library.http.bean.GetRaiseIndexBean;
import callara.client.android.library.http.bean.GetRaiseTrainListBean;
import callara.client.android.library.http.bean.RaiseTopicDetailBean;
import callara.client.android.library.http.bean.RaiseTopicListBean;
import callara.client.android.library.http.protocol.RaiseHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Server calls of Raise, routed by HttpStoreManager through RaiseHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpRaiseStore {

    @ProtocolClazz(RaiseHttpProtocol.class)
    RaiseTopicListBean topicList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Takes only the tag, with no paging arguments.
     */
    @ProtocolClazz(RaiseHttpProtocol.class)
    GetRaiseTrainListBean trailTopicList(@ProtocolTag String tag);

    @ProtocolClazz(RaiseHttpProtocol.class)
    RaiseTopicDetailBean topicDetail(@ProtocolTag String tag, @ProtocolParam(name = "topicId") long topicId);

    @ProtocolClazz(RaiseHttpProtocol.class)
    RaiseArticleBean articleDetail(@ProtocolTag String tag, @ProtocolParam(name = "articleId") long articleId);

    /**
     * pageSize comes before pageNum here, and pageNum is a long, the reverse of topicList. For
     * example, articleReviewReplyList(tag, id, 2, 20) sends pageSize 2 and pageNum 20, and the
     * compiler accepts it.
     */
    @ProtocolClazz(RaiseHttpProtocol.class)
    ArticleReviewReplyListBean articleReviewReplyList(@ProtocolTag String tag, @ProtocolParam(name = "articleId") long articleId, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") long pageNum);

    /**
     * Same argument order as articleReviewReplyList: articleId, then pageSize, then a long
     * pageNum.
     */
    @ProtocolClazz(RaiseHttpProtocol.class)
    ArticleReviewListBean articleReviewList(@ProtocolTag String tag, @ProtocolParam(name = "articleId") long articleId, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") long pageNum);

    @ProtocolClazz(RaiseHttpProtocol.class)
    Boolean articleReview(@ProtocolTag String tag, @ProtocolParam(name = "articleId") long articleId, @ProtocolParam(name = "content") String content);

    /**
     * reviewId, atUid and replyId are longs with only the int type among them, so swapping atUid
     * and replyId compiles silently; keep the order reviewId, type, atUid, replyId.
     */
    @ProtocolClazz(RaiseHttpProtocol.class)
    Boolean articleReply(@ProtocolTag String tag, @ProtocolParam(name = "articleId") long articleId, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "replyId") long replyId, @ProtocolParam(name = "content") String content);

    @ProtocolClazz(RaiseHttpProtocol.class)
    Boolean trainLearned(@ProtocolTag String tag, @ProtocolParam(name = "articleId") long articleId);

    @ProtocolClazz(RaiseHttpProtocol.class)
    Boolean articleCostCoin(@ProtocolTag String tag, @ProtocolParam(name = "articleId") long articleId);

    @ProtocolClazz(RaiseHttpProtocol.class)
    GetRaiseIndexBean raiseIndex(@ProtocolTag String tag);

    /**
     * lat and lng are longs, so a coordinate carries no fractional part of its own, while cityId
     * is an int.
     */
    @ProtocolClazz(RaiseHttpProtocol.class)
    RaiseCityServiceListBean businessHomeInfo(@ProtocolTag String tag, @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng, @ProtocolParam(name = "cityId") int cityId);

    @ProtocolClazz(RaiseHttpProtocol.class)
    ArticleTodayListBean articleTodayList(@ProtocolTag String tag);

    @ProtocolClazz(RaiseHttpProtocol.class)
    RaiseArticleListBean articleHistoryList(@ProtocolTag String tag, @ProtocolParam(name = "tagId") long tagId, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Takes tagId and pageSize but no pageNum, unlike articleHistoryList above.
     */
    @ProtocolClazz(RaiseHttpProtocol.class)
    KnowledgeCardHistoryListBean knowledgeCardHistoryList(@ProtocolTag String tag, @ProtocolParam(name = "tagId") long tagId, @ProtocolParam(name = "pageSize") int pageSize);
}
