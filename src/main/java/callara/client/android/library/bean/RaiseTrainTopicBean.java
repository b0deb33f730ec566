package callara.client.android.library.bean;

import java.util.List;

/**
 * A training topic with its articles.
 */
public class RaiseTrainTopicBean {

    public String topicName;
    public List<RaiseArticleBean> articles;
}
