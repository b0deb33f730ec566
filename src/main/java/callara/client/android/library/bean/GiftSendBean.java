/*
 * Holds the sent gift id, today's sent count and charm value.
 */
package callara.client.android.library.bean;

/**
 * 送礼的结果
 */
public class GiftSendBean {
    public int giftId;
    /**
     * 今天已送出的数量
     */
    public int hadSendCount;
    public int charmValue;
}
