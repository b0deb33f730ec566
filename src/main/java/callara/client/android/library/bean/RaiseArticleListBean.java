/*
 * Holds one page of raising articles as a list on top of BasePageBean.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

/**
 * One page of raising articles.
 */
public class RaiseArticleListBean extends BasePageBean {

    public List<RaiseArticleBean> articles;
}
