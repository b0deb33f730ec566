/*
 * Wraps a list of RaiseTrainBean entries under the field name tags.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.RaiseTrainBean;

import java.util.List;

public class GetRaiseTrainListBean {
    public List<RaiseTrainBean> tags;
}
