/*
 * Extends BasePageBean with two MomentPostBean lists, topPosts and posts, plus positionAds, the
 * same ad type ChoiceDynamicBean uses.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.PositionAdsBean;

import java.util.List;

public class GetMomentListBean extends BasePageBean {
    public List<MomentPostBean> topPosts;
    public List<MomentPostBean> posts;
    public List<PositionAdsBean> positionAds;
}
