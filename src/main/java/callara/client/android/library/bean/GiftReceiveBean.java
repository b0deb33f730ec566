/*
 * Records who sent which gift and the time it was sent.
 */
package callara.client.android.library.bean;

/**
 * 收到的一次礼物
 */
public class GiftReceiveBean {
    public UserBean user;
    public GiftBean gift;
    public long sendTime;
}
