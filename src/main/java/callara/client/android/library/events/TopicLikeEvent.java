/*
 * Holds a TopicBean together with an int postCount, both stored exactly as the constructor
 * receives them.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.TopicBean;

public class TopicLikeEvent {

    public TopicBean topic;
    public int postCount;

    public TopicLikeEvent(TopicBean topic, int postCount) {
        this.topic = topic;
        this.postCount = postCount;
    }
}
