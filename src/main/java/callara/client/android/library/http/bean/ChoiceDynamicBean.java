/*
 * Extends BasePageBean paging with four lists: topDynamics and dynamics of DynamicBean, positions
 * of ChoiceDynamicPositionBean, and positionAds of PositionAdsBean; each stays null until
 * assigned.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.PositionAdsBean;

import java.util.List;

public class ChoiceDynamicBean extends BasePageBean {
    public List<DynamicBean> topDynamics;
    public List<DynamicBean> dynamics;
    public List<ChoiceDynamicPositionBean> positions;
    public List<PositionAdsBean> positionAds;
}
