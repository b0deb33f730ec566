/*
 * One entry made of a long date value and a list of DynamicBean items.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.DynamicBean;

import java.util.List;

public class HistoryRankBean {
    public long date;
    public List<DynamicBean> dynamics;
}
