/*
 * Holds one page of posts found by a search, as MomentPostBean entries.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

/**
 * 搜索贴子的结果
 */
public class GetSearchPostsBean extends BasePageBean {
    public List<MomentPostBean> postList;
}
