package callara.client.android.library.bean;

/**
 * 搜索话题的结果
 */
public class GetSearchTopicBean {
}
