/*
 * Holds one occupation group: its name in three languages and the occupations it contains.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * A group of occupations.
 */
public class OccupationInfoBean {

    public String groupName;
    public String groupNameTW;
    public String groupNameUS;
    public List<OccupationBean> occupations;
}
