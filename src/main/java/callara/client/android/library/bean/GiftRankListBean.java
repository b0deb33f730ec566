/*
 * Holds one page of gift rankings plus the current user's own rank, rank name, charm and pride
 * values.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

public class GiftRankListBean extends BasePageBean {
    public List<GiftRankBean> ranks;
    public int myRank;
    public String myRankName;
    public int myCharmValue;
    public int myPrideValue;
}
