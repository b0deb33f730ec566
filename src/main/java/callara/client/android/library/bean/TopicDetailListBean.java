/*
 * Holds one page of topic details as a list on top of BasePageBean.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

/**
 * One page of topics.
 */
public class TopicDetailListBean extends BasePageBean {

    public List<TopicDetailBean> topics;
}
