/*
 * Holds one page of gifts along with the total number of gifts received.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

public class GiftListBean extends BasePageBean {
    public List<GiftBean> gifts;
    /**
     * 收到的礼物总数
     */
    public int giftCount;
}
