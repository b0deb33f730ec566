/*
 * Carries only a topic id, where TopicLikeEvent carries the whole bean.
 */
package callara.client.android.library.events;

public class TopicUnlikeEvent {

    public long topicId;

    public TopicUnlikeEvent(long topicId) {
        this.topicId = topicId;
    }
}
