/*
 * Describes one topic or channel in the user's community list; isTopic and isChannel test type
 * against the two constants, so any other type value counts as neither.
 */
package callara.client.android.library.bean;

/**
 * 我的社区：话题或频道
 */
public class CommunityBean {

    public static final int TYPE_TOPIC = 1;
    public static final int TYPE_CHANNEL = 2;

    public long id;
    /**
     * @see #TYPE_TOPIC
     * @see #TYPE_CHANNEL
     */
    public int type;
    public String icon;
    public String title;
    public int postCount;

    public boolean isTopic() {
        return type == TYPE_TOPIC;
    }

    public boolean isChannel() {
        return type == TYPE_CHANNEL;
    }
}
