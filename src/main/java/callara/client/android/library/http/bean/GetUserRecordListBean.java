/*
 * Holds records, a list of PetRecordBean, on top of BasePageBean's fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetRecordBean;

import java.util.List;

public class GetUserRecordListBean extends BasePageBean {
    public List<PetRecordBean> records;
}
