/*
 * Wraps a list of AdBean entries in a single field.
 */
package callara.client.android.library.bean;

import java.util.List;

public class AdListBean {
    public List<AdBean> ads;
}
