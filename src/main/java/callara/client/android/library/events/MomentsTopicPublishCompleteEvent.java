package callara.client.android.library.events;

import callara.client.android.library.bean.MomentPostBean;

/**
 * topicId holds the comma-separated ids of the topics the post was published to.
 */
public class MomentsTopicPublishCompleteEvent {

    public String topicId;
    public MomentPostBean momentPostBean;

    public MomentsTopicPublishCompleteEvent(String topicId, MomentPostBean momentPostBean) {
        this.topicId = topicId;
        this.momentPostBean = momentPostBean;
    }
}
