package callara.client.android.library.bean;

import java.util.List;

/**
 * The occupation groups with the position of the user's current occupation.
 */
public class OccupationListResultBean {

    public List<OccupationInfoBean> occyoationBeans;
    /**
     * Group index.
     */
    public int initPosition1;
    /**
     * Index in the group, -1 when none matches.
     */
    public int initPosition2;
}
