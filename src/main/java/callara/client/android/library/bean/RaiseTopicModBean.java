package callara.client.android.library.bean;

import java.util.List;

/**
 * A section of a raising topic with its articles.
 */
public class RaiseTopicModBean {

    public String modName;
    public List<RaiseArticleBean> articles;
}
