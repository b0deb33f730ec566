/*
 * Wraps a list of ContactUserBean entries in a field named list.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ContactUserBean;

import java.util.List;

public class UploadContactsBean {
    public List<ContactUserBean> list;
}
