/*
 * Declares the share calls routed through ShareHttpProtocol: reading a share and its paged
 * reviews, posting and deleting a review, and fetching recommendations for a position.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.http.bean.GetShareReviewsBean;
import callara.client.android.library.http.protocol.ShareHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Server calls of Share, routed by HttpStoreManager through ShareHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpShareStore {

    @ProtocolClazz(ShareHttpProtocol.class)
    ShareBean getShareInfo(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId);

    /**
     * Pages with the key pageNo, not the pageNum that most other stores use.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    GetShareReviewsBean getShareReviews(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId, @ProtocolParam(name = "pageNo") int pageNo, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Returns an IdBean rather than a Boolean, unlike deleteShareReview; shareId and atUid are
     * both longs, so their order matters.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    IdBean reviewShare(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId, @ProtocolParam(name = "reviewType") int reviewType, @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "content") String content);

    @ProtocolClazz(ShareHttpProtocol.class)
    Boolean deleteShareReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);

    /**
     * latitude and longitude are longs, so neither carries a fractional part of its own.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    AttentionsBean getRecommend(@ProtocolTag String tag, @ProtocolParam(name = "latitude") long latitude, @ProtocolParam(name = "longitude") long longitude);
}
