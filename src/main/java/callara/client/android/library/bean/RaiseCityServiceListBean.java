package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BusinessInfoBean;

import java.util.List;

/**
 * City services on the raising home page: a store and the categories nearby.
 */
public class RaiseCityServiceListBean {

    public BusinessInfoBean businessInfo;
    public List<RaiseCityServiceCategoryBean> nearCategoryList;
}
