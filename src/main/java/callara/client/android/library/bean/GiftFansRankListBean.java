/*
 * Holds one page of fans ranked by charm value, with the total charm value received.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

/**
 * 送礼粉丝榜
 */
public class GiftFansRankListBean extends BasePageBean {
    public List<GiftFansRankBean> ranks;
    /**
     * 收到的魅力值总数
     */
    public int sendCharmValue;
}
