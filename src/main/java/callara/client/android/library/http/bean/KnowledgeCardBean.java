/*
 * One card of two long ids, tagId and targetId, with its RaiseArticleBean articles;
 * GetRaiseIndexBean holds a list of these.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.RaiseArticleBean;

import java.util.List;

public class KnowledgeCardBean {
    public long tagId;
    public long targetId;
    public List<RaiseArticleBean> articles;
}
