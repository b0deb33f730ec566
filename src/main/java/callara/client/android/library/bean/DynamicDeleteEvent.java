package callara.client.android.library.bean;

import java.util.List;

/**
 * Posted before a dynamic is deleted: with a target id alone for a share (dynamic type 1),
 * with the post's topics for a moments post (dynamic type 2).
 */
public class DynamicDeleteEvent {

    public int dynamicType;
    public long targetId;
    public List<TopicBean> topicIds;

    public DynamicDeleteEvent(long targetId) {
        this.targetId = targetId;
        this.dynamicType = 1;
    }

    public DynamicDeleteEvent(long targetId, List<TopicBean> topicIds) {
        this.targetId = targetId;
        this.topicIds = topicIds;
        this.dynamicType = 2;
    }
}
