/*
 * Declares the gift calls: the gift catalog, charm, pride and fans rankings, sending a gift,
 * exchanging for coin, and listing received and owned gifts. Every method names GiftHttpProtocol,
 * starts with a @ProtocolTag String and labels other arguments with @ProtocolParam. Every call
 * pages with int pageNum and pageSize except send, exchangeCoin and userGiftsWithPrice.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.GiftExchangeBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.GiftRankListBean;
import callara.client.android.library.bean.GiftReceiveListBean;
import callara.client.android.library.bean.GiftSendBean;
import callara.client.android.library.http.protocol.GiftHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Server calls of Gift, routed by HttpStoreManager through GiftHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpGiftStore {

    @ProtocolClazz(GiftHttpProtocol.class)
    GiftListBean giftList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * charmRank and prideRank have the same parameters, an int rank plus paging, and both return
     * GiftRankListBean.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftRankListBean charmRank(@ProtocolTag String tag, @ProtocolParam(name = "rank") int rank, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    @ProtocolClazz(GiftHttpProtocol.class)
    GiftRankListBean prideRank(@ProtocolTag String tag, @ProtocolParam(name = "rank") int rank, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Scoped to one uid, and it returns its own GiftFansRankListBean.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftFansRankListBean fansRank(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * giftCount and giftPrice go as separate ints beside the long giftId.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftSendBean send(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "giftCount") int giftCount, @ProtocolParam(name = "giftPrice") int giftPrice, @ProtocolParam(name = "giftId") long giftId);

    /**
     * Takes only the tag.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftExchangeBean exchangeCoin(@ProtocolTag String tag);

    @ProtocolClazz(GiftHttpProtocol.class)
    GiftReceiveListBean receives(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Returns the same GiftListBean type as giftList but for a given uid. userGiftsWithPrice below
     * also yields GiftListBean, with no paging.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftListBean getMyGifts(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    @ProtocolClazz(GiftHttpProtocol.class)
    GiftListBean userGiftsWithPrice(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);
}
