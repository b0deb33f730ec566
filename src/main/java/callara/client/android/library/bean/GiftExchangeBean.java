/*
 * Holds the charm value and coin amounts after an exchange.
 */
package callara.client.android.library.bean;

/**
 * 魅力值兑换宠币的结果
 */
public class GiftExchangeBean {
    public int charmValue;
    public int coin;
}
