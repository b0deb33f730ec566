package callara.client.android.library.bean;

import java.util.List;

/**
 * The occupation groups as the server sends them.
 */
public class OccupationListBean {

    public List<OccupationInfoBean> occupationList;
}
