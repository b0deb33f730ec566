/*
 * Holds a raising topic's id, title, summary and image.
 */
package callara.client.android.library.bean;

/**
 * A raising topic.
 */
public class RaiseTopicBean {

    public long topicId;
    public String title;
    public String summary;
    public String image;

    /**
     * Builds a sample topic with id 1 and fixed title and summary; its image stays null.
     */
    public static RaiseTopicBean createTestData() {
        RaiseTopicBean bean = new RaiseTopicBean();
        bean.topicId = 1;
        bean.title = "Topic";
        bean.summary = "Summary";
        return bean;
    }
}
