package callara.client.android.library.bean;

import java.util.List;

/**
 * The articles of one tag.
 */
public class RaiseTagArticleBean {

    public long tagId;
    public String tagName;
    public List<RaiseArticleBean> articles;
}
