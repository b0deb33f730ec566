/*
 * Wraps a list of StoreBean entries in coinGoods.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.StoreBean;

import java.util.List;

public class SignRecommendGoodsListBean {
    public List<StoreBean> coinGoods;
}
