/*
 * One UserBean plus six int counters: diamond, coin, couponCount, giftCount, shoppingCartCount and
 * orderCount.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

public class UserCenterBean {
    public UserBean user;
    public int diamond;
    public int coin;
    public int couponCount;
    public int giftCount;
    public int shoppingCartCount;
    public int orderCount;
}
