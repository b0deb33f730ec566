/*
 * Pairs a ranked user with their charm and pride values.
 */
package callara.client.android.library.bean;

public class GiftRankBean {
    public UserBean user;
    /**
     * 魅力值
     */
    public int charmValue;
    /**
     * 豪气值
     */
    public int prideValue;
}
