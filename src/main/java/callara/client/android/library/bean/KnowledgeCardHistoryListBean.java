/*
 * Wraps a list of raise articles from the knowledge card history.
 */
package callara.client.android.library.bean;

import java.util.List;

public class KnowledgeCardHistoryListBean {
    public List<RaiseArticleBean> articles;
}
