/*
 * Holds UserCommentBean entries under the field name reviewList, beside BasePageBean's fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserCommentBean;

import java.util.List;

public class GetUserCommentsBean extends BasePageBean {
    public List<UserCommentBean> reviewList;
}
