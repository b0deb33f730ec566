/*
 * Wraps a list of MomentMineBean entries in myCircles.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentMineBean;

import java.util.List;

public class MomentsMainCirclesBean {
    public List<MomentMineBean> myCircles;
}
