/*
 * Wraps a list of SmartProductBean entries in productList.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.SmartProductBean;

import java.util.List;

public class SmartProductListBean {
    public List<SmartProductBean> productList;
}
