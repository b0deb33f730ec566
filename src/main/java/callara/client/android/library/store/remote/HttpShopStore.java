/*
 * Declares the shop calls routed through ShopHttpProtocol: score tasks, coin history, invite
 * codes, the diamond list, order creation for several payment channels, and the mall scenes. Every
 * method here also carries @ProtocolHost(Host.Shop), so all of them name the Shop host, whereas
 * stores such as HttpProfessionalStore name none.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.bean.UnicomPayBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.GetDiamondListBean;
import callara.client.android.library.http.bean.GetScoreTaskListBean;
import callara.client.android.library.http.bean.GetUserCoinHistoryListBean;
import callara.client.android.library.http.protocol.ShopHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Server calls of Shop, routed by HttpStoreManager through ShopHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpShopStore {

    @ProtocolHost(HttpProtocolFactory.Host.Shop)
    @ProtocolClazz(ShopHttpProtocol.class)
    GetScoreTaskListBean getUserTaskStatusList(@ProtocolTag String tag);

    /**
     * Pages by the value sent as time plus pageSize, not by a page number.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Shop)
    @ProtocolClazz(ShopHttpProtocol.class)
    GetUserCoinHistoryListBean getUserCoinHistoryList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Returns a boxed Boolean; compare it with Boolean.TRUE rather than unboxing it, since
     * unboxing a null Boolean throws NullPointerException.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Shop)
    @ProtocolClazz(ShopHttpProtocol.class)
    Boolean useInviteCode(@ProtocolTag String tag, @ProtocolParam(name = "inviteCode") String inviteCode);

    @ProtocolHost(HttpProtocolFactory.Host.Shop)
    @ProtocolClazz(ShopHttpProtocol.class)
    ScoreTaskBean getTaskInfo(@ProtocolTag String tag, @ProtocolParam(name = "taskType") int taskType);

    @ProtocolHost(HttpProtocolFactory.Host.Shop)
    @ProtocolClazz(ShopHttpProtocol.class)
    GetDiamondListBean getDiamondList(@ProtocolTag String tag);

    /**
     * createAliPayOrder and createWechatPayOrder take the same goodsId String and return the same
     * PrepaymentBean, so only the method chosen tells the two apart.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Shop)
    @ProtocolClazz(ShopHttpProtocol.class)
    PrepaymentBean createAliPayOrder(@ProtocolTag String tag, @ProtocolParam(name = "goodsId") String goodsId);

    @ProtocolHost(HttpProtocolFactory.Host.Shop)
    @ProtocolClazz(ShopHttpProtocol.class)
    PrepaymentBean createWechatPayOrder(@ProtocolTag String tag, @ProtocolParam(name = "goodsId") String goodsId);

    /**
     * Takes the same goodsId as the other order calls but returns a UnicomPayBean instead of a
     * PrepaymentBean.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Shop)
    @ProtocolClazz(ShopHttpProtocol.class)
    UnicomPayBean createUnicomPayOrder(@ProtocolTag String tag, @ProtocolParam(name = "goodsId") String goodsId);

    /**
     * Keys on outTradeId rather than goodsId, yet returns the same PrepaymentBean type as the
     * order-creating calls.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Shop)
    @ProtocolClazz(ShopHttpProtocol.class)
    PrepaymentBean prepayment(@ProtocolTag String tag, @ProtocolParam(name = "outTradeId") String outTradeId);

    /** The coin mall's blocks of scenes, top to bottom. */
    @ProtocolHost(HttpProtocolFactory.Host.Shop)
    @ProtocolClazz(ShopHttpProtocol.class)
    MallScenesBean[] getMallScenes(@ProtocolTag String tag);
}
