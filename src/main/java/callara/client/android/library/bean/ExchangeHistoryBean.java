/*
 * Pairs an order with the goods it bought, per exchange record.
 */
package callara.client.android.library.bean;

/**
 * 积分兑换记录
 */
public class ExchangeHistoryBean {
    public OrderInfoBean orderInfo;
    public GoodsInfoBean goodsInfo;
}
