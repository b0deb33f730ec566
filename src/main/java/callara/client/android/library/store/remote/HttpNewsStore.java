/*
 * Declares the News server calls as methods with no bodies. Every method is bound to the News host
 * and the NewsHttpProtocol class and takes a leading @ProtocolTag String, with the remaining
 * arguments named by @ProtocolParam. Lists page either by a long time cursor with pageSize or by a
 * page number with pageSize. Review writes return ReviewNewsBean, while like and unlike return
 * Boolean.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.NewsVideoInfoBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.CountBean;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.NewsReviewReplyListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.http.protocol.NewsHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Server calls of News, routed by HttpStoreManager through NewsHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpNewsStore {

    /**
     * Takes only the tag and returns the category list as NewsCatesListBean.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsCatesListBean getNewsCates(@ProtocolTag String tag);

    /**
     * Pages one int categoryId by a long time cursor and pageSize.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsCateNewsBean getNewsCateNews(@ProtocolTag String tag, @ProtocolParam(name = "categoryId") int categoryId, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Fetched by newsId, with an int type sent alongside.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsDetailInfoBean getNewsImageTextInfo(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId, @ProtocolParam(name = "type") int type);

    /**
     * Pages the reviews of a newsId by time and pageSize.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsReviewListBean getNewsReviewList(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Same paging as getNewsReviewList, but keyed by reviewId.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsReviewReplyListBean getNewsReviewReplyList(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Takes toReviewId and atUid as longs and, unlike newsReply, has no replyId.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    ReviewNewsBean reviewNews(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId, @ProtocolParam(name = "toReviewId") long toReviewId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "content") String content);

    /**
     * Returns the same bean as reviewNews but adds reviewId and replyId. Its four long arguments
     * mean swapped ids still compile.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    ReviewNewsBean newsReply(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "replyId") long replyId, @ProtocolParam(name = "content") String content);

    /**
     * Takes only reviewId, while the Party likeReview also needs activity arguments.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    Boolean likeReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);

    /**
     * Counterpart of likeReview, with the same single reviewId.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    Boolean unlikeReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);

    /**
     * Sends its long argument under the name reviewId and returns a CountBean.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    CountBean newsVideoPlay(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);

    /**
     * Keyed by newsId and read into NewsVideoInfoBean. getNewsPicsInfo has the same shape.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsVideoInfoBean getNewsVideoInfo(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId);

    /**
     * Keyed by newsId and read into NewsInfoBean.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsInfoBean getNewsPicsInfo(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId);

    /**
     * The search term goes under the name keyWord, not keyword as in HttpMomentsStore, and pageNum
     * is a long.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsCateNewsBean getSearchNews(@ProtocolTag String tag, @ProtocolParam(name = "keyWord") String keyWord, @ProtocolParam(name = "pageNum") long pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Pages by an int pageNum with pageSize and returns the same NewsCateNewsBean as the category
     * and search lists.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsCateNewsBean getRecommendNews(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);
}
