/*
 * Pairs one fan with their charm value for the ranking.
 */
package callara.client.android.library.bean;

public class GiftFansRankBean {
    public UserBean user;
    public int charmValue;
}
