/*
 * Holds one circle's id, name, icon, description, kind and owning user, and is Serializable with a
 * fixed version id.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * 圈子
 */
public class MomentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String circleName;
    public String icon;
    public String content;
    /**
     * 1, 2, 3, 4: kinds of circle (see MomentsFragment)
     */
    public int circleType;
    /**
     * 圈主
     */
    public UserBean user;
}
