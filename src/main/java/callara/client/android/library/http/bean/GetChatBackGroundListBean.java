/*
 * Adds a backgrounds list of BackgroundBean to the count and time fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.BackgroundBean;

import java.util.List;

public class GetChatBackGroundListBean extends BasePageBean {
    public List<BackgroundBean> backgrounds;
}
