/*
 * Wraps the list of recommended star users in one response object.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * Recommended star users.
 */
public class RecommendStarBean {

    public List<UserBean> users;
}
