package callara.client.android.library.bean;

import java.util.List;

/**
 * A list of topics (hot topics, or topics searched before).
 */
public class TopicListBean {

    public List<TopicBean> topics;
}
