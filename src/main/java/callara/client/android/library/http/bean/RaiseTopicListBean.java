/*
 * Holds one page of raise topics on top of BasePageBean's paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.RaiseTopicBean;

import java.util.ArrayList;
import java.util.List;

public class RaiseTopicListBean extends BasePageBean {
    /**
     * Builds sample data of three topics, each made by RaiseTopicBean.createTestData, in a fresh
     * list.
     */
    public static RaiseTopicListBean createTestData() {
        RaiseTopicListBean listBean = new RaiseTopicListBean();

        listBean.topics = new ArrayList<>();

        for(int i = 0; i < 3; ++i) {
            RaiseTopicBean bean = RaiseTopicBean.createTestData();
            listBean.topics.add(bean);
        }

        return listBean;
    }

    public List<RaiseTopicBean> topics;
}
