package callara.client.android.library.bean;

import java.util.List;

/**
 * The tags a moment post can take.
 */
public class TagListBean {

    public List<TagBean> tagList;
}
