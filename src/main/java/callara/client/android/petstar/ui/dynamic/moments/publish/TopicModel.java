package callara.client.android.petstar.ui.dynamic.moments.publish;

import callara.client.android.library.bean.TopicBean;

/**
 * A topic placed in a TopicEditText: its id, the text shown (with or without the '#' marks) and
 * the topic bean it links to.
 */
public class TopicModel {

    private long id;
    private String topicText;
    private TopicBean topicLinkBean;

    public TopicModel(long id, String topicText) {
        this.id = id;
        this.topicText = topicText;
    }

    public long getId() {
        return id;
    }

    public String getTopicText() {
        return topicText;
    }

    public void setTopicText(String topicText) {
        this.topicText = topicText;
    }

    public TopicBean getTopicLinkBean() {
        return topicLinkBean;
    }

    public void setTopicLinkBean(TopicBean topicLinkBean) {
        this.topicLinkBean = topicLinkBean;
    }
}
